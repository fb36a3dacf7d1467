/*
 * Event carrying a boxed Boolean payload, which may be null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SwitchEvent extends BaseEvent<Boolean> {
    public SwitchEvent(Boolean data) {
        super(data);
    }
}
