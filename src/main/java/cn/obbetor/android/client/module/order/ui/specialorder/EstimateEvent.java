/*
 * Wraps an OrderPolling result as a BaseEvent payload, passing it to the BaseEvent constructor
 * unchanged.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.api.model.OrderPolling;

public class EstimateEvent extends BaseEvent<OrderPolling> {
    public EstimateEvent(OrderPolling data) {
        super(data);
    }
}
