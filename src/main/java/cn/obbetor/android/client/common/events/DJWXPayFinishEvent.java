package cn.obbetor.android.client.common.events;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * Posted when the WeChat payment of an order has finished.
 */
public class DJWXPayFinishEvent extends BaseEvent<Void> {
    public DJWXPayFinishEvent(Void value) {
        super(value);
    }
}
