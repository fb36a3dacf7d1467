/*
 * Collects a name and ID card number, writes them into the shared account object and sends them
 * with ServiceRequests.updateProfile, then routes the user according to how the screen was
 * entered. Callers launch it through start, and initViews reads its fromHome and reVerify extras.
 * Those two flags choose the title, background image, prompt text and success path. onClick
 * validates input and calls verifyIdentity, which keeps one request in flight. On success it
 * either returns to the home screen or opens FemaleVerifiedActivity after a short delay. onDestroy
 * cancels the pending request and delayed task and unregisters from the global event bus that
 * onCreate registered.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer2;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.message.unread.event.StringEvent;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;

import com.android.volley.VolleyError;

@ViewMapping(R.layout.activity_female_identity_verify)
public class FemaleIdentityVerifyActivity extends BaseActivity implements View.OnClickListener
{
    @ViewMapping(R.id.et_name)
    private CanClearEditText nameEditText;

    @ViewMapping(R.id.et_identity_card)
    private CanClearEditText identityCardEditText;

    @ViewMapping(R.id.btn_start_verify)
    private Button startVerifyButton;

    @ViewMapping(R.id.iv_bg)
    private ImageView backgroundImage;

    @ViewMapping(R.id.tvVerifyDesc)
    private TextView verifyDescView;

    /**
     * Static, so it holds the mode of the most recently initialized instance; initViews overwrites
     * it from the intent (false when the extra is absent), and onCreate, onClick and the success
     * callback all read it.
     */
    private static boolean fromHome = true;
    private ApiRequest verifyRequest;
    private final Handler delayHandler = new Handler();

    /**
     * Starts from whatever activity EDJApp reports as top, so no Context argument is needed; the
     * two flags become the fromHome and reVerify extras.
     */
    public static void start(boolean from_home, boolean reverify) {
        Intent intent = new Intent(EDJApp.getInstance().getTopActivity(),
                FemaleIdentityVerifyActivity.class);
        intent.putExtra("fromHome", from_home);
        intent.putExtra("reVerify", reverify);
        EDJApp.getInstance().getTopActivity().startActivity(intent);
    }

    /**
     * Passes the flag through unchanged and always requests the normal, non-re-verify prompt.
     */
    public static void startFromHome(boolean from_home) {
        start(from_home, false);
    }

    /**
     * Static like fromHome; only initViews reads it, to pick the prompt text.
     */
    private static boolean reVerify = false;

    /**
     * Must run before the fromHome branch in onCreate, because that branch depends on the value
     * read here.
     */
    public void initViews() {
        nameEditText.setLeftIcon(R.drawable.nsj_icon_name);
        nameEditText.requestInputFocus();
        identityCardEditText.setLeftIcon(R.drawable.icon_idcard);
        startVerifyButton.setOnClickListener(this);
        if (getIntent() != null) {
            fromHome = getIntent().getBooleanExtra("fromHome", false);
            reVerify = getIntent().getBooleanExtra("reVerify", false);
        }
        if (reVerify) {
            //用于重新输入信息重新验证
            verifyDescView.setText("请重新输入你的身份证信息进行认证");
        } else {
            verifyDescView.setText("该信息仅用于证明您的真实身份\n保障您的合法权益,请放心填写");
        }
    }

    @Override
    public void onClick(View view) {
        // Empty input stops with a toast and sends no request; only emptiness is checked, not
        // format.
        if (TextUtils.isEmpty(nameEditText.getInputText())) {
            ToastUtil.showMessage(getString(R.string.input_correct_name));
            return;
        }
        if (TextUtils.isEmpty(identityCardEditText.getInputText())) {
            ToastUtil.showMessage(getString(R.string.input_correct_number));
            return;
        }
        // This edits the shared session object in place, so the ID number sits in extraInfo even
        // if the request later fails.
        UserAccount userInfo = AccountManager.getUserInfo();
        userInfo.extraInfo = identityCardEditText.getInputText();
        userInfo.name = nameEditText.getInputText();
        // extraCount is 1 for the home flow and 2 otherwise. No other values are set.
        userInfo.extraType = 1;
        if (fromHome) {
            userInfo.extraCount = 1;
        } else {
            userInfo.extraCount = 2;
        }

        verifyIdentity(userInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setLeftButtonIcon(R.drawable.btn_title_back);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        initViews();
        // The home flow shows the female-verification title with the background image; any other
        // entry shows the real-name title with the image removed.
        if (fromHome) {
            setTitleText(getString(R.string.female_identity_verify));
            backgroundImage.setVisibility(View.VISIBLE);
        } else {
            setTitleText(getString(R.string.verify_name));
            backgroundImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Canceling the request and clearing delayHandler keeps the callback and the 800 ms task
        // from starting activities after this one is gone.
        if (null != verifyRequest) {
            verifyRequest.cancel();
        }
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    private void verifyIdentity(UserAccount ua) {
        // Any earlier request is canceled first, so a second tap replaces the call instead of
        // running two at once.
        if (null != verifyRequest) {
            verifyRequest.cancel();
        }
        showLoading(getString(R.string.pleasewait_waiting));
        verifyRequest = ServiceRequests.updateProfile(ua, new ResponseCallback<UserAccount>() {

            @Override
            public void onSuccess(ApiRequest request, final UserAccount response) {
                hideLoading();
                // Success marks the shared account verified and copies the returned sex before
                // refreshing the login, so later reads of AccountManager see both.
                UserAccount userInfo = AccountManager.getUserInfo();
                userInfo.isVerified = 1;
                userInfo.sex = response.sex;
                AccountManager.refreshLogin((Consumer2) null);
                if (fromHome) {
                    // In the home flow a returned sex of 1 is reported as a failure: the response
                    // message is shown and the screen stays open for another try.
                    if (userInfo.sex == 1) {
                        // 提示验证失败
                        StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(),
                                "id.verify.fail",
                                "verify_fail");
                        ToastUtil.showMessage(response.msg);
                    } else {
                        //提示验证成功
                        StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(),
                                "id.verify.success",
                                "verify_success");
                        // Otherwise the home screen starts, any non-empty message goes to other
                        // subscribers as a StringEvent on the global bus, and this screen closes.
                        EDJApp.startHomeActivity((Context) EDJApp.getInstance().getTopActivity());
                        if (!TextUtils.isEmpty(response.msg)) {
                            AppConstants.GLOBAL_EVENT_BUS.post(new StringEvent(response.msg));
                        }
                        finish();
                    }
                } else {
                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(),
                            "id.verify.success",
                            "verify_success");
                    // Outside the home flow the waiting UI shows for 800 ms before the result
                    // screen opens; the task goes through delayHandler so onDestroy can remove it.
                    showWaiting();
                    Handler handler = delayHandler;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            UserAccount userAccount = AccountManager.getUserInfo();
                            // The result screen takes its name and card number from the shared
                            // account when the task runs, not from the text fields.
                            Intent intent = new Intent(FemaleIdentityVerifyActivity.this, FemaleVerifiedActivity.class);
                            intent.putExtra("name", userAccount.name);
                            intent.putExtra("id_card_number", userAccount.idCard);
                            startActivity(intent);
                            finish();
                        }
                    }, 800L);
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                // Failure also refreshes the login and shows the error's localized message as a
                // long toast.
                hideLoading();
                AccountManager.refreshLogin((Consumer2) null);
                ToastUtil.showLongMessage(error.getLocalizedMessage());
            }
        });
    }

}
