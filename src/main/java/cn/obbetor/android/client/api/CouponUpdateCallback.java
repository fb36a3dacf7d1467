/*
 * After the server accepts a coupon change, reloads the order detail through the listener's
 * loader; failures are ignored.
 */
package cn.obbetor.android.client.api;

import cn.obbetor.android.client.api.callback.BaseObserver;

import com.google.gson.Gson;

import org.json.JSONObject;

class CouponUpdateCallback extends BaseObserver<String> {
    final CouponResponseListener outer;

    CouponUpdateCallback(CouponResponseListener outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(Gson gson, JSONObject data) {
        if (outer.loader != null) {
            // feeResponse.order is non-null here, because changeCoupon is only called after that
            // check.
            outer.loader.loadOrderDetail(true, outer.feeResponse.order.orderId);
        }
    }

    @Override
    public void onFailure(int error, String msg) {
    }
}
