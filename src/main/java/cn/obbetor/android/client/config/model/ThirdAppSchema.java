/*
 * Config entry with a status and two per-platform lists of code-and-detail pairs, read by Gson
 * from the keys iOS and android.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@AppConfigManager.ConfigClass("third.app.schema")
public class ThirdAppSchema {
    @SerializedName("status")
    public int status;

    @SerializedName("iOS")
    public List<ApiError> iosSchemes;

    @SerializedName("android")
    public List<ApiError> androidSchemes;
}
