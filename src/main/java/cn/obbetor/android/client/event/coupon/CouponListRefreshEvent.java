/*
 * Carries a list of coupon responses straight to the base event; as its own type, subscribers can
 * handle it apart from the load event.
 */
package cn.obbetor.android.client.event.coupon;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.net.CouponResponse;

import java.util.List;

/**
 * 刷新优惠券列表
 */
public class CouponListRefreshEvent extends BaseEvent<List<CouponResponse>> {
    public CouponListRefreshEvent(List<CouponResponse> value) {
        super(value);
    }
}
