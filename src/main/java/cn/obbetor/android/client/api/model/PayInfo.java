/*
 * Gson model of a payment response. Amounts come from pay_item, display text from pay_text, and
 * pay_type_list is kept as a raw JsonArray for callers to read themselves.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayInfo extends BaseResponse {

    @SerializedName("pay_item")
    public PayItem payItem;
    @SerializedName("pay_text")
    public PayText payText;

    /**
     * Kept as a JsonArray, so Gson stores the elements without mapping them to a model class.
     */
    @SerializedName("pay_type_list")
    public JsonArray payTypeList;

    public static class PayText implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("desc")
        public String desc;

    }

    /**
     * Amounts are floats read from balance_pay, need_pay and total_fee. The setters take an int
     * and widen it to float.
     */
    public static class PayItem implements Serializable {
        @SerializedName("balance_pay")
        public float balancePay;
        @SerializedName("need_pay")
        public float needPay;
        @SerializedName("total_fee")
        public float totalFee;

        public float getBalancePay() {
            return balancePay;
        }

        public float getNeedPay() {
            return needPay;
        }

        public float getTotalFee() {
            return totalFee;
        }

        public void setBalancePay(int balancePay) {
            this.balancePay = balancePay;
        }

        public void setNeedPay(int needPay) {
            this.needPay = needPay;
        }

        public void setTotalFee(int totalFee) {
            this.totalFee = totalFee;
        }
    }


    public PayItem getPayItem() {
        return payItem;
    }

    public JsonArray getPayTypeList() {
        return payTypeList;
    }

    public void setPayItem(PayItem payItem) {
        this.payItem = payItem;
    }

    public void setPayTypeList(JsonArray payTypeList) {
        this.payTypeList = payTypeList;
    }


}
