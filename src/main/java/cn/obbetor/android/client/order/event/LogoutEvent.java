/*
 * Event typed on Void, so its result can only ever be null.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LogoutEvent extends BaseEvent<Void> {
    public LogoutEvent(Void results) {
        super(results);
    }
}
