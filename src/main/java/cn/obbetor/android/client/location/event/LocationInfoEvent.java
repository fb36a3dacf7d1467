/*
 * Carries a LocationInfo value through the BaseEvent superclass constructor, with no fields of its
 * own.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.location.model.LocationInfo;

public class LocationInfoEvent extends BaseEvent<LocationInfo> {

    public LocationInfoEvent(LocationInfo info) {
        super(info);
    }

}
