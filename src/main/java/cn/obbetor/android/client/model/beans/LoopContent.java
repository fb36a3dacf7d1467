/*
 * Holds a list of content strings with recycle and interval integers plus channel, source and
 * title, all read by Gson under the annotated keys.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoopContent implements Serializable {

    @SerializedName("recycle")
    public int recycle;

    /**
     * 间隔
     */
    @SerializedName("interval")
    public int interval;

    /**
     * 渠道号
     */
    @SerializedName("channel")
    public String channel;

    /**
     * 内容
     */
    @SerializedName("content")
    public List<String> content;

    /**
     * 日志统计
     */
    @SerializedName("source")
    public String source;

    /**
     * 日志统计标题
     */
    @SerializedName("title")
    public String title;


}
