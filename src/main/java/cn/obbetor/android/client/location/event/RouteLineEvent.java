/*
 * Carries a Baidu DrivingRouteLine value through the BaseEvent superclass constructor, with no
 * extra fields.
 */
package cn.obbetor.android.client.location.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

import com.baidu.mapapi.search.route.DrivingRouteLine;

public class RouteLineEvent extends BaseEvent<DrivingRouteLine> {
    public RouteLineEvent(DrivingRouteLine value) {
        super(value);
    }
}
