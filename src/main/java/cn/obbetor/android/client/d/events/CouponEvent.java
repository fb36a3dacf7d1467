/*
 * Event carrying a Boolean payload, passed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CouponEvent extends BaseEvent<Boolean>{
    public CouponEvent(Boolean data) {
        super(data);
    }
}
