/*
 * Event carrying a Boolean result with order id, city name and phone strings; the constructor sets
 * only the result, so the three strings stay null until their setters run.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class OrderInfoEvent extends BaseEvent<Boolean> {

    public String orderId;

    public String cityName;

    public String phone;

    public OrderInfoEvent(Boolean results) {
        super(results);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPhone() {
        return phone;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
