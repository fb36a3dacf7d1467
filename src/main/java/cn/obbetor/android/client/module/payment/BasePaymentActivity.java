/*
 * Drives an order payment screen. It sets up the fee list, total and pay-channel views, then
 * routes work through handler message codes that handleMessage dispatches to loading hooks,
 * payment launch and result handling. handleMessage reads code 2030 as an Alipay result string and
 * 2031 as a WeChat result that onPayResult builds from event-bus events. Each success path runs
 * onPaySuccess, which notifies the payment module, records statistics and calls the onPayFinished
 * hook. Loading, paying and refreshing are empty hooks here, and the viewState and destroyed
 * fields keep view switches and async callbacks from repeating or running after teardown.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.date.TimeFormatter;

import com.nineoldandroids.view.ViewHelper;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config2.PayResult;
import cn.obbetor.android.client.config.model.PayConfig;
import cn.obbetor.android.client.config.model.PaymentItem;
import cn.obbetor.android.client.d.events.WeChatResponseEvent;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ScreenUtil;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for the three pay buttons, the comment row and the title-bar left
 * button, so every tap arrives in onClick.
 */
public class BasePaymentActivity extends BaseActivity implements View.OnClickListener {
    protected EDJEmptyView emptyView;
    protected ScrollView paymentScrollView;

    /**
     * The tag comes from the runtime class, so a subclass logs under its own simple name.
     */
    protected EdjLogger logger = EdjLogger.forTag(this.getClass().getSimpleName());

    /**
     * When false, a tap on any pay button shows an info dialog instead of calling startPay;
     * setPayButtonsEnabled never changes this flag.
     */
    protected Boolean payEnabled = true;

    /**
     * Starts at -1, which matches none of the ViewState constants, so the first call to
     * showErrorState, showLoadingState or showContent always applies its view change.
     */
    protected int viewState = -1;

    public class ViewState {
        public static final int STATE_ERROR = 0;
        public static final int STATE_CONTENT = 1;
        public static final int STATE_LOADING = 2;
    }

    protected TextView driverName;
    protected TextView endTime;
    protected ListView collectionFeeList;
    protected ListView settleFeeList;
    protected TextView totalView;
    protected LinearLayout paymentToCommentLayout;
    protected LinearLayout aliPayButton;
    protected LinearLayout wxPayButton;
    protected LinearLayout unionPayButton;
    protected TextView alipayDetail;
    protected TextView wxPayDetail;
    protected TextView unionPayDetail;

    /**
     * Read by openOrderDetail and onPaySuccess; nothing in this class assigns it.
     */
    protected String orderId;

    /**
     * Set false in onCreate and true in onDestroy; the PayConfig callback checks it so a late
     * reply does not write into the views of a finished screen.
     */
    protected boolean destroyed;

    /**
     * 获取支付金额
     */
    protected double getPayAmount(){
        // Returns 0.0 here, so reportPaySuccess records a money value of 0 unless this is
        // overridden.
        return 0.0d;
    }

    /**
     * Called in onCreate before the layout is set and in onNewIntent before the reload messages
     * are queued.
     */
    protected void resetState(){

    }


