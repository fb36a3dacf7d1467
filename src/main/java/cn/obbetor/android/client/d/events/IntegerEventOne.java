/*
 * Event whose payload is an Integer object, so null can also be passed to BaseEvent.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class IntegerEventOne extends BaseEvent<Integer> {
    public IntegerEventOne(Integer value) {
        super(value);
    }
}
