/*
 * Payload-free event: whatever is passed in, the base event receives null.
 */
package cn.obbetor.android.client.event.coupon;

import cn.obbetor.android.base.eventbus.BaseEvent;

/**
 * 重置优惠券
 */
public class CouponResetEvent extends BaseEvent<Void> {
    public CouponResetEvent(Void value) {
        super(null);
    }
}
