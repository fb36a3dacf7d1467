/*
 * Event with no payload; the Void argument can only be null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ResetEvent extends BaseEvent<Void> {

    public ResetEvent(Void data) {
        super(data);

    }
}
