package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the home side menu is to be closed.
 */
public class CloseMenuEvent extends BaseEvent<Boolean> {
    public CloseMenuEvent(Boolean value) {
        super(value);
    }
}
