package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the cancel button of the order page is to be shown.
 */
public class ShowCancelEvent extends BaseEvent<Boolean> {
    public ShowCancelEvent(Boolean value) {
        super(value);
    }
}
