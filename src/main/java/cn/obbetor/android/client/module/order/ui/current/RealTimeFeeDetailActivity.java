/*
 * Shows the running fee of an order in progress and the available payment methods. onCreate binds
 * views, reads the trace info and order from the Intent, and renders the collection fees and
 * total. It then registers as an order observer, so trace updates for the same order re-render the
 * screen. On each resume the payment config is fetched asynchronously to fill in each method's
 * description. The payment buttons are hidden and dimmed in every case; tapping one only shows an
 * informational dialog, and the price link opens a web page for the current city.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.art.android.eplus.callback.functional.Consumer2;

import com.nineoldandroids.view.ViewHelper;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.PayConfig;
import cn.obbetor.android.client.config.model.PaymentItem;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;

public class RealTimeFeeDetailActivity extends BaseActivity implements View.OnClickListener,
        OrderManager.OrderObserver {
    private TextView totalView;
    private TextView commentView;
    private TextView paymentDesc;
    private TextView wxPayDetail;
    private TextView aliPayDetail;
    private TextView unionPayDetail;
    private ListView collectionFeeView;
    private ScrollView scrollPayment;
    private EDJEmptyView emptyView;

    private LinearLayout wxPayButton;
    private LinearLayout aliPayButton;
    private LinearLayout unionPayButton;
    private LinearLayout paymentButtonGroup;

    private CouponListRequest<PayConfig> feeResultHolder;

    /**
     * Replaced by onTraceChanged when the observed order reports a new trace. showFeeDetail needs
     * it and its orderFee to be non-null.
     */
    public OrderTraceInfo traceInfo;
    /**
     * Supplies the payment channel, the order id matched in onTraceChanged, and the source for the
     * price page. Null when the extra is absent.
     */
    private Order orderDetail;
    /**
     * Set in onCreate and onDestroy so the asynchronous pay-config callback skips touching views
     * after the screen is destroyed.
     */
    private Boolean destroyed;

    private FeeDetailAdapter feeAdapter;

    private void loadIntentData() {
        traceInfo = (OrderTraceInfo) getIntent().getSerializableExtra("order_trace_info");
        orderDetail = (Order) getIntent().getSerializableExtra("order_detail_info");
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * The observer is added only when the main module exists; onDestroy removes it under the same
     * check.
     */
    private void registerFeeListener() {
        if (EDJApp.getInstance().getMainModule() != null) {
            EDJApp.getInstance().getMainModule().addObserver(this);
        }
    }

    /**
     * Must run before showFeeDetail and before onResume's config callback, both of which write to
     * these fields. The three pay buttons and the price link get their click handlers here.
     */
    private void bindViews() {
        scrollPayment = (ScrollView) findViewById(R.id.sv_payment);
        collectionFeeView = (ListView) findViewById(R.id.lv_collection_fee);
        totalView = (TextView) findViewById(R.id.tv_total);
        emptyView = (EDJEmptyView) findViewById(R.id.emptyView);
        paymentButtonGroup = (LinearLayout) findViewById(R.id.ll_payment_button_group);
        paymentDesc = (TextView) findViewById(R.id.tv_payment_desc);
        aliPayButton = (LinearLayout) findViewById(R.id.btn_pay_ali);
        aliPayButton.setOnClickListener(this);
        aliPayDetail = (TextView) findViewById(R.id.tv_alipay_detail);
        wxPayButton = (LinearLayout) findViewById(R.id.btn_pay_wx);
        wxPayButton.setOnClickListener(this);
        wxPayDetail = (TextView) findViewById(R.id.tv_wxpay_detail);
        unionPayButton = (LinearLayout) findViewById(R.id.btn_pay_unionpay);
        unionPayButton.setOnClickListener(this);
        unionPayDetail = (TextView) findViewById(R.id.tv_unionpay_detail);
        commentView = (TextView) findViewById(R.id.tv_realtimefee_tocomment);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a cached current address with a city name. The price URL is built from the
                // order's source, or from null when there is no order.
                LocationInfo info = LocationCache.getInstance().getCurrentAddress();
                if (info != null && !TextUtils.isEmpty(info.getCityName())) {
                    String source = orderDetail != null ? orderDetail.source : null;
                    PriceWebViewActivity.startPriceWebView(RealTimeFeeDetailActivity.this, "", UrlConfig.buildPriceUrlBySource(source), info.getCityName());
                } else {
                    Toast.makeText(RealTimeFeeDetailActivity.this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Runs at creation and again on every matching trace update, so the adapter is reused and the
     * visibility of the content and empty views is set on each call.
     */
    private void showFeeDetail() {
        if (traceInfo != null && traceInfo.orderFee != null) {
            hideEmptyView();
            scrollPayment.setVisibility(View.VISIBLE);
            scrollPayment.smoothScrollTo(0, 0);
            showCollectionFee(traceInfo);
            // An empty total leaves whatever text the view already shows, including a total from
            // an earlier update.
            if (!TextUtils.isEmpty(traceInfo.orderFee.getTotalFee())) {
                totalView.setText(traceInfo.orderFee.getTotalFee());
            }
            if (orderDetail != null) {

                // Payment channels 0, 1 and 2 show the "other channel" description, and any other
                // value shows the cash one. In every branch the buttons stay hidden and dimmed, so
                // only the text differs.
                if (1 == orderDetail.payChannel || 2 == orderDetail.payChannel
                        || 0 == orderDetail.payChannel) {
                    setPayButtonsVisible(false);
                    setPayButtonsAlpha(false);
                    paymentDesc.setText(getString(R.string.realpay_pay_channel_other));
                } else {
                    setPayButtonsVisible(false);
                    setPayButtonsAlpha(false);
                    paymentDesc.setText(getString(R.string.realpay_pay_channel_cash));
                }
            }else {
                // Without an order the payment description text is left unchanged.
                setPayButtonsAlpha(false);
                setPayButtonsVisible(false);
            }
        } else {
            showLoadError();
        }
    }

    private void showLoadError() {
        hideLoading();
        scrollPayment.setVisibility(View.GONE);
        emptyView.setMessage("获取实时费用失败");
        emptyView.setIcon(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                // Same behavior as the price link set up in bindViews.
                LocationInfo info = LocationCache.getInstance().getCurrentAddress();
                if (info != null && !TextUtils.isEmpty(info.getCityName())) {
                    String source = orderDetail != null ? orderDetail.source : null;
                    PriceWebViewActivity.startPriceWebView(RealTimeFeeDetailActivity.this, "", UrlConfig.buildPriceUrlBySource(source), info.getCityName());
                } else {
                    Toast.makeText(this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_pay_ali:// 调用支付宝支付
            case R.id.btn_pay_wx:// 调用微信支付
            case R.id.btn_pay_unionpay:// 调用银联刷卡
                // The three pay buttons share one dialog whose only button dismisses it; no
                // payment is started here.
                DialogUtils.showResourceOneButtonDialog(this, R.string.realpay_pay_title,
                        R.string.realpay_pay_message, R.string.common_ok, new ButtonDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ButtonDialog.ButtonType type) {
                                dialog.dismiss();
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        setContentLayout(R.layout.activity_realtime_fee_detail);
        setTitleText(getString(R.string.realtime_fee_detail));
        setLeftButtonIcon(R.drawable.btn_title_back);
        bindViews();
        loadIntentData();
        showFeeDetail();
        registerFeeListener();
        // Logs a "cost" event through a separate logger class.
        cn.obbetor.android.client.f.util.EdjLogger.logEvent("cost");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With destroyed set, a config result that arrives later is ignored. Removing the observer
        // stops trace updates from reaching this activity.
        destroyed = true;
        if (EDJApp.getInstance().getMainModule() != null) {
            EDJApp.getInstance().getMainModule().removeObserver(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the payment descriptions are refreshed each time the screen
        // returns to the foreground.
        AppConfigManager.getInstance().getAsync(PayConfig.class, new Consumer2<PayConfig, AppConfigManager.ConfigResult>() {
            @Override
            public void accept(PayConfig data, AppConfigManager.ConfigResult result) {
                if (destroyed) {
                    return;
                }
                // 官方支付的详情
                if (data != null && data.items != null && data.items.size() != 0) {
                    for (PaymentItem item : data.items) {
                        if (TextUtils.isEmpty(item.detail)) {
                            continue;
                        }
                        if (item.type == 2) {
                            wxPayDetail.setText(Html.fromHtml(item.detail));
                        } else if (item.type == 1) {
                            aliPayDetail.setText(Html.fromHtml(item.detail));
                        } else if (item.type == 3) {
                            unionPayDetail.setText(Html.fromHtml(item.detail));
                        }
                    }
                }
            }
        });
    }

    private void showCollectionFee(OrderTraceInfo traceInfo) {
        // A null collection fee list leaves the current adapter and rows untouched.
        if (traceInfo != null && traceInfo.orderFee != null && traceInfo.orderFee.collectionFee != null) {
            // The adapter is created once and then given new items, so later trace updates refresh
            // the rows in place instead of replacing the adapter.
            if (feeAdapter == null) {
                feeAdapter = new FeeDetailAdapter(this, traceInfo.orderFee.collectionFee, false);
                collectionFeeView.setAdapter(feeAdapter);
            } else {
                feeAdapter.setFeeItems(traceInfo.orderFee.collectionFee);
                feeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies the same alpha to all three buttons: 1.0 when enabled, 0.3 otherwise.
     */
    private void setPayButtonsAlpha(boolean enable) {
        if (enable) {
            ViewHelper.setAlpha(aliPayButton, 1.0f);
            ViewHelper.setAlpha(wxPayButton, 1.0f);
            ViewHelper.setAlpha(unionPayButton, 1.0f);
        } else {
            ViewHelper.setAlpha(aliPayButton, 0.3f);
            ViewHelper.setAlpha(wxPayButton, 0.3f);
            ViewHelper.setAlpha(unionPayButton, 0.3f);
        }
    }

    private void setPayButtonsVisible(boolean visible) {
        if (visible) {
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
     * Of the observer callbacks, only onTraceChanged changes this screen; the others do nothing.
     */
    @Override
    public void onFinished(String orderId) {

    }

    @Override
    public void onItemChanged(String orderId, String phone, Order orderDetail) {

    }

    @Override
    public void onCanceled(String orderId) {

    }

    @Override
    public void onDispatchChanged(String orderId, String driverId, OrderDetail orderDetail) {

    }

    @Override
    public void onStatusChanged(String orderId, String driverId, Order orderDetail) {

    }

    @Override
    public void onDriverChanged(String orderId, String driverId, String reason) {

    }

    @Override
    public void onUpdated(String orderId) {

    }

    @Override
    public void onTimeout(String orderId) {

    }

    @Override
    public void onTraceChanged(String orderId, String key, OrderTraceInfo traceInfo) {
        // Updates for other orders, or any update when no order came with the Intent, are ignored.
        // A null trace keeps the current display instead of switching to the error view.
        if (!TextUtils.isEmpty(orderId) && orderDetail != null && orderId.equals(orderDetail.orderIdText)) {
            if (traceInfo != null) {
                this.traceInfo = traceInfo;
                showFeeDetail();
            }
        }
    }
}
