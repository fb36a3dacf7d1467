/*
 * Event carrying an EstimateCost object as its payload, passed straight to the BaseEvent
 * constructor.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;

public class EstimateCostEventOne extends BaseEvent<EstimateCost> {
    public EstimateCostEventOne(EstimateCost value) {
        super(value);
    }
}
