/*
 * Event carrying one String payload, handed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ToastEvent extends BaseEvent<String> {
    public ToastEvent(String data) {
        super(data);
    }
}
