/*
 * Runs the launcher splash screen and decides when to leave it for HomeActivity. onCreate sets up
 * a full-screen window, starts the API service, then runs init, initApp and start in that order;
 * start may first ask about Wi-Fi, and then showSplash shows one of three things: the server's own
 * splash image loaded by Glide into SplashTarget, the onSplashEvent hook (empty here, reserved for
 * subclasses), or the loading animation. Two main-thread handlers tick once a second:
 * splashHandler counts down the own splash and timeoutHandler counts down the ad timeout. Every
 * exit path ends in goNextIfReady, which checks four shared flags. On Android M and later it also
 * requests phone or storage permissions before going home.
 */
package cn.obbetor.android.client.module.launcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.art.android.eplus.date.TimeFormatter;
import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.adtrack.Advertisement;
import cn.obbetor.android.client.adtrack.ClickEventType;
import cn.obbetor.android.client.adtrack.ClickPosition;
import cn.obbetor.android.client.adtrack.EventReporter;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.RemoteConfig;
import cn.obbetor.android.client.model.beans.Splash;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtils;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.StatusBarUtil;
import cn.obbetor.android.client.util.ImageLoader2;

import com.anthonycr.grant.PermissionsCallback;
import com.anthonycr.grant.PermissionsManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;

@ViewMapping(R.layout.activity_loading)
public class SplashActivity extends BaseActivity implements Animation.AnimationListener, View.OnClickListener {

    /**
     * Dialog id passed to showDialog in start and matched again in onCreateDialog.
     */
    private final int wifiDialogId = 2;
    @ViewMapping(R.id.welcomeImg)
    private ImageView welcomeImage;
    @ViewMapping(R.id.view_splash_jump)
    private TextView skipButton;
    private SharedPreferences guidePrefs;
    /**
     * Set in onDestroy so that a late callback, such as the user-info fetch or a handler tick,
     * cannot start HomeActivity from a dead screen.
     */
    private boolean destroyed = false;
    private boolean animationEnded = false;
    private boolean initialized = false; // 是否初始化结束
    private boolean countDownStopped = false; // 停止倒数

    private Splash splash; // 服务端返回的闪屏广告
    /**
     * Only used as the image URL in the show event that setResource reports when no own splash is
     * set.
     */
    private String defaultSplashUrl = "";
    private EdjLogger logger = EdjLogger.forTag(SplashActivity.class.getSimpleName());
    /**
     * Set from the splash duration in showSplash and decremented once per second by splashHandler;
     * setResource also reads it to build the skip label.
     */
    private int splashCountdown; // 服务端返回的开屏闪屏广告倒计时时间
    /**
     * Set by startAdCountdown and decremented by timeoutHandler; the next screen opens when it
     * reaches zero.
     */
    private int adCountdown; // 网络加载广告倒计时
    @ViewMapping(R.id.id_splash_bottom)
    private FrameLayout bottomContainer;
    /**
     * Created in init and used as the Glide target in showSplash, so init must run before
     * showSplash.
     */
    public SplashTarget splashTarget;

    /**
     * Copies the optional pushUrl extra into the shared AddressSelectionState so that other code
     * can read it; a missing extra stores null.
     */
    private void checkIntent() {
        if (getIntent() != null) {
            AddressSelectionState.pushUrl = getIntent().getStringExtra("pushUrl");
            EdjLogger.debug(SplashActivity.class.getSimpleName(), "pushurl:" + AddressSelectionState.pushUrl);
        } else {
            EdjLogger.debug(SplashActivity.class.getSimpleName(), "checkIntent null");
        }
    }

