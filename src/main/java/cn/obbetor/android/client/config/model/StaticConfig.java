/*
 * Two integer settings read by Gson from the static config JSON; each defaults to 0 when its key
 * is missing.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass("customer_static_config")
public class StaticConfig {
    @SerializedName("apk_download_enable")
    public int apkDownloadEnable;

    @SerializedName("dsp")
    public int dsp;
}
