/*
 * Event carrying a String payload, passed to the BaseEvent constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class SearchEvent extends BaseEvent<String> {
    public SearchEvent(String data) {
        super(data);
    }

}
