/*
 * Event carrying an OrderInfo object as its payload, passed straight to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.booking.OrderInfo;

public class ObjectEventFour extends BaseEvent<OrderInfo> {
    public ObjectEventFour(OrderInfo value) {
        super(value);
    }
}
