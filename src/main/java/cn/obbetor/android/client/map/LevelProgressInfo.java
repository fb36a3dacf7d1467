/*
 * Gson-mapped data for a progress display: titles, description, link, image, a list of
 * ActionButtons plus one experience button, and growth values with progress, track and text
 * colours.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 进度条信息
 */

public class LevelProgressInfo {

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("desc")
    public String desc;

    @SerializedName("url")
    public String url;

    @SerializedName("button_list")
    public List<ActionButton> buttonList;

    @SerializedName("experience")
    public ActionButton experience;

    @SerializedName("image")
    public String image;

    @SerializedName("btn_title")
    public String btnTitle;

    @SerializedName("growth_desc")
    public String growthDesc;

    /**
     * 当前成长值
     */
    @SerializedName("current_growth")
    public String currentGrowth;

    /**
     * Like currentGrowth, this value is a string, so any comparison or progress ratio needs it
     * parsed first.
     */
    @SerializedName("current_level_growth")
    public String currentLevelGrowth;

    @SerializedName("progress_color")
    public String progressColor;

    @SerializedName("track_color")
    public String trackColor;

    @SerializedName("text_color")
    public String textColor;
}
