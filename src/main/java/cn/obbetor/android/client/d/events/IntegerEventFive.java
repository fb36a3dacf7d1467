/*
 * Event taking a primitive int, autoboxed to Integer, so its payload is never null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class IntegerEventFive extends BaseEvent<Integer> {
    public IntegerEventFive(int value) {
        super(value);
    }
}
