package cn.obbetor.android.client.feature.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the list of current orders is to be refreshed.
 */
public class OrderRefreshEvent extends BaseEvent<Void> {
    public OrderRefreshEvent(Void value) {
        super(value);
    }
}
