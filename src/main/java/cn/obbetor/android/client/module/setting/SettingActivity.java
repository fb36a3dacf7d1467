/*
 * Screen whose rows open UrlConfig web pages, a price page for the cached current city, the dialer
 * with the service number, a version check and a confirmed logout; onClick dispatches on the view
 * ID. onCreate uses the ViewMapping-annotated fields right after super.onCreate, so they must be
 * populated by then. The version check gives UpgradeManager a callback that stores the result and
 * posts message 112 or 113 to the inherited handler. handleMessage then hides the loading view and
 * shows a toast or the upgrade dialog. Logout clears the local account and finishes whether the
 * server request succeeds or fails.
 */
package cn.obbetor.android.client.module.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.component.service.UpgradeService;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.UpgradeInfo;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.setting.develop.DeveloperActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.android.volley.VolleyError;

/**
 * 设置页。
 */
@ViewMapping(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /** 定价规则的view */
    @ViewMapping(R.id.layout_price)
    private FrameLayout priceLayout;

    /** 使用规则的view */
    @ViewMapping(R.id.layout_rule)
    private FrameLayout ruleLayout;

    /** 热线电话的view */
    @ViewMapping(R.id.layout_hotline)
    private RelativeLayout hotlineLayout;

    /** 热线电话的文字 */
    @ViewMapping(R.id.text_phone)
    private TextView phoneText;

    /** 版本公告的view */
    @ViewMapping(R.id.id_fl_version)
    private FrameLayout versionLayout;

    /** 版本公告的view */
    @ViewMapping(R.id.id_tv_version)
    private TextView versionText;

    /** 招募加入的view */
    @ViewMapping(R.id.layout_sign_up)
    private FrameLayout signUpLayout;

    /** 注销账号的view */
    @ViewMapping(R.id.layout_written_off)
    private ConstraintLayout writtenOffLayout;

    /** 开发者选项的view */
    @ViewMapping(R.id.layout_developer_options)
    private FrameLayout developerOptionsLayout;

    /** 退出登录 */
    @ViewMapping(R.id.btn_logout)
    private TextView logoutButton;

    /**
     * Null until the first logout request; afterwards it keeps the last request, so a repeated
     * confirmation cancels that one before sending anew.
     */
    private ApiRequest requestHandle;

    /**
     * 检查是否更新版本
     */
    private void checkVersion() {
        // The callback picks the message: 112 when info is null, when upgrade is false or when
        // reading it throws, and 113 only when upgrade is true.
        UpgradeManager.requestUpgradeInfo(true, info -> {
            Message msg = handler.obtainMessage();
            if (info == null) {
                msg.what = 112;
            } else {
                try {
                    if (info.upgrade) {
                        msg.what = 113;
                    } else {
                        msg.what = 112;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 112;
                }
                // Assigned before sendMessage for every non-null result, so the 113 path into
                // showUpgradeDialog always finds it set.
                upgradeInfo = info;
            }
            handler.sendMessage(msg);
        });
    }

    /**
     * 确认退出登录弹窗。
     */
    private void confirmLogout() {
        DialogUtils.showCancelConfirmDialog((Context) SettingActivity.this, "是否退出登录", null, new ButtonDialog.OnDialogButtonClickListener() {

            @Override
            public void onClick(Dialog dialog, ButtonDialog.ButtonType button) {
                dialog.dismiss();

                // Only the RIGHT button logs out; any other button just closes the dialog.
                if (button == ButtonDialog.ButtonType.RIGHT) {
                    // 事件日志：退出登录
                    EventUploader.logEvent(AnalyticsEvent.Logout.getCode(), ViewAction.Click.getValue());

                    // Each of the three exits below calls hideLoading before finishing.
                    showLoading(getString(R.string.pleasewait_waiting));

                    if (requestHandle != null) {
                        requestHandle.cancel();
                    }
                    final UserAccount userAccount = AccountManager.getUserInfo();
                    // Without a stored account no phone number can be sent, so the local logout
                    // and finish happen at once, with no request.
                    if (userAccount == null) {
                        hideLoading();
                        AccountManager.logout();
                        finish();
                        return;
                    }
                    // Set only on the path that sends a request; the no-account path above leaves
                    // it unchanged.
                    HomeActivity.isLogout = true;
                    // Success and error run the same three steps, so the local account is cleared
                    // and the screen closes even when the server call fails.
                    requestHandle = ServiceRequests.logout(userAccount.phone, new ResponseCallback<Void>() {
                        @Override
                        public void onSuccess(ApiRequest request, Void data) {
                            hideLoading();
                            AccountManager.logout();
                            finish();
                        }

                        @Override
                        public void onError(ApiRequest request, VolleyError volleyError) {
                            hideLoading();
                            AccountManager.logout();
                            finish();
                        }
                    });
                }
            }
        });
    }

    /** 存储 checkVersion 的结果，弹出升级对话框时使用。 */
    private UpgradeInfo upgradeInfo;

    /**
     * Reached only through message 113, so upgradeInfo is non-null here.
     */
    private void showUpgradeDialog() {
        // A forced upgrade gets a single button, whose listener starts the download; the dialog
        // offers no choice to decline.
        if (upgradeInfo.isForced) {
	    	 /*
             * 强制用户升级
	    	 */
            DialogUtils.showSingleButtonDialog(this,
                    getResources().getString(R.string.new_app_found_message), upgradeInfo.desc,
                    getResources().getString(R.string.common_download), new ButtonDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                            dialog.dismiss();
                            EdjLogger.debug("update", "UPGRADE, download url:" + upgradeInfo.downloadUrl);
                            // The new version and download URL go to UpgradeService as extras,
                            // alongside the show-download action.
                            Intent intent = new Intent(getApplicationContext(), UpgradeService.class);
                            intent.setAction("cn.obbetor.android.UpgradeManager.ACTION_SHOW_DOWNLOAD");
                            intent.putExtra("newVersion", upgradeInfo.newVersion);
                            intent.putExtra("downloadUrl", upgradeInfo.downloadUrl);
                            startService(intent);
                        }
                    });
        } else {
	    	/*
             * 提示用户升级，可以取消
	    	 */
            Dialog dialog = DialogUtils.showTextTwoButtonDialog(this,
                    getResources().getString(R.string.new_app_found_message), upgradeInfo.desc,
                    R.string.not_update_now, R.string.common_download, new ButtonDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                            dialog.dismiss();
                            // Only the RIGHT button starts the download; the other just closes the
                            // dialog.
                            if (buttonType == ButtonDialog.ButtonType.RIGHT) {
                                EdjLogger.debug("update", "UPGRADE, download url:" + upgradeInfo.downloadUrl);
                                Intent intent = new Intent(getApplicationContext(), UpgradeService.class);
                                intent.setAction("cn.obbetor.android.UpgradeManager.ACTION_SHOW_DOWNLOAD");
                                intent.putExtra("newVersion", upgradeInfo.newVersion);
                                intent.putExtra("downloadUrl", upgradeInfo.downloadUrl);
                                startService(intent);
                            }
                        }
                    });
            // showTextTwoButtonDialog returns a Dialog, so the description is left-aligned only
            // when it is a ButtonDialog.
            if (dialog instanceof ButtonDialog) {
                ((ButtonDialog) dialog).setMessageGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * 绑定点击监听。
     */
    public void bindClickListeners() {
        // Called once from onCreate; every row routes to onClick, which tells them apart by view
        // ID.
        priceLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        signUpLayout.setOnClickListener(this);
        hotlineLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        writtenOffLayout.setOnClickListener(this);
        developerOptionsLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    /**
     * 设置界面处理Click事件。
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_logout:// 退出登录按钮
                confirmLogout();
                break;

            case R.id.id_fl_version:
                // The loading view stays up until handleMessage receives the check's result
                // message.
                showLoading(getString(R.string.checkversion_waiting));
                checkVersion();
                break;
            case R.id.layout_written_off:
                EDJBaseWebViewActivity.start(this, UrlConfig.getDeleteAccountUrl(), true, true);
                break;
            case R.id.layout_sign_up:
                EDJBaseWebViewActivity.start(this, UrlConfig.getDriverRecruitUrl(), true, true);
                break;
            case R.id.layout_rule:
                // The protocol page gets type=1 and the current token as query parameters.
                EDJBaseWebViewActivity.start(this, UrlConfig.getUserProtocolUrl() + "?type=1&token=" + AccountManager.getToken(),
                        false, false);
                break;
            // The trimmed hotline text pre-fills the dialer. ACTION_DIAL opens the dialer without
            // placing the call, and if no app handles it the ActivityNotFoundException is
            // swallowed and nothing happens.
            case R.id.layout_hotline:
                // 呼叫公司的电话
                final Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneText.getText().toString().trim()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case R.id.layout_price:
                gotoCityDemandPage();
                break;
            case R.id.layout_developer_options:
                startActivity(new Intent(this, DeveloperActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 获取城市信息,然后跳转到城市需求页面
     */
    private void gotoCityDemandPage() {
        // Requires a cached address with a non-empty city name; otherwise a toast is shown and no
        // page opens.
        LocationInfo currentCity = LocationCache.getInstance().getCurrentAddress();
        if (currentCity == null || TextUtils.isEmpty(currentCity.getCityName())) {
            Toast.makeText(this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
            return;
        }
        // The price URL is built with an empty source, and the city name is handed to the page
        // separately.
        String priceUrl = UrlConfig.buildPriceUrlBySource("");
        PriceWebViewActivity.startPriceWebView(this, "", priceUrl, currentCity.getCityName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);

        initTitleBar();

        setTitleText(getString(R.string.menu_more));
        setTitleBar("", "");
        setLeftButtonIcon(R.drawable.btn_title_back);
        // The logout button is hidden in the TEST environment, while the developer row below is
        // hidden in every environment.
        if (AppConfig.ENVIRONMENT == AppConfig.Environment2.TEST) {
            logoutButton.setVisibility(View.GONE);
        }
        developerOptionsLayout.setVisibility(View.GONE);
        // A null user detail leaves the hotline text empty, and the hotline row then opens the
        // dialer with a bare tel: URI.
        phoneText.setText(AccountManager.getUserDetail() != null ? AccountManager.getUserDetail().servicePhone : "");
        // The label starts as fixed text and switches to the new-version string only after a check
        // finds an upgrade.
        versionText.setText("1.0.0");
        bindClickListeners();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key release finishes the screen with a custom exit animation; the event is still
        // passed on to super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回事件
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }

        return super.onKeyUp(keyCode, event);

    }

    @Override
    protected void handleMessage(Message msg) {
        // Runs for every message, ending the loading view shown when the version check began.
        hideLoading();
        switch (msg.what) {
            // 112 covers both an up-to-date version and a null or unreadable result, so either
            // case shows the no-new-version toast.
            case 112:
                // 当前抓取版本与最新版本一致
                ToastUtil.showMessage(R.string.no_new_app);
                break;
            case 113:
                // 最新版本已经抓取有更新，并且已经抓取到更新信息
                showUpgradeDialog();
                // Set after the dialog is shown, so the label keeps saying a new version exists
                // after the dialog closes.
                versionText.setText(R.string.setting_new_version);
                break;
            default:
                break;
        }
    }

}
