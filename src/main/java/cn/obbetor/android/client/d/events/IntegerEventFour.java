/*
 * Event taking a primitive int, autoboxed to Integer, so its payload is never null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class IntegerEventFour extends BaseEvent<Integer> {
    public IntegerEventFour(int value) {
        super(value);
    }
}
