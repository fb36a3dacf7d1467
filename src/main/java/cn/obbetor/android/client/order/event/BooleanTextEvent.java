/*
 * Event carrying a Boolean result plus a text string; the one-argument constructor leaves text
 * null until setText or the two-argument constructor supplies it.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class BooleanTextEvent extends BaseEvent<Boolean> {

    public String text;

    public BooleanTextEvent(Boolean results) {
        super(results);
    }

    public String getText() {
        return text;
    }

    public BooleanTextEvent(Boolean results, String text) {
        super(results);
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
