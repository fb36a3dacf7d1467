package cn.obbetor.android.client.feature.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the home page switched to the tab of the given event type.
 */
public class PageSwitchEvent extends BaseEvent<String> {
    public PageSwitchEvent(String value) {
        super(value);
    }
}
