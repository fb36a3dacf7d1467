/*
 * Event whose payload is a PollRecommendOrder, passed to the BaseEvent constructor as given.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.api.model.PollRecommendOrder;

public class MapLocationEvent extends BaseEvent<PollRecommendOrder> {
    public MapLocationEvent(PollRecommendOrder data) {
        super(data);
    }
}
