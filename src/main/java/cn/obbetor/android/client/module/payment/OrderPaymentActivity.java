/*
 * Shows the fee bill of one finished order and lets the person pay it online. The order comes from
 * the launch intent, either as a serialized Order or as an id looked up in the main module.
 * OrderCostApi fetches the fee detail, which fills two fee lists, the coupon row and the pay
 * button. A tap on pay opens a channel chooser and hands the amount to the payment module. Results
 * come back as messages to PayHandler from the payment module, from onActivityResult and from the
 * WeChat event. A success notifies the payment module, shows the red-packet dialog and moves on
 * once to the history detail page; PaymentSession holds the paying state meanwhile.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderCostApi;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderState;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.d.events.BackEvent;
import cn.obbetor.android.client.d.events.VisibilityEvent;
import cn.obbetor.android.client.d.events.WeChatResponseEvent;
import cn.obbetor.android.client.config2.PayResult;
import cn.obbetor.android.client.core.manager.PaymentSession;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.beans.OrderDetailBean.FeeItem;
import cn.obbetor.android.client.model.beans.OrderFeeDetail;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;
import cn.obbetor.android.client.module.order.ui.current.OrderTraceActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.order.ui.submit.SelectItemDialog;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.order.booking.manager.ActivityTimeRecorder;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.model.payment.JdpPayResult;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.dialog.DialogManager;
import cn.obbetor.android.client.ui.dialog.ShowingFlagEvent;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ListViewForScrollView;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The layout is produced by ViewMapUtil.map(this) in onCreate, and the annotated view fields below
 * are used only after that call.
 */
