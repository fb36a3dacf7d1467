/*
 * Loads order banner ads for the cached current address and reports whether an address is
 * available to load them for. orderAd is read from LocationCache once, when the checker is
 * created, so later address changes are not seen. On success loadOrderAd stores the ads keyed by
 * status code in AddressSelectionState and sets loading to true; an error clears the stored ads
 * and sets loading to false. hasOrderAd returns false when the address is null and true otherwise,
 * logging a different trail depending on loading.
 */
package cn.obbetor.android.client.order.poll;

import android.text.TextUtils;

import cn.obbetor.android.client.api.ActivityApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.route.home.homeview.OrderAd;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.order.submit.LocationCache;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

public class OrderBannerChecker {

    /**
     * True after a successful banner load and false after an error, so it records the outcome of a
     * load, not a request in flight.
     */
    private boolean loading = false;

    LocationInfo orderAd = LocationCache.getInstance().getCurrentAddress();

    public boolean hasOrderAd() {
        if (!loading) {
            if (orderAd == null) {
                return false;
            } else {
                EdjLogger.logOnline("order_ad", "/--------------------------------------OrderAd start-------------------------------------\\\n1)start c.order.banner : from OrdersActivity.checkOrderAds()");
                return true;
            }
        } else {
            EdjLogger.logOnline("order_ad", "|------------------not need c.order.banner : from OrdersActivity.checkOrderAds()");
            if (orderAd == null) {
                EdjLogger.logOnline("order_ad", "|------------------location address is null : from OrdersActivity.checkOrderAds()");
                return false;
            }
            return loading;
        }
    }

    public void loadOrderAd() {
        if (orderAd == null) {
            return;
        }
        ActivityApi.requestOrderBanner(orderAd, new ResponseCallback<List<OrderAd>>() {
            @Override
            public void onSuccess(ApiRequest request, List<OrderAd> result) {
                EdjLogger.logOnline("order_ad", "2)response str = \n" + request.getResponseJson().toString());
                HashMap<String, OrderAd> ads = new HashMap<String, OrderAd>();
                // Ads with an empty status code are skipped, and when a code repeats the last ad
                // with that code wins.
                for (OrderAd ad : result) {
                    if (!TextUtils.isEmpty(ad.statusCode)) {
                        ads.put(ad.statusCode, ad);
                    }
                }
                AddressSelectionState.setOrderAds(ads);
                loading = true;
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                AddressSelectionState.setOrderAds(null);
                loading = false;
            }
        });
    }
}
