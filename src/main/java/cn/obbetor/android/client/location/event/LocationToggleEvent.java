/*
 * Takes a primitive boolean, autoboxed to Boolean when passed to BaseEvent's constructor.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationToggleEvent extends BaseEvent<Boolean> {
    public LocationToggleEvent(boolean value) {
        super(value);
    }
}
