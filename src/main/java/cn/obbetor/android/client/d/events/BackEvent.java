/*
 * Event with no payload; its Void argument can only be null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BackEvent extends BaseEvent<Void> {

    public BackEvent(Void data) {
        super(data);

    }
}
