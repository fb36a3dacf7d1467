/*
 * Carries the raw customer ad settings: 1/0 int switches, timing values and an ad position.
 * Missing keys leave 0 or null, and RemoteConfig turns several zeros into defaults and gates each
 * sub-switch on jikeSwitch.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@AppConfigManager.ConfigClass(value = "customer_ads")
public class CustomerAdsConfig implements Serializable {
    @SerializedName("update_spacing")
    public int updateSpacing;
    @SerializedName("timeout")
    public int timeout;
    @SerializedName("jike_switch")
    public int jikeSwitch;
    @SerializedName("jike_splash_switch")
    public int jikeSplashSwitch;
    @SerializedName("jike_order_flow_switch")
    public int jikeOrderFlowSwitch;
    @SerializedName("jike_menu_switch")
    public int jikeMenuSwitch;
    @SerializedName("jike_gallery_switch")
    public int jikeGallerySwitch;
    /**
     * A float, read through RemoteConfig.getJikeGallerySpacing, which gives 0 when the whole ads
     * block is absent.
     */
    @SerializedName("jike_gallery_spacing")
    public float jikeGallerySpacing;
    @SerializedName("jike_splash_duration")
    public int jikeSplashDuration;
    @SerializedName("env_appstore_android")
    public String envAppstoreAndroid;
    @SerializedName("jike_gallery_loopahead")
    public int jikeGalleryLoopahead;
    @SerializedName("gps_enable")
    public int gpsEnable;

    public AdsPosition adsPosition;

    public void setAdsPosition(AdsPosition position) {
        this.adsPosition = position;
    }
}
