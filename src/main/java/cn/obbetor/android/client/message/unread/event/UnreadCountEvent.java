package cn.obbetor.android.client.message.unread.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the number of unread messages.
 */
public class UnreadCountEvent extends BaseEvent<Integer> {
    public UnreadCountEvent(Integer value) {
        super(value);
    }
}
