/*
 * Payload-free event: the constructor drops its argument and always passes null to the base.
 */
package cn.obbetor.android.client.event.coupon;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * 优惠券为空
 */
public class CouponEmptyEvent extends BaseEvent<Void> {
    public CouponEmptyEvent(Void value) {
        super(null);
    }
}
