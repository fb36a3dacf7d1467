/*
 * Button data from Gson: display text from "value", and the "uri" key stored in the url field.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Btn implements Serializable {
    /**
     * text
     */
    @SerializedName("value")
    public String value;
    /**
     * 跳转
     */
    @SerializedName("uri")
    public String url;
}
