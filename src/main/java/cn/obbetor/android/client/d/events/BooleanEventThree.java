/*
 * Event taking a primitive boolean, autoboxed to Boolean, so its payload is never null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanEventThree extends BaseEvent<Boolean> {
    public BooleanEventThree(boolean value) {
        super(value);
    }
}
