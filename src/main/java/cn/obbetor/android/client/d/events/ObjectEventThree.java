/*
 * Event carrying a StatusMessage object as its payload, passed straight to the BaseEvent
 * constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.map.StatusMessage;

public class ObjectEventThree extends BaseEvent<StatusMessage> {
    public ObjectEventThree(StatusMessage value) {
        super(value);
    }
}
