/*
 * Supplies an order's fee details, either from the main module's cache or from a getFee request.
 * The cached FeeResponse is returned unless force is true; a fetched one is parsed from the
 * response's data field, given to the listener and then cached, so the next call without force
 * skips the request. A failure or empty data produces no callback.
 */
package cn.obbetor.android.client.order.poll;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.CouponApi;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.api.model.FeeResponse;

import com.google.gson.Gson;

import org.json.JSONObject;

public class OrderDetailLoader {

    private OrderDetailListener listener;

    public OrderDetailListener getListener() {
        return listener;
    }

    public void setListener(OrderDetailListener listener) {
        this.listener = listener;
    }

    public void loadOrderDetail(boolean force, final String orderId) {
        final FeeResponse r = EDJApp.getInstance().getMainModule()
                .getRoute(orderId);
        if (!force && r != null) {
            if (listener != null) {
                listener.onDetailLoaded(r);
            }
        } else {
            ApiRequests.getFee(orderId,new BaseObserver<String>() {

                @Override
                public void onSuccess(final Gson gson, final JSONObject response) {
                    final String data = response.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        FeeResponse r = gson.fromJson(data, FeeResponse.class);
                        // The refresh applies only when order is present and noSelectCoupon is 0;
                        // any other value, or a missing order, skips it.
                        if(r.order!=null&&r.order.noSelectCoupon==0) {
                            if (r.couponUserSelect == null || TextUtils.isEmpty(r.couponUserSelect.couponId)) {
                                // no coupon selected yet: refresh the coupons for this fee
                                CouponApi.refreshCoupons(r, OrderDetailLoader.this);
                            }
                        }
                        if (listener != null) {
                            listener.onDetailLoaded(r);
                        }
                        // Caching comes after the listener call, so a listener that calls
                        // loadOrderDetail again without force still sends a second request.
                        EDJApp.getInstance().getMainModule().putRoute(orderId, r);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {

                }

            });
        }
    }

    public static interface OrderDetailListener {
        void onDetailLoaded(FeeResponse r);
    }
}