    /**
     * With a null or empty orderId nothing happens and the screen stays open. Otherwise CLEAR_TOP
     * reuses an existing detail screen in the task and clears the screens above it, and finish
     * closes this one.
     */
    private void openOrderDetail() {
        if (!TextUtils.isEmpty(orderId)) {
            Intent intent = new Intent(this, HistoryOrderDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", orderId);
            intent.putExtra("from", "CurrentOrders");
            startActivity(intent);
            finish();
        }
    }

    protected void onRetry(){

    }

    private void onPaySuccess() {
        // notifyOrders takes a list, so the single current order is wrapped in one.
        final ArrayList<String> orders = new ArrayList<String>();
        orders.add(orderId);
        // Order matters: the payment module is notified first, then the toast and statistics, then
        // the subclass hook.
        EDJApp.getInstance().getPaymentModule().notifyOrders(CommonKeys.PayType.PAY, orders);
        reportPaySuccess();
        onPayFinished();

    }

    /**
     * The bus delivers this on the main thread. It repackages the WeChat response as message 2031
     * so it goes through the same handleMessage path as other results. A null event or null data
     * is dropped.
     */
    @Event(runOn = ThreadType.MAIN)
    void onPayResult(final WeChatResponseEvent resp2) {
        BaseResp resp = (resp2 != null) ? resp2.getData() : null;
        if (resp != null) {
            Message msg = handler.obtainMessage();
            // 微信支付结果
            msg.what = 2031;
            msg.obj = resp.errStr;
            // The error code goes in arg1, which the 2031 case switches on.
            msg.arg1 = resp.errCode;
            handler.sendMessage(msg);
        }
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    protected void initViews() {
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);
        paymentScrollView = (ScrollView) findViewById(R.id.sv_payment);
        collectionFeeList = (ListView) findViewById(R.id.lv_collection_fee);
        settleFeeList = (ListView) findViewById(R.id.lv_settle_fee);
        totalView = (TextView) findViewById(R.id.tv_total);
        paymentToCommentLayout = (LinearLayout) findViewById(R.id.ll_payment_to_comment);
        paymentToCommentLayout.setOnClickListener(this);

        aliPayButton = (LinearLayout) findViewById(R.id.btn_pay_ali);
        wxPayButton = (LinearLayout) findViewById(R.id.btn_pay_wx);
        unionPayButton = (LinearLayout) findViewById(R.id.btn_pay_upay);
        aliPayButton.setOnClickListener(this);
        wxPayButton.setOnClickListener(this);
        unionPayButton.setOnClickListener(this);

        alipayDetail = (TextView) findViewById(R.id.tv_alipay_detail);
        wxPayDetail = (TextView) findViewById(R.id.tv_wxpay_detail);
        unionPayDetail = (TextView) findViewById(R.id.tv_unionpay_detail);

        driverName = (TextView) findViewById(R.id.tv_driver_name);
        endTime = (TextView) findViewById(R.id.tv_end_time);

        // The content stays hidden until showContent; because viewState starts at -1, that first
        // call makes it visible.
        paymentScrollView.setVisibility(View.GONE);
    }

    protected void showLoadError() {
        paymentScrollView.setVisibility(View.GONE);
        emptyView.setMessage("获取账单信息失败\n请按司机APP显示的金额付费");
        emptyView.setIcon(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void showErrorState() {
        // The guard skips the view work when the error view is already showing.
        if (viewState != ViewState.STATE_ERROR) {
            showLoadError();
            viewState = ViewState.STATE_ERROR;
        }
    }


    protected void showLoadingState() {
        if (ViewState.STATE_LOADING != viewState) {
            showLoading();
            viewState = ViewState.STATE_LOADING;
        }
    }

    /**
     * Hides the content and shows the empty view in its network-error form; showLoadingState wraps
     * this with the viewState guard.
     */
    protected void showLoading() {
        paymentScrollView.setVisibility(View.GONE);
        emptyView.showNetworkError();
        emptyView.setVisibility(View.VISIBLE);
    }


    protected void showContent() {
        if (ViewState.STATE_CONTENT != viewState) {
            hideEmptyView();
            paymentScrollView.setVisibility(View.VISIBLE);
            viewState = ViewState.STATE_CONTENT;
        }
    }


    protected void reportPaySuccess() {
        Toast.makeText(this, "您的订单支付成功", Toast.LENGTH_SHORT).show();
        HashMap<String, Object> args = new HashMap<String, Object>();

        args.put("phoneNumber", AccountManager.getUserInfo().phone);
        args.put("currentTimes", TimeFormatter.currentDateTime());
        // The cast truncates rather than rounds, so an amount of 35.8 is recorded as 35.
        args.put("money", (int) getPayAmount());
        args.put("unit", "CNY");
        StatisticsHelper.onEvent(this, "id.pay", args);
    }

    protected void setCommentVisible(boolean isVisible) {
        if (isVisible) {
            paymentToCommentLayout.setVisibility(View.VISIBLE);
        } else {
            paymentToCommentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only changes opacity, to 1.0 or 0.3. Taps still reach onClick, where payEnabled decides.
     */
    protected void setPayButtonsEnabled(boolean isEnabled) {
        if (isEnabled) {
            ViewHelper.setAlpha(aliPayButton, 1.0f);
            ViewHelper.setAlpha(wxPayButton, 1.0f);
            ViewHelper.setAlpha(unionPayButton, 1.0f);
        } else {
            ViewHelper.setAlpha(aliPayButton, 0.3f);
            ViewHelper.setAlpha(wxPayButton, 0.3f);
            ViewHelper.setAlpha(unionPayButton, 0.3f);
        }

    }

    protected void setPayButtonsVisible(boolean isVisible) {
        if (isVisible) {
            aliPayButton.setVisibility(View.VISIBLE);
            wxPayButton.setVisibility(View.VISIBLE);
            unionPayButton.setVisibility(View.VISIBLE);
        } else {
            aliPayButton.setVisibility(View.GONE);
            wxPayButton.setVisibility(View.GONE);
            unionPayButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty string hides the documents view; any other text shows it.
     */
    protected void setDocumentsText(String documents) {
        if (TextUtils.isEmpty(documents)) {
            findViewById(R.id.tv_pay_documents).setVisibility(View.GONE);
        } else {
            TextView payDocumentsTxt = (TextView) findViewById(R.id.tv_pay_documents);
            payDocumentsTxt.setVisibility(View.VISIBLE);
            payDocumentsTxt.setText(documents);
        }
    }

    protected void onRightClick() {

    }

    protected void onCommentClick() {

    }

    protected void onPayFinished() {

    }

    protected void startPay(Integer payType) {

    }

    protected void loadOrderInfo() {
    }

    protected void refreshPayData() {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request or result code, goes to the Alipay handler together
        // with this screen's handler.
        EDJApp.getInstance().getPaymentModule().handleAlipayResult(handler, data);
    }

    @Override
    public void onClick(View v) {

        // The back button is compared by reference before the ID switch and simply closes the
        // screen.
        if (v == leftButton) {
            finish();
            return;
        }
        switch (v.getId()) {
            case R.id.btnRight:
                onRightClick();
                break;
            case R.id.btn_pay_wx:
            case R.id.btn_pay_ali:
            case R.id.btn_pay_upay:

                // Repeated fast taps are ignored, so a single payment is not started twice.
                if (ScreenUtil.isFastClick()) {
                    return;
                }

                if (!payEnabled) {
                    DialogUtils.showResourceOneButtonDialog(BasePaymentActivity.this, R.string.realpay_pay_title,
                            R.string.realpay_pay_message, R.string.common_ok,
                            new ButtonDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                                    dialog.dismiss();
                                }
                            });
                    return;
                }
                Integer payType = null;

                // Channel numbers are 1 Alipay, 2 WeChat and 3 UnionPay, the same values the
                // PayConfig callback uses for PaymentItem.type.
                switch (v.getId()) {
                    case R.id.btn_pay_ali:
                        payType = 1;
                        break;
                    case R.id.btn_pay_wx:
                        payType = 2;
                        break;
                    case R.id.btn_pay_upay:
                        payType = 3;
                        break;

                }
                startPay(payType);
                break;
            case R.id.ll_payment_to_comment:
                if (ScreenUtil.isFastClick()) {
                    return;
                }
                onCommentClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is cleared before any async work starts, so the config callback below sees a live
        // screen.
        destroyed = false;
        resetState();
        setContentLayout(R.layout.activity_edj_payment);
        setTitleText("订单支付");
        setTitleBar("", "");
        // The listener is attached after setTitleBar, once the left button is set up.
        leftButton.setOnClickListener(this);
        setLeftButtonIcon(R.drawable.btn_title_back);
        // initViews must run before event registration and the config request, because both paths
        // write into the views it looks up.
        initViews();
        // Paired with the unregister in onDestroy; from here on, WeChat events reach onPayResult.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        cn.obbetor.android.client.f.util.EdjLogger.logEvent("pay");
        logger.debug("onCreate, mPaymentOrderId=" + orderId);
        // 刷新订单
        handler.sendEmptyMessage(2050);

        // 刷新支付信息
        handler.sendEmptyMessage(1500);

        // For each config item with a non-empty detail, the HTML is rendered into the matching
        // channel's detail text. Items with other type values, or with empty details, leave the
        // text unchanged, and a null or empty list changes nothing.
        AppConfigManager.getInstance().getAsync(PayConfig.class, new Consumer2<PayConfig, AppConfigManager.ConfigResult>() {
            @Override
            public void accept(PayConfig data, AppConfigManager.ConfigResult result) {
                if (destroyed) {
                    return;
                }
                if (data != null && data.items != null && data.items.size() != 0) {
                    for (PaymentItem item : data.items) {
                        if (TextUtils.isEmpty(item.detail)) {
                            continue;
                        }
                        if (item.type == 2) {
                            wxPayDetail.setText(Html.fromHtml(item.detail));
                        } else if (item.type == 1) {
                            alipayDetail.setText(Html.fromHtml(item.detail));
                        } else if (item.type == 3) {
                            unionPayDetail.setText(Html.fromHtml(item.detail));
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; then state is reset and
        // order and pay data are requested again.
        setIntent(intent);
        resetState();
        handler.sendEmptyMessage(2050);

        handler.sendEmptyMessage(1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pay data is refreshed on every resume, including the first one after onCreate, which has
        // already queued 1500 too.
        handler.sendEmptyMessage(1500);
    }

    @Override
    protected void handleMessage(Message msg) {
        // 2000 only shows the waiting dialog, as in the other payment screens.
        if (msg.what == 2000) {
            showWaiting();
            return;
        }

        // Every code other than 2000 first hides the loading indicator and passes the message to
        // the base class before the switch.
        hideLoading();
        super.handleMessage(msg);
        switch (msg.what) {
            case 2050: { // 刷新订单
                loadOrderInfo();
                break;
            }
            case 1500: // 刷新支付信息
                refreshPayData();
                break;
            case 2020: // 支付失败
                ToastUtil.showMessage(getString(R.string.payment_failed));
                break;
            case 2002: // 打开订单详情
                openOrderDetail();
                break;
            case 2011: { // 发起支付
                processPayData((Bundle) msg.obj);
                break;
            }
            case 2010: { // 显示返回的错误信息
                // The Bundle must carry the error text under "message".
                String message = ((Bundle) msg.obj).getString("message");
                ToastUtil.showMessage(message);
                break;
            }
            case 2030: { // 支付宝支付结果
                try {
                    // The raw Alipay string is parsed here. Any exception, for example from a null
                    // obj or a null status, is printed and the result is dropped with no toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    logger.debug("AliPayResult" + payResult.getResultMessage());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        onPaySuccess();

                    } else {
                        // A non-9000 status shows the returned message only when it is non-empty.
                        if (!TextUtils.isEmpty(payResult.getResultMessage())) {
                            ToastUtil.showMessage(payResult.getResultMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case 2031: { // 微信支付结果
                // The WeChat error code drives the outcome: 0 is success, -2 is ignored with no
                // toast, and any other value shows the failure text.
                switch (msg.arg1) {
                    case 0: // 成功
                        onPaySuccess();
                        break;
                    case -2:
                        break;
                    default:// 支付失败
                        ToastUtil.showMessage(getString(R.string.payment_failed));
                        break;
                }
                break;
            }
            case 2032: { // 支付完成
                // Treated as a success with no channel-specific check.
                onPaySuccess();
                break;
            }
            case 2021: { // 无法打开微信支付
                ToastUtil.showMessage(getString(R.string.open_wx_pay));
                break;
            }
        }
    }


    /**
     * Reads "code", "company" and "data" from the Bundle. A nonzero code or missing pay data
     * returns silently, with no toast. Otherwise payByChannel receives the handler so the
     * channel's result can come back as a message.
     */
    private void processPayData(Bundle data) {
        int status = data.getInt("code");
        int payType = data.getInt("company");
        String payData = data.getString("data");
        if (payData == null || status != 0) {
            return;
        }
        EDJApp.getInstance().getPaymentModule().payByChannel(this, handler, payType, payData);
    }


}
