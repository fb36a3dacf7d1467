/*
 * Maps one banner entry from JSON through Gson; the numeric level and enable values read 0 when
 * their keys are missing.
 */
package cn.obbetor.android.client.config.model;

import com.google.gson.annotations.SerializedName;

public class BannerItem {
    @SerializedName("id")
    public int id;
    @SerializedName("level")
    public int level;
    @SerializedName("title")
    public String title;
    @SerializedName("img")
    public String img;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("action_url")
    public String actionUrl;
    @SerializedName("enable")
    public int enable;
}
