package cn.obbetor.android.client.module.safecenter.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Every field starts as "", and equals compares each field in a null-safe way. A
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
     * All seven string fields must match exactly and case-sensitively.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }

        // The cast is unchecked, so a non-SafeItem argument throws ClassCastException.
        SafeItem other = (SafeItem) obj;
        if (Objects.equals(key, other.key) && Objects.equals(icon, other.icon) && Objects.equals(title, other.title)
                && Objects.equals(content, other.content) && Objects.equals(status, other.status)
                && Objects.equals(statusText, other.statusText) && Objects.equals(url, other.url)) {
            return true;
        }
        return false;
    }
}
