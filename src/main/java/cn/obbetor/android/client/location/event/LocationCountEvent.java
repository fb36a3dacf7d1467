/*
 * Carries one Integer value through the BaseEvent superclass constructor, adding no state.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationCountEvent extends BaseEvent<Integer> {
    public LocationCountEvent(Integer value) {
        super(value);
    }
}
