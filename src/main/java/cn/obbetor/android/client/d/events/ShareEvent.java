/*
 * Event carrying a Boolean payload, handed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ShareEvent  extends BaseEvent<Boolean> {

    public ShareEvent(Boolean data) {
        super(data);
    }
}
