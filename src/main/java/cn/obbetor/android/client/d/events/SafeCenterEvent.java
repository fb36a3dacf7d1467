/*
 * Event whose payload is a SafeEnterData, passed to the BaseEvent constructor as given.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;

public class SafeCenterEvent extends BaseEvent<SafeEnterData> {
    public SafeCenterEvent(SafeEnterData data) {
        super(data);
    }
}
