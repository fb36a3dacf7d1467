/*
 * Maps the home user tips config to a single NoticeTips object under sq_tips.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass(value = "app_home_user_tips_config")
public class UserTipsConfig {

    @SerializedName("sq_tips")
    public NoticeTips sqTips;
}
