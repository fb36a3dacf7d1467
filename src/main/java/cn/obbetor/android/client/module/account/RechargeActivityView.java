/*
 * Recharge panel that lets the user pick a preset amount from a grid or type a custom one, then
 * starts payment for that amount. Options come from a Campaign, replaced by six default amounts
 * when it is absent, not in effect or empty. Grid selection and typed input are kept apart: typing
 * digits clears the selection and picking a cell clears the input, because getRechargeAmount
 * yields zero when both hold a value. Every change runs refreshButtonState, which relabels and
 * enables the button; a tap on it validates the amount and launches EDJPaymentActivity. The view
 * registers with the global event bus when built, and its owner must call release.
 */
package cn.obbetor.android.client.module.account;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.art.android.eplus.callback.functional.Consumer2;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.data.Campaign;
import cn.obbetor.android.client.module.account.data.Campaign.CampaignItem;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayManager;
import cn.obbetor.android.client.module.payment.PayMode;
import cn.obbetor.android.client.module.payment.PaymentBiz;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.widgets.GridViewForScrollView;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RechargeActivityView extends BaseView implements View.OnClickListener {

    private TextView tvRechargeValuesTip, tvGotoRecharge, tvRechargeDetail;
    private EditText editCustomMoney;
    private GridViewForScrollView gvRechargeValues;
    private RechargeValueAdapter valueAdapter;
    private Campaign rechargeData;
    private Context context;
    private int rechargePayType = PayMode.PayRecharge.getCode(); // Recharge Payment
    private int paymentType = PaymentBiz.CompanyRechargePayment.getCode(); // Account Recharge

    /**
     * Amount of the first option, such as 50 with the default data; it only feeds the range
     * message shown by isAmountValid.
     */
    private int customAmount = 0;

    public RechargeActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Accepts 1 to 10000 inclusive; anything else, including the 0 produced when both sources are
     * set, shows a toast and fails.
     */
    private boolean isAmountValid() {
        try {
            int value = getRechargeAmount();
            if (value < 1 || value > 10000) {
                ToastUtil.showMessage("有效充值金额" + (customAmount) + "元到10000元");
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * 清空自定义金额的输入框
     */
    private void clearInput() {
        editCustomMoney.setText("");
    }

    /**
     * 取消之前的手动选择,改为自动选择
     */
    private void resetSelection() {
        if (valueAdapter != null) {
            valueAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * Fallback options of 50, 100, 200, 300, 500 and 1000, with every other campaign field null or
     * zero.
     */
    private Campaign buildDefaultData() {
        List<CampaignItem> items = new ArrayList<>(6);
        items.add(new CampaignItem(null, "50", null));
        items.add(new CampaignItem(null, "100", null));
        items.add(new CampaignItem(null, "200", null));
        items.add(new CampaignItem(null, "300", null));
        items.add(new CampaignItem(null, "500", null));
        items.add(new CampaignItem(null, "1000", null));
        return new Campaign(null, null, null, 0, 0, items);
    }

    /**
     * 进入支付页面的充值金额
     */
    private int getRechargeAmount() {
        String input = editCustomMoney.getText().toString().trim();
        int customValue = ScreenUtil.parseInt(input);

        int selectedValue = 0;
        if (valueAdapter != null) {
            CampaignItem selectedCampaignItem = valueAdapter.getSelectedItem();
            String selectedMoney = selectedCampaignItem == null ? "" : selectedCampaignItem.money;
            selectedValue = ScreenUtil.parseInt(selectedMoney);
        }

        if (customValue * selectedValue == 0) {
            return customValue + selectedValue;
        }

        return 0;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Registered here and undone only in release, so the owner must call release when it is
        // done with the view.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        bindViews();
        initDefaults();
        AccountManager.refreshLogin((Consumer2) null); // 更新已登录用户的账户信息
    }

    /**
     * 初始化默认项
     */
    private void initDefaults() {
        selectedValueIndex = 2;
        refreshValues();
    }

    private Integer selectedValueIndex;

    /**
     * 绑定View
     */
    private void bindViews() {

        // Inflates into this view itself, so the findViewById calls below search that layout.
        LayoutInflater.from(mContext).inflate(R.layout.view_recharge_activity_detail, this);
        gvRechargeValues = (GridViewForScrollView) findViewById(R.id.gv_recharge_values);

        tvRechargeValuesTip = (TextView) findViewById(R.id.tv_recharge_values_tip);

        editCustomMoney = (EditText) findViewById(R.id.edit_custom_money);
        tvGotoRecharge = (TextView) findViewById(R.id.tv_goto_recharge);
        tvRechargeDetail = (TextView) findViewById(R.id.tv_recharge_detail);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 取消之前的手动选择, 改为自动选择
                if (isNumericInput(s.toString())) {
                    resetSelection();
                }

                refreshButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        editCustomMoney.addTextChangedListener(watcher);
        editCustomMoney.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Disabled until refreshButtonState finds a positive amount.
        tvGotoRecharge.setEnabled(false);
        tvGotoRecharge.setOnClickListener(this);
        tvRechargeDetail.setOnClickListener(this);
    }

    /**
     * 查找不超过充值金额的最大面额
     */
    private void selectBestValue() {
        int amount = getRechargeAmount();
        CampaignItem bestItem = null;

        List<CampaignItem> items = rechargeData == null ? null : rechargeData.items;
        if (items == null) {
            items = new ArrayList<>();
        }

        for (CampaignItem item : items) {
            if (item == null) {
                continue;
            }

            // 只取最高的一项
            if (amount >= ScreenUtil.parseInt(item.money)) {
                if (bestItem == null || (bestItem != null && (ScreenUtil.parseInt(item.money) > ScreenUtil.parseInt(bestItem.money)))) {
                    bestItem = item;
                }
            }
        }
    }

    /**
     * 进入支付页面
     */
    private void startPayment() {
        // When offline, a tap stops here with a toast and no payment page opens.
        if (!ScreenUtil.isNetworkAvailable(EDJApp.getInstance())) {
            ToastUtil.showMessage(R.string.check_network);
            return;
        }

        EDJPaymentActivity.launch(26, getRechargeAmount(), "", "", new PayManager.PayCallback() {
            @Override
            public void onSuccess(String str) {
                Toast.makeText(EDJApp.getInstance(), "充值成功，请您稍后查看余额变化", Toast.LENGTH_SHORT).show();
                // Success refreshes the account and empties the input, and the TextWatcher then
                // reruns refreshButtonState.
                AccountManager.refreshLogin((Consumer2) null);
                clearInput();
            }

            @Override
            public void onFail(String str) {

            }

            @Override
            public void onError(String str, ApiError apiError) {
                // Only this error code drops the campaign data and the grid selection; other
                // errors and failures leave the state as it is.
                if (apiError.code == 7) {
                    resetAfterPayment();
                }
            }

            @Override
            public void onOrderResult(String orderId, String rentPrice, JSONObject pageParams) {

            }
        });
    }

    /**
     * 重置活动数据，取消手动选择的金额
     */
    private void resetAfterPayment() {
        rechargeData = null;
        if (valueAdapter != null) { // 设置为自动选择
            valueAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * 显示金额选项
     */
    private void showValueViews() {
        tvRechargeValuesTip.setVisibility(View.VISIBLE);
        gvRechargeValues.setVisibility(View.VISIBLE);
    }

    /**
     * 更新状态
     */
    private void refreshButtonState() {
        int finalPaymentValue = getRechargeAmount();

        String btnRechargeTitle = finalPaymentValue > 0 ? String.format("立即充值%d元", finalPaymentValue) : "立即充值";

        tvGotoRecharge.setText(btnRechargeTitle);
        tvGotoRecharge.setEnabled(finalPaymentValue > 0);

        selectBestValue();
    }

    /**
     * 刷新默认可选值
     */
    private void refreshValues() {
        // Any missing, expired or empty campaign falls back to the six default amounts, so the
        // items below are never empty.
        if (rechargeData == null || !rechargeData.isInEffect() || rechargeData.items == null || rechargeData.items.size() == 0) {
            rechargeData = buildDefaultData();
        }

        showValueViews();

        List<Campaign.CampaignItem> items = rechargeData.items;
        // The first option's money sets customAmount and the hint; a non-numeric value is printed
        // and leaves both unchanged.
        if (items != null && items.size() > 0 && !TextUtils.isEmpty(items.get(0).money)) {
            try {
                customAmount = Integer.parseInt(items.get(0).money);
                editCustomMoney.setHint(context.getResources().getString(R.string.custom_money_recharge_hint));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The adapter and its click listener are created only once; later calls just swap in the
        // new items.
        if (valueAdapter == null) {
            valueAdapter = new RechargeValueAdapter(EDJApp.getInstance(), items);
            gvRechargeValues.setAdapter(valueAdapter);
            gvRechargeValues.setOnItemClickListener((parent, view, position, id) -> {
                // The input is cleared only when setSelectedPosition returns true, so a typed
                // amount and a grid amount do not both count.
                if (valueAdapter.setSelectedPosition(position)) {
                    clearInput();
                }

                refreshButtonState();
            });
        } else {
            valueAdapter.setItems(items);
        }

        // With nothing selected, the first option is selected, for example 50 with the defaults,
        // and the button state is recomputed.
        if (valueAdapter.getSelectedItem() == null) {
            if (valueAdapter.setSelectedPosition(0)) {
                clearInput();
            }

            refreshButtonState();
        }
    }

    public void release() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are dropped before any handling.
        if (ScreenUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_recharge_detail:
                // Casts the context to Activity, so the view must be built with an Activity
                // context, as RechargeActivity does.
                ScreenUtil.hideKeyboard((Activity) getContext());
                AppConstants.DRIVER_SERVICE.openPage(getContext(), RouteType.TransactionDetail.getCode());
                break;
            case R.id.tv_goto_recharge:
                if (isAmountValid()) {
                    startPayment();
                }
                break;
            default:
                break;
        }
    }

    private boolean isNumericInput(String str) {
        // True only for one or more digits, such as 250; an empty string or 12a gives false.
        return !TextUtils.isEmpty(str) && str.matches("^\\d+$") && ScreenUtil.parseInt(str) >= 0;
    }
}
