/*
 * Config entry read by Gson, holding a popup switch, a nested title config and a first-order flag;
 * missing booleans stay false.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

@AppConfigManager.ConfigClass(value = "home_user_incr_service")
public class HomeUserIncrService {
    @SerializedName("pop_enable")
    public boolean popEnable;
    @SerializedName("title")
    public OrderTitleConfig title;

    @SerializedName("first_order")
    public boolean firstOrder;
}
