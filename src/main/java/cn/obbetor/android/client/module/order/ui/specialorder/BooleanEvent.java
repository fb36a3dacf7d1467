/*
 * Event for the shared event bus that carries one Boolean value as its payload.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanEvent extends BaseEvent<Boolean> {
    public BooleanEvent(Boolean aBoolean) {
        super(aBoolean);
    }
}
