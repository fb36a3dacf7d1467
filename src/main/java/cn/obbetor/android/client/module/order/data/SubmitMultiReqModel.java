/*
 * Request for a multi-order submission, carrying copy count, contact mode and phones, payment and
 * coupon choices and the estimate; the constructor sets type Multi, source "0" and the cached city
 * id, and SubmitOneKeyReqModel builds on it.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;

import java.util.ArrayList;

public class SubmitMultiReqModel extends BaseSubmitOrderReqModel{


    /**
     * 购买份数
     */
    public int number;

    /**
     * 联系人模式
     */
    public int contactMode;

    /**
     * 被代用人
     */
    public String customerPhones;

    /**
     * 联系人名称
     */
    public String phoneName;

    /**
     * 电话
     */
    public String phone;

    /**
     * 别的方式支付
     */
    public boolean isCashPay;
    /**
     * 优惠券
     */
    public ArrayList<CouponResponse> coupons;

    public boolean hasCoupons() {
        // False for both a null and an empty coupon list.
        return coupons != null && coupons.size() > 0;
    }

    /**
     * 是否开通本人乘车（默认false）
     */
    public boolean isMySelf;


    /**
     * 手动选择优惠券
     */
    public boolean isUseCoupon;

    public String estimateIds;

    public EstimateCost estimateCost;

    public int payType;

    public boolean isUseIncService;


    public String cityId = "";

    public SubmitMultiReqModel() {
        bookingType = OrderType.Multi;
        LocationInfo address = LocationCache.getInstance().getCurrentAddress();
        // Falls back to the empty string when the location cache has no address or the address
        // lacks a city id.
        if (address != null && address.cityId != null) {
            cityId = address.cityId;
        }
        source = "0";
        // Same confirm action value the appointment and driver requests use.
        customerLevelBlack = OrderApi.confirmAction;
    }
}
