/*
 * Config entry pairing an integer on/off flag with a notice, plus a public key string for other
 * code to use.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.model.beans.Notice;

import com.google.gson.annotations.SerializedName;

@cn.obbetor.android.client.config2.AppConfigManager.ConfigClass(value = "home_secret_tip")
public class HomeSecretTip {

    public static final String AGREE_KEY = "secretAgree";

    @SerializedName("enable_secret")
    public int enableSecret;

    @SerializedName("notice")
    public Notice notice;

    /**
     * True only when enableSecret equals 1.
     */
    public boolean isSecretEnabled() {
        return enableSecret == 1;
    }

}
