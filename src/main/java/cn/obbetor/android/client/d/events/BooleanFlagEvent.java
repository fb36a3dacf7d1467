/*
 * Event carrying a boxed Boolean payload, which may therefore be null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanFlagEvent extends BaseEvent<Boolean> {
    public BooleanFlagEvent(Boolean data) {
        super(data);
    }
}
