/*
 * Gson model of an order response, mapping next, order_id and order_pay_status. The static paging
 * values are shared by all instances and are not read from JSON.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class OrderResult extends BaseResponse {


    public static int firstPage = 1;
    public static int pageSize = 0;

    @SerializedName("next")
    public int next;
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("order_pay_status")
    public int payStatus;


}
