/*
 * Holds one ad placement mapped by Gson; fields start as empty strings, so keys missing from the
 * JSON read as "" instead of null.
 */
package cn.obbetor.android.client.config.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsPosition implements Serializable {

    @SerializedName("media")
    public String media = "";
    @SerializedName("channel")
    public String channel = "";
    @SerializedName("schedule")
    public String schedule = "";
    @SerializedName("showposition")
    public String showPosition = "";
}
