/*
 * Gson model of an upgrade flag for a service, together with its service id, channel and source.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

public class UpgradeInfo2 {
    @SerializedName("service_id") public String serviceId;
    @SerializedName("up_grade") public boolean upGrade;
    @SerializedName("channel") public String channel;
    @SerializedName("source") public String source;
}
