/*
 * Red-packet display texts and image, which Gson can fill by annotation or the constructor can
 * read from an org.json object.
 */
package cn.obbetor.android.client.route.home.homeview;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class RedPacketText implements Serializable {

    @SerializedName("text_red_dec")
    public String textRedDec;
    @SerializedName("img_top_red")
    public String imgTopRed;
    @SerializedName("text_join")
    public String textJoin;
    @SerializedName("text_citySource")
    public String textCitySource;

    /**
     * object must be non-null. Each missing key becomes "" instead of null.
     */
    public RedPacketText(JSONObject object){
        textRedDec = object.optString("text_red_dec", "");
        imgTopRed = object.optString("img_top_red", "");
        textJoin = object.optString("text_join", "");
        textCitySource = object.optString("text_citySource", "");
    }

}
