package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when whether the price estimate of the order page is shown.
 */
public class EstimateVisibleEvent extends BaseEvent<Boolean> {
    public EstimateVisibleEvent(Boolean value) {
        super(value);
    }
}
