/*
 * Receives the order coupon list fetched by CouponApi.refreshCoupons and applies its first coupon
 * to the shared FeeResponse. It then asks the server to attach that coupon to the order through
 * ApiRequests.changeCoupon with a CouponUpdateCallback, and reports the FeeResponse to the
 * OrderDetailLoader's listener.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.model.FeeResponse;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.map.coupons.CouponResponse2;
import cn.obbetor.android.client.order.poll.OrderDetailLoader;

import com.android.volley.Response;

final class CouponResponseListener implements Response.Listener<CouponResponse2> {
    final FeeResponse feeResponse;
    final OrderDetailLoader loader;

    CouponResponseListener(FeeResponse feeResponse, OrderDetailLoader loader) {
        this.feeResponse = feeResponse;
        this.loader = loader;
    }

    @Override
    public void onResponse(CouponResponse2 response) {
        // An empty or missing list clears couponUserSelect instead; either way the loader's
        // listener is notified at the end, before any changeCoupon result arrives.
        if (response != null && response.data != null && response.data.doList != null && response.data.doList.size() > 0) {
            feeResponse.applyCouponSelect(response.data.doList.get(0));
            if (feeResponse.order != null) {
                feeResponse.order.noSelectCoupon = 0;
                if (response.data.doList.get(0) != null && !TextUtils.isEmpty(response.data.doList.get(0).couponNo)) {
                    ApiRequests.changeCoupon(feeResponse.order.orderId,
                            response.data.doList.get(0).couponNo,
                            response.data.doList.get(0).couponType,
                            new CouponUpdateCallback(this));
                }
            }
        } else {
            feeResponse.couponUserSelect = null;
        }

        if (loader != null && loader.getListener() != null) {
            loader.getListener().onDetailLoaded(feeResponse);
        }
    }
}
