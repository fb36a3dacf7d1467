/*
 * Flat config entry of flags, frequencies and strings read by Gson from JSON. The int flags have
 * no helper methods, so callers compare the raw values themselves.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass("customer_dynamic_config")
public class DynamicConfig {
    /**
     * Absent keys leave booleans false, ints 0 and strings null, since Gson keeps the default
     * field values of the instance it creates.
     */
    @SerializedName("baidu_sync_enable")
    public boolean baiduSyncEnable;

    @SerializedName("user_voice_secret")
    public String userVoiceSecret;

    @SerializedName("start_use_gaode_search")
    public int startUseGaodeSearch;

    @SerializedName("end_use_gaode_search")
    public int endUseGaodeSearch;

    @SerializedName("always_location_config")
    public String alwaysLocationConfig;

    @SerializedName("safe_mask_enable")
    public int safeMaskEnable;

    @SerializedName("sq_call_orders")
    public int sqCallOrders;

    @SerializedName("pay_query_frequency")
    public int payQueryFrequency;

    @SerializedName("wx_mini_pay_env")
    public int wxMiniPayEnv;

    @SerializedName("sq_fee_rule")
    public String sqFeeRule;

}
