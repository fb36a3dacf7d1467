/*
 * Carries one String value through the BaseEvent superclass constructor, adding no state.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationAddressEvent extends BaseEvent<String> {
    public LocationAddressEvent(String value) {
        super(value);
    }
}
