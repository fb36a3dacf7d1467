/*
 * Three boolean switches read by Gson from the home-user config; a switch whose key is missing
 * from the JSON stays false.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass(value = "app_home_user_switch_config")
public class HomeUserSwitchConfig {
    @SerializedName("shanyan_login")
    public boolean shanyanLogin;

    @SerializedName("input_destination")
    public boolean inputDestination;

    //秒针开关
    @SerializedName("miaozhen_enable")
    public boolean miaozhenEnable;

}
