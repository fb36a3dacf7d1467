/*
 * Shows a payment dialog for one order fee or one recharge, lets the user choose Alipay or WeChat,
 * and reports the result to a callback. The static launch() stores the callback in a static field
 * and passes the amounts as intent extras. onCreate reads the extras and fills the title. The
 * confirm button starts a request to the payment module with this activity's handler, and every
 * reply comes back as a numbered message in handleMessage. Code 2061 hands the third-party channel
 * its pay code, success codes lead to onPaySuccess, and onResume checks any pay order number still
 * pending with the server.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.api.model.PayInfo;
import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys.PayType;
import cn.obbetor.android.client.config2.PayResult;
import cn.obbetor.android.client.d.events.NetworkEvent;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.payment.event.PaymentMessageEvent;
import cn.obbetor.android.client.module.payment.event.PaymentNoticeEvent;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

@ViewMapping(R.layout.edj_payment_layout)
public class EDJPaymentActivity extends BaseActivity implements View.OnClickListener {

    public static final int PAY_MODE_RECHARGE = 2;
    /**
     * Static because launch() runs before any instance exists. It is set by launch() and cleared
     * in onDestroy, and a second launch() overwrites it.
     */
    private static PayManager.PayCallback payCallback;
    /**
     * 界面是否存在
     */
    public static boolean isVisible = false;
    /**
     * Compared with the code of each PaymentMessageEvent; an equal code closes this screen.
     */
    public static int pendingOrderId = 0;
    public static int pendingChannel = 0;

    @ViewMapping(R.id.id_tv_dialog_title)
    private TextView dialogTitle;
    @ViewMapping(R.id.id_iv_dialog_close)
    private ImageView dialogClose;
    @ViewMapping(R.id.id_tv_sure)
    private TextView sureButton;
    @ViewMapping(R.id.radio_zhifubao)
    private CheckBox zhifubaoRadio;
    @ViewMapping(R.id.radio_wx)
    private CheckBox wxRadio;

    private int channel; // 支付渠道 26-充值
    private String orderFee; // 支付金额 单位元
    private String payDetail; // 用来传订单支付相关参数
    /**
     * Whole recharge amount, read only when channel is 26; zero or less shows the plain recharge
     * title.
     */
    private int rechargeFee;
    private boolean paying = false; // 是否支付中，支付中不可点返回键
    private int selectedChannel = 1; // 1 支付宝，2 微信
    /**
     * Set from the prepay result. While it is non-empty, onResume asks the server for its status,
     * and both callbacks of that query reset it to empty, so each number is checked once.
     */
    private String payOrderNo = "";

    /**
     * The keys must match the ones launch() writes. A missing int extra reads as 0, so a missing
     * channel takes the order-payment branch of updateAmountText.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.rechargeFee = intent.getIntExtra("recharge_fee", 0);
        this.orderFee = intent.getStringExtra("ORDER_FEE");
        this.payDetail = intent.getStringExtra("PAY_DETAIL");
        this.channel = intent.getIntExtra("channel", 0);
    }


    private void initUi() {
        setupViews();
    }

    /**
     * Reached from the handler's success codes and from the server status check. It notifies the
     * payment module with a list holding one empty string, gives payOrderNo to the callback before
     * queryPayResult clears it, then finishes.
     */
    private void onPaySuccess() {
        paying = false;
        ArrayList<String> list = new ArrayList<String>();
        list.add("");
        EDJApp.getInstance().getPaymentModule().notifyOrders(PayType.PAY, list);
        if (payCallback != null) {
            EdjLogger.debug("edjpay__", "paySuccess");
            payCallback.onSuccess(this.payOrderNo);
        }
        finish();
    }

    /**
     * 查询一次支付结果
     */
    private void queryPayResult(String orderNO) {
        // 查询支付结果
        PayApi.checkPayOrder(orderNO, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(ApiRequest request, JSONObject data) {
                // A null body shows no toast and reports no success, but payOrderNo is still
                // cleared below.
                if (data != null) {
                    int status = data.optInt("status");
                    // Only status 2 counts as paid; any other value shows the failure toast.
                    if (status == 2) {
                        onPaySuccess();
                    } else {
                        ToastUtil.showMessage("支付失败");
                    }
                }
                // Cleared after the success path, which hands the pay order number on.
                EDJPaymentActivity.this.payOrderNo = "";
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                // The number is also dropped on a network error, so later resumes do not ask
                // again.
                EDJPaymentActivity.this.payOrderNo = "";
            }
        });
    }


    public void updateAmountText() {
        // Example: rechargeFee 50 gives the title 充值金额50元 and the button 确认充值50元; rechargeFee 0
        // gives 充值 and 确认充值.
        if (channel == 26) {// 如果是充值
            if (rechargeFee <= 0) {
                dialogTitle.setText("充值");
                setSureButtonText("确认充值");
            } else {
                this.dialogTitle.setText("充值金额" + rechargeFee + "元");
                setSureButtonText("确认充值" + rechargeFee + "元");
            }
        } else {
            // orderFee is shown exactly as passed, e.g. "32.5" gives 您需支付32.5元.
            if (TextUtils.isEmpty(orderFee)) {
                this.dialogTitle.setText("支付");
                setSureButtonText("确认支付");
            } else {
                this.dialogTitle.setText("您需支付" + orderFee + "元");
                setSureButtonText("确认支付" + orderFee + "元");
            }
        }
    }


    /**
     * The two CheckBoxes act as a radio pair: checking one unchecks the other and records
     * selectedChannel, which onPayCodeReceived later passes to payByChannel. An uncheck event is
     * ignored, so selectedChannel keeps its last value.
     */
    public void setupViews() {
        this.dialogClose.setOnClickListener(this);
        this.sureButton.setOnClickListener(this);
        this.dialogTitle.setOnClickListener(this);
        zhifubaoRadio.setChecked(true);
        selectedChannel = 1;
        zhifubaoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    zhifubaoRadio.setChecked(true);
                    selectedChannel = 1;
                    wxRadio.setChecked(false);
                }
            }
        });
        wxRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wxRadio.setChecked(true);
                    zhifubaoRadio.setChecked(false);
                    selectedChannel = 2;
                }
            }
        });
    }

    /**
     * Sets paying so the back key is blocked, posts 2000 so handleMessage shows the loading view,
     * then starts the request. Every reply returns through this handler.
     */
    public void startPay() {
        paying = true;
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 2000;
            handler.sendMessage(msg);
        }
        EDJApp.getInstance().getPaymentModule().queryPayResult(handler, 2, String.valueOf(channel), "0", payDetail, rechargeFee);
    }

    /**
     * 设置 确认按钮的text
     * 如果传入的 text 为空，此按钮不显示
     */
    protected void setSureButtonText(String text) {
        if (TextUtils.isEmpty(text)) {
            this.sureButton.setVisibility(View.GONE);
        } else {
            this.sureButton.setVisibility(View.VISIBLE);
            this.sureButton.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing while paying is set. The result codes in handleMessage clear
        // the flag, apart from 2021 and 2022.
        if (paying) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_dialog_close: {
                finish();
                break;
            }
            case R.id.id_tv_sure: {

                // A tap that isFastClick reports as too quick is dropped instead of starting a
                // second request.
                if (ScreenUtil.isFastClick()) {
                    break;
                }
                startPay();
                break;
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisible = true;
        addContentView(ViewMapUtil.map(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setupStatusBar();
        // The views are mapped before initUi attaches listeners. The extras are read before
        // updateAmountText because the title depends on channel and on the fees.
        initUi();
        readIntentExtras();
        updateAmountText();
        // Needed for onOrderFinishEvent to be delivered; it is matched by the unregister in
        // onDestroy.
        AppConstants.GLOBAL_EVENT_BUS.register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
        // Once it is cleared, any result that arrives without a new launch() reaches no callback.
        payCallback = null;
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        AppConstants.GLOBAL_EVENT_BUS.post(new NetworkEvent(true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Activity activity = HomeActivity.instance;
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            HomeActivity.mapView.refreshMarkers();
        }
        updateAmountText();
        // After payByChannel hands off to the chosen channel, the next resume finds payOrderNo set
        // and checks its status once.
        if (!TextUtils.isEmpty(this.payOrderNo)) {
            queryPayResult(this.payOrderNo);
        }
        AppConstants.GLOBAL_EVENT_BUS.post(new PaymentNoticeEvent(null));
    }

    public static void launch(int channel, int rechargeFee, String orderFee, String payDetail,
                              PayManager.PayCallback payCallback) {

        // With no top activity, nothing starts and the callback is not stored.
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, EDJPaymentActivity.class);
            intent.putExtra("recharge_fee", rechargeFee);
            intent.putExtra("ORDER_FEE", orderFee);
            intent.putExtra("channel", channel);
            intent.putExtra("PAY_DETAIL", payDetail);
            // Stored before startActivity so it is in place when the new instance reports a
            // result.
            EDJPaymentActivity.payCallback = payCallback;
            activity.startActivity(intent);
        }
    }

    public void onPriceChanged(PayInfo data) {
        updateAmountText();
    }


    @Event(runOn = ThreadType.MAIN)
    public void onOrderFinishEvent(PaymentMessageEvent event) {
        if (pendingOrderId == event.getData().getCode()) {
            finish();
        }
    }

    /**
     * 获取到了支付第三方数据，要开始调起第三方了
     */
    public void onPayCodeReceived(PrePayResult result) {
        if (result == null || result.data == null) {
            return;
        }
        // Missing keys give empty strings. An empty payOrderNo means onResume skips the status
        // check.
        payOrderNo = result.data.optString("payOrderNo", "");
        String payCode = result.data.optString("payCodeUrl", "");

        EDJApp.getInstance().getPaymentModule().payByChannel(this, handler, this.selectedChannel, payCode);
    }


    public void onPayError(String orderId, VolleyError preResult) {

        // ApiError code 101 only shows the message and keeps the screen open. Any other ApiError
        // goes to the callback and closes the screen. A non-API error shows its message and closes
        // without calling the callback.
        if (preResult instanceof ApiError) {
            ToastUtil.showMessage(preResult.getMessage());
            ApiError apiError = (ApiError) preResult;
            if (apiError.code != 101) {
                if (payCallback != null) {
                    payCallback.onError(payOrderNo, apiError);
                }
                finish();
            }
        } else {
            ToastUtil.showMessage(preResult.getMessage());
            finish();
        }


    }


    @Override
    protected void handleMessage(Message msg) {
        // 2000 returns before hideLoading, so the loading view stays until a later message
        // arrives.
        if (msg.what == 2000) {
            showLoading(null);
            return;
        }
        hideLoading();

        switch (msg.what) {
            case 2060: {
                paying = false;
                // 2060 carries a Bundle whose order_id and serialized error go to onPayError.
                Bundle bundle = (Bundle) msg.obj;
                onPayError(bundle.getString("order_id"), (VolleyError) bundle.getSerializable("error"));
                break;
            }
            case 2032: {
                paying = false;
                EdjLogger.debug("PAYMENT", "MSG_PAY_UP_SUCCESS");
                onPaySuccess();
                break;
            }
            case 2031: {
                paying = false;

                EdjLogger.debug("PAYMENT", "MSG_PAY_WX_SUCCESS");
                // arg1 0 is success, -2 ends with no message, and any other value shows the
                // failure toast.
                switch (msg.arg1) {
                    case 0:
                        EdjLogger.debug("PAYMENT", "MSG_PAY_WX_SUCCESS 1");
                        onPaySuccess();
                        break;
                    case -2:
                        break;
                    default:
                        EdjLogger.debug("PAYMENT", "MSG_PAY_WX_SUCCESS 2");
                        ToastUtil.showMessage(getString(R.string.payment_failed));
                        break;
                }
                break;
            }
            case -1: {
                paying = false;
                ToastUtil.showMessage(R.string.network_connection_failure);
                break;
            }
            case 2034: {
                paying = false;
                try {
                    onPaySuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // These codes only show a toast; paying is not reset here.
            case 2021:
            case 2022: {
                ToastUtil.showMessage(getString(R.string.open_wx_pay));
                break;
            }
            case 2020: {
                paying = false;
                EdjLogger.debug("PAYMENT", "MSG_PAY_FAILED");
                ToastUtil.showMessage(getString(R.string.payment_failed));
                break;
            }
            case 2030: {
                paying = false;
                EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS");
                try {
                    // msg.obj is the raw result string parsed by PayResult. A bad string or a null
                    // status ends in the catch, which only logs.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 1");
                        onPaySuccess();
                    } else {
                        EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 2");
                        // A status other than 9000 with an empty message shows nothing.
                        if (!TextUtils.isEmpty(payResult.getResultMessage()))
                            ToastUtil.showMessage(payResult.getResultMessage());
                    }
                } catch (Exception e) {
                    EdjLogger.debug("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 3");
                    e.printStackTrace();
                }

                break;
            }
            // 2061 carries the PrePayResult whose data holds the pay order number and pay code.
            case 2061: {
                paying = false;
                onPayCodeReceived((PrePayResult) msg.obj);
                break;
            }
            default:
                break;
        }
    }

}
