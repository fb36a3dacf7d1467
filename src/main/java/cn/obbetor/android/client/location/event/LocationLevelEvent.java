/*
 * Carries one Integer level through the BaseEvent superclass constructor, adding no state.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationLevelEvent extends BaseEvent<Integer> {

    public LocationLevelEvent(Integer level) {
        super(level);
    }

}
