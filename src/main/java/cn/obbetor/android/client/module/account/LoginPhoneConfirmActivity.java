/*
 * Collects and checks a phone number, asks the server for login SMS details, and returns them to
 * the calling screen through setResult as the extras "phone", "smsChannel", "smsContent" and
 * "smsLimit". Before any request, the protocol box must be ticked, the number must be 11 digits,
 * and a SIM must not be reported absent. On success the server's channel may be replaced by the
 * uplink number from CustomerServiceConfig before the screen finishes. A permission result in
 * which every entry is granted also finishes with the current values.
 */
package cn.obbetor.android.client.module.account;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer2;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.CustomerServiceConfig;
import cn.obbetor.android.client.model.beans.VerifyInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;
import com.anthonycr.grant.PermissionsManager;

import app.config.DriverMessages;

@ViewMapping(R.layout.activity_login_phone_confirm)
public class LoginPhoneConfirmActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewMapping(R.id.edt_loiginphone)
    private CanClearEditText phoneEdit;
    @ViewMapping(R.id.btn_ensure)
    private Button ensureButton;
    @ViewMapping(R.id.iv_login_phone_secret_switch)
    private CheckBox secretCheckBox;
    @ViewMapping(R.id.login_service_term)
    private TextView serviceTermText;
    @ViewMapping(R.id.login_secret_protocol)
    private TextView secretProtocolText;

    private ApiRequest confirmRequest;

    /**
     * Filled from the server reply and then possibly replaced by the configured uplink number;
     * finishWithResult omits the extra while it is null.
     */
    public String channel;
    public String smsContent;
    public String smsLimit;

    private boolean isProtocolChecked() {
        return secretCheckBox.isChecked();
    }

    private void initViews() {

        this.setLeftButtonIcon(R.drawable.btn_title_back);
        // All setup, including the ensure button's click listener, happens only when the Intent
        // carries extras, so without them the button does nothing.
        if (getIntent() != null && getIntent().getExtras() != null) {

            String phone = getIntent().getExtras().getString("phone");
            if (phone != null && phone.length() > 0) {
                phoneEdit.setInputText(phone);
            }
            secretCheckBox.setChecked(false);
            secretCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    secretCheckBox.setChecked(isChecked);
                }
            });


            ensureButton.setOnClickListener(this);
            phoneEdit.getEditText().requestFocus();
            ScreenUtil.showKeyboard(LoginPhoneConfirmActivity.this, phoneEdit.getEditText());

            String serviceTerm = " <font color=#f55e45>" + getString(R.string.login_activity_service_term) + "</font>";
            String secretProtocol = " <font color=#f55e45>" + getString(R.string.login_activity_secret_protocol) + "</font>";
            serviceTermText.setText(Html.fromHtml(serviceTerm));
            serviceTermText.setOnClickListener(this);
            secretProtocolText.setText(Html.fromHtml(secretProtocol));
            secretProtocolText.setOnClickListener(this);

        }

    }

    private void requestConfirm() {
        if (!isProtocolChecked()) {
            ToastUtil.showMessage("请阅读并勾选协议");
            return;
        }
        String phone = phoneEdit.getInputText().trim();
        if (!isValidPhone(phone)) {
            return;
        }

        ScreenUtil.hideKeyboard(LoginPhoneConfirmActivity.this);

        TelephonyManager telephone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Stays 0 (SIM_STATE_UNKNOWN) if the telephony service is missing, which does not match
        // SIM_STATE_ABSENT, so only a reported absent SIM blocks the request.
        int simState = 0;
        if (telephone != null) {
            simState = telephone.getSimState();
        }

        if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            ToastUtil.showMessage(getString(
                    R.string.login_phone_confirm_no_sim));
            return;
        }

        showWaiting();
        // Cancelling the previous request means only the latest tap's reply fills these fields.
        if (confirmRequest != null) {
            confirmRequest.cancel();
        }

        confirmRequest = ServiceRequests.sendLoginCode(phone,
                new ResponseCallback<VerifyInfo>() {
                    @Override
                    public void onSuccess(ApiRequest request, VerifyInfo response) {

                        hideLoading();
                        channel = response.channel;
                        smsContent = response.sms;
                        smsLimit = response.limit;

                        // 获取服务器最新的上行短信号码
                        AppConfigManager.getInstance().getAsync(CustomerServiceConfig.class, new Consumer2<CustomerServiceConfig, AppConfigManager.ConfigResult>() {

                            @Override
                            public void accept(CustomerServiceConfig obj, AppConfigManager.ConfigResult result) {
                                if (obj != null) {
                                    // An empty or missing configured number keeps the channel from
                                    // the server reply.
                                    if (!TextUtils.isEmpty(obj.uplinkSmsNumber)) {
                                        channel = obj.uplinkSmsNumber;
                                    }
                                }
                                // Finishing happens in the config callback, so the result waits
                                // for the config lookup whether or not it found an uplink number.
                                finishWithResult();

                            }
                        });

                    }

                    @Override
                    public void onError(ApiRequest request, VolleyError error) {
                        hideLoading();
                        ToastUtil.showMessage(error.getLocalizedMessage());


                    }
                });
    }

    private void finishWithResult() {
        String phone = phoneEdit.getInputText().trim();
        Intent result = new Intent();
        if (smsLimit != null) {
            result.putExtra("smsLimit", smsLimit);
        }

        result.putExtra("phone", phone);

        if (channel != null) {
            result.putExtra("smsChannel", channel);
        }
        if (smsContent != null) {
            result.putExtra("smsContent", smsContent);
        }

        setResult(Activity.RESULT_OK, result);
        ScreenUtil.hideKeyboard(LoginPhoneConfirmActivity.this);
        finish();
    }

    private boolean isValidPhone(String phone) {
        // Exactly 11 digits with nothing else; spaces, a "+" or a country prefix fail.
        if (phone.matches("^\\d{11}$")) {
            return true;
        }
        ToastUtil.showMessage("请输入正确的手机号码");
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_ensure:
                requestConfirm();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        this.setTitleText(DriverMessages.getBrandServiceName());
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to the library first; an empty grantResults passes allGranted
        // and also finishes the screen.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        if (allGranted(grantResults)) {
            finishWithResult();
        }
    }

    /**
     * Returns false at the first entry not granted, and true for an empty array.
     */
    private boolean allGranted(int[] permissionResults) {
        for (int result : permissionResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
