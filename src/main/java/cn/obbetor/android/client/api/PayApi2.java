/*
 * Builds and queues payment POST requests. submitPayment and submitPaymentWithTransType pick a
 * "method" name and a "channel" code from the pay type (1 Alipay, 2 WeChat, 3 UnionPay, 5 balance,
 * 6 common pay) and from the CommonKeys.PayType request type. They then hand the parameter map to
 * a private dispatcher, which adds fee, token and payMap-derived fields, builds a JsonRequest and
 * adds it to the HttpManager queue. Results reach callers only through the Volley listeners: the
 * two submit methods return null except when a balance request fails to queue. submitOrderNotify
 * posts a separate order-pay notice. A missing token or an empty fee or orders value stops a call
 * before anything is built.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理支付的api
 */
public class PayApi2 {

    /**
     * Pay-type codes for submitPayment. Only TYPE_ALIPAY is referenced; the other branches compare
     * the literals 2, 3, 5 and 6. A value of 0 matches no branch, so the call returns null without
     * sending.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ALIPAY = 1;

    // 支付宝充值
    public static final int CHANNEL_ALIPAY_RECHARGE = 26;
    // 支付宝支付
    public static final int CHANNEL_ALIPAY_PAY = 27;
    // 微信充值
    public static final int CHANNEL_WECHAT_RECHARGE = 65;
    // 微信支付
    public static final int CHANNEL_WECHAT_PAY = 67;
    /**
     * WeChat channel sent for both the SQPAY and CARCARE request types. The Alipay branch instead
     * sends CHANNEL_ALIPAY_RECHARGE for SQPAY.
     */
    public static final int CHANNEL_WECHAT_SQPAY = 66;
    // 支付宝预约支付
    public static final int CHANNEL_ALIPAY_BOOKING = 30;
    // 微信预约支付
    public static final int CHANNEL_WECHAT_BOOKING = 68;
    // 余额支付
    public static final int CHANNEL_BOOKING_PAY = 80;
    // 支付综合
    public static final int CHANNEL_PAY = 44;
    
    /**
     * Same value as CHANNEL_PAY (44), so booking and non-booking common payments send the same
     * channel and differ only by booking_id and source.
     */
    public static final int CHANNEL_PAY_BOOKING = 44;
    // 银联支付
    public static final int CHANNEL_UPMP_PAY = 2;
    // 银联充值
    public static final int CHANNEL_UPMP_RECHARGE = 1;

    /**
     * Each is sent as the "method" parameter of the POST body. submitPayment chooses one per pay
     * type, with BOOKING_PAY_METHOD for balance (5); ORDER_NOTIFY_METHOD is used only by
     * submitOrderNotify.
     */
    public static final String ALIPAY_METHOD = "common.pay.ali.alipay"; // 支付宝支付接口
    public static final String WECHAT_METHOD = "common.pay.wechat.wxpay"; // 微信支付接口
    public static final String UPMP_METHOD = "common.pay.upmp.pay"; // 银联支付接口
    public static final String PAY_METHOD = "common.pay.pay"; // 公共支付接口
    public static final String BOOKING_PAY_METHOD = "common.pay.account.booking_pay"; // 预约余额支付接口
    public static final String ORDER_NOTIFY_METHOD = "c.order.pay.notify"; // 订单支付提示接口


