/*
 * Reads only the secret_config string from customer_dynamic_config, the same key RemoteConfig uses
 * for its dynamic block.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass(value = "customer_dynamic_config")
public class SecretConfig {
    @SerializedName("secret_config")
    public String secretConfig;
}
