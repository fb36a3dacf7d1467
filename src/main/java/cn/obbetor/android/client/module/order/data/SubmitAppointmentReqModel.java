/*
 * Request for an appointment order, adding estimated fee, coupon, remark, booking time, estimate
 * and phone to the base fields.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;

public class SubmitAppointmentReqModel extends BaseSubmitOrderReqModel{
    /**
     * 预计费用
     */
    public double fee;

    /**
     * 优惠券
     */
    public CouponResponse coupon;

    public double getFee() {
        return fee;
    }

    /**
     * 备注
     */
    public String remark;

    /**
     * 预约时间
     */
    public long bookingTime;

    /**
     * 预估信息
     */
    public EstimateCost estimatePrice;

    /**
     * 电话
     */
    public String phone;

    public SubmitAppointmentReqModel() {
        // Fixes the order type and the blacklist flag value at construction; bookingTime stays 0
        // until set.
        bookingType = OrderType.Appointment;
        customerLevelBlack = OrderApi.confirmAction;
    }

}