@ViewMapping(R.layout.activity_order_payment)
public class OrderPaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * May stay null when the activity was started with an id that the main module does not know,
     * so most readers check it before use.
     */
    private Order orderInfo;
    /**
     * Key for every fee request, the complaint URL, the trace page and the history detail; taken
     * from the order's orderIdText or from the order_id extra.
     */
    private String orderId;
    private String driverName;
    /**
     * Holds the order's phone field, not an order number; it is what a tap on the driver text
     * copies.
     */
    private String orderCode;

    /**
     * True when the from_current_order extra is present at all; it is passed on to the history
     * page as from=CurrentOrders.
     */
    private boolean fromCurrentOrder;
    private boolean paused;
    /**
     * Lets openHistoryDetail open the next page and finish this one only once, however many
     * results or events call it.
     */
    private boolean redirected = false;

    @ViewMapping(R.id.sv_container)
    private ScrollView scrollContainer;
    @ViewMapping(R.id.view_line)
    private View lineView;
    @ViewMapping(R.id.view_detail)
    private View detailView;
    @ViewMapping(R.id.tv_time)
    private TextView timeText;
    @ViewMapping(R.id.tv_driver)
    private TextView driverText;
    @ViewMapping(R.id.view_address_container)
    private View addressContainer;
    @ViewMapping(R.id.tv_start_address)
    private TextView startAddressText;
    @ViewMapping(R.id.tv_end_address)
    private TextView endAddressText;
    @ViewMapping(R.id.lv_collection_fee)
    private ListViewForScrollView collectionFeeList;
    @ViewMapping(R.id.lv_settle_fee)
    private ListViewForScrollView settleFeeList;

    @ViewMapping(R.id.view_tip_fee_coupon_container)
    private View tipFeeCouponContainer;
    @ViewMapping(R.id.view_tip_fee_container)
    private View tipFeeContainer;
    @ViewMapping(R.id.tv_tip_fee)
    private TextView tipFeeText;
    @ViewMapping(R.id.view_tip_line)
    private View tipFeeLine;
    @ViewMapping(R.id.view_coupon_container)
    private View couponContainer;
    @ViewMapping(R.id.tv_coupon)
    private TextView couponText;

    @ViewMapping(R.id.btn_pay)
    private Button payButton;

    @ViewMapping(R.id.view_empty)
    private EDJEmptyView emptyView;

    /**
     * Last fee detail that loaded, null until the first success; it decides whether a load error
     * fills the whole page or only toasts, and whether a pay tap reloads instead of paying.
     */
    private OrderFeeDetail feeDetail;
    private LoadingDialog loadingDialog;
    private ButtonDialog confirmDialog;
    /**
     * Start of the visit; onDestroy reports the stay in whole seconds from it.
     */
    long enterTimeMillis;

    private PayHandler payHandler;
    /**
     * Kept so the previous fee request can be cancelled before a new one is sent.
     */
    private ApiRequest pendingRequest;

    private String startTime;
    private String source;
    private String bookingType;
    private boolean pendingFlag = false;
    /**
     * While true the system back key is ignored; only loadFeeDetail sets it, and the result cases
     * of PayHandler and a failed prepay clear it.
     */
    private boolean payInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterTimeMillis = System.currentTimeMillis();
        addContentView(ViewMapUtil.map(this));

        setTitleText("订单支付");
        setLeftButtonIcon(R.drawable.btn_title_back);
        setRightButtonText("投诉");

        // Listeners need the mapped views, and readIntentExtras must run before refreshOrderViews,
        // which shows the start time and driver name it reads.
        bindListeners();
        readIntentExtras();
        refreshOrderViews();
        // Registration lets the @Event methods below receive BackEvent, WeChatResponseEvent and
        // VisibilityEvent; onDestroy unregisters.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        ActivityTimeRecorder.getInstance().setLastActiveTime(System.currentTimeMillis());

        // Created on the main thread, so the Handler is tied to the main looper and every pay
        // result is handled there.
        payHandler = new PayHandler();

        EventUploader.logEvent(AnalyticsEvent.OrderPayment.getCode(), ViewAction.Visit.getValue());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        ActivityTimeRecorder.getInstance().setLastActiveTime(System.currentTimeMillis());
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        // Stay time in milliseconds; the division below truncates it to seconds, e.g. 65400 ms is
        // reported as 65.
        long stayTime = System.currentTimeMillis() - enterTimeMillis;
        EventUploader.logEventWithSec(AnalyticsEvent.OrderPayment.getCode(), ViewAction.StayTime.getValue(), stayTime / 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = false;
        ActivityTimeRecorder.getInstance().setLastActiveTime(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With paused false, each resume pushes the order into PaymentSession, fetches the fee
        // again and closes the orders list activity.
        if (!paused) {
            syncOrderInfo();
            reloadFeeDetail();
            finishOrdersActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the page leaves the screen a ShowingFlagEvent(true) goes out on the global
        // bus.
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowingFlagEvent(true));
    }

    @Override
    protected void onBackButtonClick() {
        // The title back button resets the PaymentSession pay status to "0" first; unlike the
        // system back key it is not blocked by payInProgress.
        clearPayState();
        super.onBackButtonClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is offered to the payment module's Alipay handling first, with
        // payHandler as the target for its messages.
        EDJApp.getInstance().getPaymentModule().handleAlipayResult(payHandler, data);
        // Only result code 1024 with data is read further; its jdpay_Result extra is JSON parsed
        // into JdpPayResult with the shared Gson.
        if (data != null && 1024 == resultCode) {
            String str = data.getStringExtra("jdpay_Result");
            JdpPayResult result = AppConstants.GSON.fromJson(str, JdpPayResult.class);
            // The message is obtained from handler but sent through payHandler, so PayHandler is
            // what processes it.
            Message msg = handler.obtainMessage();
            if (result != null) {
                if ("JDP_PAY_SUCCESS".equals(result.payStatus)) {
                    // 2034 makes PayHandler toast success, end the paying state and open history,
                    // without notifying the payment module or showing the red packet.
                    msg.what = 2034;
                    payHandler.sendMessage(msg);
                } else if ("JDP_PAY_FAIL".equals(result.payStatus)) {
                    // 2020 only toasts the payment_failed text.
                    msg.what = 2020;
                    payHandler.sendMessage(msg);
                } else {
                    EdjLogger.forTag("onActivityResult").debug("PAY_STATUS_NONE");
                }
            } else {
                EdjLogger.forTag("onActivityResult").debug("jdPayStatus null");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Keeps the page open while the fee fetch that settles a zero-payment order is still
        // running.
        if (payInProgress) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight:
                // The complaint click is logged with the order's source and channel, or with empty
                // strings when no order is known.
                String source = orderInfo != null ? orderInfo.source : "";
                String channel = orderInfo != null ? orderInfo.channel : "";

                EventUploader.logEvent(source, channel, AnalyticsEvent.PayComplain.getCode(), ViewAction.Click.getValue());
                openComplaintPage();
                break;

            case R.id.tv_driver:
                copyOrderCode();
                break;

            case R.id.view_address_container:
                EventUploader.logEvent(AnalyticsEvent.OrderTrace.getCode(), ViewAction.Click.getValue());
                openOrderTrace();
                break;

            case R.id.view_tip_fee_container:
                EventUploader.logEventWithId(AnalyticsEvent.TipFee.getCode(), ViewAction.Click.getValue(),
                        orderInfo.orderIdText);
                openTipFeeDialog();
                break;

            case R.id.view_coupon_container:
                EventUploader.logEvent(AnalyticsEvent.PaymentCoupon.getCode(), ViewAction.Click.getValue());
                openCouponPicker();
                break;

            case R.id.btn_pay:
                EventUploader.logEvent(AnalyticsEvent.PaymentOnline.getCode(), ViewAction.Click.getValue());
                startPayAction();
                break;

            default:
                break;
        }
    }

    private void copyOrderCode() {
        // Copies only when ScreenUtil.isCopyable accepts the value.
        if (ScreenUtil.isCopyable(orderCode)) {
            ScreenUtil.copyText(orderCode);
        }
    }

    private void finishOrdersActivity() {
        // Looks up a running OrdersActivity in the app's activity list and finishes it, so it no
        // longer sits under this page.
        Activity ordersActivity = EDJApp.getInstance().findActivity(OrdersActivity.class);
        if (ordersActivity != null) {
            ordersActivity.finish();
        }
    }

    private void openComplaintPage() {
        // The complaint URL is built for this order id with null as its second argument and opened
        // in the shared web view page.
        String url = UrlConfig.getComplainSingleUrl(orderId, null);
        EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(), url, Boolean.FALSE, false);
    }

    private void openHistoryDetail() {
        // The pay status is reset on every call, even those that do nothing else.
        PaymentSession.getInstance().setPayStatus("0");
        // Runs at most once and only while logged in; when logged out the page stays and a later
        // call can still act.
        if (!redirected && AccountManager.isLoggedIn()) {
            // An empty id skips the history page, but the activity still finishes.
            if (!TextUtils.isEmpty(orderId)) {
                Intent intent = new Intent(this, HistoryOrderDetailActivity.class);
                // CLEAR_TOP reuses a HistoryOrderDetailActivity already in the task and closes
                // what lies above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("order_id", orderId);
                intent.putExtra("source", source);
                intent.putExtra("bookingType", bookingType);
                if (fromCurrentOrder) {
                    intent.putExtra("from", "CurrentOrders");
                }
                startActivity(intent);
            }
            finish();

            redirected = true;
        }
    }

    private void openOrderTrace() {
        if (!TextUtils.isEmpty(orderId)) {
            OrderTraceActivity.start(this, orderId, Boolean.FALSE);
        }
    }

    /**
     * Starts from the top activity of the app; when there is none nothing happens.
     */
    public static void startPayment(String orderId, String driverId, String driverName, String startTime,
                                    boolean fromCurrentOrder) {
        Activity acitivty = EDJApp.getInstance().getTopActivity();
        if (acitivty != null) {
            Intent intent = new Intent(acitivty, OrderPaymentActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("driver_id", driverId);
            intent.putExtra("driver_name", driverName);
            intent.putExtra("start_time", startTime);
            // The extra is put only when true, since readIntentExtras checks its presence, not its
            // value.
            if (fromCurrentOrder) {
                intent.putExtra("from_current_order", true);
            }
            acitivty.startActivity(intent);
        }
    }

    /**
     * The Order travels as a Serializable extra; its start time is later worked out from its
     * states.
     */
    public static void startPaymentWithOrder(Order orderInfo, boolean fromCurrentOrder) {
        Activity acitivty = EDJApp.getInstance().getTopActivity();
        if (acitivty != null) {
            Intent intent = new Intent(acitivty, OrderPaymentActivity.class);
            intent.putExtra("order_info", orderInfo);
            if (fromCurrentOrder) {
                intent.putExtra("from_current_order", true);
            }
            acitivty.startActivity(intent);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderRefresh(BackEvent event) {
        if (orderInfo == null) {
            orderInfo = EDJApp.getInstance().getMainModule().findItem(orderId);
            if (orderInfo != null) {
                orderCode = orderInfo.phone;
            }
            refreshOrderViews();
        } else if (EDJApp.getInstance().getMainModule().findItem(orderId) == null) {
            openHistoryDetail();
        }
    }

    private void onOrderUpdated(Order newOrder) {
        if (newOrder == null)
            return;

        if (this.orderInfo != null) {
            if (this.orderInfo.orderIdText != null && this.orderInfo.orderIdText.equals(newOrder.orderIdText)) {
                this.orderInfo = newOrder;
                if (OrderManager.isCompleted(newOrder) && !OrderManager.isSettlementPending(orderInfo)) {
                    openHistoryDetail();
                }
            }
        } else if (this.orderId != null && this.orderId.equals(newOrder.orderIdText)) {
            this.orderInfo = newOrder;
            if (OrderManager.isCompleted(newOrder) && !OrderManager.isSettlementPending(orderInfo)) {
                openHistoryDetail();
            } else {
                refreshOrderViews();
                refreshFeeList();
            }
        }
    }

    /**
     * The outer container stays visible both ways, because the coupon row lives in it; only the
     * tip row and its divider change.
     */
    private void setTipFeeVisible(boolean show) {
        if (show) {
            tipFeeCouponContainer.setVisibility(View.VISIBLE);
            tipFeeContainer.setVisibility(View.VISIBLE);
            tipFeeLine.setVisibility(View.VISIBLE);
            tipFeeContainer.setBackgroundResource(R.drawable.clickable_bg_half_radius);
        } else {
            tipFeeLine.setVisibility(View.GONE);
            tipFeeCouponContainer.setVisibility(View.VISIBLE);
            tipFeeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * After a payment asks RedPacketManager for its dialog under the onlinePaySuccess scene:
     * showing it opens the manual red packet, closing it shows the push message, confirm shows the
     * red packet and cancel the black gold.
     */
    public void showRedPacketAndPush() {
        EdjLogger.debug("HomeDialogManager", ">>> invoke  showRedPacketAndPush,支付成功 <<<");
        DialogManager manager = DialogManager.getInstance();
        RedPacketManager.RedPacketCallback callback = new RedPacketManager.RedPacketCallback() {
            @Override
            public void onClose() {
                RedPacketManager.getInstance().showPushMessage("onlinePaySuccess");

            }

            @Override
            public void onShow() {
                RedPacketManager.getInstance().showManualRedPacket("onlinePaySuccess");

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onConfirm() {
                RedPacketManager.getInstance().showRedPacket("onlinePaySuccess");
            }

            @Override
            public void onCancel() {
                RedPacketManager.getInstance().showBlackGold("onlinePaySuccess");
            }
        };
        // Only a logged-in token gets the dialog; otherwise onRetry is called, whose body is
        // empty, so nothing is shown.
        if (!TextUtils.isEmpty(AccountManager.getToken())) {
            RedPacketManager.getInstance().showDialog(false,
                    "onlinePaySuccess",
                    manager, callback);
        } else {
            callback.onRetry();
        }
    }

    /**
     * 微信支付结果回调
     */
    @Event(runOn = ThreadType.MAIN)
    public void onWxPayResult(WeChatResponseEvent event) {
        // A null event or empty data is ignored.
        BaseResp response = (event == null) ? null : event.getData();
        if (response != null) {
            Message msg = handler.obtainMessage();
            // The WeChat result is packed as 2031 with errCode in arg1; PayHandler treats 0 as
            // success, -2 as closing without a toast and any other code as failure.
            msg.what = 2031;
            msg.obj = response.errStr;
            msg.arg1 = response.errCode;
            payHandler.sendMessage(msg);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onFeeChanged(VisibilityEvent event) {
        refreshFeeList();
    }

    /**
     * 在线支付
     */
    public void payOnline(String orderId, double amount, int payChannel) {
        // The amount is multiplied by 100 and printed with no decimals, e.g. 23.5 becomes "2350".
        String amountString = String.format(Locale.getDefault(), "%.0f", amount * 100);
        // One entry mapping this order id to that amount string.
        HashMap<String, String> ids = new HashMap<String, String>();
        ids.put(orderId, amountString);
        EdjLogger.debug("PAYMENT", "fee:" + amountString + " pay channel:" + payChannel + " orderId:" + orderId);
        // The payment module sends the prepay and result messages of this call to payHandler.
        EDJApp.getInstance().getPaymentModule()
                .dispatchOrderPayment(null, payHandler, amountString, payChannel, CommonKeys.PayType.PAY, ids, null, null, false, null,
                        null, 0, null);
    }

    /**
     * One switch on msg.what serves every channel; 2011 starts the channel payment, the other
     * codes end a payment attempt.
     */
    public class PayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // 2000 only shows the loading dialog; every other message hides it before being
            // handled.
            if (msg.what == 2000) {
                OrderPaymentActivity.this.showLoading(null);
                return;
            } else {
                OrderPaymentActivity.this.hideLoading();
            }

            switch (msg.what) {
                // 2010 toasts the message string from the Bundle in msg.obj.
                case 2010:
                    payInProgress = false;
                    EdjLogger.debug("PAYMENT", "MSG_PREPAY_FAILED");
                    ToastUtil.showMessage(((Bundle) msg.obj).getString("message"));
                    break;

                // 2030 carries the raw result string; PayResult parses it, status "9000" counts as
                // success, any other status toasts its message if there is one, and a parse
                // exception is only logged.
                case 2030:
                    payInProgress = false;
                    EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS");
                    try {
                        PayResult payResult = new PayResult((String) msg.obj);
                        if (payResult.getResultStatus().equals("9000")) {
                            EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 1");
                            onPaySuccess();
                        } else {
                            EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 2");
                            if (!TextUtils.isEmpty(payResult.getResultMessage())) {
                                ToastUtil.showMessage(payResult.getResultMessage());
                            }
                        }
                    } catch (Exception e) {
                        EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 3");
                        e.printStackTrace();
                    }

                    break;
                // payInProgress is cleared before the result is read, so the back key works again
                // whatever the outcome.
                case 2031:
                    payInProgress = false;
                    EdjLogger.debug("PAYMENT", "MSG_PAY_WX_SUCCESS");
                    if (msg.arg1 == 0) {
                        EdjLogger.debug("PAYMENT", "MSG_PAY_WX_SUCCESS 1");
                        onPaySuccess();
                    } else if (msg.arg1 != -2) {
                        EdjLogger.debug("PAYMENT", "MSG_PAY_WX_SUCCESS 2");
                        ToastUtil.showMessage(OrderPaymentActivity.this.getString(R.string.payment_failed));
                    }
                    break;
                case 2020:
                    payInProgress = false;
                    EdjLogger.debug("PAYMENT", "MSG_PAY_FAILED");
                    ToastUtil.showMessage(OrderPaymentActivity.this.getString(R.string.payment_failed));
                    break;
                // 2032 counts as success with no further check.
                case 2032:
                    payInProgress = false;
                    EdjLogger.debug("PAYMENT", "MSG_PAY_UP_SUCCESS");
                    onPaySuccess();
                    break;
                case 2034:
                    payInProgress = false;
                    try {
                        ToastUtil.showMessage("您的订单支付成功");
                        onPayFinished();
                        openHistoryDetail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Both codes show the open_wx_pay text and leave payInProgress as it is.
                case 2021:
                case 2022:
                    ToastUtil.showMessage(getString(R.string.open_wx_pay));
                    break;
                // The prepay Bundle goes to onPrePaySuccess, which starts the chosen channel.
                case 2011:// 预支付完成时
                    onPrePaySuccess((Bundle) msg.obj);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Order of steps: the red-packet dialog, a notice to the payment module with this order as a
     * one-item list, the toast, the end of the paying state, then the move to history detail,
     * which finishes this page.
     */
    private void onPaySuccess() {
        showRedPacketAndPush();

        EdjLogger.debug("PAYMENT", "paySuccess orderId:" + orderId);
        ArrayList<String> orderList = new ArrayList<String>();
        orderList.add(orderId);
        EDJApp.getInstance().getPaymentModule().notifyOrders(CommonKeys.PayType.PAY, orderList);
        ToastUtil.showMessage("您的订单支付成功");
        onPayFinished();
        openHistoryDetail();
    }

    private void onPrePaySuccess(Bundle data) {

        // Bundle.getInt gives 0 for a missing key, so a Bundle without code counts as a good
        // prepay when data is present.
        int code = data.getInt("code");

        int company = data.getInt("company");
        String payInfo = data.getString("data");
        EdjLogger.debug("PAYMENT", "prePaySuccess");
        // A non-zero code or no pay info ends the attempt silently.
        if (payInfo == null || code != 0) {
            payInProgress = false;
            return;
        } else {
            SubmitOrderManager.getInstance().setPrePaying(false);
        }

        Integer payCompany = company;
        EdjLogger.debug("PAYMENT", "prePaySuccess company:" + company + " payInfo:" + payInfo);
        // The channel pays with the company from the Bundle, and its result comes back to
        // payHandler.
        EDJApp.getInstance().getPaymentModule().payByChannel(this, payHandler, payCompany, payInfo);

    }

    private void onPayFinished() {
        // Pairs with syncOrderInfo, which set paying to TRUE.
        PaymentSession.getInstance().setPaying(Boolean.FALSE);
    }

    private void clearPayState() {
        PaymentSession.getInstance().setPayStatus("0");

    }

    private void syncOrderInfo() {
        // Only a known order is pushed, and only then is the session marked paying.
        if (orderInfo != null) {
            PaymentSession.getInstance().setOrder(orderInfo);
            PaymentSession.getInstance().setPaying(Boolean.TRUE);
        }
    }

    private void loadFeeDetail() {
        // Blocks the back key until one of the callbacks below clears it.
        payInProgress = true;
        showLoading(null);
        OrderCostApi.fetchCompletedOrderFee(orderId, new ResponseCallback<OrderFeeDetail>() {

            @Override
            public void onSuccess(ApiRequest request, OrderFeeDetail data) {
                hideLoading();
                // Any successful response counts as a completed payment; the returned fee detail
                // is not read.
                onPaySuccess();
                payInProgress = false;
            }

            @Override
            public void onError(ApiRequest request, VolleyError e) {
                hideLoading();
                ToastUtil.showMessage(e.getLocalizedMessage());
                payInProgress = false;
            }
        });
    }

    private void bindListeners() {
        addressContainer.setOnClickListener(this);
        tipFeeContainer.setOnClickListener(this);
        couponContainer.setOnClickListener(this);
        driverText.setOnClickListener(this);
        // rightButton is the title's right button, labelled in onCreate.
        rightButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        emptyView.setListener(new EDJEmptyView.Listener() {

            // The empty view's retry fetches the fee again, and reloadFeeDetail restores the
            // detail view.
            @Override
            public void onRefresh() {
                reloadFeeDetail();
            }

            @Override
            public void onJump() {
            }
        });
    }

    private void refreshOrderViews() {

        // A completed order whose settlement is not pending goes straight to history, and the
        // views below are left as they are.
        if ((orderInfo != null && (OrderManager.isCompleted(orderInfo)) && !OrderManager.isSettlementPending(orderInfo))) {
            openHistoryDetail();
            return;
        }

        // startTime may be empty when the order had no accepted, waiting or driving state.
        timeText.setText(startTime);
        driverText.setText(driverName);
        if (orderInfo != null) {
            orderCode = orderInfo.phone;
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        fromCurrentOrder = intent.hasExtra("from_current_order");
        // A passed Order wins; the id, driver and time extras are then ignored.
        if (intent.hasExtra("order_info")) {
            orderInfo = (Order) intent.getSerializableExtra("order_info");
            if (orderInfo != null) {
                orderId = orderInfo.orderIdText;
                driverName = orderInfo.driverName;
                orderCode = orderInfo.phone;
                startTime = formatServiceTime(orderInfo);
            }
        } else {
            orderId = intent.getStringExtra("order_id");
            driverName = intent.getStringExtra("driver_name");
            startTime = intent.getStringExtra("start_time");
            // On the id path orderInfo may remain null, and orderCode is then filled later by
            // refreshOrderViews or onOrderRefresh.
            orderInfo = EDJApp.getInstance().getMainModule().findItem(orderId);
        }
    }

    /**
     * Picks the latest timestamp among the Accepted, Waiting and Driving states.
     */
    private String formatServiceTime(Order order) {
        if (order != null && order.getOrderStates() != null) {
            long time = 0l;
            for (OrderState state : order.getOrderStates()) {
                if (OrderStatus.Accepted.equals(state.getOrderState())
                        || OrderStatus.Waiting.equals(state.getOrderState())
                        || OrderStatus.Driving.equals(state.getOrderState())) {
                    if (time < state.orderStateTimestamp) {
                        time = state.orderStateTimestamp;
                    }
                }
            }

            if (time > 0) {
                // Appending "000" to the digits multiplies the value by 1000 as text, e.g. 1500
                // becomes "1500000", before TimeFormatter formats it.
                return TimeFormatter.toMinuteFormat(time + "000");
            }
        }
        // No matching state, a null state list or only zero timestamps give an empty string.
        return "";
    }

    private void startPayAction() {
        // A quick second tap is dropped; before the fee has loaded, a tap loads it again.
        if (ScreenUtil.isFastClick()) {
            return;
        }
        if (feeDetail == null || feeDetail.data == null || feeDetail.data.orderFee == null) {
            reloadFeeDetail();
            return;
        }
        preparePayment();
    }

    /**
     * With nothing left to pay online (the balance covers the fee) the completed-fee fetch settles
     * the order; otherwise the person picks a channel whose result PayHandler reads: 1 Alipay, 2
     * WeChat.
     */
    private void preparePayment() {
        // needPay arrives as a string and is parsed here.
        final double needPay = ScreenUtil.parseDouble(feeDetail.data.orderFee.needPay);
        if (needPay <= 0) {
            loadFeeDetail();
            return;
        }
        // The list index is 0-based, so index 0 pays with channel 1 and index 1 with channel 2.
        SelectItemDialog.showSelectDialog(false, 0, 1, "选择支付方式", "", Arrays.asList("支付宝", "微信支付"),
                (dialog, index, name) -> payOnline(orderId, needPay, index + 1), null);
    }

    private void openTipFeeDialog() {


    }

    /**
     * The chooser opens on the applied coupon (its fee row's data_id); the chosen coupon (none when
     * nothing is chosen) is set on the order's fee, which is then loaded again.
     */
    private void openCouponPicker() {
        CouponResponse current = null;
        // With no coupon applied the chooser starts with no current coupon.
        if (feeDetail != null && feeDetail.data != null && feeDetail.data.orderFee != null && feeDetail.data.orderFee.couponFeeDetail != null) {
            current = new CouponResponse();
            current.couponId = feeDetail.data.orderFee.couponFeeDetail.dataId;
        }
        // Only the first chosen coupon is sent, and an empty choice sends an empty id, which
        // clears the coupon on the order.
        CouponChoiceActivity.startForOrder(1, orderInfo, null, current, null, coupons ->
                OrderCostApi.fetchOrderFeeWithBonus(orderId, coupons.isEmpty() ? "" : coupons.get(0).couponId,
                        new ResponseCallback<OrderFeeDetail>() {
                            @Override
                            public void onSuccess(ApiRequest request, OrderFeeDetail data) {
                                // The fee is fetched again in full rather than taken from this
                                // response.
                                reloadFeeDetail();
                            }

                            @Override
                            public void onError(ApiRequest request, VolleyError e) {
                                ToastUtil.showMessage(e.getLocalizedMessage());
                            }
                        }));
    }

    /**
     * Replaces the bill with a full-page error; used only while no fee detail has loaded.
     */
    private void showLoadError() {
        detailView.setVisibility(View.GONE);
        emptyView.setMessage("获取账单信息失败\n请按司机APP显示的金额付费");
        emptyView.setIcon(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void reloadFeeDetail() {
        // The empty view is hidden and the detail shown before the request, so a retry from the
        // error page brings the bill back.
        emptyView.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
        showLoading(null);
        // Cancelling the previous request keeps an older answer from arriving after a newer one.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = OrderCostApi.requestOrderFee(orderId,
                new ResponseCallback<OrderFeeDetail>() {

                    @Override
                    public void onError(ApiRequest request, VolleyError e) {
                        hideLoading();
                        // With a cached fee the old figures stay and the error is only toasted.
                        if (feeDetail == null) {
                            showLoadError();
                        } else {
                            ToastUtil.showMessage(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onSuccess(ApiRequest request, OrderFeeDetail data) {
                        hideLoading();
                        // destroyed comes from BaseActivity; an answer after the page is gone
                        // changes nothing.
                        if (!destroyed) {
                            // A null body keeps any previous fee and shows the error page only
                            // when none has loaded.
                            if (data == null) {
                                if (feeDetail == null) {
                                    showLoadError();
                                }
                                return;
                            }
                            feeDetail = data;
                            refreshFeeList();
                        }
                    }
                });

    }

    /**
     * The collection list holds the fee's rows and its total, the settle list what the balance, a
     * coupon and a cash card take off it; the pay button shows what is left to pay.
     */
    private void refreshFeeList() {
        // Returns without any change until a fee with data and orderFee is present.
        if (feeDetail == null || feeDetail.data == null || feeDetail.data.orderFee == null) {
            return;
        }
        OrderFeeDetail.DataDTO.OrderFeeDTO fee = feeDetail.data.orderFee;
        if (feeDetail.data.order != null) {
            startAddressText.setText(feeDetail.data.order.start);
            endAddressText.setText(feeDetail.data.order.destination);
        }
        List<FeeItem> collection = new ArrayList<FeeItem>();
        if (fee.feeDetail != null) {
            for (OrderFeeDetail.DataDTO.OrderFeeDTO.FeeDetailDTO item : fee.feeDetail) {
                collection.add(new FeeItem(item.key, item.value));
            }
        }
        // The total row is always added, so the collection list is never empty; a total of 58
        // shows as "58元".
        collection.add(new FeeItem("合计", fee.total + "元"));
        List<FeeItem> settle = new ArrayList<FeeItem>();
        // The balance amount is a string and is parsed before the zero check; rows worth zero are
        // left out.
        if (fee.amountFeeDetail != null && ScreenUtil.parseDouble(fee.amountFeeDetail.money) != 0) {
            settle.add(new FeeItem(fee.amountFeeDetail.title, "-" + fee.amountFeeDetail.money + "元"));
        }
        if (fee.couponFeeDetail != null && fee.couponFeeDetail.money != 0) {
            // Coupon and cash card amounts are numbers printed with two decimals, e.g. 10 shows as
            // "-10.00元".
            settle.add(new FeeItem(fee.couponFeeDetail.title, "-" + String.format(Locale.getDefault(), "%.2f", fee.couponFeeDetail.money) + "元"));
        }
        if (fee.cashCardDetail != null && fee.cashCardDetail.money != 0) {
            settle.add(new FeeItem(fee.cashCardDetail.title, "-" + String.format(Locale.getDefault(), "%.2f", fee.cashCardDetail.money) + "元"));
        }
        // New adapters are built on each refresh instead of updating the old ones.
        collectionFeeList.setAdapter(new FeeAdapter(collection, false));
        settleFeeList.setAdapter(new FeeAdapter(settle, true));
        // The fee detail carries no tip, so the tip row stays hidden.
        setTipFeeVisible(false);
        // Without a coupon the row shows the no-coupon text.
        couponText.setText(fee.couponFeeDetail != null ? fee.couponFeeDetail.title : "不使用优惠券");
        // needPay is shown exactly as the server sent it.
        payButton.setText("在线支付" + fee.needPay + "元");
    }

    /**
     * Shows key and value rows; highlight picks the blue value colour used for the settle list
     * instead of grey.
     */
    private class FeeAdapter extends BaseAdapter {

        private List<FeeItem> feeItems;
        private boolean highlight;

        FeeAdapter(List<FeeItem> feeItems, boolean highlight) {
            this.feeItems = feeItems;
            this.highlight = highlight;
        }

        public void setFeeItems(List<FeeItem> feeItems) {
            this.feeItems = feeItems;
        }

        @Override
        public int getCount() {
            return feeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return feeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only a new row is inflated, with no parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderPaymentActivity.this)
                        .inflate(R.layout.item_order_payment_fee, null);
            }
            TextView keyText = (TextView) convertView.findViewById(R.id.tv_name);
            TextView valueText = (TextView) convertView.findViewById(R.id.tv_value);
            FeeItem feeItem = feeItems.get(position);
            keyText.setText(feeItem.key);
            valueText.setText(feeItem.value);
            // The colour is set on each bind, since a recycled row may come from either list
            // style.
            valueText.setTextColor(getResources().getColor(
                    highlight ? R.color.color_09a6ed : R.color.text_color_666));
            return convertView;
        }
    }
}
