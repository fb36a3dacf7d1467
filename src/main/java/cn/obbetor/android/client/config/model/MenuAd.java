/*
 * Maps one menu ad, with isArray set explicitly to false, holding title, image, description, link
 * and event type.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass(value = "client.menu.ads", isArray = false)
public class MenuAd {

    @SerializedName("title")
    public String title;
    @SerializedName("img")
    public String img;
    @SerializedName("ad_desc")
    public String adDesc;
    @SerializedName("href")
    public String href;
    @SerializedName("event_type")
    public String eventType;
    /**
     * The JSON key id lands in adId, which reads 0 when the key is missing.
     */
    @SerializedName("id")
    public int adId;
}
