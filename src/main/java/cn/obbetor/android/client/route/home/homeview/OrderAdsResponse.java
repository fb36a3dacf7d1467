/*
 * Response whose data maps an order-status code, stored as a string key, to the list of ads for
 * that status, keeping the server's key order.
 */
package cn.obbetor.android.client.route.home.homeview;

import cn.obbetor.android.client.api.model.OrderStatus;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

public class OrderAdsResponse {
    public static class OrderAdsData {
        @SerializedName("order_ads")
        public LinkedHashMap<String, List<OrderAdItem>> orderAds;

        /**
         * Builds the key from the status code, so code 3 looks up "3". Returns null when the map
         * has no entry for that code.
         */
        public List<OrderAdItem> adsFor(OrderStatus status) {
            return orderAds.get(String.valueOf(status.getCode()));
        }

        public static class OrderAdItem {
            @SerializedName("id")
            public String id;
            @SerializedName("title")
            public String title;
            @SerializedName("content")
            public String content;
            @SerializedName("img")
            public String img;
            @SerializedName("href")
            public String href;
            @SerializedName("event_type")
            public String eventType;
        }
    }

    @SerializedName("data")
    public OrderAdsData data;
}
