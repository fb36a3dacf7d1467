/*
 * Event with a String payload plus a public label field, set directly or through setLabel, kept
 * apart from the payload.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class StringEventFive extends BaseEvent<String> {
    public StringEventFive(String value) {
        super(value);
    }

    public String label;

    public void setLabel(String label) {
        this.label = label;
    }
}
