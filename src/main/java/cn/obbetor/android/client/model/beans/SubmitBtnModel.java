/*
 * Holds a button's title and subtitle, mapped from the JSON keys title and sub_title.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubmitBtnModel implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

}
