/*
 * Event whose payload is an OrderInfo, passed to the BaseEvent constructor as given.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.booking.OrderInfo;

public class DriverStateEvent extends BaseEvent<OrderInfo> {
    public DriverStateEvent(OrderInfo orderInfo) {
        super(orderInfo);
    }
}
