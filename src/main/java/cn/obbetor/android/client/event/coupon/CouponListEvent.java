/*
 * Event whose payload is a list of coupon responses, handed unchanged to the base event.
 */
package cn.obbetor.android.client.event.coupon;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.net.CouponResponse;

import java.util.List;

/**
 * 优惠券加载成功
 */
public class CouponListEvent extends BaseEvent<List<CouponResponse>> {
    public CouponListEvent(List<CouponResponse> value) {
        super(value);
    }
}
