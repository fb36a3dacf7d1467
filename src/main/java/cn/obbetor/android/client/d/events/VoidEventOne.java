/*
 * Event with a Void payload; Void cannot be instantiated, so only null is passed.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class VoidEventOne extends BaseEvent<Void> {
    public VoidEventOne(Void value) {
        super(value);
    }
}
