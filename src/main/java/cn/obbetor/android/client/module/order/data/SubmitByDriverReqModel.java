/*
 * Request for an order with a chosen driver: the constructor marks it Single with source "0" and
 * copies the city id from the cached current location.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.net.CouponResponse;

public class SubmitByDriverReqModel extends BaseSubmitOrderReqModel {

    /**
     * 司机信息
     */
    public DriverInfo driver;

    /**
     * 选择指定司机服务推荐的优惠券
     */
    public CouponResponse couponInfo;


    public boolean isUseBouns;

    public String cityId = "";

    public SubmitByDriverReqModel() {
        bookingType = OrderType.Single;
        LocationInfo address = LocationCache.getInstance().getCurrentAddress();
        // cityId stays the empty string when no location is cached or the cached one lacks a city
        // id.
        if (address != null && address.cityId != null) {
            cityId = address.cityId;
        }
        source = "0";
        customerLevelBlack = OrderApi.confirmAction;
    }
}
