/*
 * Event carrying a boxed Boolean payload, which may be null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ReplyEvent  extends BaseEvent<Boolean> {
    public ReplyEvent(Boolean data) {
        super(data);
    }
}
