package cn.obbetor.android.client.module.safecenter.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Every field starts as "" so that equals can call String.equals on it without a null check. A
 * JSON null still overrides this default.
 */
public class SafeItem {
    @SerializedName("key")
    public String key = "";

    @SerializedName("icon")
    public String icon = "";

    @SerializedName("title")
    public String title = "";

    @SerializedName("content")
    public String content = ""; // 文本

    @SerializedName("status")
    public String status = ""; // 状态

    @SerializedName("status_text")
    public String statusText = "";

    @SerializedName("url")
    public String url = "";

    /**
     * All seven string fields must match exactly and case-sensitively. The result then comes from
     * the superclass equals.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }

        // The cast is unchecked, so a non-SafeItem argument throws ClassCastException.
        SafeItem other = (SafeItem) obj;
        if (key.equals(other.key) && icon.equals(other.icon) && title.equals(other.title) && content.equals(other.content)
                && status.equals(other.status) && statusText.equals(other.statusText) && url.equals(other.url)) {
            return super.equals(obj);
        }
        return false;
    }
}
