/*
 * Runs the pay screen for a shop order on top of BasePaymentActivity, filling in its hooks.
 * resetState copies intent extras, among them a serialized OrderCallbackInfo, into fields.
 * refreshPayData and loadOrderInfo render that data: total, fee lists, customer name, merchant
 * name and logo. startPay sends the amount in hundredths through the app's payment module, and
 * onPayFinished posts the completion URL on the global event bus before closing.
 */
package cn.obbetor.android.client.module.payment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.art.android.eplus.date.TimeFormatter;

import com.bumptech.glide.Glide;

import com.nineoldandroids.view.ViewHelper;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.api.model.OrderCallbackInfo;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.module.order.ui.current.FeeDetailAdapter;
import cn.obbetor.android.client.d.events.StringEventTwo;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShopPaymentActivity extends BasePaymentActivity {

    private OrderCallbackInfo payInfo;
    private String payToken;
    private String driverName2;
    private String driverIconUrl;
    private String customerName;
    private String completeUrl;
    private CommonKeys.AppType paymentSource;

    /**
     * Longest customer name shown before it is cut and given an ellipsis.
     */
    public static final int MAX_NAME_LENGTH = 7;

    @Override
    protected void resetState() {
        // Each extra replaces its field only when non-empty, so values from an earlier intent stay
        // when a later one leaves that extra out.
        final String name = getIntent().getStringExtra("customerName");
        if (!TextUtils.isEmpty(name)) {
            customerName = name;
        }
        final String newOrderId = getIntent().getStringExtra("order_id");
        if (!TextUtils.isEmpty(newOrderId)) {
            orderId = newOrderId;
        }
        final String url = getIntent().getStringExtra("complete_url");
        if (!TextUtils.isEmpty(url)) {
            completeUrl = url;
        }
        final String source = getIntent().getStringExtra("source");
        if (!TextUtils.isEmpty(source)) {
            paymentSource = CommonKeys.AppType.fromCode(ScreenUtil.parseInt(source));
        }
        final String info = getIntent().getStringExtra("payInfo");
        if (!TextUtils.isEmpty(info)) {
            final OrderCallbackInfo model = new OrderCallbackInfo();
            // Only a parse result of 0 is kept; any other result leaves the earlier pay data in
            // place and, unlike a missing extra, shows no load error.
            if (model.parse(info) == 0) {
                payInfo = model;
                payToken = payInfo.callbackUrl;
                if (payInfo.customer != null) {
                    driverName2 = payInfo.customer.businessShortName;
                    driverIconUrl = payInfo.customer.logo;
                }
            }
        } else {
            showLoadError();
        }
    }

    @Override
    protected double getPayAmount() {
        if (payInfo != null) {
            // Converts the amount to hundredths and rounds it: "12.34" gives 1234.
            return Math.round(ScreenUtil.parseFloat(payInfo.cast) * 100);
        }
        return 0;
    }

    @Override
    protected void onPayFinished() {
        if (!TextUtils.isEmpty(completeUrl)) {
            AppConstants.GLOBAL_EVENT_BUS.post(new StringEventTwo(completeUrl));
        }
        finish();
    }

    @Override
    protected void initViews() {
        hideNaviBar();
        super.initViews();
    }

    /**
     * 显示内容界面
     */
    @Override
    protected void showContent() {
        // viewState 1 marks the content as shown, so repeat calls skip the view changes.
        if (1 != viewState) {
            hideEmptyView();
            paymentScrollView.setVisibility(View.VISIBLE);
            viewState = 1;
        }
    }

    @Override
    protected void refreshPayData() {
        if (payInfo != null) {
            paymentScrollView.smoothScrollTo(0, 0);
            totalView.setText(payInfo.cast + "");

            List<OrderDetailBean.FeeItem> collectionFeeData = new ArrayList<OrderDetailBean.FeeItem>();
            // A missing or empty list from the server hides that fee list instead of attaching an
            // empty adapter.
            if (payInfo.collectionFees != null && payInfo.collectionFees.size() > 0) {
                collectionFeeData.addAll(payInfo.collectionFees);
            }

            if (collectionFeeData.size() > 0) {
                FeeDetailAdapter collectionFeeAdapter = new FeeDetailAdapter(this, collectionFeeData, false);
                collectionFeeList.setAdapter(collectionFeeAdapter);
            } else {
                collectionFeeList.setVisibility(View.GONE);
            }

            List<OrderDetailBean.FeeItem> settleFeeDate = new ArrayList<OrderDetailBean.FeeItem>();
            if (payInfo.settleFees != null && payInfo.settleFees.size() > 0) {
                settleFeeDate.addAll(payInfo.settleFees);
            }
            if (settleFeeDate.size() > 0) {
                // The flag differs from the collection list's false, so the adapter can render the
                // two kinds of fee differently.
                FeeDetailAdapter settleFeeAdapter = new FeeDetailAdapter(this, settleFeeDate, true);
                settleFeeList.setAdapter(settleFeeAdapter);
            } else {
                settleFeeList.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(customerName)) {
                // The cut is stored back in the field: a 10-character name becomes 7 characters
                // plus "...", and since that is still longer than 7 a later refresh cuts it again
                // to the same text.
                if (customerName.length() > MAX_NAME_LENGTH) {
                    customerName = customerName.substring(0, MAX_NAME_LENGTH) + "...";
                }
                driverName.setText(customerName);
            }
            // The end time shown is the moment of rendering, not a time from the pay data.
            endTime.setText(TimeFormatter.toMinuteFormat("" + System.currentTimeMillis()));

            // Payment buttons are set before the content is made visible.
            openOrderDetail();
            showContent();
        }
    }

    @Override
    protected void loadOrderInfo() {
        // The merchant's short name and logo come from the pay data's customer and go in the
        // header views.
        if (!TextUtils.isEmpty(driverName2)) {
            TextView driverName = (TextView) findViewById(R.id.tv_driver_name);
            driverName.setText(driverName2);
        }
        if (!TextUtils.isEmpty(driverIconUrl)) {
            ImageView driverIcon = (ImageView) findViewById(R.id.iv_driver_icon);
            // Loads with the application context and crops the logo to a circle.
            Glide.with(EDJApp.getInstance())
                    .load(driverIconUrl)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                    .into(driverIcon);
        }
    }

    @Override
    protected void startPay(Integer payMethod) {
        double amount = getPayAmount();
        // Prints the rounded hundredths with no decimals, so 1234.0 becomes "1234"; the same
        // string goes in the request and in the map keyed by order id.
        final String strAmount = String.format(Locale.getDefault(), "%.0f", amount);

        HashMap<String, String> payInfo = new HashMap<String, String>();
        payInfo.put(orderId, strAmount);
        EDJApp.getInstance().getPaymentModule().sendPaymentRequest(handler,
                strAmount,
                payMethod,
                CommonKeys.PayType.CARCARE,
                payInfo,
                payToken,
                orderId,
                paymentSource,
                null,
                null,
                null,
                false,
                null);

    }

    /**
     * Alipay is the only method offered here: it is shown at full opacity, and the WeChat and
     * UnionPay buttons are hidden.
     */
    private void openOrderDetail() {
        wxPayButton.setVisibility(View.GONE);
        ViewHelper.setAlpha(aliPayButton, 1f);
        aliPayButton.setVisibility(View.VISIBLE);

        unionPayButton.setVisibility(View.GONE);
    }
}
