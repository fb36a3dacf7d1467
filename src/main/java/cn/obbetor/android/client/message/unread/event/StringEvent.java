package cn.obbetor.android.client.message.unread.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when a message text to be shown.
 */
public class StringEvent extends BaseEvent<String> {
    public StringEvent(String value) {
        super(value);
    }
}
