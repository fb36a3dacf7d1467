/*
 * Extends raw BaseEvent with a Void parameter, so null is the only possible payload.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Raw 事件
 */
public class RawEvent extends BaseEvent {

    public RawEvent(Void value) {
        super(value);
    }
}