    /**
     * Builds the payment request for one pay type and queues it. It returns null when the token or
     * fee is empty, for unknown pay types and on any exception while building. It also returns
     * null after every dispatched branch, even though that request was queued; outcomes arrive
     * through listener and errorListener. Only the balance branch (5) can return a request, and
     * only when adding it to the queue throws. isBooking switches the dispatcher between the
     * booking form (booking_id, fee, token) and the order form (pay_detail, callbacks,
     * order_number, activity_id).
     */
    public static JsonRequest submitPayment(boolean isBooking, Integer payType,
                                            String fee, CommonKeys.PayType requestType,
                                            String source, String orderNumber, String callBackUrl,
                                            HashMap<String, String> payMap, String activityId,
                                            String alipaySynCallBackUrl, String alipaySqCallBackUrl, String bookingId,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        // Both checks must pass: without a token or a fee string no request is created, and
        // neither listener is called.
        if (TextUtils.isEmpty(AccountManager.getToken())
                || TextUtils.isEmpty(fee)) {
            return null;
        }
        // Declared outside the try because the queueing block after it uses them. Only the balance
        // branch assigns jsonRequest; every other path returns inside the try.
        RequestManager httpManager;
        JsonRequest jsonRequest;
        try {
            httpManager = HttpManager.getInstance();
            Map<String, String> params = new HashMap<String, String>();
            // 加入手机端缓存城市定位
            LocationInfo location = LocationCache.getInstance()
                    .getCurrentAddress();
            // cityId is optional: it is sent only when the location cache holds an address, and
            // submitPaymentWithTransType never sends it.
            if (location != null) {
                params.put("cityId", location.cityId);
            }
            // payType is an Integer, so a null value throws on unboxing here, and the catch below
            // turns that into a null return with nothing sent.
            if (payType == TYPE_ALIPAY) {// 支付宝支付
                params.put("method", ALIPAY_METHOD);

                // A null requestType also throws here and is caught. CARCARE has no case for
                // Alipay, so it is sent without a channel.
                switch (requestType) {
                    case PAY:
                        if (isBooking) {
                            // String concatenation turns a null bookingId into the text "null"
                            // here, while the other branches put bookingId as is. If payMap has
                            // entries, the booking dispatch then replaces this value with a payMap
                            // key.
                            params.put("booking_id", "" + bookingId);
                            params.put("channel", CHANNEL_ALIPAY_BOOKING + "");
                            params.put("source", source);
                        } else {
                            params.put("channel", CHANNEL_ALIPAY_PAY + "");
                        }
                        break;
                    case RECHARGE:
                        params.put("channel", CHANNEL_ALIPAY_RECHARGE + "");
                        break;
                    // For Alipay, SQPAY reuses the recharge channel (26).
                    case SQPAY:
                        params.put("channel", CHANNEL_ALIPAY_RECHARGE + "");
                        break;
                }
                // dispatchPayment queues the request itself. Its return value is dropped and null
                // is returned, so the result cannot tell a queued request from one that failed to
                // build.
                dispatchPayment(isBooking, httpManager, params, fee, source, orderNumber,
                        callBackUrl, payMap, activityId, alipaySynCallBackUrl, alipaySqCallBackUrl, listener, errorListener);
                return null;
            } else if (payType == 2) {// 微信支付
                params.put("method", WECHAT_METHOD);
                switch (requestType) {
                    case PAY:
                        if (isBooking) {
                            params.put("booking_id", bookingId);
                            params.put("channel", CHANNEL_WECHAT_BOOKING + "");
                            params.put("source", source);
                        } else {
                            params.put("channel", CHANNEL_WECHAT_PAY + "");
                        }
                        break;
                    case RECHARGE:
                        params.put("channel", CHANNEL_WECHAT_RECHARGE + "");
                        break;
                    // For WeChat, SQPAY and CARCARE both map to channel 66.
                    case SQPAY:
                        params.put("channel", CHANNEL_WECHAT_SQPAY + "");
                        break;
                    case CARCARE:
                        params.put("channel", CHANNEL_WECHAT_SQPAY + "");
                        break;
                }
                dispatchPayment(isBooking, httpManager, params, fee, source, orderNumber,
                        callBackUrl, payMap, activityId, alipaySynCallBackUrl, alipaySqCallBackUrl, listener, errorListener);
                return null;
            } else if (payType == 3) { // 银联支付
                params.put("method", UPMP_METHOD);
                // UnionPay uses the literal channels "2" for PAY and "1" for RECHARGE, matching
                // CHANNEL_UPMP_PAY and CHANNEL_UPMP_RECHARGE; other request types send no channel.
                // isBooking adds no booking_id here, though it still selects the dispatch form.
                switch (requestType) {
                    case PAY:
                        params.put("channel", "2");
                        break;
                    case RECHARGE:
                        params.put("channel", "1");
                        break;
                }
                dispatchPayment(isBooking, httpManager, params, fee, source, orderNumber,
                        callBackUrl, payMap, activityId, alipaySynCallBackUrl, alipaySqCallBackUrl, listener, errorListener);
                return null;
            } else if (payType == 5) { // 余额支付
                // Balance payment builds its request inline instead of going through
                // dispatchPayment. It therefore sends amount rather than fee and adds the token
                // itself.
                params.put("method", BOOKING_PAY_METHOD);
                switch (requestType) {
                    case PAY:
                        // Each put replaces the previous booking_id, so only the last key of the
                        // HashMap iteration is sent, and with several entries that key is not
                        // predictable. An empty map sends no booking_id; a null map throws and is
                        // caught.
                        for (Map.Entry<String, String> entry : payMap.entrySet()) {
                            params.put("booking_id", entry.getKey());
                        }
                        params.put("amount", fee);
                        params.put("channel", CHANNEL_BOOKING_PAY + "");
                        params.put("token", AccountManager.getToken());
                        jsonRequest = new JsonRequest(Request.Method.POST,
                                params, listener, errorListener);
                        break;
                    // Balance payment supports only PAY; any other request type returns null
                    // without sending.
                    default:
                        return null;
                }
            } else if (payType == 6) { //公共支付
                params.put("method", PAY_METHOD);
                // Every request type sends channel 44; PAY with isBooking also adds booking_id and
                // source.
                switch (requestType) {
                    case PAY:
                        if (isBooking) {
                            params.put("booking_id", bookingId);
                            params.put("channel", CHANNEL_PAY_BOOKING + "");
                            params.put("source", source);
                        } else {
                            params.put("channel", CHANNEL_PAY + "");
                        }
                        break;
                    case RECHARGE:
                        params.put("channel", CHANNEL_PAY + "");
                        break;
                    case SQPAY:
                        params.put("channel", CHANNEL_PAY + "");
                        break;
                    case CARCARE:
                        params.put("channel", CHANNEL_PAY + "");
                        break;
                }
                dispatchPayment(isBooking, httpManager, params, fee, source, orderNumber,
                        callBackUrl, payMap, activityId, alipaySynCallBackUrl, alipaySqCallBackUrl, listener, errorListener);
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception while building is printed and returns null, whether it comes from a
            // null payType, requestType or payMap or from inside JsonRequest.
            e.printStackTrace();
            return null;
        }
        // 请求加入队列失败时才返回该请求
        try {
            // Only the balance branch reaches this point. A successful add returns null; if add
            // throws, the unsent request is handed back to the caller.
            httpManager.add(jsonRequest, errorListener);
            return null;
        } catch (Exception e) {
            return jsonRequest;
        }
    }

    /**
     * Second stage of submitPayment. It adds the fee and either the booking fields or the order
     * fields to the caller's params map, then builds a POST JsonRequest with the caller's
     * listeners and queues it. It returns the request even when queueing throws, and returns null
     * only when building fails.
     */
    private static JsonRequest dispatchPayment(boolean isBooking, RequestManager httpManager,
                                               Map<String, String> params, String fee,
                                               String source, String orderNumber,
                                               String callBackUrl, HashMap<String, String> payMap,
                                               String activityId, String alipaySynCallBackUrl, String alipaySqCallBackUrl,
                                               Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {
        // Booking form: booking_id comes from the payMap keys, where the last one iterated wins
        // and overrides any bookingId set by the caller; fee and token follow. No source, port or
        // callbacks are added here. A null payMap throws, and the method returns null with nothing
        // queued.
        if (isBooking) {
            JsonRequest jsonRequest;
            try {
                for (Map.Entry<String, String> entry : payMap.entrySet()) {
                    params.put("booking_id", entry.getKey());
                }
                params.put("fee", fee);
                params.put("token", AccountManager.getToken());
                jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
            } catch (Exception e) {
                return null;
            }
            try {
                // Exceptions from add are swallowed, and the request is returned whether or not it
                // was queued.
                httpManager.add(jsonRequest, errorListener);
            } catch (Exception e) {
            }
            return jsonRequest;
        } else {
            JsonRequest jsonRequest;
            try {
                params.put("fee", fee);
                // pay_detail is a JSON array with one single-key object per payMap entry, in
                // HashMap iteration order. For example, {a=1, b=2} becomes [{"a":"1"},{"b":"2"}].
                // It is left out when payMap is null or empty.
                if (payMap != null && payMap.size() > 0) {
                    Iterator<Map.Entry<String, String>> iterator = payMap.entrySet().iterator();
                    JSONArray jsonArray = new JSONArray();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String key = entry.getKey();
                        String value = entry.getValue();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(key, value);
                        jsonArray.put(jsonObject);
                    }
                    if (jsonArray.length() > 0) {
                        params.put("pay_detail", jsonArray.toString());
                    }
                }
                if (!TextUtils.isEmpty(callBackUrl)) {
                    params.put("callback_url", callBackUrl);
                }
                if (!TextUtils.isEmpty(orderNumber)) {
                    params.put("order_number", orderNumber);
                }
                // This runs after the callBackUrl check, so when both are non-empty
                // alipaySynCallBackUrl is the callback_url sent.
                if (!TextUtils.isEmpty(alipaySynCallBackUrl)) {
                    params.put("callback_url", alipaySynCallBackUrl);
                }
                // alipaySqCallBackUrl goes under its own key, cancelPayCallBackUrl, so it never
                // replaces callback_url.
                if (!TextUtils.isEmpty(alipaySqCallBackUrl)) {
                    params.put("cancelPayCallBackUrl", alipaySqCallBackUrl);
                }
                // source and port "2" are added on every non-booking dispatch. Unlike the booking
                // form, no token is put here.
                params.put("source", source);
                params.put("port", "2");
                if (!TextUtils.isEmpty(activityId)) {
                    params.put("activity_id", activityId);
                }
                jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
            } catch (Exception e) {
                return null;

            }
            try {
                // As in the booking form, add errors are ignored and the built request is still
                // returned.
                httpManager.add(jsonRequest, errorListener);
            } catch (Exception e) {
            }
            return jsonRequest;
        }
    }

    /**
     * Booking-style dispatcher used by every branch of submitPaymentWithTransType except balance.
     * It adds booking_id from the payMap keys (the last one iterated wins), fee and token, then
     * builds the POST request and queues it. Build failures are logged through
     * ScreenUtil.logException and return null; queueing failures are ignored and the request is
     * still returned.
     */
    private static JsonRequest dispatchBookingPayment(RequestManager httpManager,
                                                      Map<String, String> params, String fee,
                                                      HashMap<String, String> payMap,
                                                      Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        JsonRequest jsonRequest;
        try {
            for (Map.Entry<String, String> entry : payMap.entrySet()) {
                params.put("booking_id", entry.getKey());
            }
            params.put("fee", fee);
            params.put("token", AccountManager.getToken());
            jsonRequest = new JsonRequest(Request.Method.POST, params, listener, errorListener);
        } catch (Exception e) {
            ScreenUtil.logException(e);
            return null;
        }
        try {
            httpManager.add(jsonRequest, errorListener);
        } catch (Exception e) {
        }
        return jsonRequest;
    }

    /**
     * Posts the order-pay notice for a caller-supplied orders string. It returns null without
     * sending when the token or orders is empty; otherwise it returns the queued request.
     */
    public static JsonRequest submitOrderNotify(String orders,
                                                CommonKeys.PayType payType,
                                                Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(AccountManager.getToken())
                || TextUtils.isEmpty(orders)) {
            return null;
        }
        final RequestManager httpManager = HttpManager.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ORDER_NOTIFY_METHOD);
        params.put("orders", orders);
        // PAY sends pay_channel "1" and RECHARGE sends "0"; other request types omit it. There is
        // no try here, so a null payType or an exception from add reaches the caller.
        switch (payType) {
            case PAY:
                params.put("pay_channel", "1");
                break;
            case RECHARGE:
                params.put("pay_channel", "0");
                break;
        }
        final JsonRequest jsonRequest = new JsonRequest(Request.Method.POST,
                params, listener, errorListener);
        httpManager.add(jsonRequest, errorListener);

