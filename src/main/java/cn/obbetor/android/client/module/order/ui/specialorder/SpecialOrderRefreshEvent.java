package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Event carrying only a Void value; subscribers tell it apart from other BaseEvent types by its
 * class.
 */
public class SpecialOrderRefreshEvent extends BaseEvent<Void> {
    public SpecialOrderRefreshEvent(Void value) {
        super(value);
    }
}
