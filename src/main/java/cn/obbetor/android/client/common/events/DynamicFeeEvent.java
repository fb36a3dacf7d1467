package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the dynamic fee has changed.
 */
public class DynamicFeeEvent extends BaseEvent<Void> {
    public DynamicFeeEvent(Void value) {
        super(value);
    }
}
