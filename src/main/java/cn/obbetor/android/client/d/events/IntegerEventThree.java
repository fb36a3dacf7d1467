/*
 * Event whose payload is an Integer object, so null can also be passed on to BaseEvent.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class IntegerEventThree extends BaseEvent<Integer> {
    public IntegerEventThree(Integer value) {
        super(value);
    }
}
