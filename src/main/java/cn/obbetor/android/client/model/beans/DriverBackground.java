/*
 * Image URLs and a font color for driver display, filled by Gson; three of the URLs cover idle,
 * busy and remote drivers.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverBackground implements Serializable {
    @SerializedName("background_image")
    public String background_image;
    @SerializedName("star_image_highlight")
    public String star_image_highlight;
    @SerializedName("half_star_image")
    public String half_star_image;
    @SerializedName("font_color")
    public String font_color;
    /**
     * The JSON key is spelled "star_image_nomal" while the field is not, so the annotation must
     * stay when the field is renamed.
     */
    @SerializedName("star_image_nomal")
    public String star_image_normal;
    @SerializedName("idle_driver_img_url")
    public String idle_driver_img_url;
    @SerializedName("busy_driver_img_url")
    public String busy_driver_img_url;
    @SerializedName("remote_driver_img_url")
    public String remote_driver_img_url;


}
