/*
 * Event carrying a single String payload, passed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class AddressEvent extends BaseEvent<String> {
    public AddressEvent(String data) {
        super(data);
    }
}
