/*
 * Event whose result is a Boolean, passed unchanged to the BaseEvent constructor.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanEvent extends BaseEvent<Boolean> {
    public BooleanEvent(Boolean results) {
        super(results);
    }
}
