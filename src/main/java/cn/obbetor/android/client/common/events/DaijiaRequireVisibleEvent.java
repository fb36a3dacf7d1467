package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when whether the driver-requirement row of the order page is shown.
 */
public class DaijiaRequireVisibleEvent extends BaseEvent<Boolean> {
    public DaijiaRequireVisibleEvent(Boolean value) {
        super(value);
    }
}
