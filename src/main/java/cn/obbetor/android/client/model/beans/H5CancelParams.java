/*
 * Carries the fee breakdown of an order as a Serializable object whose JSON keys are fixed by
 * Gson's @SerializedName, so renaming a field leaves the JSON unchanged. It has the same keys as
 * H5OrderParams except the payment block, and reuses OrderBill's fee item types.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.model.OrderBill;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class H5CancelParams implements Serializable {
    @SerializedName("amountFeeDetail")
    public OrderBill.AmountFeeItem amountFeeDetail;
    @SerializedName("feeDetail")
    public List<OrderBill.FeeDetailItem> feeDetail;
    @SerializedName("fee")
    public String fee;
    @SerializedName("channel")
    public String channel;
    @SerializedName("source")
    public String source;
    @SerializedName("cityId")
    public int cityId;
    @SerializedName("totalMileage")
    public String totalMileage;
    @SerializedName("totalTime")
    public String totalTime;

    @SerializedName("cashCardDetail")
    public OrderBill.CashCardDetail cashCardDetail;
    @SerializedName("couponFeeDetail")
    public OrderBill.CouponFeeDetail couponFeeDetail;
}
