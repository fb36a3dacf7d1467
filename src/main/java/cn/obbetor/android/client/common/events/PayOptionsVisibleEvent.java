package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when whether the payment options of the order page are shown.
 */
public class PayOptionsVisibleEvent extends BaseEvent<Boolean> {
    public PayOptionsVisibleEvent(Boolean value) {
        super(value);
    }
}
