/*
 * Event whose result is a String, passed unchanged to the BaseEvent constructor.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class TextEvent extends BaseEvent<String> {
    public TextEvent(String results) {
        super(results);
    }
}
