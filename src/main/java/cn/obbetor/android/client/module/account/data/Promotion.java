/*
 * Holds one promotion entry (image, link, name and tip) read by Gson, with getters and a check for
 * whether there is anything to show.
 */
package cn.obbetor.android.client.module.account.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Promotion implements Serializable{
    @SerializedName("image")
    public String image;
    @SerializedName("url")
    public String url;
    @SerializedName("name")
    public String name;
    @SerializedName("tip")
    public String tip;

    public String getImage() {
        return image;
    }

    public String getTip() {
        return tip;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True when either the image or the name is non-empty; url and tip are not considered, so an
     * entry with only a link counts as empty.
     */
    public boolean hasContent(){
        return !TextUtils.isEmpty(image) || !TextUtils.isEmpty(name);
    }

    public String getName() {
        return name;
    }
}
