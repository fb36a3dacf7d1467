/*
 * Serializable title and description pair, mapped to the JSON keys title and desc; ItemList holds
 * a list of these.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 标题描述
 */
public class TitleDesc implements Serializable {
    @SerializedName("title")
    public String title;

    @SerializedName("desc")
    public String desc;

    public TitleDesc(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }
}
