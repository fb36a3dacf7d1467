/*
 * Gson model of a response naming an SDK and the parameters to invoke it with, extending
 * BaseResponse. PayParams holds the app id, nonce, package, prepay id, partner id, timestamp,
 * signature and a pay status.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class SdkInvokeResponse extends BaseResponse {



    @SerializedName("sdk") public String sdk;

    @SerializedName("invoke") public PayParams invoke;



    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getSdk() {
        return sdk;
    }

    public PayParams getInvoke() {
        return invoke;
    }

    public void setInvoke(PayParams invoke) {
        this.invoke = invoke;
    }

    public static class PayParams {

        @SerializedName("appid") public String appId;
        @SerializedName("noncestr") public String nonceStr;
        /**
         * The JSON key package is a Java keyword, so SerializedName maps it onto packageName.
         */
        @SerializedName("package") public String packageName;
        @SerializedName("prepayid") public String prepayId;
        @SerializedName("partnerid") public String partnerId;
        /**
         * timestamp is held as an int, so the value must fit in 32 bits.
         */
        @SerializedName("timestamp") public int timestamp;
        @SerializedName("sign") public String sign;

        /**
         * pay_status starts at -1, so when the key is absent the field reads -1 rather than 0.
         */
        @SerializedName("pay_status") public int payStatus = -1;



        public PayParams() {
        }

        public String getAppId() {
            return appId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getSign() {
            return sign;
        }

        public int getTimestamp() {
            return timestamp;
        }
    }
}
