/*
 * Gson-mapped payment result whose payStatus key is read as an int; three flag constants are
 * declared with values 1, 2 and 4.
 */
package cn.obbetor.android.client.model.payment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayResultCode implements Serializable {

    public static final int STATUS_FLAG_1 = 1;
    public static final int STATUS_FLAG_2 = 2;
    public static final int STATUS_FLAG_4 = 4;
    //订单支付状态页面返回的支付状态
    @SerializedName("payStatus")
    public int payStatus;
}
