/*
 * Runs the app's launch screen, which decides how the app starts and then hands off to the home
 * screen. onCreate first checks privacy consent; without consent a protocol dialog loop runs until
 * the user agrees or exits. Once consent is given, it starts a drivers request and a start-config
 * fetch, and may show a notice dialog. proceedAfterDelay asks the server for a splash ad; with
 * one, it hands over to SplashActivity. Without one, it runs initApp, a permission check and then
 * goToHome. The timer disposable and both dialog fields are shared between these steps and
 * released in onDestroy.
 */
package cn.obbetor.android.client.module.launcher;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.permission.PermissionCallback;
import app.art.android.eplus.permission.PermissionRequest;
import app.art.android.eplus.permission.PermissionStatus;
import app.art.android.eplus.util.storage.FileStore;

import app.config.DriverMessages;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.api.model.DriverBookingList;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.component.service.EDJService;
import cn.obbetor.android.client.config.ActionUrl;
import cn.obbetor.android.client.config.AdSlot;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.model.HomeSecretTip;
import cn.obbetor.android.client.config.model.SecretConfig;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AppPreferences;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.beans.Splash;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.ui.widgets.SecretDialog;
import cn.obbetor.android.client.util.AppUtils;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.SdkInitUtil;
import cn.obbetor.android.client.util.StatusBarUtil;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_init)
public class LoadingActivity extends Activity {

    private static final String TAG = LoadingActivity.class.getSimpleName();

    /**
     * Subscription of the one-shot timer in proceedWithoutSplash; goToHome and onDestroy dispose
     * it so its completion cannot call checkPermissionsAndProceed after the activity has moved on.
     */
    private Disposable disposable;
    private static final Handler HANDLER = new Handler(Looper.myLooper());

    @ViewMapping(R.id.view_splash_jump)
    private TextView splashJumpView;

    /**
     * Receives the brand service name at the end of onCreate, on every path that does not finish
     * early.
     */
    @ViewMapping(R.id.tv_logo)
    private TextView logoView;
    //内容、策略协议
    private Dialog secretDialog = null;

    //启动时的公告协议对话框
    private Dialog noticeDialog;

