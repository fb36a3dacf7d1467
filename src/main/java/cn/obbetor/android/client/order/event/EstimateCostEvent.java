/*
 * Event whose result is an EstimateCost, handed unchanged to the BaseEvent constructor.
 */
package cn.obbetor.android.client.order.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;

public class EstimateCostEvent extends BaseEvent<EstimateCost> {
    public EstimateCostEvent(EstimateCost results) {
        super(results);
    }
}
