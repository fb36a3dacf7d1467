/*
 * Starts payments for an order and reports every outcome to a caller's Handler as Message codes,
 * with a Bundle or raw result string in msg.obj. A submit step asks the server for payment data:
 * sendPaymentRequest replies on what 2011, while startPayment and handlePaymentRequest, for
 * transaction payments, reply on what 0 or 4360; network errors come back on what 2010.
 * payByChannel launches a channel SDK with a pay-info string chosen by a numeric channel id, and
 * reports start, failure or raw result codes through the same Handler. Where an SDK call blocks or
 * JSON must be parsed, the work runs as a ThreadPoolManager task. An OrderPoller created in the
 * constructor posts a PaymentSuccessEvent on the global event bus when polling of a bill succeeds.
 * Trade number, pay type, order data and result fields are instance state written by the response
 * listeners, so each new submit overwrites the values left by the one before.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.util.ThreadPoolManager;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.api.PayApi2;
import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.module.payment.event.PaymentSuccessEvent;
import cn.obbetor.android.client.module.payment.model.FileEntry;
import cn.obbetor.android.client.order.booking.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderPoller;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.util.ScreenUtil;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.jdpaysdk.author.JDPayAuthor;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    /**
     * Passed as the mode argument of the UPPayAssistEx.startPay call in payWithUnionPay.
     */
    private static final String UPPAY_MODE = "00"; //00 生产 01测试


    /**
     * Instance logger for the Alipay, WeChat and JD steps; payWithUnionPay logs through the static
     * EdjLogger.debug with its own "netpay" tag instead.
     */
    private EdjLogger logger = EdjLogger.forTag(PayManager.class
            .getSimpleName());

    /**
     * 获取TN(交易流水号)的URL
     */
    public static final String TN_URL = "http://222.66.233.198:8080/sim/gettn";

    /**
     * Stops polling for billId only when the poller exists and is currently polling that id. An
     * unknown or already-stopped bill id is a no-op.
     */
    public void handleCheckResult(String billId) {
        if (statusChecker != null && statusChecker.isPolling(billId)) {
            statusChecker.stopPolling(billId);
        }
    }

    public interface PayCallback {
        void onOrderResult(String resultStatus, String resultWay, JSONObject payResult);

        void onSuccess(String paymentType);

        void onError(String paymentType, ApiError error);

        void onFail(String paymentType);
    }

    /**
     * The last request from sendPaymentRequest; sendPaymentRequest and startPayment cancel it
     * before starting another, and the error listeners reset it to null.
     */
    private JsonRequest pendingRequest;
    /**
     * Kept only by notifyOrders, so a new notify call cancels one still in flight.
     */
    private JsonRequest pendingOrderRequest;

    /**
     * Created lazily by checkWeChatAvailable, or by payWithWeChat as a fallback, and reused for
     * every later WeChat request.
     */
    private IWXAPI wxApi;

    /**
     * The "data" object of the last company 2 or 5 success reply; orderDataString keeps its JSON
     * text for the Bundle.
     */
    private JSONObject orderData;
    private String orderDataString;
    /**
     * Trade number taken from the last successful transaction reply: parsed from the data string
     * for company 1, read from "out_trade_no" for company 2 and from "trade_no" for company 5.
     */
    private String outTradeNo;
    private String payType;

    /**
     * Code and message of the last transaction reply, kept as strings so the "0" comparison works
     * whether the server sends the code as a number or as text.
     */
    private String resultCode, resultMessage;

    /**
     * Also re-created by startPayStatusCheck when it is null, with the same listener as here.
     */
    private OrderPoller statusChecker;

    /**
     * Builds the poller up front so handleCheckResult and startPayStatusCheck find it ready; a
     * successful poll turns into a PaymentSuccessEvent flagged true for that bill id.
     */
    public PayManager() {
        statusChecker = new OrderPoller();
        statusChecker.setListener(new OrderPoller.PollListener() {
            @Override
            public void onPollSuccess(String billId) {
                PaymentSuccessEvent event = new PaymentSuccessEvent(billId, true);
                AppConstants.GLOBAL_EVENT_BUS.post(event);
            }

            // A poll that ends without success posts nothing, so bus subscribers only hear of
            // successes.
            @Override
            public void onPollEnd(String billId) {

            }
        });
    }

    /**
     * Submits a transaction payment through PayApi2 and, on a "0" reply, packs the
     * company-specific payment data into a Bundle for the Handler. The Bundle carries company,
     * code, message, data, out_trade_no and pay_type, plus pay_scene under "bookingId", orderInfo
     * under "femalInfo" and orderId under "fee". Both startPayment branches and the non-REAL_PAY
     * path reach the server through here.
     */
    private void handlePaymentRequest(final OrderInfo orderInfo, final Handler handler, String orderId, final Integer company,
                                      CommonKeys.PayType payType, HashMap<String, String> others, CommonKeys.AppType appType, boolean isTrans, String pay_scene, final String reSubmit_scene, final int new_order_flag, final String real_path) {
        PayApi2.submitPaymentWithTransType(isTrans, company,
                orderId, payType, appType.getCode() + "",
                others,
                pay_scene, new_order_flag, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // A null reply sends no message, so the Handler hears nothing for that
                        // submit.
                        if (json != null) {
                            try {
                                Bundle data = new Bundle();
                                // Only transaction replies are unpacked; with isTrans false the
                                // Bundle is built and dropped without a message.
                                if (isTrans) {
                                    resultCode = json.optString("code");
                                    resultMessage = json.optString("message");

                                    if (resultCode.equals("0")) {
                                        // Company 1 returns its order as one string of &-separated
                                        // key="value" pairs, passed on unchanged under "data".
                                        if (company == 1) {

                                            String resultMsg = json.optString("data");
                                            data.putInt("company", company);
                                            // resultCode is "0" on this branch, so the fallback
                                            // would be 0; optInt returns the server's own code
                                            // whenever the key is present.
                                            data.putInt("code", json.optInt("code", Integer.parseInt(resultCode)));
                                            data.putString("message", json.optString("message", resultMessage));
                                            // Example: data `a="1"&out_trade_no="AB12"&b="2"`
                                            // splits into three pairs. The middle one starts with
                                            // the 14-character prefix, its closing quote is found
                                            // at index 18, and substring(14, 18) yields AB12.
                                            String[] columnArray = resultMsg.toString().split("&");
                                            // Reset first, so a data string without an
                                            // out_trade_no pair leaves an empty trade number
                                            // rather than the previous payment's.
                                            outTradeNo = "";
                                            for (String elem : columnArray) {
                                                String perString = elem;
                                                String temp = "out_trade_no=\"";
                                                if (perString.startsWith(temp)) {
                                                    // A pair with no closing quote makes indexOf return
                                                    // -1, so substring throws and the catch below shows
                                                    // the exception message as a toast.
                                                    int last = perString.indexOf("\"", temp.length());
                                                    outTradeNo = perString.substring(temp.length(), last);
                                                    break;
                                                }
                                            }
                                            data.putString("data", resultMsg);
                                            PayManager.this.payType = "30";
                                        } else if (company == 2) {
                                            PayManager.this.payType = "68";
                                            orderData = json.optJSONObject("data");
                                            if (orderData != null) {
                                                orderDataString = orderData.toString();
                                            }
                                            data.putInt("company", company);
                                            data.putInt("code", json.optInt("code", Integer.parseInt(resultCode)));
                                            data.putString("message", json.optString("message", resultMessage));
                                            data.putString("data", orderDataString);
                                            outTradeNo = orderData.optString("out_trade_no");
                                            PayManager.this.payType = "68";
                                        } else if (company == 5) {
                                            orderData = json.optJSONObject("data");
                                            if (orderData != null) {
                                                orderDataString = orderData.toString();
                                            }
                                            data.putInt("company", company);
                                            data.putInt("code", json.optInt("code", Integer.parseInt(resultCode)));
                                            data.putString("message", json.optString("message", resultMessage));
                                            data.putString("data", orderDataString);
                                            outTradeNo = orderData.optString("trade_no");
                                            PayManager.this.payType = "80";
                                        }
                                        // For a company other than 1, 2 or 5, out_trade_no and
                                        // pay_type still carry whatever an earlier reply left in
                                        // these fields.
                                        data.putString("out_trade_no", PayManager.this.outTradeNo);
                                        data.putString("pay_type", PayManager.this.payType);
                                        data.putString("bookingId", pay_scene);
                                        data.putSerializable("femalInfo", orderInfo);
                                        data.putString("fee", orderId);
                                        // A COMPLETE_PAY resubmit and a REAL_PAY path both send
                                        // what 4360 and return; every other success falls through
                                        // to what 0 below.
                                        if (reSubmit_scene != null && reSubmit_scene.equals("COMPLETE_PAY")) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 4360;
                                            msg.obj = data;
                                            handler.sendMessage(msg);
                                            return;
                                        } else if (!TextUtils.isEmpty(real_path) && real_path.equals("REAL_PAY")) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 4360;
                                            msg.obj = data;
                                            handler.sendMessage(msg);
                                            return;
                                        }
                                        Message msg = handler.obtainMessage();
                                        msg.what = 0;
                                        msg.obj = data;
                                        handler.sendMessage(msg);

                                    } else {
                                        // A non-zero code only shows the server message as a
                                        // toast; no message reaches the Handler, so the caller is
                                        // not told the submit ended.
                                        String errorMsg = resultMessage;
                                        ToastUtil.showMessage(errorMsg);
                                    }
                                }
                            } catch (Exception e) {
                                ToastUtil.showMessage(e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network failure: sends what 2010 with code 2010 and, for an ApiError, its
                    // numeric code under "error_code".
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bundle data = new Bundle();
                        data.putInt("company", company);
                        data.putInt("code", 2010);
                        // A Volley error with no message falls back to the app's check_network
                        // string, so "message" is never empty.
                        data.putString("message", TextUtils.isEmpty(error.getLocalizedMessage()) ? EDJApp.getInstance().getString(R.string.check_network) : error.getLocalizedMessage());
                        if (error instanceof ApiError) {
                            data.putInt("error_code", ((ApiError) error).code);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 2010;
                        msg.obj = data;
                        handler.sendMessage(msg);
                        pendingRequest = null;
                    }
                });
    }

    /**
     * Runs PayTask.pay on a pool thread because it blocks until the payment UI returns. The raw
     * result string goes to the Handler as msg.obj on what 2030. Any exception sends an empty what
     * 2020 instead.
     */
    private void payWithAlipay(final Activity context, final Handler handler,
                               final String payInfo) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
                    // 构造PayTask 对象
                    @Override
                    public void run() {
                        try {
                            String result = new PayTask(context).pay(payInfo, true);
                            logger.debug("PAY, alipay result:" + result);

                            Message msg = new Message();
                            msg.what = 2030;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2020);
                        }

                    }
                }
        );
    }

    /**
     * Polling begins only in the else branch, when a poller already exists and is not polling this
     * bill id, so a repeat call for the same id does not start a second poll. The null branch only
     * builds the poller and its listener.
     */
    public void startPayStatusCheck(String billId) {
        if (statusChecker == null) {
            statusChecker = new OrderPoller();
            statusChecker.setListener(new OrderPoller.PollListener() {
                @Override
                public void onPollSuccess(String billId) {
                    PaymentSuccessEvent event = new PaymentSuccessEvent(billId, true);
                    AppConstants.GLOBAL_EVENT_BUS.post(event);
                }

                @Override
                public void onPollEnd(String billId) {

                }
            });
        } else if (!statusChecker.isPolling(billId)) {
            statusChecker.startPolling(billId);
        }
    }

    /**
     * Starts the UnionPay plugin with the tn from the submit step; the two nulls are the optional
     * arguments of UPPayAssistEx.startPay. The return code is only logged, and no Handler message
     * is sent either way.
     */
    private void payWithUnionPay(final Activity context, final String tn) {
        String mode = UPPAY_MODE;
        int ret = UPPayAssistEx.startPay(context, null, null, tn, mode);
        if (ret == UPPayAssistEx.PLUGIN_NOT_FOUND) {
            EdjLogger.debug("netpay", "PLUGIN_NOT_FOUND - " + ret);
        } else {
            EdjLogger.debug("netpay", "PLUGIN FOUND - " + ret);
        }
    }

    /**
     * Only channel 1 is acted on: the url is opened by an ACTION_VIEW intent in whatever app
     * handles it. Every other channel does nothing.
     */
    public void openPayUrl(Activity context, Handler handler,
                           Integer channelId, String url) {
        switch (channelId) {
            case 1:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Reads "pay_result" from a returned Intent. "success" sends what 2032 and "fail" sends what
     * 2020, both compared case-insensitively; any other value, or a missing extra, sends nothing.
     * A null Intent returns at once.
     */
    public void handleAlipayResult(Handler handler, Intent data) {
        if (data == null) {
            return;
        }
        String resultStatus = "";
        if (data.getExtras()
                .getString("pay_result") != null) {
            resultStatus = data.getExtras()
                    .getString("pay_result");
            if (resultStatus.equalsIgnoreCase("success")) {
                handler.sendEmptyMessage(2032);
            } else if (resultStatus.equalsIgnoreCase("fail")) {
                handler.sendEmptyMessage(2020);
            }
        }
    }

    /**
     * Creates and registers wxApi with the wx_appid resource on first use, then checks that WeChat
     * is installed and that its API level is at least Build.PAY_SUPPORTED_SDK_INT. When the check
     * fails, it shows the wx_need_install toast before returning false, so callers only need to
     * stop.
     */
    public boolean checkWeChatAvailable() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(EDJApp.getInstance(), EDJApp
                    .getInstance().getResources().getString(R.string.wx_appid));
            wxApi.registerApp(EDJApp.getInstance().getResources().getString(
                    R.string.wx_appid));
        }

        boolean available = wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if (!available) {
            Toast.makeText(EDJApp.getInstance(), EDJApp.getInstance().getString(R.string.wx_need_install), Toast.LENGTH_SHORT).show();
        }

        return available;
    }

    /**
     * Transaction payments go through startPayment; everything else goes through
     * sendPaymentRequest. Both use the EDRIVER app type. source and remark reach the server only
     * on the non-transaction path; orderInfo, reSubmit_scene, new_order_flag and real_path are
     * used only on the transaction path.
     */
    public void dispatchOrderPayment(OrderInfo orderInfo, final Handler handler, String orderId, final Integer company,
                                     CommonKeys.PayType payType, HashMap<String, String> others, String source, String remark, boolean isTrans, String pay_scene, String reSubmit_scene, final int new_order_flag, final String real_path) {

        if (isTrans) {
            startPayment(orderInfo,handler, orderId, company, payType, others, CommonKeys.AppType.EDRIVER,
                    true, pay_scene, reSubmit_scene, new_order_flag, real_path);
        } else {
            // Latitude, longitude and beneficiary are sent as null, and isTrans is passed as false
            // explicitly.
            sendPaymentRequest(handler, orderId, company, payType, others, null, null, CommonKeys.AppType.EDRIVER, source, remark, null, false, pay_scene);
        }

    }

    /**
     * Same submit as the non-transaction order path, but with the CARCARE app type, location
     * included, no beneficiary and a null pay_scene.
     */
    public void payCarCare(Handler handler, String orderId, Integer company,
                           CommonKeys.PayType payType, HashMap<String, String> others, String latitude, String longitude, String source, String remark) {
        // Arguments go in by position, matching sendPaymentRequest's parameter order.
        sendPaymentRequest(handler, orderId, company, payType, others, latitude, longitude, CommonKeys.AppType.CARCARE, source, remark, null, false, null);
    }

    /**
     * Non-transaction submit whose replies all arrive on what 2011, whatever the server code. The
     * receiver reads success or failure from "code" and "message" in the Bundle. "data" is copied
     * as a string, whatever its JSON type.
     */
    public void sendPaymentRequest(final Handler handler, String orderId, final Integer company,
                                   CommonKeys.PayType payType, HashMap<String, String> others, String latitude, String longitude, CommonKeys.AppType appType, String source, String remark, String beneficiary, boolean isTrans, String pay_scene) {
        // Cancelling the earlier request keeps two submits in a row from both delivering replies
        // to the Handler.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = PayApi2.submitPayment(isTrans, company,
                orderId, payType, appType.getCode() + "",
                longitude, latitude,
                others, source, remark, beneficiary,
                pay_scene, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (json != null) {
                            Bundle data = new Bundle();
                            data.putString("data", json.optString("data"));
                            data.putInt("company", company);
                            // A reply without "code" is reported with code 2010, the same code the
                            // network-error path uses, and a missing message falls back to
                            // check_network.
                            data.putInt("code", json.optInt("code", 2010));
                            data.putString("message", json.optString("message", EDJApp.getInstance().getString(R.string.check_network)));
                            Message msg = handler.obtainMessage();
                            msg.what = 2011;
                            msg.obj = data;
                            handler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Bundle data = new Bundle();
                        data.putInt("company", company);
                        data.putInt("code", 2010);
                        data.putString("message", TextUtils.isEmpty(error.getLocalizedMessage()) ? EDJApp.getInstance().getString(R.string.check_network) : error.getLocalizedMessage());
                        if (error instanceof ApiError) {
                            data.putInt("error_code", ((ApiError) error).code);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 2010;
                        msg.obj = data;
                        handler.sendMessage(msg);
                        // The error path matches handlePaymentRequest's: what 2010 with an
                        // optional "error_code", then the pending reference is dropped.
                        pendingRequest = null;
                    }
                });
    }

    /**
     * Transaction submit entry point. On a REAL_PAY path with company 5, the request is issued
     * inline. Every other combination is delegated to handlePaymentRequest, which builds the same
     * Bundle.
     */
    public void startPayment(final OrderInfo orderInfo,final Handler handler, String orderId,
                             final Integer company, CommonKeys.PayType payType,
                             HashMap<String, String> others, CommonKeys.AppType appType,
                             boolean isTrans,
                             String pay_scene,final String reSubmit_scene,final int new_order_flag,final String real_path) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        // TextUtils.isEmpty guards a null real_path before the string comparison.
        if (!TextUtils.isEmpty(real_path) && real_path.equals("REAL_PAY")) {
            // Set before the request is sent, so it is already true while the reply is pending and
            // stays set even if the request fails.
            SubmitOrderManager.pendingPayReturn = true;
            if (company == 5) {
                PayApi2.submitPaymentWithTransType(isTrans, company,
                        orderId, payType, appType.getCode() + "",
                        others,
                        pay_scene, new_order_flag, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject json) {
                                if (json != null) {
                                    try {
                                        Bundle data = new Bundle();
                                        // Exceptions in this listener end in a toast, and no
                                        // message is sent.
                                        if (isTrans) {
                                            resultCode = json.optString("code");
                                            resultMessage = json.optString("message");

                                            if (resultCode.equals("0")) {
                                                if (company == 1) {

                                                    String resultMsg = json.optString("data");
                                                    data.putInt("company", company);
                                                    data.putInt("code", json.optInt("code", Integer.parseInt(resultCode)));
                                                    data.putString("message", json.optString("message", resultMessage));
                                                    String[] columnArray = resultMsg.toString().split("&");
                                                    outTradeNo = "";
                                                    for (String elem : columnArray) {
                                                        String perString = elem;
                                                        String temp = "out_trade_no=\"";
                                                        if (perString.startsWith(temp)) {
                                                            int last = perString.indexOf("\"", temp.length());
                                                            outTradeNo = perString.substring(temp.length(), last);
                                                            break;
                                                        }
                                                    }
                                                    data.putString("data", resultMsg);
                                                    PayManager.this.payType = "30";
                                                } else if (company == 2) {
                                                    PayManager.this.payType = "68";
                                                    orderData = json.optJSONObject("data");
                                                    if (orderData != null) {
                                                        orderDataString = orderData.toString();
                                                    }
                                                    data.putInt("company", company);
                                                    data.putInt("code", json.optInt("code", Integer.parseInt(resultCode)));
                                                    data.putString("message", json.optString("message", resultMessage));
                                                    data.putString("data", orderDataString);
                                                    outTradeNo = orderData.optString("out_trade_no");
                                                    PayManager.this.payType = "68";
                                                } else if (company == 5) {
                                                    orderData = json.optJSONObject("data");
                                                    if (orderData != null) {
                                                        orderDataString = orderData.toString();
                                                    }
                                                    data.putInt("company", company);
                                                    data.putInt("code", json.optInt("code", Integer.parseInt(resultCode)));
                                                    data.putString("message", json.optString("message", resultMessage));
                                                    data.putString("data", orderDataString);
                                                    outTradeNo = orderData.optString("trade_no");
                                                    PayManager.this.payType = "80";
                                                }
                                                data.putString("out_trade_no", PayManager.this.outTradeNo);
                                                data.putString("pay_type", PayManager.this.payType);
                                                data.putString("bookingId", pay_scene);
                                                data.putSerializable("femalInfo", orderInfo);
                                                data.putString("fee", orderId);
                                                // On this path real_path is always REAL_PAY, so a
                                                // successful reply always ends at one of the two
                                                // what 4360 sends. Only the company 5 branch above
                                                // runs here.
                                                if (reSubmit_scene != null && reSubmit_scene.equals("COMPLETE_PAY")) {
                                                    Message msg = handler.obtainMessage();
                                                    msg.what = 4360;
                                                    msg.obj = data;
                                                    handler.sendMessage(msg);
                                                    return;
                                                } else if (!TextUtils.isEmpty(real_path) && real_path.equals("REAL_PAY")) {
                                                    Message msg = handler.obtainMessage();
                                                    msg.what = 4360;
                                                    msg.obj = data;
                                                    handler.sendMessage(msg);
                                                    return;
                                                }
                                                Message msg = handler.obtainMessage();
                                                msg.what = 0;
                                                msg.obj = data;
                                                handler.sendMessage(msg);

                                            } else {
                                                String errorMsg = resultMessage;
                                                ToastUtil.showMessage(errorMsg);
                                            }
                                        }
                                    } catch (Exception e) {
                                        ToastUtil.showMessage(e.getMessage());
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Bundle data = new Bundle();
                                data.putInt("company", company);
                                data.putInt("code", 2010);
                                data.putString("message", TextUtils.isEmpty(error.getLocalizedMessage()) ? EDJApp.getInstance().getString(R.string.check_network) : error.getLocalizedMessage());
                                if (error instanceof ApiError) {
                                    data.putInt("error_code", ((ApiError) error).code);
                                }
                                Message msg = handler.obtainMessage();
                                msg.what = 2010;
                                msg.obj = data;
                                handler.sendMessage(msg);
                                // Resets pendingRequest even though this inline request was never
                                // stored in it.
                                pendingRequest = null;
                            }
                        });
            } else {
                handlePaymentRequest(orderInfo,handler, orderId, company, payType, others, appType, isTrans, pay_scene,
                        reSubmit_scene, new_order_flag, real_path);
            }
        } else {
            handlePaymentRequest(orderInfo,handler, orderId, company, payType, others, appType, isTrans, pay_scene,
                    reSubmit_scene, new_order_flag, real_path);
        }
    }

    /**
     * Checks that the Alipay app package is installed and stops with the ali_need_install toast if
     * not. Otherwise it hands the server's payment string unchanged to UnifyPayPlugin with channel
     * code "04". No Handler message is sent on either path.
     */
    private void payWithUmsPay(Activity context, final String orderInfo) {
        if (!ScreenUtil.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
            Toast.makeText(EDJApp.getInstance(),
                    EDJApp.getInstance().getString(R.string.ali_need_install), Toast.LENGTH_SHORT).show();
            return;
        }
        UnifyPayRequest info = new UnifyPayRequest();
        info.payChannel = "04";
        info.payData = orderInfo;
        UnifyPayPlugin.getInstance(context).sendPayRequest(info);
    }

    /**
     * Checks WeChat first on the calling thread, which may show a toast, then builds the PayReq on
     * a pool thread. Fields come from the server JSON by lower-case keys: partnerid, prepayid,
     * noncestr, timestamp, package and sign. The app id comes from the wx_appid resource.
     */
    private void payWithWeChat(final Handler handler,
                               final String payInfo) {
        if (!checkWeChatAvailable()) {
            return;
        }

        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                logger.debug("start payWithWX");
                try {
                    // A payInfo string that is not a JSON object throws here and is reported as
                    // what 2020; missing keys only become empty strings through optString.
                    JSONObject json = new JSONObject(payInfo);
                    logger.debug("payWithWX json != null");
                    PayReq req = new PayReq();
                    req.appId = EDJApp.getInstance().getResources()
                            .getString(R.string.wx_appid);
                    req.partnerId = json.optString("partnerid");
                    req.prepayId = json.optString("prepayid");
                    req.nonceStr = json.optString("noncestr");
                    req.timeStamp = json.optString("timestamp");
                    req.packageValue = json.optString("package");
                    req.sign = json.optString("sign");
                    req.extData = "app data payment";// optional
                    // What 2021 goes out before sendReq, so the Handler learns that WeChat is
                    // starting even though the payment result arrives elsewhere.
                    handler.sendEmptyMessage(2021);
                    // Normally already set by checkWeChatAvailable above; this fallback creates
                    // the API without registerApp.
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(EDJApp.getInstance(), EDJApp
                                .getInstance().getResources().getString(R.string.wx_appid));
                    }
                    wxApi.sendReq(req);
                } catch (Exception e) {
                    logger.debug("payWithWX:异常：" + e.getMessage());
                    handler.sendEmptyMessage(2020);
                }
            }
        });
    }

    /**
     * Also requires WeChat to be available, then maps the pay-info JSON onto a FileEntry through
     * the shared GSON instance and launches it through PaymentLauncher.
     */
    private void launchPayModule(Context context, String data) {
        if (!checkWeChatAvailable()) {
            return;
        }

        // GSON returns null for an empty or null string, and then nothing is launched.
        FileEntry entry = AppConstants.GSON.fromJson(data, FileEntry.class);
        if (entry != null) {
            PaymentLauncher.launch(context, entry);
        }
    }

    /**
     * Reads "orderId" and "signData" from the server JSON and pairs them with the jd_merchant and
     * jd_appid resources for JDPayAuthor. The SDK is started from a pool thread. What 2022 is sent
     * just before the author call.
     */
    public void payWithJDPay(Activity context, final Handler handler,
                             final String payInfo) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            public void run() {
                try {
                    JSONObject JSONpayInfo = new JSONObject(payInfo);
                    JDPayAuthor mAuthor = new JDPayAuthor();
                    // getString, unlike optString, throws when the key is missing, so a reply
                    // without orderId or signData becomes what 2020.
                    String orderId = JSONpayInfo.getString("orderId");
                    String merchant = EDJApp.getInstance().getString(R.string.jd_merchant);
                    String appId = EDJApp.getInstance().getString(R.string.jd_appid);
                    String sign = JSONpayInfo.getString("signData");

                    handler.sendEmptyMessage(2022);
                    logger.debug("payWithJD:orderId " + orderId + "merchant " + merchant + "appId " + appId + "signData " + sign);
                    mAuthor.author(context, orderId, merchant, appId, sign);
                } catch (JSONException exception) {
                    logger.debug("payWithJD:异常：" + exception.getMessage());
                    handler.sendEmptyMessage(2020);
                }
            }
        });
    }

    /**
     * http接口异步通知服务端
     */
    public void notifyOrders(CommonKeys.PayType channelId, ArrayList<String> orderIds) {
        // Example: ids ["a","b"] become [{"order_id":"a"},{"order_id":"b"}]. A null or empty list
        // leaves orderInfo null, and the notify is still sent with that null.
        String orderInfo = null;
        try {
            if (null != orderIds && orderIds.size() > 0) {
                JSONArray array = new JSONArray();
                for (String orderId : orderIds) {
                    JSONObject jo = new JSONObject();
                    jo.put("order_id", orderId);
                    array.put(jo);
                }

                orderInfo = array.toString();
            }
        } catch (Exception e) {
            // A failure while building the array is only logged, and the request still goes out
            // with the value built so far.
            ScreenUtil.logException(e);
        }

        if (pendingOrderRequest != null) {
            pendingOrderRequest.cancel();
        }

        // The success listener ignores the reply and no error listener is given, so the outcome of
        // the notify never reaches the caller.
        pendingOrderRequest = PayApi2.submitOrderNotify(
                orderInfo, channelId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                    }
                }, null);
    }

    /**
     * Handles channels 1, 2 and 3 the same way payByChannel does; any other channel id does
     * nothing.
     */
    public void payByChannelWithOrder(Activity context, Handler handler,
                               Integer channelId, String payInfo, OrderInfo orderInfo) {
        switch (channelId) {
            case 1:
                payWithAlipay(context, handler, payInfo);
                break;
            case 2:
                payWithWeChat(handler, payInfo);
                break;
            case 3:
                payWithUnionPay(context, payInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on channel id: 1 PayTask, 2 WeChat, 3 UnionPay, 6 JD Pay, 7 UnifyPayPlugin, 8
     * launchPayModule. Unknown ids do nothing and send no message. Only channels 1, 2 and 6 report
     * through the Handler.
     */
    public void payByChannel(Activity context, Handler handler,
                             Integer channelId, String payInfo) {

        switch (channelId) {
            case 1:
                payWithAlipay(context, handler, payInfo);
                break;
            case 2:
                payWithWeChat(handler, payInfo);
                break;
            case 3:
                payWithUnionPay(context, payInfo);
                break;
            case 7:
                payWithUmsPay(context, payInfo);
                break;
            case 8:
                launchPayModule(context, payInfo);
                break;
            case 6:
                payWithJDPay(context, handler, payInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Queries the payment result. Success sends 2061 with a PrePayResult wrapping the reply, and a
     * null reply sends nothing. Failure sends 2060 with the VolleyError under "error".
     */
    public void queryPayResult(final Handler handler, int channel, String payType, String outTradeNo, String beneficiary, int type) {
        // Uses PayApi rather than PayApi2; its ResponseCallback receives the originating
        // ApiRequest alongside the reply or the error.
        PayApi.requestAlipay(channel, payType, outTradeNo, beneficiary, type, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(ApiRequest request, JSONObject userLoginBean) {
                if (userLoginBean != null) {
                    PrePayResult result = new PrePayResult("", userLoginBean);
                    Message msg = handler.obtainMessage();
                    msg.what = 2061;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                Bundle data = new Bundle();
                // putSerializable accepts the VolleyError because every Throwable implements
                // Serializable.
                data.putSerializable("error", error);
                Message msg = handler.obtainMessage();
                msg.what = 2060;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        });
    }
}
