/*
 * Carries one Integer value through the BaseEvent superclass constructor, adding no state.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationChannelEvent extends BaseEvent<Integer> {
    public LocationChannelEvent(Integer value) {
        super(value);
    }
}
