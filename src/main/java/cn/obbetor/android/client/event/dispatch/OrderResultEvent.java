/*
 * Event whose payload is an ad configuration, passed unchanged to the base event class.
 */
package cn.obbetor.android.client.event.dispatch;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.route.home.homeview.AdConfig;

//订单结果页广告模块
public class OrderResultEvent extends BaseEvent<AdConfig> {
    public OrderResultEvent(AdConfig value) {
        super(value);
    }
}
