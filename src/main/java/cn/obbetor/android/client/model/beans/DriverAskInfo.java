/*
 * Text block for a driver-ask card read by Gson: tag, title, description, image and button text,
 * the last from "button_text".
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverAskInfo implements Serializable {
    /**
     * 文案标签
     */
    @SerializedName("tag")
    public String tag;
    /**
     * 文案标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 文案描述
     */
    @SerializedName("desc")
    public String desc;
    /**
     * 文案图片
     */
    @SerializedName("image")
    public String image;
    /**
     * 文案按钮
     */
    @SerializedName("button_text")
    public String buttonText;
}
