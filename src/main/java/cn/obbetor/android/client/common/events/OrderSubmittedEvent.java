package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when an order has been submitted.
 */
public class OrderSubmittedEvent extends BaseEvent<Void> {
    public OrderSubmittedEvent(Void value) {
        super(value);
    }
}
