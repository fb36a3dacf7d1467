/*
 * Drives phone-number login with a one-time code: the user requests an SMS code (or, when the
 * server answers error code 20 and the dialog is accepted, a voice code), a per-second countdown
 * relabels the request button, and the code plus credentialType is sent to ServiceRequests.login.
 * A second path opens LoginPhoneConfirmActivity, sends the SMS it returns, and then polls the
 * server for login status every five seconds until success or until the smsLimit budget runs out.
 * Both paths end in completeLogin, which fetches user info, stores the token and opens the home
 * screen. Timer threads only post codes 120, 1502, 121 and 114 (or runnables) to handlers, and
 * handleMessage maps those codes to the countdown and voice-code steps on the handler's thread.
 * currentRequest is shared, so each new request first cancels whichever one is still pending.
 */
package cn.obbetor.android.client.module.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.component.receiver.SmsObserver;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config2.SmsSender;
import cn.obbetor.android.client.d.events.PhoneNumberEvent;
import cn.obbetor.android.client.model.beans.VerifyInfo;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.NameValidator;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

@ViewMapping(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also used as the SharedPreferences file name in initPreferences, so renaming it loses the
     * saved phone number.
     */
    public static final String TAG = "LoginActivity";

    public static final int REQUEST_CODE_LOGIN = 1001;


    @ViewMapping(R.id.edt_phone_ll)
    private LinearLayout phoneLayout;//手机号码框
    @ViewMapping(R.id.edt_phone)
    private CanClearEditText phoneEdit;
    @ViewMapping(R.id.edt_verifycode_ll)
    private LinearLayout verifyCodeLayout;// 验证码框
    @ViewMapping(R.id.edt_verifycode)
    private CanClearEditText verifyCodeEdit;
    @ViewMapping(R.id.btn_get_verifycode)
    private Button getVerifyCodeButton;
    @ViewMapping(R.id.btn_login)
    private Button loginButton;//登录按钮
    @ViewMapping(R.id.iv_login_secret_switch)
    private CheckBox secretCheckBox;
    @ViewMapping(R.id.login_service_term)
    private TextView serviceTermText;
    @ViewMapping(R.id.login_secret_protocol)
    private TextView secretProtocolText;

    private static final int DEFAULT_WAIT_TIME = 60;
    private static final int SMS_HINT_TIME = 10;
    private static final int SMS_CHECK_TIME = 30;
    private static final int CREDENTIAL_TYPE_SMS = 0;
    private static final int VOICE_HINT_TIME = 30;

    private static final int VOICE_CHECK_TIME = 50;

    /**
     * Server-supplied resend interval; updateCountdown compares countdown against it minus
     * checkTime.
     */
    private int verifyWaitTime = DEFAULT_WAIT_TIME;// 验证码可获取间隔时间
    /**
     * Seconds still shown on the request button; reset to DEFAULT_WAIT_TIME whenever the countdown
     * ends or the phone text changes.
     */
    private int countdown = DEFAULT_WAIT_TIME;// 倒计时剩余秒数
    private int hintTime = SMS_HINT_TIME;
    private int checkTime = SMS_CHECK_TIME;
    /**
     * Sent with the login request so the server checks the code against the right channel; set to
     * 0 by requestSmsCode and 1 by requestVoiceCode.
     */
    private int credentialType = CREDENTIAL_TYPE_SMS;// 登录凭证类型：0 短信，1 语音
    // 定时器控制间隔
    private Timer verifyCodeTimer;
    private TimerTask verifyCodeTask;
    private VerifyInfo verifyInfo;
    /**
     * Seconds of polling allowed, copied from the confirm screen's result; polling stops once
     * statusQueryCount * 5 reaches it.
     */
    private String smsLimit;
    private Timer statusTimer;
    private TimerTask statusTask;
    /**
     * Guards doLogin against a second submit while a login is in flight; cleared on every failure
     * path so the button works again.
     */
    private boolean loggingIn;
    private ApiRequest currentRequest;
    /**
     * Number of status polls already run; reset to 0 each time polling starts.
     */
    private Integer statusQueryCount = 0; // 查询登录状态的次数

    private Handler pollHandler = new Handler();

    SharedPreferences preferences = null;

    /**
     * Counts completeLogin calls; the first failure is retried after 2 s, and from the second
     * onward the error is shown to the user.
     */
    private int loginAttempts = 0;// 用于判断登录过程的次数，失败时延迟重试

    /**
     * Set one second after the confirm screen returns, so the onResume that comes right after
     * onActivityResult does not start polling, but a later resume does.
     */
    private boolean pollStatusOnResume = false;

    /** Fills in the code of the service's SMS as it arrives. */
    private SmsObserver smsObserver;


    private boolean isProtocolChecked() {
        return secretCheckBox.isChecked();
    }


    private String getSavedPhoneNumber() {
        String saveGetPhoneNumber = preferences
                .getString("phone_number", "");
        return saveGetPhoneNumber;

    }

    private void initPreferences() {
        preferences = this.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    private void initPhoneWatcher() {
        // Any edit to the number stops the running countdown and restores the button label, so a
        // different number can request a code at once.
        phoneEdit.addTextWatcher(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                stopCountdown();
                getVerifyCodeButton.setText(getString(R.string.get_verifycode));
                countdown = DEFAULT_WAIT_TIME;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

    }

    private void initViews() {
        this.setLeftButtonIcon(R.drawable.btn_title_back);
        // Login stays disabled until the protocol box is ticked, because the checkbox listener
        // below ties the button's enabled state to it.
        this.loginButton.setEnabled(false);
        initPhoneWatcher();
        phoneEdit.setClearEnabled(true);
        phoneEdit.setNumericInput();
        phoneEdit.setPhoneFormat();
        // The saved number is only a first guess; it is overwritten below when the account or SIM
        // supplies one.
        phoneEdit.setInputText(getSavedPhoneNumber());
        verifyCodeEdit.setClearEnabled(true);
        verifyCodeEdit.setNumericInput();

        // 获取验证码
        getVerifyCodeButton.setOnClickListener(this);
        // login
        loginButton.setOnClickListener(this);

        // 隐私条款监听
        secretCheckBox.setChecked(false);
        secretCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                secretCheckBox.setChecked(isChecked);
                loginButton.setEnabled(isChecked);
            }
        });

        String phoneNumber = AccountManager.getUserPhone();
        // The SIM line number is read only with READ_PHONE_STATE granted and only when the account
        // has no phone; getLine1Number can still return null or empty, which the check below
        // tolerates.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (TextUtils.isEmpty(phoneNumber)) {
                TelephonyManager telephone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephone != null) {
                    phoneNumber = telephone.getLine1Number();
                }
            }
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Strips the country prefix so the field holds the local number; for example "+86"
            // followed by 11 digits becomes those 11 digits, and a bare "+86" is left alone.
            if (phoneNumber.startsWith("+86") && phoneNumber.length() > 3) {
                phoneNumber = phoneNumber.substring(3, phoneNumber.length());
            }
            phoneEdit.setInputText(phoneNumber);
        }


        phoneEdit.getEditText().requestFocus();
        ScreenUtil.showKeyboard(EDJApp.getInstance(), phoneEdit.getEditText());

        String serviceTerm = " <font color=#414daa>" + getString(R.string.login_activity_service_term) + "</font>";
        String secretProtocol = " <font color=#414daa>" + getString(R.string.login_activity_secret_protocol) + "</font>";
        serviceTermText.setText(Html.fromHtml(serviceTerm));
        serviceTermText.setOnClickListener(this);
        secretProtocolText.setText(Html.fromHtml(secretProtocol));
        secretProtocolText.setOnClickListener(this);


    }

    /**
     * synchronized plus loggingIn makes a repeated tap return early instead of sending a second
     * login.
     */
    private synchronized void doLogin() {
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        loginButton.setEnabled(false);
        String phone = phoneEdit.getInputText().trim();
        String verifyCode = verifyCodeEdit.getInputText().trim();
        if (isInvalidPhone(phone)) {
            loginButton.setEnabled(true);
            loggingIn = false;
            return;
        }
        if (!isValidVerifyCode(verifyCode)) {
            loginButton.setEnabled(true);
            loggingIn = false;
            return;
        }
        this.showLoading(this.getResources().getString(
                R.string.is_login));
        // A pending code or status request is cancelled so its callback cannot race this login.
        if (currentRequest != null) {
            currentRequest.cancel();
        }

        currentRequest = ServiceRequests.login(phone, verifyCode, credentialType, new ResponseCallback<String>() {

            @Override
            public void onSuccess(ApiRequest request, String response) {


                HomeActivity.welcomeDeferred = false;
                HomeActivity.created = true;

                completeLogin(response);
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {

                hideLoading();

                // An ApiError with code -1 keeps the typed code; any other ApiError code clears it
                // so the user must enter a fresh one.
                if (error instanceof ApiError) {
                    if (((ApiError) error).code != -1) {
                        verifyCodeEdit.setInputText("");
                    }
                }
                loginButton.setEnabled(true);
                loggingIn = false;
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Runs once per poll tick; an invalid phone skips the request silently, and errors are ignored
     * so the next tick simply tries again.
     */
    private void queryLoginStatus() {

        String phone = phoneEdit.getInputText().trim();
        if (!app.art.android.eplus.util.common.PhoneValidator.isValidPhone(phone)) {
            return;
        }
        if (currentRequest != null) {
            currentRequest.cancel();
        }

        currentRequest = ServiceRequests.getLoginStatus(phone, new ResponseCallback<String>() {

            @Override
            public void onSuccess(ApiRequest request, String response) {
                // 代表登入成功
                completeLogin(response);
                // On success the timer is cancelled after completeLogin has started, so later
                // ticks do not query again.
                stopLoginStatusPolling();
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {

            }
        });
    }

    /*
     * 第一次申请短信
     */
    private void requestSmsCode() {
        String phone = phoneEdit.getInputText().trim();
        if (isInvalidPhone(phone)) {
            return;
        }
        // Resetting to SMS here means a later voice request is the only thing that switches login
        // to the voice credential.
        credentialType = CREDENTIAL_TYPE_SMS;
        this.showLoading("");
        savePhoneNumber(phone);
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        currentRequest = ServiceRequests.preLogin(phone, new ResponseCallback<VerifyInfo>() {

            @Override
            public void onSuccess(ApiRequest request, VerifyInfo response) {
                hideLoading();

                verifyInfo = response;

                // The SMS path keeps the server's limit in verifyWaitTime but always counts down
                // from DEFAULT_WAIT_TIME; the voice path below counts down from the limit itself.
                verifyWaitTime = ScreenUtil
                        .parseInt(verifyInfo.limit, DEFAULT_WAIT_TIME);
                countdown = DEFAULT_WAIT_TIME;
                checkTime = SMS_CHECK_TIME;
                hintTime = SMS_HINT_TIME;
                // Code 120 is mapped by handleMessage to startCountdown.
                handler.sendEmptyMessage(120);
                ToastUtil.showMessage(getString(R.string.sms_already_send));

            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {

                hideLoading();
                if (error instanceof ApiError) {

                    // Error code 20 leads to the voice-code offer instead of a plain toast.
                    if (((ApiError) error).code == 20) {
                        showVoiceCodeDialog(error.getLocalizedMessage());
                    } else {
                        ToastUtil.showMessage(error
                                .getLocalizedMessage());
                    }
                } else {
                    ToastUtil
                            .showMessage(error.getLocalizedMessage());
                }

            }
        });

    }

    /*
     * 第一次申请语音
     */
    private void requestVoiceCode() {
        String phone = phoneEdit.getInputText().trim();
        if (isInvalidPhone(phone)) {
            return;
        }
        credentialType = 1;
        this.showLoading("");
        savePhoneNumber(phone);
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        currentRequest = ServiceRequests.sendVoiceVerify(phone, new ResponseCallback<VerifyInfo>() {

            @Override
            public void onSuccess(ApiRequest request, VerifyInfo response) {
                hideLoading();

                verifyInfo = response;
                verifyWaitTime = ScreenUtil
                        .parseInt(verifyInfo.limit, DEFAULT_WAIT_TIME);
                // With a limit of "90", for example, the button counts from 90s instead of the SMS
                // path's 60s.
                countdown = verifyWaitTime;

                checkTime = VOICE_CHECK_TIME;
                hintTime = VOICE_HINT_TIME;
                handler.sendEmptyMessage(120);
                ToastUtil.showMessage(getString(R.string.sms_already_send));

            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {

                hideLoading();
                ToastUtil.showMessage(error.getLocalizedMessage());

            }
        });

    }

    private void openPhoneConfirm() {
        String phone = phoneEdit.getInputText().trim();
        Intent i = new Intent(this, LoginPhoneConfirmActivity.class);
        i.putExtra("phone", phone);
        // Request code 0 is the case handled in onActivityResult, which reads the extras this
        // screen sets.
        startActivityForResult(i, 0);

    }

    /**
     * Ticks every 1000 ms starting at once; the timer thread only posts code 1502, so the button
     * is updated by updateCountdown on the handler's thread.
     */
    private void startCountdown() {

        getVerifyCodeButton.setTextColor(getResources().getColor(
                R.color.color_97989b));
        // Cancelling any earlier timer first keeps repeated 120 messages from stacking two tickers
        // that would decrement twice a second.
        stopCountdown();
        verifyCodeTimer = new Timer("GET_VERIFYCODE");
        verifyCodeTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1502);
            }
        };
        verifyCodeTimer.schedule(verifyCodeTask, 0, 1000);
    }

    private void stopCountdown() {
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
            verifyCodeTimer = null;
        }
        if (verifyCodeTask != null) {
            verifyCodeTask.cancel();
            verifyCodeTask = null;
        }
    }

    /**
     * Starting from 60, ticks show 60s down to 1s; the next tick sees 0, sends 121 to stop the
     * timer and restores the original label and colour, so one cycle spans 61 ticks.
     */
    private void updateCountdown() {

        if (countdown == 0) {
            handler.sendEmptyMessage(121);
            getVerifyCodeButton.setText(getString(R.string.get_verifycode));
            getVerifyCodeButton.setTextColor(getResources()
                    .getColor(R.color.color_19191A));
            countdown = DEFAULT_WAIT_TIME;
        } else {
            if (countdown == (verifyWaitTime - checkTime)) {
                TextUtils.isEmpty(verifyCodeEdit.getInputText());
            }
            getVerifyCodeButton.setText(getString(R.string.getting_verifycode)
                    + countdown + "s");

            countdown--;
        }
    }

    /**
     * Returns true for a bad number and shows the toast itself, so callers just return.
     */
    private boolean isInvalidPhone(String phone) {
        if (!app.art.android.eplus.util.common.PhoneValidator.isValidPhone(phone)) {
            ToastUtil.showMessage("请输入正确的手机号码");
            return true;
        }
        return false;
    }

    private boolean isValidVerifyCode(String verifyCode) {
        if (NameValidator.isVerifyCode(verifyCode)) {
            return true;
        }
        ToastUtil.showMessage("请输入正确的验证码");
        return false;
    }

    /**
     * 登录成功后的处理
     */
    final void completeLogin(final String status) {

        loginAttempts++;
        AccountManager.fetchUserInfo(status, (success, error) -> {
            if (success) {
                AppConstants.GLOBAL_EVENT_BUS.post(new PhoneNumberEvent(""));
                hideLoading();

                AccountManager.setToken(status);
                StatisticsHelper.onEvent(LoginActivity.this, "id.login", AccountManager.getUserInfo().userId);
                AccountManager.postUserUpdated();

                setResult(Activity.RESULT_OK);
                EDJApp.startHomeActivity(EDJApp.getInstance().getTopActivity());
                finish();
            } else {
                // Only the second and later failures reach the user; they release the login button
                // and loggingIn exactly as a failed doLogin does.
                if (loginAttempts >= 2) {
                    hideLoading();
                    ToastUtil.showMessage(error.getLocalizedMessage());
                    if (error instanceof ApiError) {
                        if (((ApiError) error).code != -1) {
                            verifyCodeEdit.setInputText("");
                        }
                    }
                    loginButton.setEnabled(true);
                    loggingIn = false;
                } else {
                    // First failure: a LoginMessageTask built from this activity and the same
                    // status is posted to run after 2000 ms.
                    handler.postDelayed(new LoginMessageTask(LoginActivity.this, status), 2000);
                }
            }
        });
    }

    private void savePhoneNumber(String phoneNumber) {
        // commit writes synchronously so the number is saved before the code request goes out.
        preferences.edit().putString("phone_number", phoneNumber).commit();
    }

    private void showVoiceCodeDialog(String message) {
        DialogUtils.showTwoButtonDialog(EDJApp.getInstance().getTopActivity(), getString(R.string.tip_text),
                message, getString(R.string.dialog_cancel)
                , getString(R.string.dialog_ok), new ButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ButtonDialog.ButtonType type) {
                        dialog.dismiss();
                        if (type == ButtonDialog.ButtonType.RIGHT) {
                            // Code 114 is mapped by handleMessage to requestVoiceCode, only when
                            // the right-hand (OK) button was pressed.
                            handler.sendEmptyMessage(114);
                        }
                    }
                });
    }

    public void startLoginStatusPolling() {
        // Stopping first keeps a second call from leaving an older timer polling alongside the new
        // one.
        stopLoginStatusPolling();
        showWaiting();
        statusQueryCount = 0;
        statusTimer = new Timer("MARQUEE");
        statusTask = new TimerTask() {
            @Override
            public void run() {
                // pollHandler is nulled in onDestroy, so a tick arriving after destruction returns
                // without touching the views.
                Handler poll = LoginActivity.this.pollHandler;
                if (poll == null) {
                    return;
                }
                poll.post(new Runnable() {
                    @Override
                    public void run() {
                        // With smsLimit "30", ticks at counts 0 to 5 query (0, 5, ... 25 are below
                        // 30), and the seventh tick, count 6, gives 30 and stops with a toast, so
                        // six queries run over about 30 s.
                        if (statusQueryCount * 5 >= ScreenUtil.parseInt(smsLimit)) {
                            ToastUtil.showMessage("短信登录失败，请重新发送");
                            stopLoginStatusPolling();
                        } else {
                            queryLoginStatus();
                        }
                        statusQueryCount++;
                    }
                });
            }
        };
        // Polls every 5000 ms, starting at once; the 5 in the limit check above matches this
        // period in seconds.
        statusTimer.schedule(statusTask, 0, 5000);
    }

    public void stopLoginStatusPolling() {
        // Clearing the flag here means a later onResume will not restart polling once it has been
        // stopped.
        pollStatusOnResume = false;
        hideLoading();
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        if (statusTask != null) {
            statusTask.cancel();
            statusTask = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The confirm screen returns its number, the uplink channel, the SMS text and the
            // polling limit; the SMS is sent from here and the status poll later confirms the
            // login.
            case 0:
                // 从确认页面返回就不需要再填电话了
                smsLimit = data.getStringExtra("smsLimit");
                String dataPhone = data.getStringExtra("phone");
                if (dataPhone != null) {
                    phoneEdit.setInputText(dataPhone);
                }
                String channel = data.getStringExtra("smsChannel");
                String sms = data.getStringExtra("smsContent");
                SmsSender.sendSms(this, channel, sms, null);
                Globals.UI_HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollStatusOnResume = true;
                    }
                }, 1 * 1000);

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // isFastClick drops taps that come too quickly after the previous one, for every clickable
        // view routed here.
        if (ScreenUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login:
                if (!isProtocolChecked()) {
                    ToastUtil.showMessage("请阅读并勾选协议");
                    return;
                }
                EventUploader.logEvent(AnalyticsEvent.Login.getCode(), ViewAction.Click.getValue());
                if (!ScreenUtil.isNetworkAvailable(EDJApp.getInstance())) {
                    ToastUtil.showMessage(getResources().getString(
                            R.string.check_network));
                    return;
                }
                doLogin();
                break;

            case R.id.btn_get_verifycode:
                if (!ScreenUtil.isNetworkAvailable(EDJApp.getInstance())) {
                    ToastUtil.showMessage(getResources().getString(
                            R.string.check_network));
                    return;
                }
                requestSmsCode();
                break;
            case R.id.tv_no_verifycode:
                openPhoneConfirm();
                break;
            case R.id.login_secret_protocol:
                EDJBaseWebViewActivity.start(EDJApp.getInstance(), UrlConfig.getProtocolUrlChannel1(), false, false);
                break;

            case R.id.login_service_term:
                EDJBaseWebViewActivity.start(EDJApp.getInstance(), UrlConfig.getProtocolUrlChannel2(), false, false);
                break;
            default:
                break;
        }
        // Reached only by the cases that break; the early returns leave the keyboard open.
        ScreenUtil.hideKeyboard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        this.setTitleText(getString(R.string.login));
        pollStatusOnResume = false;
        // Preferences must be opened before initViews, because it reads the saved phone number.
        initPreferences();
        initViews();
        smsObserver = new SmsObserver(this, handler);
        // Codes picked up by the observer are written straight into the code field.
        smsObserver.setListener(code -> verifyCodeEdit.setInputText(code));
        // Watches the SMS content URI and its descendants; the observer is unregistered in
        // onDestroy.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because pollHandler becomes null after its first teardown here.
        if (pollHandler != null) {
            // Stops the timer first, then clears queued polls before the handler is dropped.
            stopLoginStatusPolling();
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
        stopCountdown();
        stopLoginStatusPolling();
        getContentResolver().unregisterContentObserver(smsObserver);
        SmsSender.initialize(EDJApp.getInstance());
        if (verifyCodeEdit != null) {
            verifyCodeEdit.release();
        }
        if (phoneEdit != null) {
            phoneEdit.release();
        }
        phoneLayout.clearFocus();
        verifyCodeLayout.clearFocus();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pollStatusOnResume) {
            startLoginStatusPolling();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context passed should be an Activity.
     */
    public static void start(Context context) {
        Intent i = new Intent();
        i.setClass(context, LoginActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void handleMessage(Message msg) {

        // 120 starts the countdown, 1502 is one countdown tick, 121 stops it, and 114 requests a
        // voice code.
        switch (msg.what) {
            case 120:
                startCountdown();
                break;
            case 1502:
                updateCountdown();
                break;
            case 121:
                stopCountdown();
                break;
            case 114:
                requestVoiceCode();
                break;
            default:
                break;

        }
    }


}
