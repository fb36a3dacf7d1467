/*
 * Data holder that Gson fills from JSON: each public field takes the key named in its
 * SerializedName annotation, and the driver key maps to a nested DispatchDriverInfo.
 */
package cn.obbetor.android.client.module.safecenter.model;

import cn.obbetor.android.client.map.DispatchDriverInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PoliceInfo implements Serializable {
    @SerializedName("other_phone")
    public String otherPhone;
    @SerializedName("warn_header")
    public String warnHeader;
    @SerializedName("warn_inter_h5")
    public String warnInterH5;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("contact_status")
    public String contactStatus;


    @SerializedName("driver")
    public DispatchDriverInfo driver;

    /**
     * A missing use_app_position key leaves this false, the Java default.
     */
    @SerializedName("use_app_position")
    public boolean useAppPosition;

    @SerializedName("contact_url")
    public String contactUrl;
}
