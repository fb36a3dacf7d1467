/*
 * Carries one String value through the BaseEvent superclass constructor, adding no state.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class LocationNoteEvent extends BaseEvent<String> {
    public LocationNoteEvent(String value) {
        super(value);
    }
}
