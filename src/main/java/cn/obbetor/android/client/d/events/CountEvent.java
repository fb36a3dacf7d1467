/*
 * Event carrying an Integer payload, passed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class CountEvent extends BaseEvent<Integer> {
    public CountEvent(Integer data) {
        super(data);
    }
}
