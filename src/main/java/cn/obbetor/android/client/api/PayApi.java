/*
 * Builds payment requests: listing pay types, checking and querying payment status, sending a
 * fee-based payment request, recharging a VIP card and reading a progress order's status. Most
 * methods build their map with buildParams from alternating keys and values. They wrap it in an
 * ApiRequest that uses the Gson of the class-wide GsonProvider, then register the result class and
 * callback through requestData before returning the request. rechargeVipCard instead takes the
 * HashMap, JsonRequest and RequestManager path with Volley listeners. None of these methods checks
 * a token or returns null.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.model.OrderResult;
import cn.obbetor.android.client.api.model.PayInfo;
import cn.obbetor.android.client.api.model.SdkInvokeResponse;
import cn.obbetor.android.client.api.model.StatusResponse;
import cn.obbetor.android.client.gson.GsonProvider;
import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.module.payment.PayMode;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付相关请求
 */
public class PayApi extends BaseApi implements ApiPaths {

    public static final int PAY_SCENE_SECONDARY = 26;

    public static final int PAY_SCENE_PRIMARY = 27;

    /**
     * Created once when the class loads from the List of PayInfo, SdkInvokeResponse, PayParams and
     * OrderResult types, and its Gson is shared by every ApiRequest in this class.
     */
    private static GsonProvider responseConverter = new GsonProvider(
            TypeUtils.parameterized(List.class, PayInfo.class),
            SdkInvokeResponse.class,
            SdkInvokeResponse.PayParams.class,
            OrderResult.class);

    public static ApiRequest getPayTypeList(int scene, int type, String orderId, String payMode, String payChannelList,
                                            int queryHabit, int rechargeFee, String payfee, String showModes,
                                            ResponseCallback<PayInfo> responseCallback) {
        Map<String, String> params = buildParams(
                "method", "common.pay.pay_type_list",
                "scene", scene,
                "type", type,
                "option", showModes,
                "query_habit", queryHabit,
                "recharge_fee", rechargeFee,
                "order_id", orderId,
                "select_pay_channel", payMode,
                "pay_channel_list", payChannelList);

        // In the pre-pay scene, orderId is sent a second time as estimate_id and payfee goes out
        // as pre_pay_fee; this relies on the map from buildParams accepting later puts.
        if (scene == PayMode.PrePay.getCode()) {
            params.put("estimate_id", orderId);
            params.put("pre_pay_fee", payfee);
        }

        // In the pay-another scene, payfee is sent as agent_pay_fee; in a scene matching neither
        // code, payfee is not sent at all.
        if (scene == PayMode.PayAnother.getCode()) {
            params.put("agent_pay_fee", payfee);
        }

        ApiRequest apiRequest = new ApiRequest(responseConverter.getGson(), params);
        // requestData is given PayInfo.class, the type the callback is declared with, and the
        // request is returned after that call.
        apiRequest.requestData(PayInfo.class, responseCallback);
        return apiRequest;
    }

    public static ApiRequest checkPayOrder(String orderId, ResponseCallback<JSONObject> responseCallback) {
        // The check sends only the order id, and the callback receives the result as a JSONObject.
        Map<String, String> params = buildParams(
                "method", "common.pay.check",
                "order_id", orderId);

        ApiRequest apiRequest = new ApiRequest(responseConverter.getGson(), params);
        apiRequest.requestData(JSONObject.class, responseCallback);
        return apiRequest;
    }

    /**
     * 获取订单支付状态
     */
    public static ApiRequest queryUnifiedPay(String estimateId, int scene, int type, ResponseCallback<StatusResponse> responseCallback) {
        Map<String, String> params = buildParams(
                "method", "common.pay.unified_query",
                "estimate_id", estimateId,
                "scene", scene,
                "type", type);

        ApiRequest apiRequest = new ApiRequest(responseConverter.getGson(), params);
        apiRequest.requestData(StatusResponse.class, responseCallback);

        return apiRequest;
    }

    public static ApiRequest requestAlipay(int port, String channel, String source, String payDetail,
                                           int payFee, ResponseCallback<JSONObject> responseCallback) {
        // fee is payFee multiplied by 100 before sending, so a payFee of 12 goes out as 1200.
        Map<String, String> params = buildParams(
                "method", "common.pay.ali.alipay",
                "port", port,
                "channel", channel,
                "source", source,
                "fee", payFee * 100);

        // pay_detail is added only when payDetail is non-null and non-empty; otherwise the key is
        // absent from the request.
        if (!TextUtils.isEmpty(payDetail)) {
            params.put("pay_detail", payDetail);
        }

        ApiRequest apiRequest = new ApiRequest(responseConverter.getGson(), params);
        apiRequest.requestData(JSONObject.class, responseCallback);
        return apiRequest;
    }

    /**
     * VIP卡充值
     *
     * @param cardNumber
     * @param password
     * @param listener
     * @param errorListener
     */
    public static JsonRequest rechargeVipCard(String cardNumber, String password,
                                              Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener) {

        // This method uses the Volley listener path, a JsonRequest added to the shared
        // RequestManager, with no token or argument check, so cardNumber and password are sent as
        // given, even when null or empty.
        RequestManager mRequestQueue = HttpManager.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.recharge.vipcard");
        params.put("card_number", cardNumber);
        params.put("card_passwd", password);

        JsonRequest request = new JsonRequest(Method.POST, params, listener,
                errorListener);

        mRequestQueue.add(request, errorListener);
        return request;
    }


    public static ApiRequest getProgressOrderStatus(String orderId,
                                                    ResponseCallback<OrderResult> responseCallback) {
        // The progress order status is requested by order id alone, and the callback receives an
        // OrderResult.
        Map<String, String> params = buildParams("method", "c.progress_order.get_status", "order_id", orderId);
        ApiRequest apiRequest = new ApiRequest(responseConverter.getGson(), params);
        apiRequest.requestData(OrderResult.class, responseCallback);
        return apiRequest;
    }
}
