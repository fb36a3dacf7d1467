/*
 * Event with no payload; the Void argument can only be null.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ExitEvent extends BaseEvent<Void> {

    public ExitEvent(Void data) {
        super(data);

    }
}
