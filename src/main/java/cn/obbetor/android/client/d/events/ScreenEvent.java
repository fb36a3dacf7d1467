/*
 * Event carrying a boolean, autoboxed to Boolean for the payload.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ScreenEvent extends BaseEvent<Boolean> {

    public ScreenEvent(boolean data) {
        super(data);
    }
}
