/*
 * Event whose payload is a HomeBanner, passed to the BaseEvent constructor as given.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.route.home.homeview.HomeBanner;

public class OrderItemEvent extends BaseEvent<HomeBanner> {
    public OrderItemEvent(HomeBanner data) {
        super(data);
    }
}
