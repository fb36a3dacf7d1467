/*
 * Event carrying a submit-order config item, with getItem as a second accessor for the payload.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;

public class SubmitOrderConfigEvent extends BaseEvent<SubmitOrderConfig.SubmitOrderConfigItem> {

    public SubmitOrderConfigEvent(SubmitOrderConfig.SubmitOrderConfigItem submitOrderConfigItem) {
        super(submitOrderConfigItem);
    }

    /**
     * Delegates to getData, so both calls return the same item.
     */
    public SubmitOrderConfig.SubmitOrderConfigItem getItem() {
        return getData();
    }
}
