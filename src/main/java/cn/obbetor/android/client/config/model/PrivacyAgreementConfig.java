/*
 * Reads the privacy agreement version string from the home privacy config and exposes an
 * update_agree key constant.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass("app_home_privacy_agreement_config")
public class PrivacyAgreementConfig {

    /*
     * 隐私协议版本
     */
    @SerializedName("app_ver")
    public String appVer;

    public static final String UPDATE_AGREE = "update_agree";
}
