package cn.obbetor.android.client.core.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the home guide is to be shown.
 */
public class GuideEvent extends BaseEvent<Void> {
    public GuideEvent(Void value) {
        super(value);
    }
}
