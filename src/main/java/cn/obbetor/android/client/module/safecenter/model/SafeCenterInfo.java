/*
 * Serializable data holder that Gson fills from the JSON keys named in each SerializedName
 * annotation; the list key yields SafeItem entries, and the list is null when the key is absent.
 */
package cn.obbetor.android.client.module.safecenter.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SafeCenterInfo implements Serializable {

    @SerializedName("police_status")
    public boolean policeStatus;

    @SerializedName("text")
    public String text;

    @SerializedName("content")
    public String content;

    @SerializedName("service_phone")
    public String servicePhone;

    @SerializedName("share_url")
    public String shareUrl;

    @SerializedName("list")
    public List<SafeItem> list;
}
