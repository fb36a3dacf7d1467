/*
 * Event carrying a String payload, passed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class ErrorEvent extends BaseEvent<String> {
    public ErrorEvent(String data) {
        super(data);
    }
}
