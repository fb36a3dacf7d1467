package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when a search for a driver has started.
 */
public class SearchStartEvent extends BaseEvent<Void> {
    public SearchStartEvent(Void value) {
        super(value);
    }
}
