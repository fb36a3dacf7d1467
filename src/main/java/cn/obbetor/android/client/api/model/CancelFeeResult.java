/*
 * Gson model of a cancellation fee result: a booking id, a list of order ids, and the fee
 * breakdown held as a nested OrderDetail.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 违约金额
 */
@SuppressWarnings("serial")
public class CancelFeeResult implements Serializable {

    @SerializedName("booking_id")
    public String           bookingId;
    @SerializedName("order_ids")
    public List<String>     orderIds;
    @SerializedName("cancel_fee_detail")
    public OrderDetail      cancelFeeDetail;

}
