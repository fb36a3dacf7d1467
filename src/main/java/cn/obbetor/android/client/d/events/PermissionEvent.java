/*
 * Event carrying a Boolean payload, passed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PermissionEvent extends BaseEvent<Boolean> {
    public PermissionEvent(Boolean data) {
        super(data);
    }
}
