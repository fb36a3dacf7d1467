/*
 * Event-bus event carrying a SpecialOrderPayload; only this package can construct it.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PayloadEvent extends BaseEvent<SpecialOrderPayload> {
    PayloadEvent(SpecialOrderPayload info) {
        super(info);
    }
}
