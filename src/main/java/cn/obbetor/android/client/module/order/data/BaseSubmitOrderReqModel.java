/*
 * Common fields of an order submission request: start, end and customer locations, order type and
 * several string flags, which subclasses fill in their constructors.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.LocationCache;

public class BaseSubmitOrderReqModel {

    public String fashion;

    public String sureSubmit;


    /**
     * 起点信息
     */
    public LocationInfo startAddress;

    /**
     * 终点信息
     */
    public LocationInfo endAddress;

    /**
     * 预约单，重新提单
     */
    public boolean isAppointmentResubmit = false;

    /**
     * 客户位置信息
     */
    public LocationInfo customerAddress = LocationCache.getInstance().getCurrentAddress();


    /**
     * 特定人群能否黑名单用户
     */
    public String customerLevelBlack;

    public String seq;

    public String channel;

    /**
     * 标识
     */
    public String business;

    public String subBusiness;

    /**
     * 下单渠道
     */
    public String source;

    /**
     * Left unset here; each subclass constructor assigns its own order type.
     */
    public OrderType bookingType;

    /**
     * Package-private, so only classes in this package, such as the request subclasses, construct
     * it; the customer address field is read from the location cache at that moment.
     */
    BaseSubmitOrderReqModel() {}
}
