/*
 * Holds the details of one ad show or click that travel with a tracking event. The constructor
 * sets id, source, position and sub-position, and the chained setters add the rest. toString turns
 * the object into JSON through the shared AppConstants.GSON, using the @SerializedName keys.
 * EventReporter.reportAdEvent builds one from an Advertisement and passes that JSON to
 * EventUploader as the event's reserved string.
 */
package cn.obbetor.android.client.adtrack;

import cn.obbetor.android.client.config.AppConstants;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 曝光或点击封装
 */
public class AdEventInfo implements Serializable {

    @SerializedName("id")
    public String adId;

    @SerializedName("ad_type")
    public String adType;
    /**
     * 描述信息
     */
    @SerializedName("title")
    public String title;

    @SerializedName("ad_position")
    public String adPosition;

    @SerializedName("sub_position")
    public int subPosition;

    //调用deep link地址
    @SerializedName("deeplink_url")
    public String deeplinkUrl;

    //h5外链地址
    @SerializedName("url")
    public String url;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("source")
    public String source;

    @SerializedName("click_urls_count")
    public int clickUrlsCount = 0;

    @SerializedName("show_urls_count")
    public int showUrlsCount = 0;

    /**
     * Stores the arguments as given. Callers that pass Advertisement getters get empty strings
     * instead of nulls.
     */
    public AdEventInfo(String adId, String source, String adPosition, int subPosition) {
        this.adId = adId;
        this.source = source;
        this.adPosition = adPosition;
        this.subPosition = subPosition;
    }

    public AdEventInfo setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public AdEventInfo setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
        return this;
    }

    public AdEventInfo setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public AdEventInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public AdEventInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        return AppConstants.GSON.toJson(this);
    }

    /**
     * Takes the show count first and the click count second, the reverse of the field order above.
     */
    public AdEventInfo setUrlsCount(int showUrlsCount, int clickUrlsCount) {
        this.showUrlsCount = showUrlsCount;
        this.clickUrlsCount = clickUrlsCount;
        return this;
    }
}
