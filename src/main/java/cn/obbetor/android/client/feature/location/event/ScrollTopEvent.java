package cn.obbetor.android.client.feature.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the home page is to scroll to its top.
 */
public class ScrollTopEvent extends BaseEvent<Void> {
    public ScrollTopEvent(Void value) {
        super(value);
    }
}
