package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the order screens return to the home page.
 */
public class Orders2HomeEvent extends BaseEvent<Void> {
    public Orders2HomeEvent(Void value) {
        super(value);
    }
}
