/*
 * Extends raw BaseEvent, so the payload type goes unchecked; the boolean is autoboxed first.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * 备注:没有泛型
 */
public class RawBooleanEvent extends BaseEvent {
    public RawBooleanEvent(boolean value) {
        super(value);
    }
}
