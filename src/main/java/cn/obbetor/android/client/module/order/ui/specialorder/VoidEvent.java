/*
 * Event-bus event with a Void payload that carries no data.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class VoidEvent extends BaseEvent<Void>{
    public VoidEvent(Void aVoid) {
        super(aVoid);
    }
}
