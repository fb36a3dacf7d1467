/*
 * Event whose payload is a Boolean object, so null can also be passed to BaseEvent.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanEventOne extends BaseEvent<Boolean> {
    public BooleanEventOne(Boolean value) {
        super(value);
    }
}
