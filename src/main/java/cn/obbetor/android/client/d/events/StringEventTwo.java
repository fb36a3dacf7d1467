/*
 * Event carrying a String payload, passed straight to the BaseEvent constructor unchanged.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class StringEventTwo extends BaseEvent<String> {
    public StringEventTwo(String value) {
        super(value);
    }
}
