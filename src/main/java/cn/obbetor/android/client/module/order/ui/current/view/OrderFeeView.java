/*
 * Shows an order's fee summary in a view inflated from a ViewStub. It shows either a normal
 * breakdown with the amount still due or a cancellation fee, and lets the user open the H5
 * fee-detail page, pick a coupon or pay online. Three bind methods each store one data source
 * (FeeResponse, OrderBill or OrderDetail) and clear the other two, and onClick checks them in a
 * fixed order to decide which detail payload to build. The binds that show a pay button also
 * record the amount due in cents in payAmounts, which payOrder later reads. onInflated must have
 * run before any bind, because every bind writes to the looked-up views and passes a callback that
 * showState then invokes.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.CouponApi;
import cn.obbetor.android.client.api.PayApi2;
import cn.obbetor.android.client.api.model.FeeResponse;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderBill;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.map.coupons.Coupon;
import cn.obbetor.android.client.map.coupons.CouponResponse2;
import cn.obbetor.android.client.model.beans.H5CancelParams;
import cn.obbetor.android.client.model.beans.H5OrderParams;
import cn.obbetor.android.client.model.beans.H5V2Params;
import cn.obbetor.android.client.module.coupon.ui.CouponListDialog;
import cn.obbetor.android.client.module.order.ui.submit.JsonParser2;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayManager;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.order.event.TextEvent;
import cn.obbetor.android.client.ui.view.StubView;
import cn.obbetor.android.client.util.ScreenUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFeeView extends StubView implements View.OnClickListener{
    /**
     * Set by bindOrderFee and bindPriceInfo. Each bind sets one of these three fields and nulls
     * the other two, so onClick sees at most one source.
     */
    private FeeResponse priceInfoV2;
    /**
     * Set only by bindOrder; onClick checks it first for both detail links.
     */
    private OrderBill orderInfo;
    /**
     * Set only by bindCancelFee; onClick uses it for the cancel-fee detail only when orderInfo is
     * null.
     */
    private OrderDetail cancelInfo;
    /**
     * Order id taken from whichever part of a FeeResponse was bound (the cancel detail or the
     * order); loadCoupons sends it and also hands it to the coupon dialog.
     */
    private String orderId;

    /**
     * Display modes handled by showState; any other value leaves the view unchanged.
     */
    private final int STATE_HIDDEN = 1;
    private final int STATE_NORMAL = 2;
    private final int STATE_CANCEL = 3;

    private double lastAmount= -1;

    private LinearLayout normalFeeContainer;
    private ConstraintLayout needPayContainer;
    private ConstraintLayout feeDetailLine;
    private ConstraintLayout balanceLine;
    private ConstraintLayout couponLine;
    private ConstraintLayout chooseCouponLine;
    private TextView feeTitle;
    private TextView feeContent;
    private TextView balanceTitle;
    private TextView balanceContent;
    private TextView couponTitle;
    private TextView couponContent;
    private TextView chooseCouponTitle;
    private TextView chooseCouponContent;
    private TextView needPayMoney;
    private TextView gotoDetailView;
    private TextView gotoPayView;
    private LinearLayout cancelFeeContainer;
    private ImageView cancelIcon;
    private TextView cancelFeeView;
    private TextView cancelReasonView;
    private LinearLayout cancelRuleView;
    private LinearLayout cancelFeeDetailView;

    /**
     * Stored by every bind before showState runs, because showState calls it without a null check.
     */
    private FeeCallback feeCallback;

    public OrderFeeView(ViewStub stub, Context context) {
        super(stub, context);
    }

    /**
     * Inflates whatever layout the wrapped ViewStub already declares, so the stub's XML decides
     * the content.
     */
    @Override
    public int getLayoutResId() {
        return getStub().getLayoutResource();
    }

    /**
     * Looks up every child view, then attaches listeners. The order matters, because
     * bindClickListeners dereferences these fields.
     */
    @Override
    public void onInflated(View parent) {
        normalFeeContainer = parent.findViewById(R.id.id_ll_normal_fee_container);
        needPayContainer = parent.findViewById(R.id.id_cl_need_pay_money_container);
        feeDetailLine = parent.findViewById(R.id.id_cl_fee_detail_line);
        balanceLine = parent.findViewById(R.id.id_cl_balance_line);
        couponLine = parent.findViewById(R.id.id_cl_coupon_line);
        chooseCouponLine = parent.findViewById(R.id.id_cl_choose_coupon_line);
        feeTitle = parent.findViewById(R.id.id_tv_fee_title);
        feeContent = parent.findViewById(R.id.id_tv_fee_content);
        balanceTitle = parent.findViewById(R.id.id_tv_balance_title);
        balanceContent = parent.findViewById(R.id.id_tv_balance_content);
        couponTitle = parent.findViewById(R.id.id_tv_coupon_title);
        couponContent = parent.findViewById(R.id.id_tv_coupon_content);
        chooseCouponTitle = parent.findViewById(R.id.id_tv_choose_coupon_title);
        chooseCouponContent = parent.findViewById(R.id.id_tv_choose_coupon_content);
        needPayMoney = parent.findViewById(R.id.id_tv_need_pay_momey);
        gotoDetailView = parent.findViewById(R.id.id_tv_goto_detail);
        gotoPayView = parent.findViewById(R.id.id_tv_goto_pay);
        cancelFeeContainer = parent.findViewById(R.id.id_ll_cancel_fee_container);
        cancelIcon = parent.findViewById(R.id.id_iv_cancel_icon);
        cancelFeeView = parent.findViewById(R.id.id_tv_cancel_fee);
        cancelReasonView = parent.findViewById(R.id.id_tv_cancel_reason);
        cancelRuleView = parent.findViewById(R.id.id_tv_cancel_rule);
        cancelFeeDetailView = parent.findViewById(R.id.id_tv_cancel_fee_detail);
        bindClickListeners();
    }

    /**
     * Dispatches taps on the views registered in bindClickListeners and on the coupon label. Taps
     * on the line containers reach the default branch and do nothing here.
     */
    @Override
    public void onClick(View v) {
        // When ScreenUtil reports a fast repeated click, the tap is dropped, so a double tap
        // cannot open two pages or start two payments.
        if(ScreenUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.id_tv_choose_coupon_content:
                chooseCoupon();
                break;
            // Bill data from bindOrder takes priority. Otherwise the FeeResponse from bindOrderFee
            // is used, and if neither is bound the tap does nothing.
            case R.id.id_tv_goto_detail:
                if (orderInfo != null) {
                    H5OrderParams h5OrderParams = new H5OrderParams();
                    h5OrderParams.amountFeeDetail = orderInfo.amountFeeDetail;
                    h5OrderParams.cashCardDetail = orderInfo.cashCardDetail;
                    h5OrderParams.totalMileage = orderInfo.totalMileage;
                    h5OrderParams.totalTime = orderInfo.totalTime;
                    h5OrderParams.fee = orderInfo.needPay + "";
                    h5OrderParams.couponFeeDetail = orderInfo.couponFeeDetail;
                    h5OrderParams.feeDetail = orderInfo.feeDetail;
                    if (orderInfo.driver != null) {
                        h5OrderParams.cityId = orderInfo.driver.cityId;
                    }
                    h5OrderParams.payment = new H5OrderParams.Payment();
                    h5OrderParams.payment.createTime = orderInfo.createTime;
                    h5OrderParams.payment.payTime = orderInfo.payTime;
                    h5OrderParams.payment.payment = orderInfo.payment;
                    h5OrderParams.payment.onlinePayOrderId = orderInfo.onlinePayOrderId;
                    h5OrderParams.source = orderInfo.source;
                    h5OrderParams.channel = orderInfo.channel;
                    // The params go through Gson to JSON, are reparsed by JsonParser2, and are
                    // turned back into a string. That string is URL-encoded and passed both inside
                    // the page URL and as a separate data argument.
                    Gson parser = AppConstants.GSON;
                    Object feeDetail = JsonParser2.parse(parser.toJson(h5OrderParams));
                    // Stays empty when JsonParser2 returns null, so the page then opens with an
                    // empty data value.
                    String data = "";
                    if (feeDetail != null) {
                        try {
                            // UTF-8 is a charset every JVM must support, so the catch below is not
                            // reached in practice.
                            data = URLEncoder.encode(feeDetail.toString(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // The trailing int differs by source: 3 for bill data, 4 for FeeResponse data
                    // and 5 for the cancel-fee detail below.
                    PriceDetailWebViewActivity.startPriceDetailWithChannel(EDJApp.getInstance().getTopActivity(), "费用明细",
                            "", UrlConfig.getOrderFeeDetailUrlWithData(data), orderInfo.source,orderInfo.channel, data, 3);
                } else if (priceInfoV2 != null) {
                    H5V2Params h5V2Params = new H5V2Params();
                    // orderFee may be absent, in which case only city, source and channel are
                    // filled in.
                    if (priceInfoV2.orderFee != null) {
                        h5V2Params.amountFeeDetail = priceInfoV2.orderFee.amountFeeDetail;
                        h5V2Params.cashCardDetail = priceInfoV2.orderFee.cashCardDetail;
                        h5V2Params.totalMileage = priceInfoV2.orderFee.totalMileage;
                        h5V2Params.totalTime = priceInfoV2.orderFee.totalTime;
                        h5V2Params.fee = "" + priceInfoV2.orderFee.needPay;
                        h5V2Params.couponFeeDetail = priceInfoV2.orderFee.couponFeeDetail;
                        h5V2Params.feeDetail = priceInfoV2.orderFee.feeDetail;
                    }
                    if (priceInfoV2.driver != null) {
                        h5V2Params.cityId = priceInfoV2.driver.cityId;
                    }
                    // A fixed source value is used here and again in the launch call below,
                    // instead of a value read from the response.
                    h5V2Params.source = "4000";
                    h5V2Params.channel = priceInfoV2.getChannel();
                    Gson parser = AppConstants.GSON;
                    Object feeDetail = JsonParser2.parse(parser.toJson(h5V2Params));
                    String data = "";
                    if (feeDetail != null) {
                        try {
                            data = URLEncoder.encode(feeDetail.toString(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    PriceDetailWebViewActivity.startPriceDetailWithChannel(EDJApp.getInstance().getTopActivity(), "费用明细",
                            "", UrlConfig.getOrderFeeDetailUrlWithData(data), "4000", priceInfoV2.getChannel(), data, 4);
                }
                break;
            case R.id.id_tv_goto_pay: {
                payOrder();
                break;
            }
            // Opens the cancellation-rules page through the shared driver service, whatever data
            // is bound.
            case R.id.id_tv_cancel_rule:
                AppConstants.DRIVER_SERVICE.handleLink(UrlConfig.getCouponCancelRulesUrl());
                break;
            // Works like the goto-detail case but omits the payment block. Its fallback is the
            // cancel OrderDetail from bindCancelFee, not the FeeResponse.
            case R.id.id_tv_cancel_fee_detail:
                if (orderInfo != null) {
                    H5OrderParams h5OrderParams = new H5OrderParams();
                    h5OrderParams.amountFeeDetail = orderInfo.amountFeeDetail;
                    h5OrderParams.cashCardDetail = orderInfo.cashCardDetail;
                    h5OrderParams.totalMileage = orderInfo.totalMileage;
                    h5OrderParams.totalTime = orderInfo.totalTime;
                    h5OrderParams.fee = "" + orderInfo.needPay;
                    h5OrderParams.couponFeeDetail = orderInfo.couponFeeDetail;
                    h5OrderParams.feeDetail = orderInfo.feeDetail;
                    if (orderInfo.driver != null) {
                        h5OrderParams.cityId = orderInfo.driver.cityId;
                    }
                    h5OrderParams.source = orderInfo.source;
                    h5OrderParams.channel = orderInfo.channel;
                    Gson parser = AppConstants.GSON;
                    Object feeDetail = JsonParser2.parse(parser.toJson(h5OrderParams));
                    String data = "";
                    if (feeDetail != null) {
                        try {
                            data = URLEncoder.encode(feeDetail.toString(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    PriceDetailWebViewActivity.startPriceDetailWithChannel(EDJApp.getInstance().getTopActivity(), "费用明细",
                            "", UrlConfig.getOrderFeeDetailUrlWithData(data), orderInfo.source,orderInfo.channel, data, 3);
                } else if (cancelInfo != null) {
                    // Builds a two-item breakdown from the detail's fee object, waiting fee then
                    // cancel fee, and sends the detail's total cost as the fee.
                    H5CancelParams h5CancelParams = new H5CancelParams();
                    h5CancelParams.fee = cancelInfo.feeDetail.totalCost + "";
                    OrderBill.FeeDetailItem treatDetail1 = new OrderBill.FeeDetailItem();
                    treatDetail1.key = "等候费";
                    treatDetail1.value = cancelInfo.feeDetail.waitFee;
                    OrderBill.FeeDetailItem treatDetail2 = new OrderBill.FeeDetailItem();
                    treatDetail2.key = "取消费";
                    treatDetail2.value = cancelInfo.feeDetail.cancelFee;
                    h5CancelParams.feeDetail = new ArrayList<>();
                    h5CancelParams.feeDetail.add(treatDetail1);
                    h5CancelParams.feeDetail.add(treatDetail2);
                    if (orderInfo != null) {
                        if (orderInfo.driver != null) {
                            h5CancelParams.cityId = orderInfo.driver.cityId;
                        }
                    }
                    h5CancelParams.source = cancelInfo.source;
                    h5CancelParams.channel = cancelInfo.channel;
                    Gson parser = AppConstants.GSON;
                    Object feeDetal = JsonParser2.parse(parser.toJson(h5CancelParams));
                    String data = "";
                    if (feeDetal != null) {
                        try {
                            data = URLEncoder.encode(feeDetal.toString(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    PriceDetailWebViewActivity.startPriceDetailWithChannel(EDJApp.getInstance().getTopActivity(), "费用明细",
                            "", UrlConfig.getOrderFeeDetailUrlWithData(data), cancelInfo.source, cancelInfo.channel, data, 5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers this view as the single listener. Only the goto-detail, goto-pay, cancel-rule and
     * cancel-fee-detail ids do anything in onClick. The coupon label gets its listener separately
     * in bindOrderFee.
     */
    public void bindClickListeners() {
        feeDetailLine.setOnClickListener(this);
        balanceLine.setOnClickListener(this);
        couponLine.setOnClickListener(this);
        chooseCouponLine.setOnClickListener(this);
        gotoDetailView.setOnClickListener(this);
        cancelRuleView.setOnClickListener(this);
        cancelFeeDetailView.setOnClickListener(this);
        gotoPayView.setOnClickListener(this);
    }

    /**
     * The in-flight coupon request, held so a new load can cancel the previous one.
     */
    private CouponListRequest<CouponResponse2> orderRequest;

    /**
     * Requests the coupon list for the current orderId and opens a selection dialog when coupons
     * come back. Canceling the earlier request first stops a stale response from opening a second
     * dialog.
     */
    private void loadCoupons() {
        if (orderRequest != null) {
            orderRequest.cancel();
        }

        orderRequest = CouponApi.getOrderCouponList(
                "2",
                orderId,
                0,
                20,
                1,
                1,
                1,
                "",
                "",
                "",
                response -> {
                    // The dialog appears only when the response has a non-empty list and the bound
                    // FeeResponse has both an order and a user-selected coupon. In every other
                    // case the response is dropped silently.
                    if (response != null && response.data != null) {
                        List<Coupon> list = response.data.doList;
                        if (list != null && list.size() > 0) {
                            if (priceInfoV2 != null && priceInfoV2.order != null
                                    && priceInfoV2.couponUserSelect != null) {
                                // When a coupon is picked, the same order is checked again and
                                // rebound with the current callback.
                                new CouponListDialog(getContext(), orderId1 -> {
                                    // Mirrors bindPriceInfo's rule: a cached order counts as
                                    // finished only when onlinePayStatus is 0 and OrderManager
                                    // says it is completed. The refreshed FeeResponse comes from
                                    // the main module's route for that id.
                                    Order order = EDJApp.getInstance().getMainModule().findItem(orderId1);
                                    boolean paid = false;
                                    if (order != null) {
                                        if (order.onlinePayStatus == 0) {
                                            paid = OrderManager.isCompleted(order);
                                        } else {
                                            paid = false;
                                        }
                                    } else {
                                        // an order that is no longer cached counts as finished
                                        paid = true;
                                    }
                                    bindOrderFee(paid, EDJApp.getInstance().getMainModule().getRoute(orderId1), feeCallback);
                                })
                                        .show(orderId, priceInfoV2.order.noSelectCoupon == 1,
                                                priceInfoV2.couponUserSelect.couponId,
                                                response.data.doList)
                                        .show();
                            }
                        }
                    }
                },
                err -> {
                    // On failure the error text is toasted and the stored request is canceled.
                    ToastUtil.showMessage(err.getMessage());
                    if (orderRequest != null) {
                        orderRequest.cancel();
                    }
                });
    }

    /**
     * Maps order id to the amount due in integer cents. The pay branches of bindOrderFee and
     * bindCancelFee clear it and then put exactly one entry.
     */
    private HashMap<String, Integer> payAmounts = new HashMap<>();

    // Pays the pending amount online, or only notifies the server when nothing is left to pay.
    public void payOrder() {
        // These stay empty when payAmounts has no entries, which sends the method to the notify
        // branch.
        String orderId = "";
        String orderAmount = "";
        String orderJson = "";
        if (payAmounts != null && payAmounts.size() > 0) {
            // Every entry is added to the JSON array, but the id and amount kept afterwards come
            // from the last entry iterated. With the single entry the binds store, that entry is
            // the one used.
            Iterator<Map.Entry<String, Integer>> entries = payAmounts.entrySet().iterator();
            JSONArray jsonArray = new JSONArray();
            while (entries.hasNext()) {
                Map.Entry<String, Integer> entry = entries.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(key, value);
                    jsonArray.put(jsonObject);
                    orderAmount = value.toString();
                    orderJson = jsonArray.toString();
                    orderId = key;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String outerOrderId = orderId;
        String outerOrderAmount = orderAmount;
        // The amount is in cents and is divided by 100 for yuan. For example, 1250 gives "12.5" to
        // the payment screen. A missing amount or a zero amount takes the notify branch instead.
        if (!TextUtils.isEmpty(outerOrderAmount)
                && Double.parseDouble(outerOrderAmount) / 100 != 0.0d) {
            EDJPaymentActivity.launch(27,
            0,
                    String.valueOf(Double.parseDouble(outerOrderAmount) / 100),
                    orderJson, new PayManager.PayCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // A successful payment posts a TextEvent carrying the order id on the
                            // global bus, so listeners elsewhere can refresh. The other callbacks
                            // do nothing.
                            AppConstants.GLOBAL_EVENT_BUS.post(new TextEvent(outerOrderId));
                            ToastUtil.showMessage("支付成功");
                        }

                        @Override
                        public void onFail(String message) {

                        }

                        @Override
                        public void onError(String payId, ApiError error) {

                        }

                        @Override
                        public void onOrderResult(String selectedPayId, String status, JSONObject orderInfo) {

                        }
                    });
        } else {
            // Sends a one-element array holding an object keyed order_id. If the JSON build fails,
            // extra stays null.
            String extra = null;
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("order_id", outerOrderId);
                jsonArray.put(jsonObject);
                extra = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PayApi2.submitOrderNotify(extra, CommonKeys.PayType.PAY, response -> {
                // Same success handling as the online payment path: post the event, then show the
                // success toast.
                AppConstants.GLOBAL_EVENT_BUS.post(new TextEvent(outerOrderId));
                ToastUtil.showMessage("支付成功");
            }, err -> {
                ToastUtil.showMessage(err.getMessage());
            });
        }
    }

    /**
     * Only hides the view. Unlike STATE_HIDDEN, it does not call feeCallback.onFeeHidden.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Switches the root visibility and the two fee containers, and tells the callback whether fees
     * are shown. NORMAL shows the breakdown and the need-pay row. CANCEL shows only the cancel
     * container. Callers may hide parts afterwards.
     */
    public void showState(int state) {
        switch (state) {
            case STATE_HIDDEN:
                setVisibility(View.GONE);
                feeCallback.onFeeHidden();
                break;
            case STATE_NORMAL:
                setVisibility(View.VISIBLE);
                feeCallback.onFeeShown();
                normalFeeContainer.setVisibility(View.VISIBLE);
                cancelFeeContainer.setVisibility(View.GONE);
                needPayContainer.setVisibility(View.VISIBLE);
                break;
            case STATE_CANCEL:
                setVisibility(View.VISIBLE);
                feeCallback.onFeeShown();
                normalFeeContainer.setVisibility(View.GONE);
                cancelFeeContainer.setVisibility(View.VISIBLE);
                needPayContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Kept as the public entry point for the coupon label; it only starts the coupon request.
     */
    public void chooseCoupon() {
        loadCoupons();
    }

    /**
     * The fee amount plus its detail link and the cancel icon are mutually exclusive: a fee hides
     * the icon, and no fee shows it.
     */
    public void setCancelFeeVisible(boolean visible) {
        if (visible) {
            cancelFeeView.setVisibility(View.VISIBLE);
            cancelFeeDetailView.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.GONE);
        } else {
            cancelFeeView.setVisibility(View.GONE);
            cancelFeeDetailView.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Covers four cases: finished or unfinished, each as a cancel or a normal order. Finished
     * orders never show the pay button. Unfinished orders with a non-zero amount refill
     * payAmounts. A null result hides everything.
     */
    public void bindOrderFee(boolean orderFinished, FeeResponse result, FeeCallback callback) {
        priceInfoV2 = result;
        cancelInfo = null;
        orderInfo = null;
        feeCallback = callback;
        if (result == null) {
            showState(STATE_HIDDEN);
        } else {
            setVisibility(View.VISIBLE);
            priceInfoV2 = result;
            if(orderFinished) {
                gotoPayView.setVisibility(View.GONE);
                // A cancelOrderFlag of 1 switches to the cancel layout and reads everything from
                // cancelFeeDetail. Otherwise result.order and result.orderFee are read.
                if(result.cancelOrderFlag == 1) {
                    orderId = result.cancelFeeDetail.orderId;
                    showState(STATE_CANCEL);
                    cancelFeeView.setText(result.cancelFeeDetail.getTotalCost() + "元");
                    cancelReasonView.setText(result.cancelFeeDetail.cancelDesc);
                    setCancelFeeVisible(result.cancelFeeDetail.getTotalCost() != 0.0);
                } else {
                    orderId = result.order.orderId;
                    showState(STATE_NORMAL);
                    // A finished normal order shows only the need-pay amount, because the
                    // breakdown container is hidden right after showState made it visible.
                    normalFeeContainer.setVisibility(View.GONE);
                    needPayMoney.setText(result.orderFee.needPay + "");
                }
            } else {
                if (result.cancelOrderFlag == 1) {
                    orderId = result.cancelFeeDetail.orderId;
                    showState(STATE_CANCEL);
                    cancelFeeView.setText(result.cancelFeeDetail.getTotalCost() + "元");
                    cancelReasonView.setText(result.cancelFeeDetail.cancelDesc);
                    // A zero cancellation fee hides both the fee text and the pay button. Any
                    // other total shows them and stores the amount in cents for payOrder.
                    if(result.cancelFeeDetail.getTotalCost() == 0.0) {
                        setCancelFeeVisible(false);
                        gotoPayView.setVisibility(View.GONE);
                    } else {
                        setCancelFeeVisible(true);
                        gotoPayView.setVisibility(View.VISIBLE);
                        gotoPayView.setText("在线支付" + result.cancelFeeDetail.getTotalCost() + "元");
                        payAmounts.clear();
                        // The amount is rounded to the nearest whole cent.
                        payAmounts.put(result.cancelFeeDetail.orderId, (int) Math.round(result.cancelFeeDetail.getTotalCost() * 100));
                    }
                } else {
                    orderId = result.order.orderId;
                    gotoPayView.setVisibility(View.VISIBLE);
                    gotoPayView.setText("在线支付" + result.orderFee.needPay + "元");
                    payAmounts.clear();
                    // Cents are rounded instead of truncated, because 0.29 * 100 evaluates to
                    // 28.999999999999996 in double. Rounding stores 29, where a plain cast would
                    // store 28.
                    payAmounts.put(result.order.orderId, (int) Math.round(result.orderFee.needPay * 100));
                    normalFeeContainer.setVisibility(View.VISIBLE);
                    feeContent.setText(result.orderFee.total + "元");
                    // The discount row appears when either the coupon amount or the cash-card
                    // amount is non-zero, and it shows their sum. For example, 5 and 3 show 8.
                    if (priceInfoV2.getCouponFeeMoney() == 0 && priceInfoV2.getCashCardMoney() == 0) {
                        couponLine.setVisibility(View.GONE);
                    } else {
                        couponLine.setVisibility(View.VISIBLE);
                        couponTitle.setText("优惠抵扣");
                        couponContent.setText((priceInfoV2.getCouponFeeMoney() + priceInfoV2.getCashCardMoney()) + "元");
                    }
                    // The balance row is shown only when amountFeeDetail exists and its money is
                    // non-zero. Its title comes from the server.
                    if (result.orderFee.amountFeeDetail != null && result.orderFee.amountFeeDetail.money != 0.0) {
                        balanceLine.setVisibility(View.VISIBLE);
                        balanceTitle.setText(result.orderFee.amountFeeDetail.title);
                        balanceContent.setText(result.orderFee.amountFeeDetail.money + "元");
                    } else {
                        balanceLine.setVisibility(View.GONE);
                    }

                    // noSelectCoupon 1 appears to mean a coupon choice can still be changed; the
                    // label lets the user decline a coupon. The other two branches show the
                    // selected coupon, or "no coupon", and only "no coupon" turns off the click
                    // listener.
                    if (result.order.noSelectCoupon == 1) {
                        chooseCouponContent.setText("不使用优惠券");
                        chooseCouponContent.setOnClickListener(this);
                    } else if (result.order.noSelectCoupon == 0
                            && result.couponUserSelect != null
                            &&  !result.couponUserSelect.isNoCoupon()) {
                        chooseCouponContent.setText(result.couponUserSelect.showName);
                        chooseCouponContent.setOnClickListener(this);
                    } else {
                        chooseCouponContent.setText("无可用优惠券");
                        chooseCouponContent.setOnClickListener(null);
                    }

                    // The same needPay value also appears on the pay button above; both come from
                    // orderFee.needPay.
                    needPayMoney.setText(result.orderFee.needPay + "");
                }
            }
        }
    }

    /**
     * Binds a standalone cancellation detail and always uses the cancel layout when a result is
     * present. A zero total or a payStatus of 0 hides the fee and the pay button. Otherwise it
     * records the amount in cents for payOrder.
     */
    public void bindCancelFee(OrderDetail result, FeeCallback callback) {
        cancelInfo = result;
        priceInfoV2 = null;
        orderInfo = null;
        feeCallback = callback;
        // The hidden state is chosen only when the result is null and a callback exists, since
        // showState calls that callback.
        if (result == null && callback != null) {
            showState(STATE_HIDDEN);
        } else {
            setVisibility(View.VISIBLE);
            showState(STATE_CANCEL);
            cancelFeeView.setText(result.getTotalCost() + "元");
            cancelReasonView.setText(result.cancelDesc);
            if (result.getTotalCost() == 0.0 || result.payStatus == 0) {
                setCancelFeeVisible(false);
                gotoPayView.setVisibility(View.GONE);
            } else {
                setCancelFeeVisible(true);
                gotoPayView.setVisibility(View.VISIBLE);
                gotoPayView.setText("在线支付" + result.getTotalCost() + "元");
                payAmounts.clear();
                payAmounts.put(result.orderId, (int) Math.round(result.getTotalCost() * 100));
            }
        }
    }

    /**
     * Binds a settled bill. The pay button is hidden at the end in both branches, so this path
     * never offers online payment and never writes payAmounts.
     */
    public void bindOrder(OrderBill result, FeeCallback callback) {
        orderInfo = result;
        priceInfoV2 = null;
        cancelInfo = null;
        feeCallback = callback;
        // The cancel view needs both cancelFeeDetail for the amount and cancelOrderJson for the
        // reason. If either is missing, the normal summary is shown instead.
        if (result.cancelFeeDetail != null && result.cancelOrderJson != null) {
            showState(STATE_CANCEL);
            cancelFeeView.setText(result.cancelFeeDetail.getTotalCost() + "元");
            cancelReasonView.setText(result.cancelOrderJson.reason);
            // A zero total cost shows the cancel icon instead of the fee amount and detail link.
            setCancelFeeVisible(result.cancelFeeDetail.getTotalCost() != 0);
        } else {
            showState(STATE_NORMAL);
            normalFeeContainer.setVisibility(View.GONE);
            // As with a finished FeeResponse, only the need-pay amount is shown and the breakdown
            // container stays hidden.
            needPayMoney.setText(result.needPay + "");
        }
        gotoPayView.setVisibility(View.GONE);
    }

    // Decides from the cached order (or the cancel fee) whether the order is already finished.
    public void bindPriceInfo(FeeResponse result, FeeCallback callback) {
        priceInfoV2 = result;
        orderInfo = null;
        cancelInfo = null;
        Order order = null;
        // The cached order is looked up only when the response carries an order. A cancel-only
        // response skips the lookup and falls through to the cancel-fee check.
        if (result.order != null) {
            order = EDJApp.getInstance().getMainModule().findItem(result.order.orderId);
        }
        boolean orderFinished = false;
        if (order != null) {
            // A cached order with a non-zero onlinePayStatus stays unfinished, so it can still
            // show the pay button.
            if (order.onlinePayStatus == 0) {
                orderFinished = OrderManager.isCompleted(order);
            }
        } else {
            // Without a cached order, the order counts as finished only when a cancel detail
            // exists and isCancelFeeFree reports true. Otherwise it stays unfinished.
            if (result.cancelFeeDetail != null) {
                orderFinished = result.isCancelFeeFree();
            }
        }
        bindOrderFee(orderFinished, result, callback);
    }

    /**
     * Lets the host react when the fee block appears or disappears. showState calls onFeeShown for
     * NORMAL and CANCEL, and onFeeHidden for HIDDEN.
     */
    public interface FeeCallback extends Serializable {
        public void onFeeHidden();
        public void onFeeShown();
    }

}
