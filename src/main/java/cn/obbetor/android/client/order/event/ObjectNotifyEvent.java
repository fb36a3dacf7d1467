/*
 * Event extending raw BaseEvent, so its result may be any Object.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ObjectNotifyEvent extends BaseEvent {
    public ObjectNotifyEvent(Object results) {
        super(results);
    }

}
