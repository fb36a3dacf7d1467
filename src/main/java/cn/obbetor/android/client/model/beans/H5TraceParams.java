/*
 * Holds a fee list and its total as a Serializable Gson object, with linkType preset to trace so
 * every new instance carries that value unless it is overwritten.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields collectionFee and total are written under the keys feeDetail and fee.
 */
public class H5TraceParams implements Serializable {
    /**
     * 收费明细
     */
    @SerializedName("feeDetail")
    public List<OrderDetailBean.FeeItem> collectionFee = new ArrayList<OrderDetailBean.FeeItem>();

    /**
     * 总金额
     */
    @SerializedName("fee")
    public String total;

    @SerializedName("linkType")
    public String linkType = "trace";

    @SerializedName("channel")
    public String channel;

    @SerializedName("source")
    public String source;

    @SerializedName("cityId")
    public int cityId;
}