    /**
     * 权限请求列表:读取手机信息的权限，读取SD卡，写入数据SD卡的权限
     */
    String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * A single-element array, unlike the two-element storage array; handlePermissionResult tells
     * the two requests apart by the length of the result array.
     */
    String[] phonePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};

    /**
     * 条件满足时进入下一页面，必要时先申请权限
     */
    private void goNextIfReady() {
        EdjLogger.error("JIKEAD", "走goNext，");
        // Four flags gate leaving this screen: destroyed, initialized (set in initApp, possibly
        // after an async user-info fetch), countDownStopped and animationEnded. Every path that
        // wants to leave sets the last two and then calls here. Navigation happens only once
        // initApp has also finished, so a late fetch callback calls here again once it has set
        // initialized.
        if (destroyed || !initialized || !countDownStopped || !animationEnded) {
            EdjLogger.error("JIKEAD", "isDestroyed " + destroyed + " !initEnd" + !initialized + " !stopCountDown" + !countDownStopped + "!animEnd" + !animationEnded);
            return;
        }
        // Below API 23 permissions are granted at install time, so no runtime request is made and
        // the app goes straight home.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            goHome();
            return;
        }
        // The permission checks use the top activity; if there is none, this returns without
        // navigating.
        Activity topActivity = EDJApp.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        // 0 is PackageManager.PERMISSION_GRANTED, so these booleans are true when the permission
        // is already granted.
        boolean isShowPhonePermission = ContextCompat.checkSelfPermission(topActivity, Manifest.permission.READ_PHONE_STATE) == 0;
        boolean isShowStoragePermission = ContextCompat.checkSelfPermission(topActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == 0;
        // The first two branches both request only the phone permission; the storage request then
        // follows from handlePermissionResult's single-permission branch once the phone result
        // arrives.
        if (AppConfig.isPhonePermissionExpired() && !isShowPhonePermission && AppConfig.isStoragePermissionExpired() && !isShowStoragePermission) {
            requestRuntimePermissions(phonePermissions);
        } else if (AppConfig.isPhonePermissionExpired() && !isShowPhonePermission) {
            requestRuntimePermissions(phonePermissions);
        } else if (AppConfig.isStoragePermissionExpired() && !isShowStoragePermission) {
            requestRuntimePermissions(storagePermissions);
        } else {
            // Reached when each permission is either granted or not due for a new request
            // according to AppConfig.
            goHome();
        }
    }

    /**
     * 去首页
     */
    private void goHome() {
        EdjLogger.error("JIKEAD", ">>> 进首页");
        Intent switchPage = new Intent();
        // An explicit intent built with the application context as the package context; finish
        // then removes this splash screen from the back stack.
        switchPage.setClass(EDJApp.getInstance(), HomeActivity.class);
        startActivity(switchPage);
        finish();
    }

    /**
     * 显示Splash页面
     */
    private void showSplash() {
        // welcomeImage is nulled in onDestroy, so without a view this skips all display and tries
        // to leave at once.
        if (welcomeImage == null) {
            doGoNext();
            return;
        }
        // Posting queues the body on the UI thread behind the current message, so it runs after
        // onCreate has returned.
        welcomeImage.post(() -> {
            EdjLogger.error("JIKEAD", "startEDJApp");
            splash = AddressSelectionState.getSplash();
            // 如果有自有闪屏广告 优先显示自有，不请求记刻
            if (splash != null) {
                EdjLogger.error("JIKEAD", ">>> startEDJApp 处理自有闪屏");
                setSplashPaused(false);
                // 自有开屏闪屏计时
                startSplashCountdown(splashCountdown = splash.getSplashDuration());
                // The image is loaded only when the current time is inside the splash's start and
                // end range and it has a URL; every other case falls through to the default
                // loading animation.
                boolean splashInRange = TimeFormatter.isNowInDateRange(splash.getStartAt(), splash.getEndAt());
                if (splashInRange) {
                    if (!TextUtils.isEmpty(splash.getSplashImageUrl())) {
                        Glide
                                .with(this)
                                .asBitmap()
                                .load(splash.getSplashImageUrl())
                                .into(splashTarget);
                        return;
                    }
                } else {
                    EdjLogger.error("JIKEAD", "自有开屏广告不在展示期间内，展示时间范围:" + splash.getStartAt() + "~" + splash.getEndAt());
                }
                EdjLogger.getLogger("splash_yzc").log("SplashActivity startEDJApp：无本地缓存闪屏，使用默认闪屏");
                EdjLogger.logOnline("splash", "SplashActivity startEDJApp：无本地缓存闪屏，使用默认闪屏");
                // When this animation ends, onAnimationEnd will not navigate while the own splash
                // has a positive duration, so the splashHandler countdown decides when the screen
                // is left.
                startLoadingAnimation();
            } else {
                EdjLogger.error("JIKEAD", ">>> startEDJApp 处理记刻闪屏");
                // Without an own splash, the onSplashEvent hook runs only when a cached
                // RemoteConfig exists and enables it; otherwise the loading animation is shown.
                if (StartConfigManager.getInstance().getCachedConfig() != null && StartConfigManager.getInstance().getCachedConfig().isJikeSplashEnabled()) {
                    try {
                        RemoteConfig remoteConfig = StartConfigManager.getInstance().getCachedConfig();
                        onSplashEvent(remoteConfig);
                    } catch (Exception e) {
                        // Any exception from the hook cancels the ad timeout and sets both flags,
                        // so only initialized and destroyed can still hold the screen.
                        cancelTimeout();
                        EdjLogger.error("JIKEAD", ">>> 记刻广告开屏出现异常，捕获住了，跳首页 ");
                        countDownStopped = true;
                        animationEnded = true;
                        doGoNext();
                    }
                } else {
                    startLoadingAnimation();
                }
            }
        });

    }

    /**
     * 闪屏图片加载目标
     */
    public class SplashTarget extends ImageViewTarget<Bitmap> {
        /**
         * Kept separately from the base target's view so setResource can resize it to the bitmap's
         * aspect ratio.
         */
        private ImageView imageView;

        public SplashTarget(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // Falls back to the loading animation. The splash field itself stays set, so an own
            // splash with a positive duration still leaves through its countdown rather than
            // through the end of the animation.
            super.onLoadFailed(errorDrawable);
            EdjLogger.error("JIKEAD", "SplashActivity startEDJApp：网络闪屏图片加载失败，使用默认闪屏");
            // 1.展示默认闪屏图片
            startLoadingAnimation();
            // The ImageLoader2 disk cache is cleared only for an own splash that had an image URL.
            if (splash != null && !TextUtils.isEmpty(splash.getSplashImageUrl())) {
                // 如果加载失败清除闪屏图片的缓存（只有自有广告删除缓存，其他广告不删除）
                ImageLoader2.clearDiskCache();
            }
            // 2.清除网络闪屏记录
            AddressSelectionState.setSplash(null);
        }

        @Override
        protected void setResource(@Nullable final Bitmap resource) {
            // Glide delivers the decoded bitmap here on the main thread; a null bitmap changes
            // nothing.
            EdjLogger.error("JIKEAD", "mSplashTarget");
            if (resource != null) {
                EdjLogger.error("JIKEAD", "mSplashTarget bitmap != null");
                if (null != imageView) {
                    // 防止拉伸，调整imageView比例
                    int bitmapWidth = resource.getWidth();
                    int bitmapHeight = resource.getHeight();
                    // 以宽为基准，按图片比例计算高度
                    float scale = (float) (0.1 * imageView.getWidth()) / (float) (0.1 * bitmapWidth);
                    int height = (int) (bitmapHeight * scale);
                    // 设置图片
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.height = height;
                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageBitmap(resource);
                    // An own splash is reported with its tag, image and link, with href preferred
                    // over eventType; otherwise a different ad kind is reported with empty title
                    // and URL.
                    if (splash != null) {
                        // 3.上报展示事件
                        Advertisement ad = Advertisement.createEdjShowAd();
                        ad.adPosition = ClickPosition.C_LAUNCHER.getValue();
                        ad.title = splash.getTag();
                        ad.imageUrl = splash.getSplashImageUrl();
                        ad.url = !TextUtils.isEmpty(splash.href) ? splash.href : splash.eventType;
                        EventReporter.reportAdEvent(ad, ClickPosition.C_LAUNCHER, ClickEventType.Show);
                    } else {
                        Advertisement ad = Advertisement.createJikeShowAd();
                        ad.adPosition = ClickPosition.C_LAUNCHER.getValue();
                        ad.title = "";
                        ad.imageUrl = defaultSplashUrl;
                        ad.url = "";
                        EventReporter.reportAdEvent(ad, ClickPosition.C_LAUNCHER, ClickEventType.Show);
                    }
                }
                // For example, a duration of 3 shows "跳过3s". The handler then shows 3, 2 and 1 at
                // one-second intervals and leaves after 3 seconds, so the label runs one second
                // behind the real time left.
                if (splashCountdown > 0) {
                    skipButton.setText("跳过" + splashCountdown + "s");
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    // With no countdown, the skip button is hidden and pending ticks are removed;
                    // an own splash with a zero duration then relies on the animation's end to
                    // navigate.
                    skipButton.setVisibility(View.GONE);
                    // 无倒计时，移除计时器
                    if (splashHandler != null) {
                        splashHandler.removeCallbacksAndMessages(null);
                    }
                    if (splash != null && splash.getSplashDuration() <= 0) {
                        startLoadingAnimation();
                    }
                }
            }
        }

    }

    /**
     * 初始化部分视图
     */
    private void init() {
        // 初始化视图等
        initTitleBar();
        // Hides the navigation bar before the skip button is positioned and the listeners are
        // attached.
        hideNaviBar();
        // 设置监听
        welcomeImage.setOnClickListener(this);
        // 设置跳过按钮顶部距离
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) skipButton.getLayoutParams();
        // The skip button's top margin is the status bar height plus 5 dp; for example, 72 px plus
        // 5 dp at density 3 gives 87 px.
        int statusHeight = app.art.android.eplus.ui.util.DisplayUtils.getStatusBarHeight(this);
        // 按状态栏高度再加5dp
        layoutParams.topMargin = statusHeight + DensityUtils.dpToPx(EDJApp.getInstance(), 5);
        skipButton.setOnClickListener(this);
        // 初始化配置
        guidePrefs = getSharedPreferences("guideinterface", Context.MODE_PRIVATE);
        // guidePrefs and splashTarget must exist before start runs, which the order of calls in
        // onCreate ensures.
        splashTarget = new SplashTarget(welcomeImage);
    }

    /**
     * 开始SplashActivity启动流程
     */
    private void start() {
        // When the package named here is installed, the Wi-Fi check is skipped and the splash is
        // shown at once.
        if (ScreenUtil.isAppInstalled(EDJApp.getInstance(), "cn.obbetor.android.driverclient")) {
            showSplash();
            return;
        }

        // show_open_wifi enables the prompt and open_wifi records the user's earlier agreement;
        // both default to false when the keys are missing.
        boolean show_open_wifi = guidePrefs.getBoolean("show_open_wifi", false);
        boolean open_wifi = guidePrefs.getBoolean("open_wifi", false);
        boolean wifiEnabled = AppUtils.isWifiEnabled(getApplicationContext());

        // Once the user has agreed, Wi-Fi is switched on silently on each start if it is off, and
        // no prompt is shown.
        if (open_wifi) {
            if (!wifiEnabled) {
                AppUtils.enableWifi(getApplicationContext());
            }
            showSplash();
        } else if (!wifiEnabled && show_open_wifi) {
            // The splash waits until a dialog button is pressed; both buttons call showSplash.
            showDialog(wifiDialogId);
        } else {
            showSplash();
        }
    }

    /**
     * 进入下一个页面
     */
    public void doGoNext() {
        // Cancels both countdowns so no later tick runs again, then sets the two display flags;
        // navigation still requires initialized and a live activity.
        EdjLogger.error("JIKEAD", "走doGoNext");
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        } else {
            EdjLogger.error("JIKEAD", "splashHandler == null");
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        } else {
            EdjLogger.error("JIKEAD", "timeOutHandler == null");
        }
        animationEnded = true;
        countDownStopped = true;
        goNextIfReady();
    }

    /**
     * 开始加载页面动画，结束后在onAnimationEnd中尝试进入下一个页面
     */
    public void startLoadingAnimation() {
        // This activity is the listener, so onAnimationEnd decides whether to leave once the
        // animation finishes.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
        // 动画结束后， View 会保持动画结束所执行到的状态
        animation.setFillEnabled(true);
        // 动画结束后，View 会停留在动画结束的位置（即使调用 clearAnimation()，View 也会回到正常的位置）
        animation.setFillAfter(true);
        // 添加动画监听
        animation.setAnimationListener(this);
        welcomeImage.startAnimation(animation);
    }

    /**
     * 自有开屏广告倒计时，时间长度取决于API返回的时间
     */
    @SuppressLint("HandlerLeak")
    private Handler splashHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, the
        // main thread, so the ticks can update the views directly.
        @Override
        public void handleMessage(Message msg) {
            skipButton.setText("跳过" + splashCountdown + "s");
            // Reschedules itself every second until the count reaches zero, then marks the display
            // as finished and tries to leave.
            splashCountdown--;
            if (splashCountdown > 0) {
                Message message = obtainMessage();
                sendMessageDelayed(message, 1000);
            } else {
                countDownStopped = true;
                animationEnded = true;
                goNextIfReady();
            }
        }
    };
    /**
     * 处理广告加载超时的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Each tick takes one second off adCountdown; for example, startAdCountdown(3) leaves
            // after about three seconds.
            EdjLogger.error("JIKEAD", ">>> 加载记刻广告倒计时： " + adCountdown);
            adCountdown--;
            if (adCountdown > 0) {
                Message message2 = obtainMessage();
                sendMessageDelayed(message2, 1000);
            } else {
                // On timeout it goes through doGoNext rather than goNextIfReady alone, so the
                // splash countdown is also cleared.
                EdjLogger.error("JIKEAD", ">>> 记刻广告加载超时，直接进入首页 ");
                countDownStopped = true;
                animationEnded = true;
                // 进入首页
                doGoNext();
            }
        }

    };

    /**
     * 关闭加载广告超时handler
     */
    public void cancelTimeout() {
        // Removes only pending ad-timeout ticks; the own-splash countdown is left running.
        if (null != timeoutHandler) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void initApp() {
        // With a token but no cached user info, the info is fetched asynchronously; initialized
        // stays false until the callback, so goNextIfReady holds the screen meanwhile.
        if (!TextUtils.isEmpty(AccountManager.getToken()) && AccountManager.getUserInfo() == null) {
            AccountManager.fetchUserInfo(AccountManager.getToken(), (success, error) -> {
                // A failed fetch clears the token before the rest of app initialisation runs.
                if (!success) {
                    AccountManager.setToken("");
                }
                LoadingActivity.initApp(this);
                initialized = true;
                // The other flags may already be set by the time the fetch returns, so the exit
                // check is repeated here.
                goNextIfReady();
            });
        } else {
            // The synchronous path runs inside onCreate before start, so no display flag can be
            // set yet and no exit check is needed.
            LoadingActivity.initApp(this);
            initialized = true;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Sets both flags even when it does not navigate, so any later goNextIfReady call, such as
        // the one from the skip button, can leave.
        animationEnded = true;
        countDownStopped = true;
        // Leaves at once unless an own splash with a positive duration is showing; a non-empty
        // pendingAction still forces an immediate attempt.
        if (splash == null || splash.getSplashDuration() <= 0 || !TextUtils.isEmpty(AddressSelectionState.pendingAction)) {
            goNextIfReady();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        // Any click ends the display, so the later goNextIfReady checks depend only on initialized
        // and destroyed.
        countDownStopped = true;
        animationEnded = true;
        switch (v.getId()) {
            case R.id.welcomeImg:
                // Tapping the image with no own splash only sets the flags and does not navigate.
                if (splash != null) {
                    // 有跳转链接，进首页
                    if (!TextUtils.isEmpty(splash.href) || !TextUtils.isEmpty(splash.eventType)) {
                        // Opens HomeActivity first and then passes the link, href in preference to
                        // eventType, to DRIVER_SERVICE; the countdown is removed only when
                        // handleLink returns true.
                        goHome();
                        // 链接被处理时，移除splash倒计时
                        if (!TextUtils.isEmpty(splash.href)) {
                            if (AppConstants.DRIVER_SERVICE.handleLink(splash.href)) {
                                if (splashHandler != null) {
                                    splashHandler.removeCallbacksAndMessages(null);
                                }
                            }
                        } else if (AppConstants.DRIVER_SERVICE.handleLink(splash.eventType)) {
                            if (splashHandler != null) {
                                splashHandler.removeCallbacksAndMessages(null);
                            }
                        }
                    }
                    // 上报点击埋点
                    Advertisement ad = Advertisement.createEdjShowAd();
                    ad.adPosition = ClickPosition.C_LAUNCHER.getValue();
                    ad.title = splash.getTag();
                    ad.imageUrl = splash.getSplashImageUrl();
                    ad.url = !TextUtils.isEmpty(splash.href) ? splash.href : splash.eventType;
                    // The click is reported for any own splash, whether or not it has a link.
                    EventReporter.reportAdEvent(ad, ClickPosition.C_LAUNCHER, ClickEventType.Click);
                }
                break;
            case R.id.view_splash_jump:
                if (splash != null) {
                    // Skipping removes the own-splash ticks; any ad-timeout ticks are left to
                    // doGoNext or onDestroy.
                    if (splashHandler != null) {
                        splashHandler.removeCallbacksAndMessages(null);
                    }
                }
                goNextIfReady();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // 透明状态栏，深色文字
        StatusBarUtil.setTransparentForView(this, 0, null);
        StatusBarUtil.setLightMode(this);

        logger.debug("EdjApp, init, currentTime = " + TimeFormatter.currentDateTime());
        // Cleared on each create so that an instance created again starts with navigation allowed.
        destroyed = false;

        // Window setup is followed by immersive flags that hide the navigation bar and let the
        // layout extend under the system bars.
        LoadingActivity.setupWindow(this);
        // 全屏沉浸模式
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Runs before init and initApp, so the API service is already started when initApp may
        // fetch user info.
        AppConstants.API_SERVICE.start();
        init();
        initApp();
        try {
            // The cached config is only checked and logged here; start runs whatever its value.
            RemoteConfig config = StartConfigManager.getInstance().getCachedConfig();
            if (config != null && config.isJikeEnabled()) {
                EdjLogger.error("JIKEAD", ">>> 记刻总开关开启，开始配置记刻init");
            } else {
                EdjLogger.error("JIKEAD", ">>> 记刻总开关关闭，不配置记刻init");
            }
            start();// 进入显示记刻闪屏
        } catch (Exception | Error e) {
            start();
            EdjLogger.error("JIKEAD", "记刻广告初始化发生异常" + e);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == wifiDialogId) {
            // 弹出对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(EDJApp.getInstance());
            builder.setTitle(R.string.open_wfi_title);
            LayoutInflater inflater = LayoutInflater.from(EDJApp.getInstance());
            View view = inflater.inflate(R.layout.layout_ask_open_wifi, null);
            CheckBox chkOnce = (CheckBox) view.findViewById(R.id.chk_once);
            chkOnce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
                    // Ticking the box turns the prompt off for future starts, and unticking turns
                    // it back on.
                    guidePrefs.edit().putBoolean("show_open_wifi", !ischecked).apply();
                }
            });
            builder.setView(view);
            // The dialog cannot be cancelled, so one of the two buttons must run, and both
            // continue to showSplash.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Saves the user's agreement only; Wi-Fi is switched on by start on a later
                    // launch, where open_wifi is read.
                    guidePrefs.edit().putBoolean("open_wifi", true).apply();
                    showSplash();
                }
            });
            // 取消按钮
            builder.setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    guidePrefs.edit().putBoolean("open_wifi", false).apply();
                    showSplash();
                }
            });
            return builder.create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set right after super.onDestroy. The handlers are then nulled so that
        // startSplashCountdown and startAdCountdown skip, and welcomeImage is nulled so that
        // showSplash takes its early path.
        destroyed = true;
        if (null != splashHandler) {
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler = null;
        }
        if (null != timeoutHandler) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (null != welcomeImage) {
            welcomeImage.clearAnimation();
            welcomeImage = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is passed both to the Grant library's PermissionsManager and to
        // handlePermissionResult, which continues the phone-then-storage sequence.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        handlePermissionResult(permissions, grantResults);

    }

    /**
     * 当界面在全屏与非全屏间转换时，保证状态栏等一直处于隐藏状态
     * @param hasFocus true取焦，false失去焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the status-bar styling on every focus change, and the immersive flags from
        // onCreate whenever focus returns.
        StatusBarUtil.setTransparentForView(this, 0, null);
        StatusBarUtil.setLightMode(this);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * 闪屏已经成功加载在这发起闪屏计时
     *
     * @param sec 自有广告展示时长
     */
    public void startSplashCountdown(int sec) {
        // 添加自有广告倒计时
        if (null != splashHandler && sec > 0) {
            // Only sec is checked; the caller must already have stored the duration in
            // splashCountdown, as showSplash does in the same expression.
            Message message = splashHandler.obtainMessage();
            splashHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * 起一个开屏广告倒计时，倒计时结束自动进入下一界面
     *
     * @param sec 记刻广告加载超时时长
     */
    public void startAdCountdown(int sec) {
        // 开启一个handler进行倒计时
        if (null != timeoutHandler && sec > 0) {
            // Unlike startSplashCountdown, this stores the count itself; the first tick comes one
            // second later.
            adCountdown = sec;
            Message message = timeoutHandler.obtainMessage();
            timeoutHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * 请求动态权限
     */
    private void requestRuntimePermissions(String[] permissions) {
        // Uses request code 0 with empty callbacks; the results arrive through
        // onRequestPermissionsResult and are handled in handlePermissionResult.
        requestPermissions(permissions, 0, new PermissionsCallback() {
            @Override
            public void onGranted(int requestCode) {
            }

            @Override
            public void onDenied(int requestCode, String rationale) {
            }
        });
    }

    private void handlePermissionResult(String[] permissions, int[] grantResults) {
        // A null permissions or results array does nothing, so the screen stays where it is.
        if (permissions == null || grantResults == null) {
            return;
        }
        if (permissions.length == 1) {
            // A denied phone permission is recorded through
            // AppConfig.markPhonePermissionRequested.
            if ((permissions[0]).equals(Manifest.permission.READ_PHONE_STATE)) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    AppConfig.markPhonePermissionRequested();
                }
            }
            Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity == null) {
                return;
            }
            // After the phone result, the app goes home if storage is already granted; otherwise
            // it requests storage, and that result comes back through the two-permission branch.
            boolean isShowStoragePermission = ContextCompat.checkSelfPermission(topActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == 0;
            if (isShowStoragePermission) {
                goHome();
            } else {
                requestRuntimePermissions(storagePermissions);
            }

        } else if (permissions.length == 2) {
            // If either storage permission is denied, the denial is recorded, and the app goes
            // home either way.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED
                    || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                AppConfig.markStoragePermissionRequested();
            }
            goHome();
        }

    }

    private boolean allGranted(int[] grantResults) {
        // An empty array has no denied entry, so the result is true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /*************************************************** 以下预留子类实现 **********************************************************/

    /**
     * 预留子类实现记刻闪屏逻辑
     *
     * @param config 启动配置
     */
    public void onSplashEvent(@NonNull RemoteConfig config) {

    }

    /**
     * 预留子类实现暂停逻辑
     *
     * @param paused 是否暂停
     */
    public void setSplashPaused(boolean paused) {

    }
    /*************************************************** 以上预留子类实现 **********************************************************/

}
