/*
 * Carries one Boolean value through the BaseEvent superclass constructor, adding no state.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationEnabledEvent extends BaseEvent<Boolean> {
    public LocationEnabledEvent(Boolean value) {
        super(value);
    }
}
