/*
 * Share-activity data: title, target URL, image, type and description, plus nested red-packet
 * texts and share content parsed from JSON.
 */
package cn.obbetor.android.client.route.home.homeview;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareActivityInfo implements Serializable {

    private static final long serialVersionUID = -20200722111306L;

    @SerializedName("title")
    public String title;
    @SerializedName("goto_url")
    public String gotoUrl;
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("type")
    public String type;
    @SerializedName("desc")
    public String desc;

    @SerializedName("client_json")
    public RedPacketText clientJson;

    @SerializedName("share_json")
    public ShareContent shareJson;

    /**
     * clientJson and shareJson are left null.
     */
    public ShareActivityInfo(String title, String gotoUrl, String imgUrl, String type,  String desc) {
        this.title = title;
        this.gotoUrl = gotoUrl;
        this.imgUrl = imgUrl;
        this.type = type;
        this.desc = desc;
    }

    /**
     * Shows only title and gotoUrl, and labels gotoUrl as "url".
     */
    @Override
    public String toString() {
        return "ShareActivityInfo{" +
                "title='" + title + '\'' +
                ", url='" + gotoUrl + '\'' +
                '}';
    }
}
