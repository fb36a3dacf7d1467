/*
 * Carries an IntTriple value through the BaseEvent superclass constructor, with no added state.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.map.IntTriple;

public class LocationResultEvent extends BaseEvent<IntTriple> {
    public LocationResultEvent(IntTriple value) {
        super(value);
    }
}
