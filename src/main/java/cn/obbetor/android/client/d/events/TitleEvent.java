/*
 * Event carrying a String payload, passed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class TitleEvent extends BaseEvent<String> {

    public TitleEvent(String data) {
        super(data);

    }
}
