/*
 * Aggregates the remote config blocks that Gson reads (ads, static, login, dynamic and a home tip)
 * and exposes null-safe accessors over them. Each accessor checks the block it reads and falls
 * back to a fixed default such as 0, "", false, 2000, 3600, 5 or 1. The ad position arrives
 * separately through setAdsPosition, and the always-location getters parse a JSON string inside
 * the dynamic block on every call.
 */
package cn.obbetor.android.client.config.model;

import android.text.TextUtils;

import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.logging.EdjLogger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RemoteConfig implements Serializable {
    @SerializedName("customer_ads")
    public CustomerAdsConfig customerAds;
    @SerializedName("customer_static_config")
    public StaticConfig customerStaticConfig;
    @SerializedName("shanyan_login")
    public ShanyanLoginConfig shanyanLogin;
    @SerializedName("customer_dynamic_config")
    public DynamicConfig customerDynamicConfig;
    @SerializedName("home_secret_tip")
    public HomeSecretTip homeSecretTip;

    /**
     * Reads a boolean field of the dynamic block directly, unlike the int == 1 checks beside it.
     */
    public boolean isDynamicConfigEnabled() {
        return customerDynamicConfig != null && customerDynamicConfig.baiduSyncEnable;
    }

    /**
     * Login counts as enabled only when the block exists and its enabled value is exactly 1.
     */
    public boolean isShanyanLoginEnabled() {
        return shanyanLogin != null && shanyanLogin.enabled == 1;
    }

    /**
     * True only when the dynamic block's end-use search field is exactly 1; isDynamicConfigActive
     * reads the start-use field the same way.
     */
    public boolean isDynamicConfigShown() {
        return customerDynamicConfig != null && customerDynamicConfig.endUseGaodeSearch == 1;
    }

    public boolean isDynamicConfigActive() {
        return customerDynamicConfig != null && customerDynamicConfig.startUseGaodeSearch == 1;
    }

    /**
     * Only apkDownloadEnable == 1 in the static block counts as enabled.
     */
    public boolean isStaticConfigEnabled() {
        return customerStaticConfig != null && customerStaticConfig.apkDownloadEnable == 1;
    }

    /**
     * Creates an empty CustomerAdsConfig when none was received, so a position can still be
     * stored; that fresh block has every switch at 0, so ad checks report off and timeouts fall
     * back to defaults.
     */
    public void setAdsPosition(AdsPosition adsPosition) {
        if (customerAds == null) {
            customerAds = new CustomerAdsConfig();
        }
        customerAds.setAdsPosition(adsPosition);

    }

    /**
     * Returns "" when either the ads block or its position is absent, otherwise the stored
     * channel.
     */
    public String getAdsChannel() {
        String channel = "";
        if (customerAds != null && customerAds.adsPosition != null) {
            channel = customerAds.adsPosition.channel;

        }
        return channel;
    }

    /**
     * Falls back to "" only when the ads block is missing; if the block lacks the key, the field's
     * null is returned as is.
     */
    public String getAppstoreEnv() {

        String env = "";
        if (customerAds != null) {
            env = customerAds.envAppstoreAndroid;
        }
        return env;

    }

    /**
     * Returns 0 when the ads block is absent, otherwise the configured float spacing unchanged.
     */
    public float getJikeGallerySpacing() {
        float spacing = 0;
        if (customerAds != null) {
            spacing = customerAds.jikeGallerySpacing;

        }
        return spacing;
    }

    /**
     * Returns 2000 when the ads block is missing or its timeout is 0; any other value, even a
     * negative one, passes through, so 1500 stays 1500.
     */
    public int getTimeout() {
        return customerAds != null ? customerAds.timeout != 0 ? customerAds.timeout : 2000 : 2000;
    }

    /**
     * Uses the same guard as getAdsChannel, returning the position's media or "".
     */
    public String getAdsMedia() {
        String media = "";
        if (customerAds != null && customerAds.adsPosition != null) {
            media = customerAds.adsPosition.media;

        }
        return media;

    }

    public String getAdsShowPosition() {
        String showPosition = "";

        if (customerAds != null && customerAds.adsPosition != null) {
            showPosition = customerAds.adsPosition.showPosition;
        }
        return showPosition;

    }

    public String getAdsSchedule() {
        String schedule = "";

        if (customerAds != null && customerAds.adsPosition != null) {
            schedule = customerAds.adsPosition.schedule;
        }
        return schedule;
    }

    /**
     * True only when the stored version and the notice's appVer are both non-empty and differ, so
     * stored "1" against new "2" gives true; if either side is empty the result is false.
     */
    public boolean isNoticeVersionChanged() {
        if (homeSecretTip != null && homeSecretTip.notice != null && homeSecretTip.notice.extra != null) {
            String oldVersion = AppConstants.APP_CONFIG_PREFS.getString("", "");
            String newVersion = homeSecretTip.notice.extra.appVer;
            EdjLogger.debug("", oldVersion + "");
            EdjLogger.debug("", newVersion + "");
            if (!TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(newVersion) && !oldVersion.equals(newVersion)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Master ad switch; the four sub-switch checks below also require it to be 1.
     */
    public boolean isJikeEnabled() {
        return customerAds != null ? customerAds.jikeSwitch == 1 : false;
    }

    public boolean isJikeSplashEnabled() {
        // Both the splash switch and the master switch must be 1, so splash 1 with master 0 gives
        // false.
        return customerAds != null ? customerAds.jikeSplashSwitch == 1 && customerAds.jikeSwitch == 1 : false;
    }

    public boolean isJikeOrderFlowEnabled() {
        return customerAds != null ? customerAds.jikeOrderFlowSwitch == 1 && customerAds.jikeSwitch == 1 : false;
    }

    public boolean isJikeMenuEnabled() {
        return customerAds != null ? customerAds.jikeMenuSwitch == 1 && customerAds.jikeSwitch == 1 : false;
    }

    public boolean isJikeGalleryEnabled() {
        return customerAds != null ? customerAds.jikeGallerySwitch == 1 && customerAds.jikeSwitch == 1 : false;
    }

    /**
     * Defaults to 5 unless the configured duration is positive; 0 or a negative value keeps 5.
     */
    public int getJikeSplashDuration() {
        int duration = 5;
        if (customerAds != null && customerAds.jikeSplashDuration > 0) {
            duration = customerAds.jikeSplashDuration;
        }
        return duration;
    }

    /**
     * Returns 3600 when the ads block is missing or updateSpacing is 0; negative values pass
     * through.
     */
    public int getUpdateSpacing() {
        return customerAds != null ? customerAds.updateSpacing != 0 ? customerAds.updateSpacing : 3600 : 3600;

    }

    /**
     * Has no default beyond 0, so a missing block and a missing key read alike.
     */
    public int getJikeLoopAhead() {
        return customerAds != null ? customerAds.jikeGalleryLoopahead : 0;
    }

    public boolean isGpsEnabled() {
        return customerAds != null && customerAds.gpsEnable == 1;
    }

    /**
     * Parses alwaysLocationConfig into Bounds on each call; a null or empty string gives 0, and
     * malformed JSON makes Gson throw, which is not caught here.
     */
    public int getAlwaysLocationLeft() {
        int leftValue = 0;
        if (customerDynamicConfig != null && !TextUtils.isEmpty(customerDynamicConfig.alwaysLocationConfig)) {
            Bounds bounds = AppConstants.GSON.fromJson(customerDynamicConfig.alwaysLocationConfig, Bounds.class);
            if (bounds != null) {
                leftValue = bounds.left;
            }

        }
        return leftValue;
    }

    public int getAlwaysLocationTop() {
        int topValue = 0;
        if (customerDynamicConfig != null && !TextUtils.isEmpty(customerDynamicConfig.alwaysLocationConfig)) {
            Bounds bounds = AppConstants.GSON.fromJson(customerDynamicConfig.alwaysLocationConfig, Bounds.class);
            if (bounds != null) {
                topValue = bounds.top;
            }
        }
        return topValue;
    }

    public int getAlwaysLocationRight() {
        int rightValue = 0;
        if (customerDynamicConfig != null && !TextUtils.isEmpty(customerDynamicConfig.alwaysLocationConfig)) {
            Bounds bounds = AppConstants.GSON.fromJson(customerDynamicConfig.alwaysLocationConfig, Bounds.class);
            if (bounds != null) {
                rightValue = bounds.right;
            }
        }
        return rightValue;
    }


    /**
     * Defaults to 1 only when the dynamic block is missing; a block without the key yields 0.
     */
    public int getSqCallOrders() {
        return customerDynamicConfig != null ? customerDynamicConfig.sqCallOrders : 1;

    }

    public int getPayQueryFrequency() {
        return customerDynamicConfig != null ? customerDynamicConfig.payQueryFrequency : 0;
    }

    public int getWxMiniPayEnv() {
        return customerDynamicConfig != null ? customerDynamicConfig.wxMiniPayEnv : 0;
    }

    /**
     * Only safeMaskEnable == 1 counts; a missing block or any other value gives false.
     */
    public boolean isSafeMaskEnabled() {
        return customerDynamicConfig != null ? customerDynamicConfig.safeMaskEnable == 1 : false;
    }

    /**
     * Treats bounds.bottom as a flag rather than a coordinate: true only when it is exactly 1.
     */
    public boolean isAlwaysLocationBottomOn() {

        boolean isOne = false;
        if (customerDynamicConfig != null && !TextUtils.isEmpty(customerDynamicConfig.alwaysLocationConfig)) {
            Bounds bounds = AppConstants.GSON.fromJson(customerDynamicConfig.alwaysLocationConfig, Bounds.class);
            if (bounds != null) {
                isOne = bounds.bottom == 1;
            }
        }
        return isOne;

    }


}
