/*
 * Holds three order title strings, unfree, free and upgrade, mapped by Gson and carrying no config
 * key.
 */
package cn.obbetor.android.client.config.model;

import com.google.gson.annotations.SerializedName;

public class OrderTitleConfig {

    @SerializedName("unfree_title")
    public String unfreeTitle;

    @SerializedName("free_title")
    public String freeTitle;

    @SerializedName("upgrade_title")
    public String upgradeTitle;
}
