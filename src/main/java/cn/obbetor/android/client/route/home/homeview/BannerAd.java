/*
 * Banner ad parsed from JSON, plus a client-side clicked flag.
 */
package cn.obbetor.android.client.route.home.homeview;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerAd implements Serializable {

    @SerializedName("tag")
    public String tag; // 标签
    @SerializedName("pic_url")
    public String picUrl; // 图片
    @SerializedName("act_url")
    public String actUrl; // 活动url
    @SerializedName("event_type")
    public String eventType; // 事件类型

    /**
     * Has no SerializedName and starts false.
     */
    public boolean clicked = false;
}
