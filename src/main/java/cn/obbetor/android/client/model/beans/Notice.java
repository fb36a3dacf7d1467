/*
 * Carries a notice's type, text, image and target URLs, dialog id, two buttons and extra data.
 * Gson keys such as img_url and button_left are mapped to camel-case fields.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notice implements Serializable {

    /**
     * Java serialization checks this value on read, so changing it breaks loading of earlier
     * serialized notices.
     */
    private static final long serialVersionUID = -20200722111308L;

    @SerializedName("type")
    public String type; //类型
    @SerializedName("title")
    public String title;  //标题
    @SerializedName("content")
    public String content; //内容
    @SerializedName("img_url")
    public String imgUrl; //图像地址
    @SerializedName("url")
    public String url; //跳转地址
    @SerializedName("dialog_id")
    public String dialogId;
    @SerializedName("button_left")
    public Btn btnLeft;
    @SerializedName("button_right")
    public Btn btnRight;
    @SerializedName("extra")
    public Extra extra;
}
