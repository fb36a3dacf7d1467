/*
 * Event whose result is a LocationInfo, handed unchanged to the BaseEvent constructor.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.location.model.LocationInfo;

public class EstimateResultEvent extends BaseEvent<LocationInfo> {
    public EstimateResultEvent(LocationInfo results) {
        super(results);
    }
}
