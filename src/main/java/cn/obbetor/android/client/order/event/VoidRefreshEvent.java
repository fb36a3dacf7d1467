/*
 * Event typed on Void, so its result can only ever be null.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class VoidRefreshEvent extends BaseEvent<Void> {
    public VoidRefreshEvent(Void results) {
        super(results);
    }
}
