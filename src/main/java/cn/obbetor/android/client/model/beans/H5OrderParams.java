/*
 * Bundles an order's payment record with its fee breakdown, mileage and time as a Serializable
 * Gson object, where every JSON key comes from @SerializedName rather than from the field name.
 * The nested Payment type groups the payment fields under one object.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.model.OrderBill;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class H5OrderParams implements Serializable {
    /**
     * The JSON key is spelled payMent with a capital M, and Gson matches keys case-sensitively, so
     * a key written as payment would not fill this field.
     */
    @SerializedName("payMent")
    public Payment payment;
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

    public static class Payment {
        @SerializedName("payment")
        public String payment;
        @SerializedName("onlinePayOrderId")
        public String onlinePayOrderId;
        @SerializedName("createTime")
        public String createTime;
        @SerializedName("payTime")
        public String payTime;
    }
}
