/*
 * One latitude and longitude point; FenceInfo groups lists of these into fence outlines.
 */
package cn.obbetor.android.client.model.beans.fenceModel;

import com.google.gson.annotations.SerializedName;

/**
 * 接单费围栏范围数据模型
 */
public class Enclosure {

    @SerializedName("lat")
    public double lat;
    @SerializedName("lng")
    public double lng;
}
