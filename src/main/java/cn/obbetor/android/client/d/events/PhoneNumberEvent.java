/*
 * Event carrying one String payload, handed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PhoneNumberEvent extends BaseEvent<String> {

    public PhoneNumberEvent(String data) {
        super(data);

    }
}
