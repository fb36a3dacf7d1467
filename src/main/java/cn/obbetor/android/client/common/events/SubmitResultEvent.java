package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.order.booking.OrderInfo;

/**
 * Posted when the order that a submission produced.
 */
public class SubmitResultEvent extends BaseEvent<OrderInfo> {
    public SubmitResultEvent(OrderInfo value) {
        super(value);
    }
}
