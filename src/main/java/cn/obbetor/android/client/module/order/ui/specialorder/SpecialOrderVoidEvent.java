package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Event with only a Void value; only its class separates it from SpecialOrderRefreshEvent.
 */
public class SpecialOrderVoidEvent extends BaseEvent<Void> {
    public SpecialOrderVoidEvent(Void value) {
        super(value);
    }
}
