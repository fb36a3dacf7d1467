/*
 * Event with a Void payload; Void cannot be instantiated, so only null is passed.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class VoidEventFour extends BaseEvent<Void> {
    public VoidEventFour(Void value) {
        super(value);
    }
}
