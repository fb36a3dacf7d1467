/*
 * Event carrying an OrderBookingInfo object as its payload, passed straight to the BaseEvent
 * constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.booking.OrderBookingInfo;

public class ObjectEventOne extends BaseEvent<OrderBookingInfo> {
    public ObjectEventOne(OrderBookingInfo value) {
        super(value);
    }
}
