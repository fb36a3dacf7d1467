/*
 * Home banner settings annotated as the "home.banner" config class: display text, target URL and
 * priority as strings, plus a BannerType that is set only in code.
 */
package cn.obbetor.android.client.route.home.homeview;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass("home.banner")
public class HomeBanner {

    @SerializedName("content")
    public String content; // 展示的文案
    @SerializedName("web_url")
    public String webUrl; // 点击banner跳转的url
    @SerializedName("priority")
    public String priority; // 优先级

    /**
     * Has no SerializedName; it stays null until setBannerType or resetBanner assigns it.
     */
    private BannerType bannerType;

    public BannerType getBannerType() {
        return bannerType;
    }

    /**
     * Empties the three strings rather than setting them to null, and sets the type to
     * BannerType.Common.
     */
    public void resetBanner() {
        this.content = "";
        this.webUrl = "";
        this.priority = "";
        this.bannerType = BannerType.defaultType();
    }

    public void setBannerType(BannerType bannerType) {
        this.bannerType = bannerType;
    }
}
