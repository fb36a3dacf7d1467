/*
 * Lets a logged-in user redeem a card by number and password. The activate button checks both
 * fields locally and only then sends them to the pay API, reporting the result in one-button
 * dialogs. onClick also handles a help button and two links that open routed pages. On creation, a
 * user who is not logged in is sent to the login screen; otherwise the account phone is shown.
 */
package cn.obbetor.android.client.module.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

@ViewMapping(R.layout.activity_activite_card)
public class CardActivateActivity extends BaseActivity {
    @ViewMapping(R.id.id_et_card_number)
    private EditText mCardNumberEditText;
    @ViewMapping(R.id.id_et_card_pwd)
    private EditText mCardPwdEditText;
    @ViewMapping(R.id.id_tv_phone)
    private TextView mPhoneTextView;
    @ViewMapping(R.id.id_tv_activite)
    private TextView mActiviteTextView;

    /**
     * Returns true only when the card number has at least 8 characters and the password exactly
     * 16; a 15-character password, for example, fails. Only the first failing field gets a dialog,
     * and the password is not checked when the number fails.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(mCardNumberEditText.getText().toString())
                || mCardNumberEditText.getText().length() < 8) {
            DialogUtils.showOneButtonDialog(CardActivateActivity.this, "",
                    "请输入正确的卡号", new ButtonDialog.OnDialogButtonClickListener() {

                        @Override
                        public void onClick(Dialog dialog,
                                            ButtonDialog.ButtonType buttonType) {
                            dialog.dismiss();
                        }
                    });
            return false;
        } else if (TextUtils.isEmpty(mCardPwdEditText.getText().toString())
                || mCardPwdEditText.getText().length() != 16) {
            DialogUtils.showOneButtonDialog(CardActivateActivity.this, "",
                    "请输入正确的密码", new ButtonDialog.OnDialogButtonClickListener() {

                        @Override
                        public void onClick(Dialog dialog,
                                            ButtonDialog.ButtonType buttonType) {
                            dialog.dismiss();
                        }
                    });
            return false;
        } else {
            return true;
        }

    }

    /**
     * Only the activate view is given this activity as its click listener here.
     */
    public void bindListeners() {
        mActiviteTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The help button opens a dialog and the two links open routed pages; activate runs
        // validation before any request.
        int id = v.getId();
        //右侧说明按钮
        if (id == R.id.id_iv_transaction_info) {
            DialogUtils.showResourceOneButtonDialog(
                    CardActivateActivity.this, R.string.instruction,
                    R.string.instruction_content, R.string.ok,
                    (dialog, buttonType) -> {
                        dialog.dismiss();
                    });
        } else if (id == R.id.id_tv_zhcz) {
            AppConstants.DRIVER_SERVICE.openPage(this, RouteType.Balance.getCode());
            //直接跳转
            return;
        }
        // 交易明细
        else if (id == R.id.id_tv_transaction_detail) {
            AppConstants.DRIVER_SERVICE.openPage(this, RouteType.TransactionDetail.getCode());
            return;
        } else if (id == R.id.id_tv_activite) {
            // Nothing is sent unless both fields pass, and the failing field's dialog is already
            // on screen.
            if (validateInput()) {
                activateCard(CardActivateActivity.this, mCardNumberEditText
                        .getText().toString(), mCardPwdEditText.getText()
                        .toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);

        initTitleBar();

        setTitleText(getString(R.string.my_activite_card));
        setLeftButtonIcon(R.drawable.btn_title_back);

        // Request code 1001 identifies the login result. The phone label is filled only for a
        // logged-in user whose phone is not empty.
        if (!AccountManager.isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class),
                    1001);
        } else {
            if (AccountManager.getUserInfo() != null
                    && !TextUtils.isEmpty(AccountManager.getUserInfo().phone))
                mPhoneTextView.setText(AccountManager.getUserInfo().phone);
        }
        bindListeners();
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
    protected void onResume() {
        super.onResume();
    }

    /**
     * The context is used only to show the result dialogs.
     */
    private void activateCard(final Context context, String cardNum,
                              String password) {

        PayApi.rechargeVipCard(cardNum, password,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null body is ignored.
                        if (response == null)
                            return;

                        String code = response.optString("code");
                        // Only code "0" counts as success, and any other code shows nothing. On
                        // success both fields are cleared when the dialog is dismissed, ready for
                        // another card.
                        if (!TextUtils.isEmpty(code) && "0".equals(code)) {
                            DialogUtils.showOneButtonDialog(context, "",
                                    "充值额度已充值到您的账户内", new ButtonDialog.OnDialogButtonClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                                            dialog.dismiss();
                                            mCardNumberEditText.setText("");
                                            mCardPwdEditText.setText("");
                                        }
                                    });
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null error is ignored; otherwise the error's message becomes the
                        // dialog text.
                        if (error == null)
                            return;
                        DialogUtils.showOneButtonDialog(context, "", error.getMessage(), new ButtonDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                                dialog.dismiss();
                            }
                        });

                    }
                });
    }

    public void onPostActivate() {

    }

}
