package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the home map is to be refreshed.
 */
public class MapRefreshEvent extends BaseEvent<Void> {
    public MapRefreshEvent(Void value) {
        super(value);
    }
}
