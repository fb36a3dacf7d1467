/*
 * Shows the user's wallet balance and sends taps to an instruction dialog or to the transaction
 * detail, account recharge and card recharge pages. The login check in onResume decides the flow:
 * a logged-in user gets a fresh balance and a login refresh each time the screen resumes, and a
 * logged-out one is sent to the login screen. loadWalletBalance is the only writer of tvMoney and
 * walletInfo. It writes a formatted amount when a response has data and zero when the request
 * fails.
 */
package cn.obbetor.android.client.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer2;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.data.AccountBalance;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.google.gson.Gson;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The layout and each view field are named by ViewMapping ids; bindClickListeners dereferences
 * these fields, so they must be filled before onCreate calls it.
 */
@ViewMapping(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseActivity {

    @ViewMapping(R.id.id_iv_transaction_info)
    private ImageView ivTransactionInfo;
    @ViewMapping(R.id.id_tv_transaction_detail)
    private TextView tvTransactionDetail;
    @ViewMapping(R.id.id_tv_money)
    private TextView tvMoney;
    @ViewMapping(R.id.id_ll_zhcz_container)
    private LinearLayout llZhczContainer;
    @ViewMapping(R.id.id_ll_czk_container)
    private LinearLayout llCzkContainer;

    /**
     * Last balance parsed from a successful response; stays null until a response carries
     * non-empty data.
     */
    private AccountBalance walletInfo;

    /**
     * All four views share this activity as their listener, so every tap ends in onClick and is
     * told apart there by view id.
     */
    public void bindClickListeners() {
        ivTransactionInfo.setOnClickListener(this);
        tvTransactionDetail.setOnClickListener(this);
        llZhczContainer.setOnClickListener(this);
        llCzkContainer.setOnClickListener(this);
    }

    /**
     * Runs on every onResume while logged in, so coming back from a recharge or detail page
     * fetches the balance again.
     */
    public void loadWalletBalance() {
        ApiRequests.getWallet(new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject result) {
                // An empty, null or missing "data" leaves the previous text and walletInfo
                // unchanged, so no zero is shown on a success without a payload.
                String data = result.optString("data");
                if (!TextUtils.isEmpty(data) && !result.isNull("data")) {
                    walletInfo = gson.fromJson(data, AccountBalance.class);
                    // Two decimals in the device locale, for example a balance of 12.5 shows as
                    // 12.50, and locales that use a decimal comma show 12,50.
                    tvMoney.setText(String.format(Locale.getDefault(), "%.2f", walletInfo.balance));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed request overwrites any balance shown earlier with zero.
                tvMoney.setText("0.00");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_transaction_info:
                //交易说明
                DialogUtils.showResourceOneButtonDialog(this, R.string.instruction, R.string.instruction_content,
                        R.string.ok,
                        ((dialog, which) -> dialog.dismiss()));
                break;
            case R.id.id_tv_transaction_detail:
                //交易明细
                AppConstants.DRIVER_SERVICE.openPage(MyWalletActivity.this, RouteType.TransactionDetail.getCode());
                break;
            case R.id.id_ll_zhcz_container:
                //账户充值
                AppConstants.DRIVER_SERVICE.openPage(MyWalletActivity.this, RouteType.Balance.getCode());
                break;
            case R.id.id_ll_czk_container:
                //一卡充
                AppConstants.DRIVER_SERVICE.openPage(MyWalletActivity.this, RouteType.ActiviteCard.getCode());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        initTitleBar();
        setTitleText(getString(R.string.my_wallet));
        setLeftButtonIcon(R.drawable.btn_title_back);
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the login screen without logging in leaves the wallet too.
        if (requestCode == 1001 && !AccountManager.isLoggedIn()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Not logged in means no wallet request is sent. The login screen opens with request code
        // 1001, and the balance loads on the next onResume after it returns; a wallet that the
        // login was left from is finishing and opens no login again.
        if (!AccountManager.isLoggedIn()) {
            if (!isFinishing()) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1001);
            }
        } else {
            loadWalletBalance();
            // No callback is given, so the activity neither waits for the refresh nor reacts to
            // its result.
            AccountManager.refreshLogin((Consumer2) null);
        }

    }


}
