package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Wraps one String value in a BaseEvent so it can be posted on an event bus.
 */
public class SpecialOrderStringEvent extends BaseEvent<String> {
    public SpecialOrderStringEvent(String value) {
        super(value);
    }
}
