/*
 * Gson model wrapping the NoticeGroup read from the ui key.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

public class UiConfig {

    @SerializedName("ui")
    public NoticeGroup ui;
}