        return jsonRequest;
    }

    /**
     * Variant of submitPayment that sends every provider through dispatchBookingPayment. Fee,
     * token and the payMap-derived booking_id are always added, and no cityId, pay_detail,
     * callbacks, order_number or port are sent. transType is used only by the balance branch.
     * Return values follow submitPayment: null, except when the balance request cannot be queued.
     */
    public static JsonRequest submitPaymentWithTransType(boolean isBooking, Integer payType,
                                                         String fee, CommonKeys.PayType requestType,
                                                         String source, HashMap<String, String> payMap,
                                                         String bookingId, int transType,
                                                         Response.Listener<JSONObject> listener,
                                                         Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(AccountManager.getToken())
                || TextUtils.isEmpty(fee)) {
            return null;
        }
        RequestManager httpManager;
        JsonRequest jsonRequest;
        try {
            httpManager = HttpManager.getInstance();
            Map<String, String> params = new HashMap<>();
            if (payType == TYPE_ALIPAY) {// 支付宝支付
                params.put("method", ALIPAY_METHOD);

                switch (requestType) {
                    case PAY:
                        if (isBooking) {
                            // A null bookingId becomes the text "null" here. It is replaced if
                            // payMap has entries, since dispatchBookingPayment writes booking_id
                            // again.
                            params.put("booking_id", bookingId + "");
                            params.put("channel", CHANNEL_ALIPAY_BOOKING + "");
                            params.put("source", source);
                        } else {
                            params.put("channel", CHANNEL_ALIPAY_PAY + "");
                        }
                        break;
                    case RECHARGE:
                        params.put("channel", CHANNEL_ALIPAY_RECHARGE + "");
                        break;
                    case SQPAY:
                        params.put("channel", CHANNEL_ALIPAY_RECHARGE + "");
                        break;
                }
                // dispatchBookingPayment's result is discarded. A null payMap is caught inside it,
                // so nothing is sent and null is still returned.
                dispatchBookingPayment(httpManager, params, fee, payMap, listener, errorListener);
                return null;
            } else if (payType == 2) {// 微信支付
                params.put("method", WECHAT_METHOD);
                switch (requestType) {
                    case PAY:
                        if (isBooking) {
                            // 预约订单
                            params.put("method", WECHAT_METHOD);
                            params.put("booking_id", bookingId);
                            params.put("channel", CHANNEL_WECHAT_BOOKING + "");
                            params.put("source", source);
                        } else {
                            params.put("method", WECHAT_METHOD);
                            params.put("channel", CHANNEL_WECHAT_PAY + "");
                        }
                        break;
                    case RECHARGE:
                        params.put("channel", CHANNEL_WECHAT_RECHARGE + "");
                        break;
                    case SQPAY:
                        params.put("channel", CHANNEL_WECHAT_SQPAY + "");
                        break;
                    case CARCARE:
                        params.put("channel", CHANNEL_WECHAT_SQPAY + "");
                        break;
                }
                dispatchBookingPayment(httpManager, params, fee, payMap, listener, errorListener);
                return null;
            } else if (payType == 3) { // 银联支付
                params.put("method", UPMP_METHOD);
                switch (requestType) {
                    case PAY:
                        params.put("channel", "2");
                        break;
                    case RECHARGE:
                        params.put("channel", "1");
                        break;
                }
                dispatchBookingPayment(httpManager, params, fee, payMap, listener, errorListener);
                return null;
            } else if (payType == 5) {
                switch (requestType) {
                    case PAY:
                        params.put("method", BOOKING_PAY_METHOD);
                        for (Map.Entry<String, String> entry : payMap.entrySet()) {
                            params.put("booking_id", entry.getKey());
                        }
                        // transType is sent as its decimal string, so 3 becomes "3".
                        params.put("trans_type", String.valueOf(transType));
                        params.put("amount", fee);
                        params.put("channel", CHANNEL_BOOKING_PAY + "");
                        // Token
                        params.put("token", AccountManager.getToken());
                        jsonRequest = new JsonRequest(Request.Method.POST,
                                params, listener, errorListener);
                        break;
                    default:
                        return null;
                }
            } else if (payType == 6) {
            	// In this method the common-pay branch fills params and sends them through the
            	// booking dispatch, like the other branches.
            	params.put("method", PAY_METHOD);
                switch (requestType) {
                    case PAY:
                        if (isBooking) {
                            // 预约订单
                            params.put("method", PAY_METHOD);
                            params.put("booking_id", bookingId);
                            params.put("channel", CHANNEL_PAY_BOOKING + "");
                            params.put("source", source);
                        } else {
                            params.put("method", PAY_METHOD);
                            params.put("channel", CHANNEL_PAY  + "");
                        }
                        break;
                    case RECHARGE:
                        params.put("channel", CHANNEL_PAY + "");
                        break;
                    case SQPAY:
                        params.put("channel", CHANNEL_PAY + "");
                        break;
                    case CARCARE:
                        params.put("channel", CHANNEL_PAY + "");
                        break;
                }
                dispatchBookingPayment(httpManager, params, fee, payMap, listener, errorListener);
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Exceptions while building are printed and return null. These include a null payType
            // or requestType, or a null payMap in the balance branch.
            e.printStackTrace();
            return null;
        }
        // 请求加入队列失败时才返回该请求
        try {
            // Only the balance branch gets here: null on success, or the unsent request if add
            // throws.
            httpManager.add(jsonRequest, errorListener);
            return null;
        } catch (Exception e) {
            return jsonRequest;
        }
    }
}
