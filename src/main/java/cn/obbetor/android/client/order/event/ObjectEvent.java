/*
 * Event extending raw BaseEvent, so its result may be any Object.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ObjectEvent extends BaseEvent {
    public ObjectEvent(Object results) {
        super(results);
    }

}
