/*
 * Holds a link with an icon and a title, filled by Gson from "url", "icon" and "title". Each field
 * starts as an empty string, but the setters store whatever they are given, including null.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IconLink implements Serializable {

    private static final long serialVersionUID = -20200722111303L;

    @SerializedName("url")
    public String url = "";
    @SerializedName("icon")
    public String icon = "";
    @SerializedName("title")
    public String title = "";

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
