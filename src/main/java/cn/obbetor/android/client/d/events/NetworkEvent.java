/*
 * Event carrying a boolean, autoboxed to Boolean for the BaseEvent payload.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class NetworkEvent extends BaseEvent<Boolean> {
    public NetworkEvent(boolean data) {
        super(data);
    }
}
