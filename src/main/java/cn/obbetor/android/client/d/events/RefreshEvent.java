/*
 * Event without payload; the only value a Void parameter accepts is null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class RefreshEvent extends BaseEvent<Void>{
    public RefreshEvent(Void data) {
        super(data);
    }
}
