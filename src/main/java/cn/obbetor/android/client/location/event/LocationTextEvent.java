/*
 * Carries one String value through the BaseEvent superclass constructor, adding no state.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationTextEvent extends BaseEvent<String> {
    public LocationTextEvent(String value) {
        super(value);
    }
}
