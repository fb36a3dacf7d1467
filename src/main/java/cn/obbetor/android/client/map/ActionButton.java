/*
 * Gson-mapped button description holding an image, label text, text colour and target URL, each
 * read from a snake_case JSON key.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

public class ActionButton {
    @SerializedName("button_image")
    public String buttonImage;

    @SerializedName("button_text")
    public String buttonText;

    @SerializedName("text_color")
    public String textColor;

    @SerializedName("button_url")
    public String buttonUrl;

}
