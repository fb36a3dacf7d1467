/*
 * Serializable pair of a tips switch and the notice to show, read by Gson from JSON.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.model.beans.Notice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoticeTips implements Serializable {
    @SerializedName("enable_tips")
    public boolean enableTips;

    @SerializedName("notice")
    public Notice notice;
}
