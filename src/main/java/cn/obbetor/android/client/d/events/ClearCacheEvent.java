/*
 * Event with no payload; the Void argument can only be null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ClearCacheEvent extends BaseEvent<Void>{

    public ClearCacheEvent(Void data) {
        super(data);
    }
}
