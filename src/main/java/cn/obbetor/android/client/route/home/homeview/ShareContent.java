/*
 * Share title, description, image and URL, filled by Gson or read from an org.json object.
 */
package cn.obbetor.android.client.route.home.homeview;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareContent implements Serializable {

    @SerializedName("text_share_tit")
    public  String shareTitle;
    @SerializedName("text_share_dec")
    public  String shareDesc;
    @SerializedName("img_share")
    public  String shareImg;
    @SerializedName("url")
    public  String url;


    /**
     * object must be non-null. Each missing key becomes "".
     */
    public ShareContent(JSONObject object){
        shareTitle = object.optString("text_share_tit", "");
        shareDesc = object.optString("text_share_dec", "");
        shareImg = object.optString("img_share", "");
        url = object.optString("url", "");
    }
}
