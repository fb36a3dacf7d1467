/*
 * Event carrying a boolean, autoboxed to Boolean for the payload.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ToggleEvent extends BaseEvent<Boolean> {
    public ToggleEvent(boolean data) {
        super(data);
    }
}
