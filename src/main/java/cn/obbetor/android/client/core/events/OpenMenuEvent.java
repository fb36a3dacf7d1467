package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the home side menu is to be opened.
 */
public class OpenMenuEvent extends BaseEvent<Void> {
    public OpenMenuEvent(Void value) {
        super(value);
    }
}
