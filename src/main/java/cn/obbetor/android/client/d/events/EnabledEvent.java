/*
 * Event carrying a Boolean; isEnabled unboxes getData(), which throws if it returns null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class EnabledEvent extends BaseEvent<Boolean> {

    public EnabledEvent(Boolean data) {
        super(data);

    }

    public boolean isEnabled() {
        return getData();
    }
}
