/*
 * Event-bus event with a Void payload, so it signals without carrying data.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CancelEvent extends BaseEvent<Void>{

    public CancelEvent(Void aVoid) {
        super(aVoid);
    }
}
