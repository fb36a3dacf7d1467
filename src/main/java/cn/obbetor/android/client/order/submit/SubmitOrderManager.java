/*
 * Submits orders of several kinds through OrderApi, turns each server result code into a toast,
 * dialog, resend or order screen, and drives the payment steps that follow. Each submit method
 * passes its response to handleSubmitResult together with a Runnable that repeats the same submit,
 * so a dialog choice can mark the request and send it again. Payment outcomes arrive as Messages
 * on the static payHandler, which payOrder and the pay-by-channel calls hand to the payment module
 * and onWxPayResult feeds with WeChat results, and they end in onPaySuccess or a toast. Fields
 * carry state between these steps: the cached appointment order, the last paid order info, the
 * prePaying gate and the static pendingPayReturn flag. Posts on the global event bus refresh other
 * screens after each outcome.
 */
package cn.obbetor.android.client.order.submit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.PrePayNotifyRequest;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.d.events.DriverStateEvent;
import cn.obbetor.android.client.d.events.EstimateCostEventTwo;
import cn.obbetor.android.client.d.events.FinishEvent;
import cn.obbetor.android.client.d.events.LogoutEvent;
import cn.obbetor.android.client.d.events.ObjectEventFour;
import cn.obbetor.android.client.d.events.RawBooleanEvent;
import cn.obbetor.android.client.d.events.StartEvent;
import cn.obbetor.android.client.d.events.VoidEventFour;
import cn.obbetor.android.client.d.events.WeChatResponseEvent;
import cn.obbetor.android.client.config2.PayResult;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.account.RechargeActivity;
import cn.obbetor.android.client.module.order.data.BaseSubmitOrderReqModel;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.CancelEvent;
import cn.obbetor.android.client.module.payment.OrderPaymentActivity;
import cn.obbetor.android.client.order.booking.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoadingDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SubmitOrderManager {

    /**
     * Stored config under a fixed storage key; loadOrderConfig reads it lazily and caches the
     * result in orderConfig.
     */
    private StorageNew<SubmitOrderConfig> configStorage = new StorageNew<>(SubmitOrderConfig.class, "StorageNew_SubmitOrderConfig");
    private SubmitOrderConfig orderConfig;
    /**
     * Millis of the last successful submit, stamped by openOrderPage or setSubmitTime and read by
     * package code through getSubmitTime.
     */
    private long submitTime = 0;
    /**
     * Filled only by onOrderDataEvent with non-null data and only replaced by a later non-null
     * event, so once set, onPaySuccess always takes its appointment branch.
     */
    private OrderInfo appointmentOrder; // 预约单

    /**
     * onPaySuccess overwrites it only when femaleInfo carries an order id; otherwise it keeps the
     * last id it held and that id is opened.
     */
    private String pendingOrderId; // 返回需要跳转的订单id
    /**
     * Order info from the last balance or channel-pay bundle (key "femalInfo"); onPaySuccess reads
     * it to decide which order to open.
     */
    private OrderInfo femaleInfo;
    // 支付loading
    private static LoadingDialog loadingHelper;

    /**
     * Set, together with lastOrderTag, only when openOrderPage launches the order screen.
     */
    public static String lastOrderId = "";
    public static String lastOrderTag = "";
    /**
     * Cleared here when a payment fails, a prepay fails or a channel result arrives; this class
     * never sets it to true.
     */
    public static boolean payInProgress = false;
    /**
     * Gate for onWxPayResult: WeChat events are dropped while it is false; onPrePayResult or
     * setPrePaying turns it on.
     */
    private boolean prePaying = false; // 是否正在发起预支付请求
    private static SubmitOrderManager instance;
    /**
     * Set by StartEvent; the next success handler that checks it clears it and skips posting
     * ObjectEventFour and opening an order page.
     */
    public static boolean pendingPayReturn = false;
    /**
     * Target for the payment module's results and for forwarded WeChat results;
     * PayHandler.handleMessage dispatches them by message code.
     */
    private static PayHandler payHandler;

    public static void onCouponSelected(OrderInfo orderInfo, EstimateCost estimateCost, CouponResponse coupon,
                                        int coupon_type, String province_code, String city_code) {

    }

    /**
     * Returns true only when the main module finds no alternate order; when one is found it shows
     * the pay dialog for that order and returns false.
     */
    private boolean hasNoUnpaidOrder() {
        Order order = EDJApp.getInstance().getMainModule().findAlternateItem(null);
        if (order != null) {
            showUnpaidDialog(order);
            return false;
        }
        return true;
    }


    /**
     * Static shortcut that loads the config through the singleton, creating the singleton on first
     * use.
     */
    public static SubmitOrderConfig getOrderConfig() {
        return getInstance().loadOrderConfig();
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls share one instance. The constructor
     * is public, so other instances can still be made directly.
     */
    public static synchronized SubmitOrderManager getInstance() {
        if (instance == null) {
            instance = new SubmitOrderManager();
        }
        return instance;
    }

    /**
     * Each construction replaces the static payHandler, so callbacks of earlier instances end up
     * on the newest handler.
     */
    public SubmitOrderManager() {
        // Registration lets the @Event methods below receive DriverStateEvent, WeChatResponseEvent
        // and StartEvent on the main thread.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        payHandler = new PayHandler();
    }

    public void setSubmitTime(long time) {
        this.submitTime = time;
    }

    /**
     * Lets callers open the WeChat gate in onWxPayResult before onPrePayResult has run.
     */
    public void setPrePaying(boolean isPay) {
        prePaying = isPay;
    }

    long getSubmitTime() {
        return submitTime;
    }

    /**
     * Receives the final outcome of a submit; success is true only for code 0, and code -1 stands
     * for a network failure.
     */
    public interface SubmitCallback {
        void onSubmitResult(boolean success, String orderId, String orderTag, int code, String message, JSONObject jsonObject);
    }

    /**
     * Loads from storage once; if nothing is stored, a default config is created and saved so that
     * later loads and restarts find it.
     */
    public synchronized SubmitOrderConfig loadOrderConfig() {
        if (orderConfig == null) {
            orderConfig = configStorage.get();
        }
        if (orderConfig == null) {
            orderConfig = new SubmitOrderConfig();
            configStorage.save(orderConfig);
        }
        return orderConfig;
    }

    /**
     * The retry re-calls this method with the same request object, so flags set on it by a result
     * dialog travel with the resend.
     */
    public void submitMultiOrder(SubmitMultiReqModel req, EstimateCost cost, HashMap<String, String> map, final SubmitCallback callback) {
        OrderApi.submitMultiOrder(req, cost, map, (code, orderId, orderTag, order, message, json) -> {
            // An empty list, so handleSubmitResult applies its handling to every code; every
            // submit method here builds it the same way.
            ArrayList<Integer> excludeCodes = new ArrayList<>();
            Runnable submitRetry = new Runnable() {
                @Override
                public void run() {
                    SubmitOrderManager.this.submitMultiOrder(req, cost, map, callback);
                }
            };
            handleSubmitResult(req, json, code, excludeCodes, orderId, orderTag, order, message, callback, submitRetry);
        });
    }

    /**
     * Same flow as submitMultiOrder, but the resend is a OneKeySubmitRetryTask bound to these four
     * arguments.
     */
    public void submitOneKeyOrder(SubmitOneKeyReqModel req, EstimateCost cost, HashMap<String, String> map, final SubmitCallback callback) {
        OrderApi.submitOneKeyOrder(req,
                cost,
                map, (code, orderId, orderTag, order, message, json) -> {
                    ArrayList<Integer> excludeCodes = new ArrayList<>();
                    Runnable submitRetry = new OneKeySubmitRetryTask(this, req, cost, map, callback);
                    handleSubmitResult(req, json, code, excludeCodes, orderId, orderTag, order, message, callback, submitRetry);
                });
    }


    /**
     * Same request and handling as submitMultiOrder, except that the retry comes back through this
     * method.
     */
    public void submitMultiOrderAsync(SubmitMultiReqModel req, EstimateCost cost, HashMap<String, String> map, final SubmitCallback callback) {
        OrderApi.submitMultiOrder(req, cost, map, (code, orderId, orderTag, order, message, json) -> {
            ArrayList<Integer> excludeCodes = new ArrayList<>();
            Runnable submitRetry = new Runnable() {
                @Override
                public void run() {
                    SubmitOrderManager.this.submitMultiOrderAsync(req, cost, map, callback);
                }
            };
            handleSubmitResult(req, json, code, excludeCodes, orderId, orderTag, order, message, callback, submitRetry);
        });
    }


    /**
     * Submits through the bonus endpoint with the given tag; no extra map is sent, and the retry
     * reuses the tag and cost.
     */
    public void submitMultiOrderByTag(SubmitMultiReqModel req, String multiTag, EstimateCost cost, final SubmitCallback callback) {
        OrderApi.submitMultiOrderWithBonus(req, multiTag, cost, (code, orderId, orderTag, order, message, json) -> {
            ArrayList<Integer> excludeCodes = new ArrayList<>();
            Runnable submitRetry = new Runnable() {
                @Override
                public void run() {
                    SubmitOrderManager.this.submitMultiOrderByTag(req, multiTag, cost, callback);
                }
            };
            handleSubmitResult(req, json, code, excludeCodes, orderId, orderTag, order, message, callback, submitRetry);
        });
    }


    /**
     * AppointmentCallback handles the response with no JSON and an empty tag, and its retry task
     * calls this method again.
     */
    public void submitAppointment(SubmitAppointmentReqModel req, SubmitCallback callback) {
        OrderApi.submitAppointment(req, new AppointmentCallback(this, req, callback));
    }

    public void submitAppointmentDelayed(String oid, boolean isAppointment, final SubmitAppointmentReqModel req, final SubmitCallback callback) {
        // Checks the waiting order oid; the orderId from the response, not oid, goes into the
        // retry task, and the result is handled with no JSON and an empty tag.
        OrderApi.checkWaiting(oid, isAppointment, req, (code, orderId, order, message) -> {
            ArrayList<Integer> excludeCodes = new ArrayList<>();
            Runnable submitRetry = new AppointmentSubmitTask(this, orderId, isAppointment, req, callback);
            handleSubmitResult(req, null, code, excludeCodes, orderId, "", order, message, callback, submitRetry);
        });
    }

    /**
     * 处理下单结果
     * {@link #submitMultiOrder(SubmitMultiReqModel, EstimateCost, HashMap, SubmitCallback)}
     * {@link #submitAppointment(SubmitAppointmentReqModel, SubmitCallback)}
     * {@link #submitMultiOrderByTag(SubmitMultiReqModel, String, EstimateCost, SubmitCallback)}
     *
     * @param excludeCodes 不做处理的返回码
     */
    final void handleSubmitResult(final BaseSubmitOrderReqModel request, JSONObject jsonObject, int code,
                                  List<Integer> excludeCodes, final String orderId, final String orderTag, final OrderInfo order,
                                  final String message, final SubmitCallback callback, final Runnable retryTask) {
        // With no foreground activity nothing is shown and the callback is never called for this
        // response.
        final Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        // Codes in excludeCodes skip all UI and go straight to the callback; every caller in this
        // class passes an empty list.
        if (!excludeCodes.contains(code)) {
            if (code == 0) {
                // The order page opens before the callback reports success, so callers see the new
                // screen already started.
                openOrderPage(orderId, orderTag, order, request);
            } else if (code == -1) {
                ToastUtil.showMessage(activity.getString(R.string.check_network));
            } else if (code == 508) {
                // Continue marks the request (source "0" plus the OrderApi action flag) and
                // resends it through retryTask, whose own handling reports the final outcome;
                // cancel reports failure with code 508.
                DialogUtils.showTwoButtonDialog(activity, "提示", message, "取消", "继续",
                        (dialog, buttonType) -> {
                            dialog.dismiss();
                            if (buttonType == ButtonDialog.ButtonType.RIGHT) {
                                request.source = "0";
                                request.customerLevelBlack = OrderApi.doAction;
                                retryTask.run();
                            } else {
                                callback.onSubmitResult(false, orderId, orderTag, code, message, jsonObject);
                            }
                        });
                return;
            } else if (code == 3) {
                // 余额不足引导用户充值
                DialogUtils.showSingleButtonDialog(activity, activity.getString(R.string.tip_text), message,
                        activity.getString(R.string.recharge_text),
                        (dialog, buttonType) -> {
                            dialog.dismiss();
                            Intent wallet = new Intent(activity, RechargeActivity.class);
                            activity.startActivity(wallet);
                            callback.onSubmitResult(false, orderId, orderTag, code, message, jsonObject);
                        });
                return;
            } else if (code == 4) {
                // Continue marks the request and resends it, yet this attempt still reports
                // failure with code 4 right away, so the callback can hear code 4 and later the
                // resend's own result.
                DialogUtils.showSingleButtonDialog(activity, activity.getString(R.string.tip_text), message,
                        activity.getString(R.string.common_continue),
                        (dialog, buttonType) -> {
                            dialog.dismiss();
                            request.customerLevelBlack = OrderApi.doAction;
                            retryTask.run();
                            callback.onSubmitResult(false, orderId, orderTag, code, message, jsonObject);
                        });
                return;
            } else if (code == 3116) {
                ToastUtil.showMessage(message);
            } else if (code == 11) {
                // The toast shows only when no unpaid order is found locally; if one is found,
                // hasNoUnpaidOrder has already shown the pay dialog instead.
                if (hasNoUnpaidOrder()) {
                    ToastUtil.showMessage("您有未支付订单，请先支付再下单");
                }
            } else if (code == 100965) {
                // This code calls the callback here and returns, so callers receive it once.
                callback.onSubmitResult(false, orderId, orderTag, code, message,jsonObject);
                return;
            } else if (code == 3114) {
                // Looks the top activity up again instead of using the activity captured above;
                // the dialog only closes itself.
                DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "下单失败",
                        message, EDJApp.getInstance().getString(R.string.common_affirm),
                        (dialog, buttonType) -> dialog.dismiss());
            } else if (code == 3105) {
                // Resubmitted appointments get a dialog that, when tapped on an OrdersActivity,
                // opens the home screen and finishes that activity; other requests just toast.
                if (request.isAppointmentResubmit) {
                    DialogUtils.showOneButtonDialog(activity, "", activity.getString(R.string.female_submit_time_out),
                            (dialog, buttonType) -> {
                                dialog.dismiss();
                                if (activity instanceof OrdersActivity) {
                                    EDJApp.startHomeActivity((Context) activity);
                                    activity.finish();
                                }
                            });
                } else {
                    ToastUtil.showMessage(message);
                }
            } else {
                // Any other code toasts the server message and, from an OrdersActivity, returns to
                // the home screen.
                ToastUtil.showMessage(message);
                if (activity instanceof OrdersActivity) {
                    EDJApp.startHomeActivity((Context) activity);
                    activity.finish();
                }
            }

        }


        // Reached for every handled code except 508, 3, 4 and 100965, which return early and
        // report from their dialogs or branch.
        if (callback != null) {
            // Example: code 3116 toasts the message and then reports success false with code 3116;
            // code 0 reports success true.
            callback.onSubmitResult(code == 0, orderId, orderTag, code, message, jsonObject);
        }
    }


    /**
     * 缓存预约单
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderDataEvent(DriverStateEvent event) {
        // Null events or null data leave the cached order as it was.
        if (event != null && event.getData() != null) {
            appointmentOrder = event.getData();
        }
    }

    public void showUnpaidDialog(final Order order) {
        final Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            // With no activity to host the dialog, ShowNextEvent(true) is posted instead.
            AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
            return;
        }
        // The right button opens payment for that order without the second option; the dialog
        // closes on either button.
        DialogUtils.showTwoButtonDialog(activity, "温馨提示", "当前有待支付的订单，请先完成支付！", "取消", "去支付", (dialog, buttonType) -> {
            if (buttonType == ButtonDialog.ButtonType.RIGHT) {
                OrderPaymentActivity.startPaymentWithOrder(order, false);
            }
            dialog.dismiss();
        });
    }

    private void openOrderPage(String orderId, String orderTag, OrderInfo order, BaseSubmitOrderReqModel request) {
        // Stamped before the activity check, so it updates even when no screen is open to navigate
        // from.
        submitTime = System.currentTimeMillis();
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        // Without a main module there is no order list to add to, so only the home screen starts.
        if (EDJApp.getInstance().getMainModule() == null) {
            EDJApp.startHomeActivity((Context) activity);
        } else {
            // The submit opens its own order below, so home's one-time jump to an unfinished order
            // (armed by HomeActivity.created until home's first check) is disarmed before the order
            // is listed; else that check opens the order screen once more, with no booking id.
            HomeActivity.created = false;
            // Resubmitted appointments are not added to the main module's order list again.
            if (!request.isAppointmentResubmit) {
                EDJApp.getInstance().getMainModule().addOrder(orderId, order);
            }
            // The order screen is skipped only for an Appointment order on channel "170"; for
            // example channel "170" with an immediate order type still opens it and records
            // lastOrderId.
            if (!"170".equals(order.getChannel()) || OrderType.Appointment != order.getOrderType()) {
                lastOrderId = orderId;
                lastOrderTag = orderTag;
                OrdersActivity.launch(activity, orderId, orderTag, null);
            }
        }
        // Half a second later the finish and cancel events go out whether or not a page was
        // opened, including when only the home screen was started.
        Globals.UI_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppConstants.GLOBAL_EVENT_BUS.post(new FinishEvent(null));
                AppConstants.GLOBAL_EVENT_BUS.post(new CancelEvent(null));
            }
        }, 500);
    }


    /**
     * 发起订单支付
     */
    public static void payOrder(final OrderInfo orderInfo, final EstimateCost cost, final Integer payChannel,
                                final int couponType, String couponId) {
        // Maps the order id to its fee string for the payment module; the same string is passed as
        // the amount.
        HashMap<String, String> costs = new HashMap<>();
        // Without a cost the fee is "0", whatever an earlier order paid.
        String feeCents = "0";
        if (cost != null) {
            // Converts the fee to hundredths rounded to a whole number: fee 12.5 becomes 1250.0
            // and then "1250".
            feeCents = String.format(Locale.getDefault(), "%.0f", cost.fee * 100.0);
        }
        costs.put(orderInfo.getOrderId(), feeCents);
        EdjLogger.debug("PAYMENT", "fee:" + feeCents + " pay channel:" + payChannel + " orderId:" + orderInfo.getOrderId());
        // payHandler is given to the payment module as the handler for this payment's results.
        EDJApp.getInstance().getPaymentModule().dispatchOrderPayment(orderInfo, payHandler,
                feeCents, payChannel, CommonKeys.PayType.PAY, costs, null, null, true,
                orderInfo.getOrderId(), null, couponType, couponId);
    }


    /**
     * Dismisses and drops the static dialog, so a second call does nothing.
     */
    protected static void dismissLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
            loadingHelper = null;
        }
    }

    public static void requestOrder(final String orderId, String orderTag) {
        // On success it sends refresh events and opens the order with the history source; on error
        // it closes loading and toasts the error text.
        PrePayNotifyRequest.requestPrePayNotify(orderId, orderTag, new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        AppConstants.GLOBAL_EVENT_BUS.post(new RawBooleanEvent(true));
                        AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventFour(null));
                        AppConstants.GLOBAL_EVENT_BUS.post(new EstimateCostEventTwo(null));
                        OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), orderId, null, "OrderHistoryActivity");
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        ToastUtil.showMessage(error
                                .getLocalizedMessage());
                    }
                });
    }

    /**
     * Inner class, so its calls act on the SubmitOrderManager that created it; the no-argument
     * Handler constructor binds it to that thread's looper.
     */
    public class PayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // 2000 starts the loading dialog and returns; every other code closes the dialog
            // before its own handling.
            if (msg.what == 2000) {
                showLoading(null);
                return;
            }
            // 支付操作结束，不管成功失败都需要手动消除loading窗
            dismissLoading();
            switch (msg.what) {
                // Balance pay result: company 5 completes here, any other company starts channel
                // payment.
                case 0:
                    AppConstants.GLOBAL_EVENT_BUS.post(new LogoutEvent(null));
                    onBalancePayResult((Bundle) msg.obj);
                    break;

                case 2040:
                    onPaySuccess();
                    break;

                // Same bundle handling as case 0, but through onBalancePaySuccess, which never
                // opens an order page.
                case 4360:
                    onBalancePaySuccess((Bundle) msg.obj);
                    break;

                case 2021:
                    ToastUtil.showMessage(EDJApp.getInstance().getTopActivity().getString(R.string.open_wx_pay));
                    break;

                // Payment failed: clears the in-progress flag and toasts the failure string.
                case 2020:
                    payInProgress = false;
                    AppConstants.GLOBAL_EVENT_BUS.post(new LogoutEvent(null));
                    EdjLogger.debug("PAYMENT", "MSG_PAY_FAILED");
                    ToastUtil.showMessage(EDJApp.getInstance().getTopActivity().getString(R.string.payment_failed));
                    break;

                // Prepay failed; the bundle's "message" value is shown as is.
                case 2010:
                    AppConstants.GLOBAL_EVENT_BUS.post(new LogoutEvent(null));
                    payInProgress = false;
                    EdjLogger.debug("PAYMENT", "MSG_PREPAY_FAILED");
                    ToastUtil.showMessage(((Bundle) msg.obj).getString("message"));
                    break;
                // Prepay succeeded; onPrePayResult opens the WeChat gate and starts the channel
                // payment.
                case 2011:
                    AppConstants.GLOBAL_EVENT_BUS.post(new LogoutEvent(null));

                    onPrePayResult((Bundle) msg.obj);

                    break;
                // WeChat result forwarded by onWxPayResult; arg1 holds the WeChat errCode: 0 goes
                // to onPaySuccess, -2 (the SDK's user-cancel code) stays silent, anything else
                // toasts failure.
                case 2031:
                    payInProgress = false;
                    AppConstants.GLOBAL_EVENT_BUS.post(new LogoutEvent(null));
                    EdjLogger.debug("PAYMENT", "MSG_PAY_WX_SUCCESS");
                    if (msg.arg1 == 0) {
                        EdjLogger.debug("PAYMENT", "MSG_PAY_WX_SUCCESS 1");
                        onPaySuccess();
                    } else if (msg.arg1 != -2) {
                        EdjLogger.debug("PAYMENT", "MSG_PAY_WX_SUCCESS 2");
                        ToastUtil.showMessage(EDJApp.getInstance().getTopActivity().getString(R.string.payment_failed));
                    }

                    break;

                // obj is a result string parsed by PayResult; only status "9000" counts as
                // success, other statuses toast their message if it is not empty, and parse errors
                // are only logged.
                case 2030:
                    payInProgress = false;
                    AppConstants.GLOBAL_EVENT_BUS.post(new LogoutEvent(null));
                    EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS");
                    try {
                        PayResult payResult = new PayResult((String) msg.obj);
                        if (payResult.getResultStatus().equals("9000")) {
                            onPaySuccess();
                        } else {
                            if (!TextUtils.isEmpty(payResult.getResultMessage())) {
                                ToastUtil.showMessage(payResult.getResultMessage());
                            }
                        }
                    } catch (Exception ex) {
                        EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 3");
                        ex.printStackTrace();
                    }

                    break;

                // Treated as success with no check of the message contents.
                case 2032:
                    payInProgress = false;
                    EdjLogger.debug("PAYMENT", "MSG_PAY_UP_SUCCESS");
                    onPaySuccess();
                    break;
            }
        }
    }

    /**
     * 微信支付/支付宝、余额支付
     */
    private void onBalancePayResult(Bundle msg) {
        // Bundle keys: code, company, data (the pay info) and "femalInfo" (the order info, kept in
        // femaleInfo for onPaySuccess).
        int code = msg.getInt("code");
        int company = msg.getInt("company");
        String payInfo = msg.getString("data");
        femaleInfo = (OrderInfo) msg.getSerializable("femalInfo");
        // A non-zero code does nothing beyond storing femaleInfo.
        if (code == 0) {
            // Company 5 is a finished balance payment; any other company hands payInfo and
            // femaleInfo to the payment module with payHandler as its result handler.
            if (company == 5) {
                AppConstants.GLOBAL_EVENT_BUS.post(new RawBooleanEvent(true));
                AppConstants.GLOBAL_EVENT_BUS.post(new EstimateCostEventTwo(null));

                // A pending return armed by StartEvent is consumed here instead of refreshing and
                // opening the order.
                if (pendingPayReturn) {
                    pendingPayReturn = false;
                } else {
                    AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventFour(null));

                    if (femaleInfo != null) {
                        OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), femaleInfo.getOrderId(), "", "OrderHistoryActivity");
                    }
                }
                ToastUtil.showMessage("余额支付成功");
            } else {
                // 微信支付、支付宝
                EDJApp.getInstance().getPaymentModule().payByChannelWithOrder(EDJApp.getInstance().getTopActivity(), payHandler,
                        company, payInfo, femaleInfo);
            }

        }
    }

    /**
     * 支付成功后刷新订单并跳转订单页
     */
    private void onPaySuccess() {
        // These refresh events go out on every success, before any choice of where to navigate.
        AppConstants.GLOBAL_EVENT_BUS.post(new RawBooleanEvent(true));
        AppConstants.GLOBAL_EVENT_BUS.post(new EstimateCostEventTwo(null));
        AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventFour(null));
        // A cached appointment order wins: its id is sent to notifyOrders and that order is
        // opened, but only when femaleInfo has an id; otherwise nothing more happens.
        if (appointmentOrder != null) {
            ArrayList<String> orderIds = new ArrayList<>();
            if (femaleInfo != null && femaleInfo.getOrderId() != null) {
                orderIds.add(appointmentOrder.getOrderId());
                EDJApp.getInstance().getPaymentModule().notifyOrders(CommonKeys.PayType.PAY, orderIds);
                ToastUtil.showMessage("您的订单支付成功");
                OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), appointmentOrder.getOrderId(), "", "OrderHistoryActivity");
            }
        } else if (pendingPayReturn) {
            pendingPayReturn = false;
        } else {
            // Otherwise the paid order's id replaces pendingOrderId when present, and the order
            // with that id is opened.
            if (femaleInfo != null && femaleInfo.getOrderId() != null) {
                pendingOrderId = femaleInfo.getOrderId();
            }
            AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventFour(null));
            OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), pendingOrderId, "", "OrderHistoryActivity");
        }
    }

    /**
     * Same bundle handling as onBalancePayResult, but company 5 posts VoidEventFour instead of
     * RawBooleanEvent and never opens an order page.
     */
    private void onBalancePaySuccess(Bundle msg) {
        int code = msg.getInt("code");
        int company = msg.getInt("company");
        String payInfo = msg.getString("data");
        femaleInfo = (OrderInfo) msg.getSerializable("femalInfo");

        if (code == 0) {
            if (company == 5) {
                AppConstants.GLOBAL_EVENT_BUS.post(new VoidEventFour(null));
                AppConstants.GLOBAL_EVENT_BUS.post(new EstimateCostEventTwo(null));

                if (pendingPayReturn) {
                    pendingPayReturn = false;
                } else {
                    AppConstants.GLOBAL_EVENT_BUS.post(new ObjectEventFour(null));
                }
                ToastUtil.showMessage("余额支付成功");
            } else {
                EDJApp.getInstance().getPaymentModule().payByChannelWithOrder(EDJApp.getInstance().getTopActivity(), payHandler, company, payInfo, femaleInfo);
            }
        }
    }

    private void onPrePayResult(Bundle msg) {
        // Set before the checks, so WeChat events pass the gate even when this prepay result is a
        // failure.
        prePaying = true;
        int code = msg.getInt("code");
        int company = msg.getInt("company");
        String payInfo = msg.getString("data");
        EdjLogger.debug("PAYMENT", "prePaySuccess");
        // Missing pay info or a non-zero code ends the payment by clearing payInProgress.
        if (payInfo != null && code == 0) {
            EdjLogger.debug("PAYMENT", "prePaySuccess company:" + company + " payInfo:" + payInfo);
            EDJApp.getInstance().getPaymentModule().payByChannel(EDJApp.getInstance().
                            getTopActivity(),
                    payHandler,
                    company,
                    payInfo);


        } else {
            payInProgress = false;
        }

    }


    /**
     * Replaces any open dialog first; with no top activity, loadingHelper ends up null and nothing
     * shows.
     */
    public void showLoading(String message) {
        Activity top = EDJApp.getInstance().getTopActivity();
        cancelLoading();
        loadingHelper = top != null ? new LoadingDialog(top) : null;
        if (loadingHelper != null) {
            loadingHelper.show(message, false);
        }
    }

    /**
     * Dismisses but keeps the reference, unlike dismissLoading, so a later dismissLoading still
     * finds it.
     */
    public void cancelLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    /**
     * 微信支付回调
     */
    @Event(runOn = ThreadType.MAIN)
    public void onWxPayResult(WeChatResponseEvent resp) {
        // Results are ignored unless a prepay has been started and prePaying is set.
        if (!prePaying) {
            return;
        }

        BaseResp response = null;
        if (resp != null) {
            response = resp.getData();
        }
        if (response != null) {
            // Repackaged as message 2031 so the result is handled with the other payment outcomes
            // on payHandler.
            Message msg = payHandler.obtainMessage();
            msg.what = 2031;
            msg.obj = response.errStr;
            msg.arg1 = response.errCode;
            payHandler.sendMessage(msg);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onResubmitEvent(StartEvent event) {
        // Arms the one-time skip that the next success handler to check it will consume.
        pendingPayReturn = true;
    }
}
