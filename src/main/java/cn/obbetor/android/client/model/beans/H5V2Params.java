/*
 * Mirrors H5CancelParams field for field and key for key, but types the fee breakdown with
 * FeeResponse.OrderFee2's nested classes instead of OrderBill's. The two classes therefore produce
 * the same JSON shape from different response models.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.model.FeeResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * cityId is an int, so a missing key leaves it at 0 rather than null.
 */
public class H5V2Params implements Serializable {
    @SerializedName("amountFeeDetail")
    public FeeResponse.OrderFee2.AmountFeeDetail amountFeeDetail;
    @SerializedName("feeDetail")
    public List<FeeResponse.OrderFee2.FeeDetailItem> feeDetail;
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
    public FeeResponse.OrderFee2.CashCardDetail cashCardDetail;
    @SerializedName("couponFeeDetail")
    public FeeResponse.OrderFee2.CouponFeeDetail couponFeeDetail;
}
