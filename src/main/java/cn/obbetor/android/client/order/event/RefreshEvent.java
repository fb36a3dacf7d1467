package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Event typed on Void, so its result can only ever be null.
 */
public class RefreshEvent extends BaseEvent<Void> {
    public RefreshEvent(Void results) {
        super(results);
    }
}
