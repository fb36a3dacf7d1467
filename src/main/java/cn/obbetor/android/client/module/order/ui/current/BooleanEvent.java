/*
 * Wraps a Boolean as an event-bus payload and keeps an unboxed copy, so constructing with null
 * throws NullPointerException.
 */
package cn.obbetor.android.client.module.order.ui.current;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanEvent extends BaseEvent<Boolean> {

    private boolean enabled;

    public BooleanEvent(Boolean data) {
        super(data);
        this.enabled = data;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