    //读取推送链接及启动链接
    private void readPushIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Assigned whenever there is an intent, so a launch without a "pushUrl" extra writes
            // null over any earlier value.
            AddressSelectionState.pushUrl = getIntent().getStringExtra("pushUrl");
            if (intent.getData() != null) {
                String url = intent.getData().toString();
                if (!TextUtils.isEmpty(url) && url.startsWith("app://") && url.endsWith("1000")) {
                    // Only ever set to true here; nothing in this class clears it.
                    AddressSelectionState.fromSchemeLink = true;
                }
            }
        }
    }

    /** The app-init steps of the launcher screens (this one and SplashActivity). */
    static void initApp(Context context) {
        // The app-wide managers are touched first so they exist before the login refresh and the
        // services below use them.
        EDJApp.getInstance().getLocationManager();

        EDJApp.getInstance().getMainModule();

        // A null callback means the refresh result is not observed here.
        AccountManager.refreshLogin((Consumer2) null);

        // Runs before the SDK setup so the stored "current_version" and the "is_recharge_new" flag
        // are settled early in startup.
        checkVersionChange(context);

        // 启动后台服务
        startBackgroundService();

        LocationCache.getInstance();

        ShareSDK.initSDK(EDJApp.getInstance());

        // Stored on AppConfig so later code can read it from there.
        AppConfig.appSecret = AppUtils.getAppSecret();

        FileStore.initCache(EDJApp.getInstance());

        SdkInitUtil.init(EDJApp.getInstance());

        EDJApp.getInstance().initStatistics();

        // Also syncs the OpenUDID manager and runs the clipboard reflection step.
        initStoragePaths(context);
        // 初始化腾讯崩溃日志工具
        CrashReport.initCrashReport(context.getApplicationContext());
        // Reports whether notifications are enabled as an analytics event, using the Open value
        // when true and the Close value when false.
        boolean notificationEnabled = NotificationUtils.isNotificationEnabled(EDJApp.getInstance());
        EventUploader.logEvent(AnalyticsEvent.NotifiCationEnabled.getCode(), notificationEnabled ? ViewAction.Open.getValue() : ViewAction.Close.getValue());
    }

    /**
     * Starts EDJService with a fixed action string; this is called from initApp, not from a UI
     * event.
     */
    private static void startBackgroundService() {
       //启动后台服务
        Intent intent = new Intent(EDJApp.getInstance(), EDJService.class);
        intent.setAction("cn.obbetor.android.ACTION_UPDATE_DRIVER_BACKGROUND");
        // ContextCompat uses startForegroundService on Android O and later and plain startService
        // below that. On O and later, the platform expects the service to call startForeground
        // soon after it starts.
        ContextCompat.startForegroundService(EDJApp.getInstance(), intent);
    }

    /**
     * Any failure of the OpenUDID sync is printed and ignored, so the path setup below always
     * runs.
     */
    private static void initStoragePaths(Context context) {
        try {
            OpenUDID_manager.sync(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // AppConfig.userToken gets the external storage root path when external storage is
        // mounted, and the app's internal files directory otherwise.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            AppConfig.userToken = android.os.Environment.getExternalStorageDirectory().getPath();
        } else {
            AppConfig.userToken = context.getFilesDir().getPath();
        }
        initClipboardManager();
    }

    /**
     * Compares the running version name with the one saved in preferences and stores the new one.
     * On an actual upgrade it also sets "is_recharge_new".
     */
    private static void checkVersionChange(Context context) {

        AppPreferences preferences = new AppPreferences(context.getApplicationContext());
        String currentVersion = UpgradeManager.getCurrentVersionName();
        String installedVersion = preferences.getString("current_version");
        //版本号一致，不做改变
        if (currentVersion.equals(installedVersion)) {
            // Same version as last launch: nothing is written.
            return;
        }

        // On a first install the stored value is empty, so only "current_version" is written and
        // "is_recharge_new" is left unset.
        if (!TextUtils.isEmpty(installedVersion)) {
            try {
                installedVersion = installedVersion.replace(".", "");
                // Dots are removed before the test. Stored "3.2.0" becomes "320", which is three
                // digits and at least 320, so the flag is false. "3.1.9" becomes 319 and "3.10.1"
                // becomes four digits, so both set the flag to true.
                if (installedVersion.length() == 3 && ScreenUtil.parseInt(installedVersion) >= 320) {
                    preferences.putBoolean("is_recharge_new", false);
                } else {
                    preferences.putBoolean("is_recharge_new", true);
                }
            } catch (Exception e) {
                // A failure here is printed, and the new version is still saved below.
                e.printStackTrace();
            }
        }

        preferences.putString("current_version", currentVersion);
    }

    /**
     * Set to this activity in onCreate; showSecretProtocol checks it so no dialog is attached to a
     * finishing or destroyed activity.
     */
    private Activity activity;

    /**
     * 显示没有同意隐私协议对话框
     */
    private void showPrivacyRejectDialog() {
        // Shown on the app's top activity. The left button leads to the exit confirmation, and the
        // right button reopens the privacy protocol dialog.
        Activity topActivity = EDJApp.getInstance().getTopActivity();
        String title = "需同意后才能继续使用";
        String message = "若您不同意本隐私权政策，很遗憾我们将无法为您提供服务。";
        String leftText = "仍不同意";
        String rightText = "查看协议";
        DialogUtils.showLeftAlignedDialog(topActivity, title, message, 2, leftText, rightText, null, (dialog, buttonType) -> {
            dialog.dismiss();
            if (buttonType == ButtonDialog.ButtonType.LEFT) {
                showExitConfirmDialog();
            } else if (buttonType == ButtonDialog.ButtonType.RIGHT) {
                showSecretProtocol(null);
            }
        });
    }

    /**
     * 显示退出应用确认对话框
     */
    private void showExitConfirmDialog() {
        // The last step of the refusal loop: the left button exits the whole app, and the right
        // button goes back to the protocol dialog so the user can still agree.
        Activity topActivity = EDJApp.getInstance().getTopActivity();
        String title = "要不要再想想？";
        String message = null;
        String leftText = "退出应用";
        String rightText = "查看协议";
        DialogUtils.showLeftAlignedDialog(topActivity, title, message, 2, leftText, rightText, null, (dialog, buttonType) -> {
            dialog.dismiss();
            if (buttonType == ButtonDialog.ButtonType.LEFT) {
                EDJApp.getInstance().exitApp();
            } else if (buttonType == ButtonDialog.ButtonType.RIGHT) {
                showSecretProtocol(null);
            }
        });
    }

    /*** 设置初始化窗口 (of the launcher screens: this one and SplashActivity)*/
    public static void setupWindow(Activity activity) {
        // Makes the status bar transparent with light-mode icons, then lays content under the
        // system bars and hides navigation in sticky immersive mode.
        StatusBarUtil.setTransparentForView(activity, 0, null);
        StatusBarUtil.setLightMode(activity);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // getActionBar can return null, for example under a theme without an action bar, so it is
        // checked before hiding.
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    /*** 前往首页*/
    public void goToHome() {
        // Releases the timer subscription and clears the field, so onDestroy finds nothing left to
        // dispose.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        startActivity(new Intent(EDJApp.getInstance(), HomeActivity.class));
        // Passing zero for both animations switches to the home screen without a transition.
        overridePendingTransition(0, 0);
        // Finishing removes the launch screen from the back stack, so Back from the home screen
        // does not return here.
        finish();
    }

    //初始化剪贴板
    public static void initClipboardManager() {
        // Calls a static getInstance(Context) on a vendor clipboard class through reflection. On
        // devices without that class, the lookup throws and the method returns quietly.
        try {
            Class clipboardUIManager = Class.forName("android.sec.clipboard.ClipboardUIManager");
            if (clipboardUIManager != null) {
                Method getInstanceMethod = clipboardUIManager.getDeclaredMethod("getInstance", new Class[]{Context.class});
                if (getInstanceMethod != null) {
                    // setAccessible allows the call even if the method is not public; the null
                    // receiver is used because getInstance is invoked as a static method.
                    getInstanceMethod.setAccessible(true);
                    getInstanceMethod.invoke(null, EDJApp.getInstance());
                }
            }
        } catch ( Exception e) {
            return;
        }
    }

    //初始化后进行权限检测
    public void proceedAfterDelay() {
        // A splash ad of the server (ad slot "splash", data keyed by slot) is shown by SplashActivity,
        // which then runs the rest of the start (initApp, permissions, home); without one it goes on here.
        ApiRequests.getAdInfo(AdSlot.splash, new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject jsonObj) {
                // The ad request can finish after the user has left, so a finishing or destroyed
                // activity does not navigate.
                if (LoadingActivity.this.isFinishing() || LoadingActivity.this.isDestroyed()) {
                    return;
                }
                JSONObject data = jsonObj.optJSONObject("data");
                // The ad is read as a JSON string stored under the AdSlot.splash key inside
                // "data". A missing "data" object or key gives null.
                Splash splash = data == null || !data.has(AdSlot.splash) ? null : gson.fromJson(data.optString(AdSlot.splash), Splash.class);
                // An ad entry without an image URL counts as no ad.
                if (splash == null || TextUtils.isEmpty(splash.getSplashImageUrl())) {
                    proceedWithoutSplash();
                    return;
                }
                // Stored on AddressSelectionState so SplashActivity can read it after this
                // activity has finished.
                AddressSelectionState.setSplash(splash);
                startActivity(new Intent(EDJApp.getInstance(), SplashActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }

            @Override
            public void onFailure(int status, String msg) {
                // Same lifecycle guard as on success; a failed ad request falls back to the normal
                // start.
                if (LoadingActivity.this.isFinishing() || LoadingActivity.this.isDestroyed()) {
                    return;
                }
                proceedWithoutSplash();
            }
        });
    }

    private void proceedWithoutSplash() {
        // initApp runs synchronously on the main thread before the timer is subscribed.
        initApp(this);
        // With count 1 and an initial delay of 0, the range emits its single value 0 without
        // waiting and then completes. The permission check in onComplete therefore runs on the
        // main thread after initApp returns.
        Observable.intervalRange(0, 1, 0, 1, TimeUnit.SECONDS).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so goToHome or onDestroy can cancel a pending completion.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        checkPermissionsAndProceed();
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupWindow(this);
        setContentView(ViewMapUtil.map(this));
        activity = this;
        // Registered in the app's activity list; onDestroy removes it again, even after the early
        // finish below.
        EDJApp.getInstance().addActivity(this);
        // When an existing task is brought to the front, this copy finishes at once and skips
        // consent, network calls and the logo text.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        readPushIntent();
        // Without stored consent, the rest of startup waits until the user presses agree in the
        // protocol dialog.
        if (!AppConfig.isSecretAgreed()) {
            showSecretProtocol(null);
        } else {
            // Runs alongside the start-config fetch and does not block navigation. Its result only
            // refreshes the main module and reloads current orders, and errors are ignored.
            OrderApi.requestMyDrivers(new ResponseCallback<DriverBookingList>() {

                @Override
                public void onSuccess(ApiRequest request, DriverBookingList bookingList) {
                    // Skips the refresh if the main module is not available.
                    if (EDJApp.getInstance().getMainModule() == null) {
                        return;
                    }
                    EDJApp.getInstance().getMainModule().refreshAndPoll(bookingList.getDriversAndBookings());
                    EDJApp.getInstance().getCurrentOrderModule().clearAll();
                    EDJApp.getInstance().getCurrentOrderModule().loadOrders();
                }

                @Override
                public void onError(ApiRequest request, VolleyError error) {
                }
            });
            try {
                StartConfigManager.getInstance().fetchStartConfig("", StartConfigManager.startConfigJson, (response, error) -> {
                    // A null response, for example when the fetch fails, takes the else branch and
                    // continues the start.
                    if (response != null && response.isNoticeVersionChanged()) {
                        HomeSecretTip secretTip = response.homeSecretTip;
                        showNoticeProtocol(LoadingActivity.this, secretTip);
                    } else {
                        proceedAfterDelay();
                    }
                });
            } catch (Error | Exception error) {
                // Catches Error as well as Exception, so even a thrown Error from the fetch still
                // lets startup continue.
                proceedAfterDelay();
            }
        }
        logoView.setText(DriverMessages.getBrandServiceName());
    }

    @Override
    protected void onDestroy() {
        // Stops a pending timer so checkPermissionsAndProceed cannot run for a destroyed activity.
        if (disposable != null) {
            disposable.dispose();
        }
        // Dismissing the dialogs here keeps their windows from outliving the activity they were
        // attached to.
        if (secretDialog != null) {
            secretDialog.dismiss();
            secretDialog = null;
        }
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        EDJApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionRequest, which is how the callback registered in
        // checkPermissionsAndProceed learns the outcome.
        PermissionRequest.dispatchResult(requestCode, permissions, grantResults);
    }

    /**
     * 显示注意事项
     */
    public void showNoticeProtocol(Context context, final HomeSecretTip secretTip) {
        // Prevents a second notice dialog while one is already showing.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            return;
        }
        // With a disabled or null tip no dialog appears and startup goes straight on.
        if (secretTip != null && secretTip.isSecretEnabled()) {
            noticeDialog = DialogUtils.showNoticeProtocolDialog(context, secretTip, (dialog, action) -> {
                // Exit only logs the two closes and shows a toast. The dialog stays open and
                // startup does not continue until Close is chosen.
                if (ActionUrl.Exit.getUrl().equals(action)) {
                    EventUploader.logEvent(AnalyticsEvent.EDJServiceTerm.getCode(), ViewAction.Close.getValue());
                    EventUploader.logEvent(AnalyticsEvent.EDJSecretProtocol.getCode(), ViewAction.Close.getValue());
                    ToastUtil.showMessage(DriverMessages.getAgreeTermsTip());
                } else if (ActionUrl.Close.getUrl().equals(action)) {
                    EventUploader.logEvent(AnalyticsEvent.EDJServiceTerm.getCode(), ViewAction.Open.getValue());
                    EventUploader.logEvent(AnalyticsEvent.EDJSecretProtocol.getCode(), ViewAction.Open.getValue());

                    // Each level of the tip can be null; the version is saved under "update_agree"
                    // only when it is present.
                    if (secretTip != null && secretTip.notice != null && secretTip.notice.extra != null && !TextUtils.isEmpty(secretTip.notice.extra.appVer)) {
                        AppConstants.APP_CONFIG_PREFS.edit().putString("update_agree", secretTip.notice.extra.appVer).apply();
                    }
                    dialog.dismiss();
                    // Startup continues only after the user has accepted the notice.
                    proceedAfterDelay();
                }
            }, new DialogUtils.LinkCallback() {
                @Override
                public void onLinkClick(String link) {
                    // isFastClick drops rapid repeat taps so one click does not open several web
                    // pages.
                    if (ScreenUtil.isFastClick()) {
                        return;
                    }
                    // Uses the global context because the web view may be started from a dialog
                    // outside the activity.
                    EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(), link, false, false);
                }

                @Override
                public void onUrlClick(String url) {
                    if (ScreenUtil.isFastClick()) {
                        return;
                    }
                    EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(), url, false, false);
                }
            });
        } else {
            proceedAfterDelay();
        }
    }

    private void showSecretProtocol(SecretConfig config) {
        //检验activity是已经否销毁
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Every call in this class passes a null config.
            secretDialog = DialogUtils.showSecretProtocolDialog(LoadingActivity.this, config, (dialog, type) -> {
                if (SecretDialog.ButtonType.LEFT == type) {
                    dialog.dismiss();
                    showPrivacyRejectDialog();
                } else if (SecretDialog.ButtonType.RIGHT == type) {
                    // Consent is saved before anything else, so the next launch skips this dialog.
                    AppConfig.setSecretAgreed(true);
                    dialog.dismiss();
                    // The fetch result is used only to save the notice version under
                    // "update_agree"; startup does not wait for it.
                    StartConfigManager.getInstance().fetchStartConfig("", StartConfigManager.startConfigJson, (response, error) -> {
                        if (response != null && response.homeSecretTip != null && response.homeSecretTip.notice != null && response.homeSecretTip.notice.extra != null && !TextUtils.isEmpty(response.homeSecretTip.notice.extra.appVer)) {
                            AppConstants.APP_CONFIG_PREFS.edit().putString("update_agree", response.homeSecretTip.notice.extra.appVer).apply();
                        }
                    });
                    // Runs right after agreement, before the config fetch above has returned.
                    proceedAfterDelay();
                }
            }, new DialogUtils.LinkCallback() {
                @Override
                public void onLinkClick(String link) {
                    // Same repeat-tap filter as in the notice dialog.
                    if (ScreenUtil.isFastClick()) {
                        return;
                    }
                    EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(), link, false, false);
                }

                @Override
                public void onUrlClick(String url) {
                }
            });
        }
    }

    /*** android M 权限检查*/
    public void checkPermissionsAndProceed() {
        //判断区分Android版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only when either permission's stored request has expired and checkPermissions
            // reports that the pair is not held.
            if ((AppConfig.isPhonePermissionExpired() || AppConfig.isStoragePermissionExpired())//电话权限过期或者存储权限过期
                    && //且尚未拥有所需权限
                    !PermissionRequest.checkPermissions((Context) this, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                PermissionRequest.with(this)
                        .addPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onResult(List<String> grantedList, List<String> deniedList) {
                                // Only denied permissions are marked as requested; granted ones
                                // are not touched. The app goes home either way.
                                for (String deniedPermission : deniedList) {
                                    if (deniedPermission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                        AppConfig.markStoragePermissionRequested();
                                    } else if (deniedPermission.equals("android.permission.READ_PHONE_STATE")) {
                                        AppConfig.markPhonePermissionRequested();
                                    }
                                }
                                goToHome();
                            }

                            @Override
                            public void onError(PermissionStatus permissionStatus, List<String> deniedList) {
                                // On an error, both permissions are marked as requested, whatever
                                // the error was.
                                AppConfig.markStoragePermissionRequested();
                                AppConfig.markPhonePermissionRequested();
                                goToHome();
                            }
                        })
                        .request();
                // Returns so goToHome runs only once, from the permission callback.
                return;
            }
        }
        // Reached below Android M, or when there is nothing to ask for.
        goToHome();
    }
}
