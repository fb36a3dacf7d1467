/*
 * Shows the total of several unpaid orders and pays them together through Alipay, WeChat or a
 * third button. onCreate posts 3001. Its handling loads the amounts on a pool thread, and that
 * thread posts 1500 so refreshUi can show them. A pay button sends every order to
 * dispatchOrderPayment with this handler. The replies come back as numbered messages: WeChat
 * responses arrive through the event bus and Alipay results through onActivityResult. Success
 * notifies all order ids, records a statistics event and closes the screen through exitPayment.
 */
package cn.obbetor.android.client.module.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.util.ThreadPoolManager;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys.PayType;
import cn.obbetor.android.client.config2.PayResult;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.VoidEventTwo;
import cn.obbetor.android.client.d.events.WeChatResponseEvent;
import cn.obbetor.android.client.module.order.ui.complain.ComplainFeeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.util.ScreenUtil;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultiPaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys are order ids, used for notifyOrders and as the complaint's order_id. Filled by
     * loadPayOrders and cleared in onDestroy.
     */
    private HashMap<String, String> payOrders = new HashMap<String, String>();
    /**
     * Example: a value of 250 is shown as 2 because refreshUi uses integer division by 100, while
     * the payment request receives "25000".
     */
    private int totalAmount;
    private EdjLogger logger = EdjLogger.forTag("MultiPaymentActivity");

    /**
     * 支付列表关闭
     */
    private void exitPayment() {

        // Back, close and success all end here: the screen finishes with no transition animation
        // and ShowNextEvent(true) is posted.
        finish();
        this.overridePendingTransition(0, 0);
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
    }

    private void refreshUi() {
        // A negative total is clamped to 0, which also disables the pay buttons below.
        if (totalAmount <= 0) {
            totalAmount = 0;
        }
        String title = String.format(getString(R.string.format_pay_fee), totalAmount / 100);
        ((TextView) findViewById(R.id.tv_pay_fee)).setText(title);
        title = String.format(getString(R.string.multipay_first), payOrders.size());
        ((TextView) findViewById(R.id.tv_pay_documents)).setText(title);

        setPayButtonsEnabled(totalAmount > 0);

    }

    private void openComplain() {
        Intent intent = new Intent();
        intent.setClass(this, ComplainFeeActivity.class);
        boolean success = false;
        // Only the first key of the HashMap iteration is sent, and HashMap order is unspecified,
        // so with several orders any one may be chosen. With no orders nothing opens and the
        // screen stays.
        if (payOrders != null && payOrders.size() > 0) {
            Iterator<String> iterator = payOrders.keySet().iterator();
            if (iterator.hasNext()) {
                intent.putExtra("order_id", iterator.next());
                success = true;
            }
        }
        if (success) {
            startActivity(intent);
            finish();
        }
    }

    private void openOrderHistory() {
        Intent intent = new Intent(this, OrderHistoryActivity.class);
        startActivity(intent);
        finish();
    }

    private void onPaySucceeded() {

        // Every order id is collected for notifyOrders before the statistics event; exitPayment
        // runs last.
        ArrayList<String> list = new ArrayList<String>();
        Iterator<String> iterator = payOrders.keySet().iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }

        EDJApp.getInstance().getPaymentModule().notifyOrders(PayType.PAY, list);

        // 统计支付
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("phoneNumber", AccountManager.getUserInfo().phone);
        map.put("currentTimes", app.art.android.eplus.date.TimeFormatter.currentDateTime());
        map.put("money", totalAmount * 100);
        map.put("unit", "CNY");
        StatisticsHelper.onEvent(this, "id.pay", map);

        showPaySuccess();

        exitPayment();

    }

    // 加载支付数据
    private void loadPayOrders() {
        // Runs on a pool thread that writes totalAmount and payOrders, then posts 1500 so
        // refreshUi reads them through the handler. With no main module, no message is sent and
        // the labels stay as set in onCreate. If computeAmounts returns false, the total stays 0
        // and the earlier orders stay.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                totalAmount = 0;
                if (EDJApp.getInstance().getMainModule() != null) {

                    if (EDJApp.getInstance().getMainModule().computeAmounts()) {
                        totalAmount = EDJApp.getInstance().getMainModule().getTotalFee();
                        // This local map shadows the field; its entries are copied into the field
                        // after it is cleared.
                        HashMap<String, String> payOrders = EDJApp.getInstance().getMainModule().getAmountMap();
                        MultiPaymentActivity.this.payOrders.clear();
                        Iterator<Map.Entry<String, String>> iterator = payOrders.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> next = iterator.next();
                            MultiPaymentActivity.this.payOrders.put(next.getKey(), next.getValue());
                        }
                    }
                    handler.sendEmptyMessage(1500);
                }

            }
        });

    }

    private void showPaySuccess() {
        ToastUtil.showMessage(R.string.pay_success);
    }

    /**
     * Only a bundle with code 0 and non-null data starts a channel, chosen by company. Any other
     * bundle is dropped without a message.
     */
    private void startPayFromBundle(Bundle data) {
        int company = data.getInt("company");
        int code = data.getInt("code");
        String payCode = data.getString("data");
        if (payCode != null) {
            if (code == 0) {
                EDJApp.getInstance().getPaymentModule().payByChannel(this, handler, company, payCode);
            }
        }
    }

    /**
     * Disabled buttons are also dimmed to 30% alpha, so the state is visible.
     */
    private void setPayButtonsEnabled(boolean enabled) {
        ImageButton upayBt = (ImageButton) findViewById(R.id.btn_pay_upay);
        ImageButton wxBt = (ImageButton) findViewById(R.id.btn_pay_wx);
        ImageButton aliBt = (ImageButton) findViewById(R.id.btn_pay_ali);
        if (enabled) {
            ViewHelper.setAlpha(aliBt, 1);
            ViewHelper.setAlpha(wxBt, 1);
            ViewHelper.setAlpha(upayBt, 1);
        } else {
            ViewHelper.setAlpha(aliBt, 0.3f);
            ViewHelper.setAlpha(wxBt, 0.3f);
            ViewHelper.setAlpha(upayBt, 0.3f);
        }
        upayBt.setEnabled(enabled);
        wxBt.setEnabled(enabled);
        aliBt.setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to handleAlipayResult with this handler, whatever the request
        // code.
        EDJApp.getInstance().getPaymentModule().handleAlipayResult(handler, data);
    }

    @Override
    public void onBackPressed() {
        exitPayment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_ali:
            case R.id.btn_pay_wx:
            case R.id.btn_pay_upay:
                if (ScreenUtil.isFastClick()) {//防止连点
                    return;
                }
                // Maps the pressed button to 1 for Alipay, 2 for WeChat or 3 for the third button.
                Integer payType = null;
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
                // Sends all of payOrders with the amount totalAmount × 100 as text; the replies
                // arrive as handler codes.
                EDJApp.getInstance().getPaymentModule()
                        .dispatchOrderPayment(null, handler, String.valueOf(totalAmount * 100), payType, PayType.PAY, payOrders, null,
                                null, false, null, null, 0, null);

                break;
            case R.id.tv_see_order_list:
                openOrderHistory();
                break;
            case R.id.tv_complain:
                openComplain();
                break;
            case R.id.btn_close:
                exitPayment();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_payment);
        ((TextView) findViewById(R.id.tv_pay_documents)).setText("");

        findViewById(R.id.btn_pay_upay).setOnClickListener(this);
        findViewById(R.id.btn_pay_wx).setOnClickListener(this);
        findViewById(R.id.btn_pay_ali).setOnClickListener(this);
        findViewById(R.id.tv_see_order_list).setOnClickListener(this);
        findViewById(R.id.tv_complain).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        cn.obbetor.android.client.f.util.EdjLogger.logEvent("pay");
        // Loading is queued as 3001, so it starts when the handler takes that message.
        handler.sendEmptyMessage(3001);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        payOrders.clear();
        this.overridePendingTransition(0, R.anim.activity_drivers_viewpager_fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.overridePendingTransition(R.anim.activity_drivers_viewpager_fade_in, 0);
        AppConstants.GLOBAL_EVENT_BUS.post(new VoidEventTwo(null));
        ScreenUtil.adaptScreen(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 2000 returns before hideLoading, so the waiting view stays until another message
        // arrives.
        if (msg.what == 2000) {
            showWaiting();
            return;
        }
        // Every other code, including 3001 and 1500, hides the loading view first.
        hideLoading();


        switch (msg.what) {
            case 3001:
                loadPayOrders();
                break;
            case 1500:
                refreshUi();
                break;
            case 2031: {
                // arg1 0 is success, -2 ends with no message, and any other value shows the
                // failure toast.
                switch (msg.arg1) {
                    case 0:
                        onPaySucceeded();
                        break;
                    case -2:
                        break;
                    default:
                        ToastUtil.showMessage(getString(R.string.payment_failed));
                        break;
                }
                break;
            }
            case 2021: {
                ToastUtil.showMessage(getString(R.string.open_wx_pay));
                break;
            }
            case 2032: {
                onPaySucceeded();
                break;
            }
            case 2020: {
                ToastUtil.showMessage(getString(R.string.payment_failed));
                break;
            }
            case 2030: {
                try {
                    // A bad result string or a null status ends in the catch, which only prints
                    // the trace.
                    PayResult payResult = new PayResult((String) msg.obj);
                    logger.debug("AliPayResult" + payResult.getResultMessage());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        onPaySucceeded();
                    } else {
                        if (!TextUtils.isEmpty(payResult.getResultMessage()))
                            ToastUtil.showMessage(payResult.getResultMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case 2011: {
                startPayFromBundle((Bundle) msg.obj);
                break;
            }
            case 2010: {
                // 2010 carries a Bundle whose message text is shown as is.
                Bundle bundle = (Bundle) msg.obj;
                ToastUtil.showMessage(bundle.getString("message"));
                break;
            }
            case 210: {
                checkPayMethod((Bundle) msg.obj);
                break;
            }
            default:
                break;
        }
    }

    private void checkPayMethod(Bundle bundle) {
        String method = bundle.getString("method");
        TextUtils.isEmpty(method);
    }

    @Event(runOn = ThreadType.MAIN)
    void onWxPayResult(WeChatResponseEvent event) {
        BaseResp baseResp = event == null ? null : event.getData();
        if (baseResp != null) {

            Message msg = handler.obtainMessage();
            msg.what = 2031;
            msg.obj = baseResp.errStr;
            msg.arg1 = baseResp.errCode;
            handler.sendMessage(msg);
        }
    }

}
