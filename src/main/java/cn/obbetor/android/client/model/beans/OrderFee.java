/*
 * Holds an order's total, drive distance, adjustment fee and collection fee list as a Serializable
 * object mapped by Gson.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderFee implements Serializable {

    @SerializedName("total")
    public String total;
    @SerializedName("drive_distance")
    public String driveDistance;
    @SerializedName("adjustment_fee")
    public int adjustmentFee;
    /**
     * Starts as an empty list, so a newly constructed instance has no null list here.
     */
    @SerializedName("collection_fee")
    public List<OrderDetailBean.FeeItem> collectionFee = new ArrayList<>();

    public String getTotalFee() {
        return this.total;
    }
}
