/*
 * Fetches an order's history detail, parses its data field into an OrderBill, caches it in the
 * main module under the order id and then passes it to the listener. Empty data or a failed
 * request produces no callback at all.
 */
package cn.obbetor.android.client.order.poll;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.api.model.OrderBill;

import com.google.gson.Gson;

import org.json.JSONObject;

public class OrderAdLoader {

    private OrderAdListener listener;

    public OrderAdListener getListener() {
        return listener;
    }

    public void setListener(OrderAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String orderId) {
        ApiRequests.getOrderHistoryDetail(orderId,new BaseObserver<String>() {

            @Override
            public void onSuccess(final Gson gson, final JSONObject response) {
                final String data = response.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    final OrderBill r = gson.fromJson(data, OrderBill.class);
                    // Caching happens before the listener call, so the listener can read the bill
                    // back from the main module by orderId.
                    EDJApp.getInstance().getMainModule().putExtra(orderId, r);
                    if (listener != null) {
                        listener.onAdLoaded(r);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public static interface OrderAdListener {
        void onAdLoaded(OrderBill bill);
    }
}
