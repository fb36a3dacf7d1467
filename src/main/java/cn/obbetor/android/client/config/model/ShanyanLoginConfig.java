/*
 * Holds one integer enable flag read by Gson from the JSON key enable; an absent key means 0.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass("shanyan_login")
public class ShanyanLoginConfig {

    @SerializedName("enable")
    public int enabled;

}
