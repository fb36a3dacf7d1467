/*
 * Event carrying a boolean, autoboxed to Boolean for the BaseEvent payload.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ForegroundEvent extends BaseEvent<Boolean> {
    public ForegroundEvent(boolean data) {
        super(data);
    }
}
