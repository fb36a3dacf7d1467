/*
 * Event whose payload is a Boolean object, so null can also be passed to BaseEvent.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanEventFour extends BaseEvent<Boolean> {
    public BooleanEventFour(Boolean value) {
        super(value);
    }
}
