/*
 * Gson-mapped payment result: the payStatus JSON key fills a string that callers can compare
 * against the three status constants declared here.
 */
package cn.obbetor.android.client.model.payment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JdpPayResult implements Serializable {
    public static final String PAY_SUCCESS = "JDP_PAY_SUCCESS";
    public static final String PAY_FAIL = "JDP_PAY_FAIL";
    public static final String PAY_CANCEL = "JDP_PAY_CANCEL";
    //订单支付状态页面返回的支付状态
    @SerializedName("payStatus")
    public String payStatus;
}
