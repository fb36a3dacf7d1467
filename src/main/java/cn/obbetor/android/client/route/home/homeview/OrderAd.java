/*
 * Order-page ad parsed from JSON, plus two client-side flags that record whether it was shown by
 * button or shown automatically.
 */
package cn.obbetor.android.client.route.home.homeview;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderAd implements Serializable {
    public static final String SHOW_BTN_KEY = "order_ad_show_btn";
    public static final String SHOW_AUTO_KEY = "order_ad_show_auto";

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
    @SerializedName("status_code")
    public String statusCode;

    /**
     * These flags have no SerializedName and both start false.
     */
    public boolean shown;
    public boolean autoShown = false;
}
