/*
 * Runs the home screen: it hosts the map, a pager of product pages with the order-booking panel, a
 * title bar, and the queue of startup pop-ups, and it wires all of these together. onCreate
 * registers with two event buses and a screen on/off receiver, maps the layout into the annotated
 * fields, then builds the dialog helpers; releaseResources undoes these registrations. Pop-ups are
 * never shown directly: each one is wrapped in a DialogEntry and queued on the shared
 * DialogManager, and its runnable checks canShowDialog and appHidden again when it finally runs.
 * Arrival from a push or an external link goes through handleRedPacketAndPush, which picks a
 * landing page, an arrival page or the red-packet welcome flow in handleWelcome. onCheckedEvent
 * sets configLoaded, and the welcome flow in onResume and checkOrders both wait for that flag.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.date.TimeFormatter;
import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.ui.util.ViewAnimations;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.component.receiver.ScreenReceiver;
import cn.obbetor.android.client.component.service.EDJService;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressCache;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.core.config.ConfigInitializer;
import cn.obbetor.android.client.config2.GuideDataLoader;
import cn.obbetor.android.client.config2.HomeDialogManager;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.DiscountOrderConfig;
import cn.obbetor.android.client.config.model.DynamicConfig;
import cn.obbetor.android.client.config.model.RemoteConfig;
import cn.obbetor.android.client.d.events.BackEvent;
import cn.obbetor.android.client.d.events.BooleanStateEvent;
import cn.obbetor.android.client.d.events.CheckedEvent;
import cn.obbetor.android.client.core.events.CloseMenuEvent;
import cn.obbetor.android.client.d.events.EnabledEvent;
import cn.obbetor.android.client.core.events.GuideEvent;
import cn.obbetor.android.client.core.events.MapRefreshEvent;
import cn.obbetor.android.client.core.events.OpenMenuEvent;
import cn.obbetor.android.client.d.events.PhoneNumberEvent;
import cn.obbetor.android.client.d.events.ShareEvent;
import cn.obbetor.android.client.feature.ad.event.AdConfigEvent;
import cn.obbetor.android.client.route.home.homeview.AdConfig;
import cn.obbetor.android.client.route.home.homeview.HomeAd;
import cn.obbetor.android.client.route.home.homeview.OrderAdsResponse;
import cn.obbetor.android.client.location.event.LocationAddressEvent;
import cn.obbetor.android.client.location.event.LocationErrorEvent;
import cn.obbetor.android.client.location.event.LocationLockEvent;
import cn.obbetor.android.client.location.event.LocationModeEvent;
import cn.obbetor.android.client.location.event.LocationResultEvent;
import cn.obbetor.android.client.location.event.LocationStatusEvent;
import cn.obbetor.android.client.location.event.LocationSwitchEvent;
import cn.obbetor.android.client.location.event.LocationToggleEvent;
import cn.obbetor.android.client.feature.location.event.ScrollTopEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.message.unread.event.StringEvent;
import cn.obbetor.android.client.message.unread.event.UnreadCountEvent;
import cn.obbetor.android.client.order.booking.EmptyOrderListener;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.event.EmptyEvent;
import cn.obbetor.android.client.feature.order.event.OrderRefreshEvent;
import cn.obbetor.android.client.feature.order.event.PageSwitchEvent;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.map.IntTriple;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.fenceModel.Enclosure;
import cn.obbetor.android.client.model.beans.fenceModel.FenceInfo;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.account.event.BindStateEvent;
import cn.obbetor.android.client.module.account.event.ExitEvent;
import cn.obbetor.android.client.module.account.event.LoginStateEvent;
import cn.obbetor.android.client.module.account.event.ResetPasswordEvent;
import cn.obbetor.android.client.module.ad.ui.DaytimeTipActivity;
import cn.obbetor.android.client.module.ad.ui.EnjoyTouchUpActivity;
import cn.obbetor.android.client.module.ad.ui.InputGuideActivity;
import cn.obbetor.android.client.module.launcher.LoadingActivity;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.submit.DaiJiaOrderView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitTopNaviView;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.RightsWebViewActivity;
import cn.obbetor.android.client.api.OrderCostApi;
import cn.obbetor.android.client.api.SafeCenterApi;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.ui.dialog.DialogEntry;
import cn.obbetor.android.client.ui.dialog.DialogManager;
import cn.obbetor.android.client.ui.dialog.DialogTagEvent;
import cn.obbetor.android.client.ui.dialog.DialogType;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.ui.dialog.ShowingFlagEvent;
import cn.obbetor.android.client.ui.view.DaiJiaView;
import cn.obbetor.android.client.ui.view.GuideDialog;
import cn.obbetor.android.client.ui.view.HomeGuideView;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.view.SafeCenterGuideDialog;
import cn.obbetor.android.client.ui.widgets.SecretDialog.ButtonClickListener;
import cn.obbetor.android.client.ui.widgets.SecretDialog.ButtonType;
import cn.obbetor.android.client.util.AppState;
import cn.obbetor.android.client.util.DeviceInfo;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.NameValidator;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsCallback;
import com.anthonycr.grant.PermissionsHelper;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineDottedLineType;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.RequestBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
@ViewMapping(R.layout.activity_home)
public class HomeActivity extends HomeBaseActivity
        implements View.OnClickListener, HomeTitleView.HomeTitleClickListener,
        DriverSelector.DriverSelectListener, DaiJiaView.DriverInfoListener, HomeTopAdView.HomeTopAdClickListener,
        DaiJiaOrderView.OrderViewListener {
    public static ContactInfo contactInfo;
    /**
     * onCreate sets lastActivity and instance to this, so they point at the most recently created
     * home screen rather than at any particular one.
     */
    public static Activity lastActivity;
    public static Activity instance;

    /**
     * ViewMapUtil.map fills this field in onCreate. Because the field is static, the map view is
     * shared at class level, and releaseResources destroys it through the same reference.
     */
    @ViewMapping(R.id.edj_mapview)
    public static HomeMapView mapView;

    private static final String TAG = HomeActivity.class.getSimpleName();
    public static int pageMode = 0;
    /**
     * 当前首页模块： 0:代驾 1:车生活 2:停车
     */
    public static int productType = 0;
    public static boolean created = false;
    /**
     * onLocationToggleEvent keeps titleLayerVisible equal to the last value it received, so the
     * title animations run only when that value changes.
     */
    public static boolean homeFlag = false;
    public static boolean titleLayerVisible = false;
    /**
     * welcomeDeferred is read only in handleWelcome's no-token path. When it is true, that path
     * skips showWelcomeDialog but still attaches the router.
     */
    public static boolean welcomeDeferred = false;
    public static boolean userInfoRequested = false;
    public static boolean isLogout = false;

    /**
     * Looper.myLooper() is read once, when the class is initialised, so this handler is tied to
     * that thread's looper. onLocationModeEvent posts its config callback through it before it
     * shows the audio dialog.
     */
    private static final Handler mUIHandler = new Handler(Looper.myLooper());
    private DaiJiaView drawerView; // 主界面 看到的东西都放在这里
    private DaiJiaOrderView orderView; // 代驾预订
    private ScreenReceiver screenReceiver;
    /**
     * onExitEvent sets tokenChanged when a login completes, and resetFlags clears it. While it is
     * set and configLoaded is still false, onNewIntent does not act on a pending link.
     */
    private boolean tokenChanged;
    /**
     * hasPendingUrl records whether AddressSelectionState.pendingUrl is non-empty. handleIntent
     * and handleRedPacketAndPush recompute it, and a logout clears it.
     */
    private boolean hasPendingUrl;
    /**
     * lastBackPressTime holds the time of the back press that showed the exit toast. A second
     * press within 2000 ms of it exits the app.
     */
    private long lastBackPressTime;
    /**
     * applyAdConfig replaces mHomeAd. mHomeAdIndex is set to -1 whenever the new config has no
     * ads.
     */
    private AdConfig mHomeAd;
    private int mHomeAdIndex;
    /**
     * welcomeEntered and pushShown stop handleRedPacketAndPush from queuing the arrival page.
     * welcomeEntered is set when a login has already opened the landing page, and pushShown is set
     * when a push link has been shown.
     */
    private boolean welcomeEntered;
    private boolean pushShown;
    /**
     * welcomeRunning, rewardEntered, rewardShown and pushEntered are replay flags. Each red-packet
     * callback sets its flag, and clears it once the step has been shown. If the menu was open,
     * the flag stays set so that onLoginStateEvent can replay the step later.
     */
    private boolean welcomeRunning;
    private boolean rewardEntered;
    private boolean rewardShown;
    private boolean pushEntered;
    @ViewMapping(R.id.vp_home_pager)
    private HomeViewPager viewPager;
    @ViewMapping(R.id.view_debug_info)
    private DebugInfoView debugInfoView;
    @ViewMapping(R.id.view_title)
    protected HomeTitleView titleView;
    @ViewMapping(R.id.title_layer)
    private RelativeLayout title_layer;
    @ViewMapping(R.id.ll_title)
    private LinearLayout title_h_layout;
    @ViewMapping(R.id.home_layer_arrow)
    private ImageView home_layer_arrow;
    @ViewMapping(R.id.view_top_navi)
    private SubmitTopNaviView submitNaviView;
    private Dialog audioDialog;
    @ViewMapping(R.id.view_driver_selector)
    private DriverSelector driverSelector;
    @ViewMapping(R.id.home_bottom_view)
    private View bottomView;
    @ViewMapping(R.id.iv_enjoy_icon)
    private ImageView image_enjoy_icon;
    @ViewMapping(R.id.pay_tips)
    private TextView tvPayTips;
    @ViewMapping(R.id.id_home_offset_view)
    private RelativeLayout offset_view;
    private DialogManager dialogManager;
    private RemoteOrderDialogHelper homeController;
    private DriverPushHandler homeRouter;
    private LoadingDialog loadingHelper;
    /**
     * releaseResources sets destroyed once it has torn the screen down.
     */
    private boolean destroyed;
    /**
     * skipResume is set by onViewOpened. The next onResume clears it and returns early, and
     * onPause leaves resumed untouched while it is set, so a view opened from the panel does not
     * count as leaving the screen.
     */
    private boolean skipResume;
    /**
     * onCheckedEvent sets configLoaded. Until then, onResume skips the welcome flow and
     * checkOrders does nothing.
     */
    private boolean configLoaded;
    private HomeGuideView homeGuideView = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * resumed is true from onResume until onPause. canShowDialog requires it, so queued pop-ups do
     * not show while the screen is in the background.
     */
    private boolean resumed = false;
    private EdjLogger logger = EdjLogger.forTag(HomeActivity.class
            .getSimpleName());
    /**
     * The first CheckedEvent after a reset runs homeRouter.handleStartup. resetRegistration clears
     * this flag after a login so that startup handling runs again for the new user.
     */
    private boolean registered = false;
    private boolean starting = false;
    /**
     * These fields keep only the last polygon and polyline drawn, because each draw call
     * overwrites them. loadFences removes these two overlays before it fetches new ones.
     */
    private Polygon fencePolygon = null;
    private Polyline fencePolyline = null;
    /**
     * The main order module calls back into this listener. A driver change opens the accept dialog
     * for that order, and a status change is passed to homeController along with the order.
     */
    private EmptyOrderListener listener = new EmptyOrderListener() {
        @Override
        public void onDriverChanged(String orderId, String state, String subState) {
            homeController.showAcceptDialog(orderId);
        }

        @Override
        public void onStatusChanged(String orderId, String state, Order order) {
            homeController.onOrderStateChanged(orderId, order);
        }
    };
    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Once fenceLoading is set, loadFences returns at once. Only onCreate clears it, so fences are
     * fetched at most once for each created activity, even though onResume schedules loadFences
     * every time.
     */
    private boolean fenceLoading = false;
    private Handler adHandler = null;
    /**
     * lastPromoUrl holds the promo URL that last triggered loadHomeAds. onLocationErrorEvent
     * reloads ads only when AddressSelectionState.promoUrl differs from it.
     */
    private String lastPromoUrl = null;
    /**
     * onLoginStateEvent mirrors its event into appHidden. While appHidden is true, queued guide
     * dialogs, the welcome order page and map locating in onResume are all skipped.
     */
    private boolean appHidden = false;

    /**
     * Clearing registered lets the next CheckedEvent call homeRouter.handleStartup again for the
     * newly logged-in user. The start config is then fetched again.
     */
    private void resetRegistration() {
        registered = false;
        loadHomeAds();
    }

    private void showSafeGuideDialog() {
        // The guide needs two things: the "safe_center_guide" preference must still be false, and
        // the cached remote config must enable the flag. A null cached config counts as disabled.
        boolean safeCenterGuidePop = AppConstants.APP_CONFIG_PREFS.getBoolean("safe_center_guide", false);
        RemoteConfig config = StartConfigManager.getInstance().getCachedConfig();
        boolean shouldShow = config != null ? config.isShanyanLoginEnabled() : false;
        if (!safeCenterGuidePop && shouldShow) {
            EdjLogger.debug("dialog_priority", "SAFE_GUIDE_DIALOG");
            dialogManager.enqueue(new DialogEntry(DialogType.SAFE_GUIDE, new Runnable() {
                @Override
                public void run() {
                    EdjLogger.debug("dialog_priority", "SHOW_SAFE_GUIDE_DIALOG");
                    // The runnable runs later, when the queue reaches it, so it checks visibility
                    // and the hidden state again at that point instead of relying on the state at
                    // enqueue time.
                    if (canShowDialog() && !appHidden) {
                        SafeCenterGuideDialog.show(HomeActivity.this);
                    }
                }
            }));
        }
    }

    // 首页引导
    private void showGuideDialog() {
        boolean guideCurrent = AppConstants.APP_CONFIG_PREFS.getBoolean("guide_current", false);
        OrderManager manager = EDJApp.getInstance().getMainModule();
        // The guide is queued only while the preference is unset and the main module exists with
        // at least one order.
        if (!guideCurrent && manager != null && manager.getOrders().size() > 0) {
            EdjLogger.debug("dialog_priority", "SHOW_GUIDE_DIALOG");
            dialogManager.enqueue(new DialogEntry(DialogType.SHOW_GUIDE_DIALOG, new Runnable() {
                @Override
                public void run() {
                    if (canShowDialog() && !appHidden) {
                        GuideDialog.showGuide(1, HomeActivity.this);
                    }
                }
            }));
        }
    }

    private void loadHomeAds() {
        EdjLogger.debug("home_ad", "/--------------------------------------HomeAd start-------------------------------------\\\n" +
                "1)start checkServerDaytimeTipPics(): from HomeActivity.onEvent(TokenChangedEvent event)");
        // The callback is empty, so nothing in this activity reacts to the fetched start config.
        StartConfigManager.getInstance().fetchStartConfig("", StartConfigManager.startConfigJson, (config, result) -> {
        });
    }

    /**
     * Asks for location, in one of three ways. Below API 23, permissions are granted at install,
     * so location is requested at once. On newer devices, when AppConfig says the earlier request
     * has expired, the system prompt is shown after 500 ms. Otherwise location is requested only
     * if the permission is already held; if it is not held, nothing happens.
     */
    private void requestLocationPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        boolean granted = true;
        Integer mode = 1;
        if (sdkInt < 23) {
            AppConstants.API_SERVICE.requestLocation(mode); // 小于Android 6的版本
        } else {
            // The permission prompt is shown on the top activity, not on this one. If there is no
            // top activity, nothing is requested.
            final Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity == null) {
                return;
            }
            if (ContextCompat.checkSelfPermission(topActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            if (AppConfig.isLocPermissionExpired()) {
                // wasGranted is a final copy of granted so that the anonymous callbacks below can
                // capture it.
                final boolean wasGranted = granted;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PermissionsHelper.requestPermissions(topActivity, permissions, 0, new PermissionsCallback() {
                            @Override
                            public void onGranted(int requestCode) {
                                // If the permission was already held, the location service is
                                // running and can be asked straight away. A fresh grant first
                                // starts the service and waits 1000 ms before it asks for a
                                // location.
                                if (wasGranted) {
                                    AppConstants.API_SERVICE.requestLocation(1);
                                } else {
                                    AppConstants.API_SERVICE.start();
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppConstants.API_SERVICE.requestLocation(1);
                                        }
                                    }, 1000L);
                                }
                            }

                            // A denial is recorded in onRequestPermissionsResult through
                            // handlePermissionDenied, so this callback has nothing to do.
                            @Override
                            public void onDenied(int requestCode, String deniedPermission) {
                            }
                        });
                    }
                }, 500L);
            } else if (granted) {
                AppConstants.API_SERVICE.requestLocation(mode);
            }
        }
    }

    /**
     * showOpenGpsDialog enqueues on dialogManager, and homeRouter is used next. Both are assigned
     * in initDialogsAndData, so onCreate must call this method after that one.
     */
    private void initRouter() {
        showOpenGpsDialog(this);
        homeRouter.resetAppState();
        homeRouter.checkPushIntent(getIntent(), true);
    }

    private void loadRotationImages() {
        EdjLogger.info("JIKEAD",
                ">>> \u5f00\u59cb\u8bf7\u6c42\u8f6e\u64ad\u56fe\u6570\u636e\uff0c\u8bbe\u7f6e\u4e3a\u4e0d\u53ef\u81ea\u52a8\u5f39");
        // 重置标记
        AppConstants.ADS_PREFS.edit().putBoolean("show_day_time", false).apply();
        GuideDataLoader.getInstance().load(new GuideDataLoader.Listener() {

            @Override
            public void onStart() {
                titleView.showAdLoading();
            }

            @Override
            public void onSuccess() {
                if (canShowDialog()) {
                    titleView.showAdGuide();
                } else {
                    dialogManager.notifyShow();
                }
            }

            @Override
            public void onFailure() {
                if (canShowDialog()) {
                    titleView.showAdGuide();
                } else {
                    dialogManager.notifyShow();
                }
            }
        });
    }

    /**
     * Returns true when no user is signed in, so the arrival page is treated as already seen and
     * skipped. Otherwise it reads a preference keyed by the user's phone number; for example,
     * phone "123" gives the key "123showArrivalPage".
     */
    private boolean isArriviveMenuShown() {
        if (AccountManager.getUserInfo() == null) {
            return true;
        }
        return AppConstants.APP_CONFIG_PREFS.getBoolean(AccountManager.getUserInfo().phone + "showArrivalPage", false);
    }

    /**
     * Runs after a login. If a link is still pending, welcomeEntered is set before the landing
     * page opens, so handleRedPacketAndPush will not also queue the arrival page for this link.
     */
    private void showGroundPageAfterLogin() {
        if (!TextUtils.isEmpty(AddressSelectionState.pendingUrl)) {
            EdjLogger.debug("HomeDialogManager",
                    "\u767b\u9646\u6210\u529f\uff0c\u76f4\u63a5\u5c55\u793a\u843d\u5730\u9875");
            welcomeEntered = true;
            showGroundPage();
        }
    }

    /**
     * 获取当前轮播图数据
     */
    private HomeAd getCurrentHomeAd() {
        AdConfig adConfig = mHomeAd;
        if (adConfig != null) {
            List<HomeAd> items = adConfig.ads;
            if (items != null && items.size() != 0) {
                int index = mHomeAdIndex;
                if (index >= 0) {
                    return mHomeAd.ads.get(index);
                }
            }
        }
        return null;
    }

    /**
     * Draws the price fences for the current city from two requests that run in parallel. The
     * first returns typed polygons, drawn in the 3795c0 tint. The second returns raw JSON for
     * template fences, drawn in the ff6600 tint. The colours are ARGB, so a leading 1A gives a
     * fill at about 10% opacity and 26 gives an outline at about 15%.
     */
    private void loadFences() {
        if (fenceLoading) {
            return;
        }
        EdjLogger.debug("aaaaa", "getFence1");
        fenceLoading = true;
        EdjLogger.debug("fence___", "getFence111");
        // Any old overlays are removed before the requests go out, so a redraw does not stack on
        // top of earlier fences.
        Overlay polygon = fencePolygon;
        if (polygon != null) {
            polygon.remove();
        }
        Overlay polyline = fencePolyline;
        if (polyline != null) {
            polyline.remove();
        }
        //获得围栏数据
        String cityId = AppConstants.API_SERVICE.getCityId();
        OrderCostApi.fetchPriceFence(cityId, new ResponseCallback<FenceInfo>() {
            @Override
            public void onSuccess(ApiRequest request, FenceInfo fenceInfo) {
                hideLoading();
                if (fenceInfo != null && fenceInfo.enclosure != null) {
                    // enclosure is a list of rings, and each ring is drawn as its own filled
                    // polygon with a dotted outline.
                    for (int i = 0; i < fenceInfo.enclosure.size(); i++) {
                        EdjLogger.debug("fence___", "i:" + i);
                        List<Enclosure> enclosures = fenceInfo.enclosure.get(i);
                        for (Enclosure en : enclosures) {
                            EdjLogger.debug("fence___", "en.lat:" + en.lat);
                        }
                        drawFencePolygon(enclosures, Color.parseColor("#1A3795c0"), Color.parseColor("#1A3795c0"));
                        drawFencePolyline(enclosures, Color.parseColor("#263795c0"));
                    }
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                hideLoading();
                ToastUtil.showMessage(error.getLocalizedMessage());
                EdjLogger.debug("fence", "onError");
            }
        });

        OrderCostApi.fetchPriceFenceAll(cityId, "", 3, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    // The JSON is expected to hold a data array. Each entry has an elec_id array,
                    // plus an elec object keyed by those ids, where each value holds an enclosure
                    // array of lat/lng points.
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        ((JSONObject) data.get(i)).optString("template_id");
                        JSONObject elec = ((JSONObject) data.get(i)).getJSONObject("elec");
                        JSONArray elec_id = ((JSONObject) data.get(i)).getJSONArray("elec_id");
                        if (elec != null) {
                            //鹰眼模板围栏
                            for (int k = 0; k < elec_id.length(); k++) {
                                EdjLogger.debug("fence___", "elecId:" + elec_id.get(k));
                                List<Enclosure> enclosures1 = new ArrayList<>();
                                JSONArray enclosure1 = elec.getJSONObject("" + elec_id.get(k)).getJSONArray("enclosure");
                                for (int m = 0; m < enclosure1.length(); m++) {
                                    Enclosure e = new Enclosure();
                                    // optDouble gives NaN when lat or lng is missing, so such a
                                    // point still reaches the map as NaN.
                                    e.lat = ((JSONObject) enclosure1.get(m)).optDouble("lat");
                                    e.lng = ((JSONObject) enclosure1.get(m)).optDouble("lng");
                                    EdjLogger.debug("fence___", "lat:" + e.lat);
                                    enclosures1.add(e);
                                }
                                drawFencePolygon(enclosures1, Color.parseColor("#1Aff6600"), Color.parseColor("#1Aff6600"));
                                drawFencePolyline(enclosures1, Color.parseColor("#26ff6600"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Refreshes the suggested-address cache. Both an empty result and a failed request store null.
     * LocationStatusEvent(0) is posted on every outcome, so listeners refresh whether or not
     * suggestions arrived.
     */
    private void loadSuggestAddresses() {
        ServiceRequests.getAddressPrompt(new ResponseCallback<List<LocationInfo>>() {
            @Override
            public void onSuccess(ApiRequest request, List<LocationInfo> data) {
                EdjLogger.debug("suggest", "getSuggestAdrr:" + (data == null ? 0 : data.size()));
                if (data != null && data.size() > 0) {
                    AddressCache.setSelectedAddresses(data);
                } else {
                    AddressCache.setSelectedAddresses(null);
                }
                AppConstants.GLOBAL_EVENT_BUS.post(new LocationStatusEvent(0));
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                EdjLogger.debug("suggest", "getSuggestAdrr onError");
                AddressCache.setSelectedAddresses(null);
                AppConstants.GLOBAL_EVENT_BUS.post(new LocationStatusEvent(0));
            }
        }, 4);
    }

    private void initDialogManager() {
        HomeDialogManager.getInstance().attachRouter(homeRouter);
    }

    /**
     * The order page opens only once HomeDialogManager has finished the welcome step. It is
     * skipped if appHidden has been set by then.
     */
    private void showWelcomeDialog() {
        HomeDialogManager.getInstance().runAfterWelcome(() -> {
            if (!appHidden) {
                homeController.openOrderPage(true, canShowDialog());
            }
        });
    }

    /**
     * The layer is made visible before the title row slides out. The row is hidden only when the
     * animation ends, so it stays drawn while it moves.
     */
    private void animateTitleOut() {
        title_layer.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_dialog_bottom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                title_h_layout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        title_h_layout.startAnimation(anim);
    }

    /**
     * Tags crash reports with an id built from the account's user id and phone number. When logged
     * out, the id is built from two empty strings.
     */
    private void updateCrashUser() {
        UserAccount uAccount = AccountManager.getUserInfo();
        if (uAccount != null) {
            CrashReport.setUserId(this, DeviceInfo.getInstance().buildUserId(uAccount.userId, uAccount.phone));
        } else {
            CrashReport.setUserId(this, DeviceInfo.getInstance().buildUserId("", ""));
        }
    }

    private void initDialogsAndData() {
        // The order observer is attached only when a user is logged in and the main module exists.
        // For a login that happens later, onExitEvent attaches it.
        if (AccountManager.isLoggedIn() && EDJApp.getInstance().getMainModule() != null) {
            EDJApp.getInstance().getMainModule().addObserver(listener);
        }
        // 测试环境下未登录时使用测试 token
        if (AppConfig.ENVIRONMENT == AppConfig.Environment2.TEST && !AccountManager.isLoggedIn()) {
            AccountManager.setToken("TEST_TOKEN_PLACEHOLDER");
        }
        // dialogManager is assigned first because RemoteOrderDialogHelper is built on it. Many
        // later calls in onCreate and onResume use dialogManager directly.
        DialogManager manager = dialogManager = DialogManager.getInstance();
        homeController = new RemoteOrderDialogHelper(manager);
        homeRouter = new DriverPushHandler(this);
    }

    /**
     * Must run after ViewMapUtil.map has filled the annotated fields. It links the pager to the
     * map and title, then wires the order panel and the top navigation view to each other, and
     * does so only when the pager supplies a DaiJiaView that has an order view.
     */
    private void bindViews() {
        tvPayTips.setOnClickListener(this);
        image_enjoy_icon.setOnClickListener(this);
        home_layer_arrow.setOnClickListener(this);

        titleView.setListener(this);
        viewPager.setMapView(mapView);
        viewPager.setTitleView(titleView);
        DaiJiaView view = viewPager.getDaiJiaView();
        drawerView = view;
        if (view != null) {
            view.setDriverInfoListener(this);
            DaiJiaOrderView orderPanel = drawerView.getOrderView();
            orderView = orderPanel;
            if (orderPanel != null) {
                orderPanel.setListener(this);
                orderView.setTopNaviView(submitNaviView);
                submitNaviView.setOrderView(orderView);
            }
        }
        driverSelector.setListener(this);
        loadingHelper = new LoadingDialog(this);
    }

    /**
     * Undoes what onCreate set up: it stops the location service, destroys the map, detaches the
     * order observer, and unregisters the screen receiver, both event buses and the debug view's
     * events. It also stops the pager and cancels any guide data load. The back-key exit path
     * calls it directly before exiting the app.
     */
    private void releaseResources() {
        AppConstants.API_SERVICE.stop();
        mapView.destroyMap();
        destroyed = true;
        if (EDJApp.getInstance().getMainModule() != null) {
            EDJApp.getInstance().getMainModule().removeObserver(listener);
        }
        unregisterReceiver(screenReceiver);
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        AppConstants.EVENT_BUS.unregister(this);
        debugInfoView.unregisterEvents();
        viewPager.onDestroy();
        GuideDataLoader.getInstance().cancel();
    }

    /**
     * Sends the recording consent to the server. The dialog is closed only after the server
     * accepts; on failure a toast appears and the dialog stays open so the user can try again.
     */
    private void authorizeAudioRequest() {
        SafeCenterApi.updateTripRecording("1", new ResponseCallback<Object>() {
            @Override
            public void onSuccess(ApiRequest request, Object data) {
                if (audioDialog != null) {
                    audioDialog.dismiss();
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                ToastUtil.showMessage("\u6388\u6743\u5931\u8d25");
            }
        });
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // onDestroy treats a non-null screenReceiver as the sign that onCreate got past its early
        // external-link return, and only then calls releaseResources.
        screenReceiver = new ScreenReceiver();
        // Screen on/off are system broadcasts: only a receiver registered with the context gets them.
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Clears the per-link flags so that a new external link goes through the full entry flow
     * again.
     */
    private void resetFlags() {
        pushShown = false;
        welcomeEntered = false;
        tokenChanged = false;
    }

    /**
     * Address selection and order ads are cleared only when there are no active orders. A missing
     * main module counts as zero orders, so it also clears them.
     */
    private void clearUserSession() {
        int orderCount = EDJApp.getInstance().getMainModule() == null ? 0 : EDJApp.getInstance()
                .getMainModule().countActiveOrders();
        if (orderCount == 0) {
            AddressSelectionState.setSelection(null);
            AddressSelectionState.reset();
            AddressSelectionState.setOrderAds(null);
        }
    }

    private void showArrivalPage() {
        // When the pending link uses the custom scheme and the rights page is already open, the
        // page is shown at once. Otherwise it waits in the dialog queue.
        if (isObbetorScheme(AddressSelectionState.pendingUrl) && RightsWebViewActivity.isOpened) {
            showEnjoyTouchUp();
        } else {
            EdjLogger.debug("dialog_priority", "ARRIVAL_PAGE");
            dialogManager.enqueue(new DialogEntry(DialogType.ARRIVAL_PAGE, new Runnable() {
                @Override
                public void run() {
                    // This is checked again at run time, because the page may have been seen while
                    // the entry was queued.
                    if (isArriviveMenuShown()) {
                        return;
                    }
                    showEnjoyTouchUp();
                }
            }));
        }
    }

    private void showGroundPage() {
        // The link is queued behind other pop-ups unless showGroundOnStart is set, or the link
        // uses the custom scheme while the rights page is open. In either of those two cases it
        // opens at once.
        if (!AddressSelectionState.showGroundOnStart
                && (!isObbetorScheme(AddressSelectionState.pendingUrl) || !RightsWebViewActivity.isOpened)) {
            EdjLogger.debug("dialog_priority", "GROUND_PAGE");
            dialogManager.enqueue(new DialogEntry(DialogType.GROUND_PAGE, new Runnable() {
                @Override
                public void run() {
                    EdjLogger.debug("HomeDialogManager",
                            "\u8df3\u8f6c\u843d\u5730\u9875:\u5bf9\u8bdd\u6846\u987a\u5e8f\u7ba1\u7406 ");
                    AppConstants.DRIVER_SERVICE.openLink(HomeActivity.this, AddressSelectionState.pendingUrl);
                }
            }));
        } else {
            EdjLogger.debug("HomeDialogManager", "\u76f4\u63a5\u8df3\u8f6c\u843d\u5730\u9875");
            AppConstants.DRIVER_SERVICE.openLink(this, AddressSelectionState.pendingUrl);
        }
    }

    /**
     * The title row slides back in. The layer is hidden only when the animation ends, so the
     * screen never shows neither of them.
     */
    private void animateTitleIn() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_dialog_bottom_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                title_h_layout.setVisibility(View.VISIBLE);
                title_layer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        title_h_layout.startAnimation(anim);
    }

    /**
     * After the page closes, a pending link is opened if there is one. Otherwise the flow goes on
     * to the red-packet welcome step.
     */
    private void showEnjoyTouchUp() {
        EnjoyTouchUpActivity.launch(new EnjoyTouchUpActivity.DismissListener() {
            @Override
            public void onDismissed() {
                if (hasPendingUrl) {
                    AppConstants.DRIVER_SERVICE.openLink(HomeActivity.this, AddressSelectionState.pendingUrl);
                } else {
                    handleWelcome(true);
                }
            }
        });
    }

    private void initAdHandler() {
        // applyAdConfig calls this only when ads is non-empty, so get(0) is in range. A config
        // with one ad that has one content item needs no handler, so adHandler is cleared.
        if (mHomeAd.ads.size() == 1 && mHomeAd.ads.get(0).content.size() == 1) {
            adHandler = null;
            return;
        }
        if (adHandler == null) {
            adHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // no message is consumed here
                    if (message.what != 100 || destroyed) {
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Lays the map out around the order panel. The work is posted once, then posted again onto the
     * map view, so it runs after the current callback has finished. For example, a 600 px panel
     * offset on a density-3 screen gives a bottom padding of 600 + 135 = 735 px.
     */
    private void refreshMapViews() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapView.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        int dy = orderView.getCurrentOffset();
                        drawerView.updateScrollBound();
                        mapView.setBottomPadding(dy
                                + DensityUtils.dpToPx(BaseApplication.getGlobalContext(), 45.0F));
                        // A single-driver booking disables the map view. Any other booking type,
                        // or a null config, enables it.
                        boolean singleOrder = orderView.getConfig() != null && OrderType.Single.getCode()
                                .equals(orderView.getConfig().bookingType);
                        mapView.setEnabled(!singleOrder);
                        // Outside home mode the start and end pins are the address overlay: a pin for
                        // the start the panel holds, and one for the end once it has one.
                        if (!mapView.isHomeMapEnabled()) {
                            mapView.drawMapState(orderView.getCurrentTag(),
                                    orderView.hasEndAddress() ? orderView.getCurrentFilter() : null, false);
                        }
                    }
                });
            }
        }, 1L);
    }

    /**
     * A non-zero config level, or a visible sub-view in the panel, hides the title bar, the ad
     * views and the promotion icon. Otherwise the title and ad views come back. The icon's
     * visibility is left as it is when there is an active discovery item, and the icon is hidden
     * when there is none.
     */
    private void updatePromotionVisibility() {
        if (orderView.getConfig() != null
                && (orderView.getConfig().level != 0 || orderView.isCurrentViewVisible())) {
            ViewAnimations.slideOut(titleView);
            drawerView.updateAdViews(false);
            image_enjoy_icon.setVisibility(View.GONE);
        } else {
            ViewAnimations.slideIn(titleView);
            drawerView.updateAdViews(drawerView.getDiscovery() != null);
            AdConfig adConfig = mHomeAd;
            if (adConfig != null) {
                List<HomeAd> discoveryActive = adConfig.discoveryActive;
                if (discoveryActive != null && discoveryActive.size() > 0) {
                    return;
                }
            }
            image_enjoy_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true before the order panel exists. After that, pop-ups need the screen to be
     * resumed, and the current submit view, if there is one, must not be busy.
     */
    public boolean canShowDialog() {
        DaiJiaOrderView view = this.orderView;
        if (view == null) {
            return true;
        }
        SubmitOrderView submitOrderView = view.getCurrentView();
        if (submitOrderView != null) {
            return resumed && !submitOrderView.isBusy();
        }
        return resumed;
    }

    public void onTuiKitInit() {
        EdjLogger.info("TUIKit", " >>> \u5904\u7406\u6d88\u606f\u5165\u53e3\u5f00\u59cb");
    }

    @Override
    public void onClick(View v) {
        // Clicking the pay tip hides it and stores false for "show_choose_payment_tips". Clicking
        // the promotion icon opens the first discovery item's cleaned href in the web view.
        // Clicking the arrow scrolls back to the top, the same as a ScrollTopEvent.
        switch (v.getId()) {
            case R.id.pay_tips:
                tvPayTips.setVisibility(View.GONE);
                AppConstants.APP_CONFIG_PREFS.edit().putBoolean("show_choose_payment_tips", false).apply();
                break;

            case R.id.iv_enjoy_icon:
                // isFastClick debounces taps, so a quick double tap opens only one web page.
                if (ScreenUtil.isFastClick()) return;
                AdConfig adConfig = mHomeAd;
                if (adConfig != null) {
                    List<HomeAd> discoveryActive = adConfig.discoveryActive;
                    if (discoveryActive != null && discoveryActive.size() > 0
                            && mHomeAd.discoveryActive.get(0).href != null) {
                        String ad_href = NameValidator.clean(mHomeAd.discoveryActive.get(0).href);
                        if (!TextUtils.isEmpty(ad_href)) {
                            EDJBaseWebViewActivity.start(this, ad_href, true, true);
                        }
                    }
                }
                break;

            case R.id.home_layer_arrow:
                AppConstants.GLOBAL_EVENT_BUS.post(new LocationToggleEvent(false));
                drawerView.scrollView.scrollToPage(0);
                drawerView.drawerView.newLandView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the home screen. If it was launched with data from an external link, it stores the
     * URL, restarts through LoadingActivity and finishes before registering anything. Otherwise
     * the order matters: the buses and receiver are registered, the layout is mapped before
     * bindViews, initDialogsAndData runs before initRouter, and the location service starts before
     * location is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fenceLoading = false;
        instance = this;
        created = true;
        starting = true;
        lastActivity = this;
        SDKInitializer.initialize(EDJApp.getInstance());
        EdjLogger.debug("fence___", "home");

        /* 外部导入URL */
        if (getIntent().getData() != null) {
            AppConfig.setExternalSmsUrl(getIntent().getData().toString());
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
            return;
        }
        updateCrashUser();
        EDJApp.getInstance().startTimeoutTimer();
        ConfigInitializer.init(getApplicationContext());
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        AppConstants.EVENT_BUS.register(this);
        registerScreenReceiver();
        setContentLayout(ViewMapUtil.map(this));
        bindViews();
        StatusBarUtil.setTransparentForView(this, 0, offset_view);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.color_fbfbfb);
        initDialogsAndData();
        initRouter();
        AppConstants.API_SERVICE.start();
        EdjLogger.logToFile("onCreate, " + HomeActivity.class.getSimpleName());
        clearUserSession();

        if (!TextUtils.isEmpty(AddressSelectionState.pushH5Url)) {
            EdjLogger.debug(TAG, "mPushH5Url:" + AddressSelectionState.pushH5Url);
            // Only URLs that start with "http" are opened, which also covers https. The stored
            // push URL is cleared in every case, so it is consumed once.
            if (AddressSelectionState.pushH5Url.startsWith("http")) {
                EDJBaseWebViewActivity.start(this, AddressSelectionState.pushH5Url, true, false);
            }
            AddressSelectionState.pushH5Url = "";
        }
        requestLocationPermission();
        // The external URL saved on the earlier pass becomes the pending link, and it is cleared
        // from AppConfig so the next start does not reuse it.
        if (!TextUtils.isEmpty(AddressSelectionState.pendingUrl = AppConfig.getExternalSmsUrl())) {
            AppConfig.setExternalSmsUrl("");
            handleRedPacketAndPush(false);
        }
        EdjLogger.debug("fence___", "getFence");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A start for an external link finishes in onCreate, before anything is set up to release.
        if (screenReceiver != null) {
            releaseResources();
        }
        EdjLogger.logToFile("onDestroy, " + HomeActivity.class.getSimpleName());
    }

    /**
     * The back key is handled in priority order: an open menu, a visible driver selector, the
     * order panel, an immediate exit when exitOnBack is set, and finally a double press to exit.
     * For example, a press at 0 ms shows the toast, a second press at 1500 ms exits, and a second
     * press at 2500 ms shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            SubmitOrderConfig.SubmitOrderConfigItem item = orderView == null ? null : orderView.getConfig();
            EventUploader.logEvent(item == null ? "" : item.source, item != null ? item.bookingType : "",
                    AnalyticsEvent.Back.getCode(), ViewAction.Click.getValue());
            if (isMenuOpen()) {
                closeMenu();
            } else if (driverSelector.getVisibility() == View.VISIBLE) {
                driverSelector.dismiss();
            } else {
                DaiJiaOrderView view = orderView;
                if (view != null && view.isOrderPanelShown()) {
                    orderView.onBackPressed();
                } else if (AddressSelectionState.exitOnBack) {
                    releaseResources();
                    EDJApp.getInstance().exitApp();
                } else if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                    Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    releaseResources();
                    EDJApp.getInstance().exitApp();
                }
            }
            // Returning true for every back press keeps the default back handling from finishing
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The router checks the push intent before handleIntent updates hasPendingUrl. A pending
        // link is then handled only when no token change is waiting, or config has already loaded.
        homeRouter.checkPushIntent(intent, false);
        handleIntent(intent);
        if ((!tokenChanged || configLoaded) && hasPendingUrl) {
            handleRedPacketAndPush(true);
        }
    }

    /**
     * The map and its tracing stop on every pause. While skipResume is set, resumed stays true, so
     * the pop-up gate stays open across the brief switch to a panel view.
     */
    @Override
    protected void onPause() {
        mapView.pauseMap();
        mapView.stopTrace();
        super.onPause();
        if (skipResume) {
            return;
        }
        resumed = false;
        logger.debug("onPause, " + TimeFormatter.currentDateTime());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionsManager is notified of the result so that the PermissionsHelper callback from
        // requestLocationPermission fires.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        handlePermissionDenied(permissions, grantResults);
        // A grant for exactly the one fine-location permission posts LocationAddressEvent(null).
        if (allPermissionsGranted(grantResults) && permissions.length == 1
                && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationAddressEvent(null));
        }
    }

    /**
     * The map, pager, window dim flag and suggested addresses are refreshed on every resume. The
     * rest is skipped once after onViewOpened. Once config has loaded, the welcome flow runs 2000
     * ms later with flag false, so it shows red packets but not the welcome dialog.
     */
    @Override
    protected void onResume() {
        EdjLogger.info("JIKEAD", ">>> onResume");
        super.onResume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mapView.resumeMap();
        viewPager.refreshCurrentView();
        if (SubmitOrderConfig.forceEndAddress()) {
            loadSuggestAddresses();
        }
        if (skipResume) {
            skipResume = false;
            return;
        }
        resumed = true;
        if (configLoaded) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EdjLogger.info("JIKEAD", " >>> handleRedPacketAndPush false 1");
                    handleWelcome(false);
                }
            }, 2000L);
            if (EDJApp.getInstance().getMainModule() != null) {
                EDJApp.getInstance().getMainModule().resetIfIdle();
            }
        }
        homeRouter.checkNotification();
        dialogManager.notifyShow();
        if (!appHidden) {
            mapView.startLocate();
        }
        // checkOrders waits for configLoaded and a closed menu, so it does nothing on the first
        // resume before CheckedEvent.
        checkOrders(true);
        showGuideDialog();
        AccountManager.fetchUserDetail();
        showSafeGuideDialog();
        Globals.UI_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                EdjLogger.debug("checkorders", "1");
                cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().showDialogDelayed(dialogManager);
            }
        }, 1000L);
        EdjLogger.debug("aaaaa", "getFence");

        // Fences are scheduled only when location permission is held. The fenceLoading guard keeps
        // every resume after the first from fetching again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFences();
                }
            }, 2000L);
        }
        starting = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppState.getInstance().update();
        // appForeground is set in onBooleanStateEvent, and a foreground event is logged only when
        // it is set.
        if (AddressSelectionState.appForeground) {
            EventUploader.logEvent(AnalyticsEvent.AppEnterForeGround.getCode(),
                    ViewAction.Visit.getValue());
        }
        dialogManager.onStart();
        // The flag is cleared after one use, so the next page is triggered once for each time it
        // is set.
        if (AddressSelectionState.showGroundOnStart) {
            AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
            AddressSelectionState.showGroundOnStart = false;
        }
    }

    @Override
    protected void onStop() {
        Activity activity = EDJApp.getInstance().getTopActivity();
        // The flag event is posted unless the activity on top is one of the three full-screen ad
        // pages.
        if (activity != null && !(activity instanceof InputGuideActivity)
                && !(activity instanceof DaytimeTipActivity)
                && !(activity instanceof EnjoyTouchUpActivity)) {
            AppConstants.GLOBAL_EVENT_BUS.post(new ShowingFlagEvent(true));
        }
        dialogManager.onStop();
        EventUploader.savePendingEvents();
        super.onStop();
        AppState.getInstance().update();
    }

    /**
     * Asks the service to refresh the splash image. Starting it this way obliges the service to
     * call startForeground shortly afterwards, as Android 8 and later require.
     */
    public void requestSplashUpdate() {
        Intent intent = new Intent(this, EDJService.class);
        intent.setAction("cn.obbetor.android.ACTION_UPDATE_APP_SPLASH");
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Returns true for a non-empty URL that begins with the custom scheme prefix, and false for
     * null or an empty string.
     */
    private boolean isObbetorScheme(String pushUrl) {
        return !TextUtils.isEmpty(pushUrl) && pushUrl.startsWith("obbetor://");
    }

    @Override
    public void onRightClick() {
        if (ScreenUtil.isFastClick()) {
            return;
        }
        homeController.openOrderPage(false, canShowDialog());
    }

    /**
     * Does nothing while an earlier audio dialog is still showing. The queued runnable shows the
     * dialog on the current top activity, and only if that activity is still alive. The left
     * button just dismisses it; the right button sends consent, and the dialog closes once the
     * server accepts.
     */
    public void showAudioAuthDialog(final String secret) {
        Dialog dialog = this.audioDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        EdjLogger.debug("dialog_priority", "AUDIO_AUTH_DIALOG");
        dialogManager.enqueue(new DialogEntry(DialogType.AUDIO_AUTH_DIALOG, new Runnable() {
            @Override
            public void run() {
                if (!ScreenUtil.isActivityAlive(EDJApp.getInstance().getTopActivity())) {
                    return;
                }
                audioDialog = DialogUtils.showRecordingProtocolDialog(EDJApp.getInstance().getTopActivity(), secret,
                        new ButtonClickListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, ButtonType type) {
                        if (ButtonType.LEFT == type) {// 暂不授权
                            dialog.dismiss();
                        } else if (ButtonType.RIGHT == type) {// 同意授权
                            authorizeAudioRequest();
                        }
                    }
                }, new DialogUtils.LinkCallback() {
                    @Override
                    public void onLinkClick(String url) {
                        if (ScreenUtil.isFastClick()) {
                            return;
                        }
                        EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(), url, false, false);
                    }

                    @Override
                    public void onUrlClick(String url) {
                    }
                });
            }
        }));
    }

    /**
     * Does nothing until bindViews has created loadingHelper. The dialog is shown without a cancel
     * option.
     */
    public void showWaitingNotCancelable(String message) {
        LoadingDialog loading = this.loadingHelper;
        if (loading != null) {
            loading.show(message, false);
            logger.debug("showWaitingNotCancelable(String message)");
        }
    }

    @Override
    public void onLeftClick() {
        if (ScreenUtil.isFastClick()) {
            return;
        }
        ScreenUtil.hideKeyboard(this);
        // A logged-out user gets the login prompt instead of the menu.
        if (!AccountManager.isLoggedIn()) {
            LoginPrompt.show(EDJApp.getInstance().getTopActivity());
            return;
        }
        EventUploader.logEvent(AnalyticsEvent.MenuView.getCode(), ViewAction.Click.getValue());
        AccountManager.refreshLogin((Consumer2) null); // 刷新用户信息
        AccountManager.fetchAccountInfo();
        openMenu();
    }

    /**
     * Orders are checked only when the menu is closed and config has loaded. isOnResume tells the
     * dialog manager whether the call comes from onResume or from an event.
     */
    private void checkOrders(boolean isOnResume) {
        MenuView menu = menuView;
        if ((menu == null || !menu.active) && configLoaded) {
            cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().onDialogRequested(dialogManager, isOnResume);
        }
    }

    /**
     * Decides what to show on entry. When override is true, a pending link for a user who has
     * agreed to the privacy terms but is not logged in is left for onDialogTagEvent to prompt a
     * login. If a web view is on top, the link loads there. Otherwise users with grade seven get
     * the landing or arrival page, and everyone else gets the landing page after login, or the
     * welcome flow when no link is pending.
     */
    private void handleRedPacketAndPush(boolean override) {
        if (hasPendingUrl = !TextUtils.isEmpty(AddressSelectionState.pendingUrl)) {
            boolean agreed = AppConfig.isSecretAgreed();
            if (override && agreed && !AccountManager.isLoggedIn()) {
                return;
            }
        }
        Activity topActivity = EDJApp.getInstance().getTopActivity();
        if (hasPendingUrl && topActivity instanceof EDJBaseWebViewActivity) {
            ((EDJBaseWebViewActivity) topActivity).loadUrl(AddressSelectionState.pendingUrl);
        } else {
            DiscountOrderConfig config = (DiscountOrderConfig) AppConfigManager.getInstance()
                    .getCached(DiscountOrderConfig.class);
            if (config != null && config.isCustomerGradeSeven()) {
                if (isArriviveMenuShown()) {
                    EdjLogger.debug("dialog_priority",
                            "\u6709\u9ed1\u91d1\u7279\u6743\uff0c\u5c55\u793a\u8fc7\u89e6\u8fbe\u9875: ");
                    if (hasPendingUrl) {
                        EdjLogger.debug("dialog_priority", "showGroundPage1");
                        showGroundPage();
                    } else {
                        EdjLogger.debug("dialog_priority", "handleRedPacketAndPush1");
                        handleWelcome(true);
                    }
                } else if (!pushShown && !welcomeEntered) {
                    EdjLogger.debug("dialog_priority", "showArrivalPage1");
                    showArrivalPage();
                }
            } else if (hasPendingUrl) {
                EdjLogger.debug("dialog_priority",
                        "\u6ca1\u6709\u9ed1\u91d1\u7279\u6743\uff0c\u4ece\u5916\u94fe\u8fdb\u6765: ");
                if (AccountManager.isLoggedIn()) {
                    pushShown = true;
                    EdjLogger.debug("dialog_priority", "showGroundPage2");
                    showGroundPage();
                }
            } else {
                EdjLogger.info("dialog_priority", " >>> handleRedPacketAndPush2");
                handleWelcome(true);
            }
        }
    }

    /**
     * 天降红包，token 为空时直接处理欢迎流程
     */
    public void handleWelcome(final boolean flag) {
        RedPacketManager.RedPacketCallback redPacketCallback = new RedPacketManager.RedPacketCallback() {

            @Override
            public void onConfirm() {
                welcomeRunning = true;
                if (!menuView.active) {
                    RedPacketManager.getInstance().showRedPacket("openIndex");
                    if (flag) {
                        showWelcomeDialog();
                    }
                    welcomeRunning = false;
                }
            }

            @Override
            public void onShow() {
                rewardEntered = true;
                if (!menuView.active) {
                    RedPacketManager.getInstance().showManualRedPacket("openIndex");
                    rewardEntered = false;
                }
            }

            @Override
            public void onClose() {
                pushEntered = true;
                if (!menuView.active) {
                    RedPacketManager.getInstance().showPushMessage("openIndex");
                    pushEntered = false;
                }
            }

            @Override
            public void onCancel() {
                rewardShown = true;
                if (!menuView.active) {
                    RedPacketManager.getInstance().showBlackGold("openIndex");
                    rewardShown = false;
                }
            }

            @Override
            public void onDismiss() {
                EdjLogger.info("tianjiang",
                        ">>> \u5929\u964d\u7ea2\u5305\u548cPush\u5904\u7406\u5b8c\u6210\uff0c\u5904\u7406\u5f53\u524d\u8ba2\u5355");
                if (flag) {
                    initDialogManager();
                }
            }

            @Override
            public void onRetry() {
                rewardEntered = false;
                welcomeRunning = false;
                if (flag) {
                    EdjLogger.info("JIKEAD", " >>> handleWelcome 2");
                    showWelcomeDialog();
                }
            }
        };

        // Both branches set up the welcome path. The token branch does it through the callbacks
        // above; the no-token branch clears the replay flags and, when flag is true, shows the
        // welcome dialog unless it is deferred.
        if (!TextUtils.isEmpty(AccountManager.getToken())) {
            EdjLogger.info("JIKEAD",
                    " >>> token\u4e0d\u4e3a\u7a7a\uff0c\u8d70\u5929\u964d\u7ea2\u5305\uff0c\u5e76\u4e14\u5904\u7406\u8f6e\u64ad\u56fe");
            RedPacketManager.getInstance().showDialog(false, "openIndex", dialogManager, redPacketCallback);
        } else {
            EdjLogger.info("JIKEAD",
                    " >>> token\u4e3a\u7a7a\uff0c\u4e0d\u8d70\u5929\u964d\u7ea2\u5305\u5e76\u4e14\u5904\u7406\u8f6e\u64ad\u56fe");
            rewardEntered = false;
            welcomeRunning = false;
            if (flag) {
                if (!welcomeDeferred) {
                    EdjLogger.info("JIKEAD", " >>> handleWelcome 3");
                    showWelcomeDialog();
                }
                initDialogManager();
            }
        }
    }

    /**
     * true makes the status bar transparent over offset_view with dark icons. false restores the
     * solid colour.
     */
    private void updateStatusBar(boolean mode) {
        if (mode) {
            StatusBarUtil.setTransparentForView(this, 0, offset_view);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setStatusBarColor(this, R.color.color_fbfbfb);
        }
    }

    @Override
    public void onReady(DaiJiaOrderView view) {
        if (orderView == null) {
            return;
        }
        if (isOrderPanelShown()) {
            refreshMapViews();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationLockEvent(LocationLockEvent e) {
        updateStatusBar(e.getData().booleanValue());
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationSwitchEvent(LocationSwitchEvent e) {
        updateStatusBar(e.getData().booleanValue());
    }

    /**
     * A polygon needs at least three points, so shorter rings are skipped. Because fencePolygon is
     * overwritten on each call, only the last polygon drawn can be removed by loadFences.
     */
    private void drawFencePolygon(List<Enclosure> enclosures, int colorLine, int colorBg) {
        if (enclosures != null && enclosures.size() >= 3) {
            EdjLogger.debug("fence___", "enclosures.size():" + enclosures.size());
            List<LatLng> latLngs = new ArrayList<>();
            for (int j = 0; j < enclosures.size(); j++) {
                latLngs.add(new LatLng(enclosures.get(j).lat, enclosures.get(j).lng));
            }
            PolygonOptions oo = new PolygonOptions().points(latLngs).stroke(new Stroke(3, colorLine)).fillColor(colorBg);
            fencePolygon = (Polygon) mapView.getBaiduMap().addOverlay(oo);
        }
    }

    /**
     * Draws the ring as a square-dotted line, then adds a separate segment from the first point to
     * the last to close the shape. For points A, B, C and D, the first line runs A-B-C-D and the
     * second runs A-D. fencePolyline ends up holding that closing segment.
     */
    private void drawFencePolyline(List<Enclosure> enclosures, int colorLine) {
        if (enclosures != null && enclosures.size() >= 3) {
            List<LatLng> latLngs = new ArrayList<>();
            for (int j = 0; j < enclosures.size(); j++) {
                latLngs.add(new LatLng(enclosures.get(j).lat, enclosures.get(j).lng));
            }
            PolylineOptions oo = new PolylineOptions().color(colorLine).points(latLngs);
            Polyline polyline = (Polyline) mapView.getBaiduMap().addOverlay(oo);
            fencePolyline = polyline;
            if (polyline != null) {
                polyline.setDottedLine(true); // 虚线
                fencePolyline.setDottedLineType(PolylineDottedLineType.DOTTED_LINE_SQUARE);
            }
            // 首尾相连
            if (latLngs.size() > 0) {
                List<LatLng> latLngs2 = new ArrayList<>();
                latLngs2.add(latLngs.get(0));
                latLngs2.add(latLngs.get(latLngs.size() - 1));
                PolylineOptions oo2 = new PolylineOptions().color(colorLine).points(latLngs2);
                Polyline polyline2 = (Polyline) mapView.getBaiduMap().addOverlay(oo2);
                fencePolyline = polyline2;
                if (polyline2 != null) {
                    polyline2.setDottedLine(true); // 虚线
                    fencePolyline.setDottedLineType(PolylineDottedLineType.DOTTED_LINE_SQUARE);
                }
            }
        }
    }

    /**
     * When the panel's sub-view closes, the promotion views and the map layout are restored.
     * Queued order dialogs are enabled again only if no sub-view is still visible.
     */
    @Override
    public void onDismissed(DaiJiaOrderView view) {
        if (orderView == null) {
            return;
        }
        if (isOrderPanelShown()) {
            updatePromotionVisibility();
            refreshMapViews();
            cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().setEnabled(!view.isCurrentViewVisible());
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onScrollTopEvent(ScrollTopEvent event) {
        AppConstants.GLOBAL_EVENT_BUS.post(new LocationToggleEvent(false));
        drawerView.scrollView.scrollToPage(0);
        drawerView.drawerView.newLandView.smoothScrollToPosition(0);
    }

    /**
     * close_menu defaults to true, so the menu closes unless the intent says otherwise. An
     * existing pending link takes priority. Otherwise, intent data becomes the new pending link,
     * and the per-link flags are reset so that it goes through the full entry flow.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("close_menu", true)) {
            closeMenu();
        }
        if (!TextUtils.isEmpty(AddressSelectionState.pendingUrl)) {
            hasPendingUrl = true;
        } else if (intent.getData() != null // 外部导入
                && (hasPendingUrl = !TextUtils.isEmpty(AddressSelectionState.pendingUrl = intent.getData().toString()))) {
            resetFlags();
        }
    }

    /**
     * The GPS prompt is queued only when location services are turned off on the device.
     */
    public void showOpenGpsDialog(final Context context) {
        if (!ScreenUtil.isLocationEnabled(context)) {
            EdjLogger.debug("dialog_priority", "OPEN_GPS_DIALOG");
            dialogManager.enqueue(new DialogEntry(DialogType.OPEN_GPS_DIALOG, new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showGpsDialog(context);
                }
            }));
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAdConfigEvent(AdConfigEvent event) {
        applyAdConfig(event.getData());
    }

    /**
     * Stores the new ad config. When it has no ads the index becomes -1. The promotion icon is
     * loaded at 42 dp without disk caching, falls back to a default drawable when the first
     * discovery item has no image, and is hidden when there are no discovery items.
     */
    private void applyAdConfig(AdConfig adConfig) {
        mHomeAd = adConfig;
        List<HomeAd> ads;
        if (adConfig != null && (ads = adConfig.ads) != null && ads.size() != 0) {
            initAdHandler();
        } else {
            mHomeAdIndex = -1;
        }
        if (adConfig != null) {
            List<HomeAd> discoveryActive = adConfig.discoveryActive;
            if (discoveryActive != null && discoveryActive.size() > 0) {
                if (TextUtils.isEmpty(adConfig.discoveryActive.get(0).img)) {
                    EdjLogger.debug("HomeActivity", "promotion img is null");
                    image_enjoy_icon.setImageResource(R.drawable.zxqy_default);
                    return;
                }
                EdjLogger.debug("HomeActivity", "promotion img :" + adConfig.discoveryActive.get(0).img);
                int size = DensityUtils.dpToPx(this, 42.0F);
                ((RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(this).load(adConfig.discoveryActive.get(0).img).override(size, size))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                        .into(image_enjoy_icon);
                return;
            }
        }
        EdjLogger.debug("HomeActivity", "promotion img GONE");
        image_enjoy_icon.setVisibility(View.GONE);
    }

    private void openHomeAd(HomeAd ad) {
        String url = TextUtils.isEmpty(ad.link) ? ad.href : ad.link;
        AppConstants.DRIVER_SERVICE.openLink(this, url);
        EventUploader.logEvent(AnalyticsEvent.ActivityCenter.getCode(), ViewAction.Visit.getValue());
    }

    @Event(runOn = ThreadType.MAIN)
    public void onMapRefreshEvent(MapRefreshEvent event) {
        mapView.resumeMap();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOpenMenuEvent(OpenMenuEvent event) {
        openMenu();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCloseMenuEvent(CloseMenuEvent event) {
        closeMenu();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onGuideEvent(GuideEvent event) {
        showGuideDialog();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEnabledEvent(EnabledEvent event) {
        if (event.isEnabled()) {
            cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().cancelPending();
            checkOrders(false);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onDialogTagEvent(DialogTagEvent event) {
        boolean agreed = AppConfig.isSecretAgreed();
        // This is the counterpart of the early return in handleRedPacketAndPush: a pending link
        // for a user who has agreed to the terms but is not logged in leads to the login prompt.
        if (hasPendingUrl && agreed && !AccountManager.isLoggedIn()) {
            Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity != null) {
                LoginPrompt.show(topActivity);
            }
        }
    }

    /**
     * Toggles are ignored while the special service view is on. true shows the layer and slides
     * the title out, false slides the title back in, and a value equal to the last one does
     * nothing.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLocationToggleEvent(LocationToggleEvent event) {
        if (SubmitNeedEndAddressView.specialServiceOn) {
            return;
        }
        boolean data = event.getData().booleanValue();
        boolean changed = titleLayerVisible != data;
        titleLayerVisible = data;
        if (changed) {
            if (data) {
                animateTitleOut();
            } else {
                animateTitleIn();
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationResultEvent(LocationResultEvent event) {
        // The triple holds the anchor's x, its y and its width, which adjustPayTips uses to place
        // the tip. null hides the tip.
        IntTriple temp = event.getData();
        if (temp == null) {
            tvPayTips.setVisibility(View.GONE);
        } else {
            tvPayTips.setVisibility(View.VISIBLE);
            adjustPayTips(temp);
        }
    }

    /**
     * Centres the pay tip over its anchor once its width is known before drawing. The listener
     * removes itself first, so it runs only once. For example, a 200 px tip over a 100 px anchor
     * moves 50 px left, and an 80 px tip moves 10 px right. The top sits 18 dp above the anchor's
     * y, and the triple is changed in place.
     */
    private void adjustPayTips(final IntTriple temp) {
        tvPayTips.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tvPayTips.getViewTreeObserver().removeOnPreDrawListener(this);
                int viewWidth = tvPayTips.getWidth();
                EdjLogger.debug("paymentview", "tvPayTips w:" + viewWidth);
                // 提示文字相对锚点居中
                int anchorWidth = temp.third;
                if (viewWidth > anchorWidth) {
                    temp.first -= (viewWidth - anchorWidth) / 2;
                } else {
                    temp.first += (anchorWidth - viewWidth) / 2;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tvPayTips.getLayoutParams());
                layoutParams.setMargins(temp.first, temp.second - DensityUtils.dpToPx(HomeActivity.this, 18.0F), 0, 0);
                tvPayTips.setLayoutParams(layoutParams);
                return true;
            }
        });
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationErrorEvent(LocationErrorEvent event) {
        int data = event.getData().intValue();
        if (data == 0 || 1 == data) {
            String current = AddressSelectionState.promoUrl;
            // Ads are reloaded only for a non-empty promo URL that differs from the last one, so
            // repeated events with the same URL fetch only once.
            if (!TextUtils.isEmpty(current) && !current.equals(lastPromoUrl)) {
                lastPromoUrl = current;
                loadHomeAds();
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onBindStateEvent(BindStateEvent event) {
        HomeTitleView title = titleView;
        if (title != null) {
            title.refreshAvatar();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onResetPasswordEvent(ResetPasswordEvent event) {
        loadHomeAds();
    }

    /**
     * Runs on login and logout. A login resets the order modules, reattaches the observer, reruns
     * startup and opens any pending landing page. A logout drops the pending link, the flags and
     * the orders, and reloads ads. In both cases the daytime tip time, the submit time and pending
     * order dialogs are reset, the splash is refreshed, and an open menu is closed.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onExitEvent(ExitEvent event) {
        if (AccountManager.isLoggedIn()) {
            tokenChanged = true;
            EDJApp.getInstance().setMainModule(null);
            EDJApp.getInstance().setCurrentOrderModule(null);
            EDJApp.getInstance().getMainModule();
            EDJApp.getInstance().getMainModule().addObserver(listener);
            resetRegistration();
            showGroundPageAfterLogin();
        } else {
            hasPendingUrl = false;
            resetFlags();
            if (EDJApp.getInstance().getMainModule() != null) {
                EDJApp.getInstance().getMainModule().clearOrders();
            }
            loadHomeAds();
        }
        AppConstants.ADS_PREFS.edit().putLong("daytime_tip_last_show_time", 0L).apply();
        SubmitOrderManager.getInstance().setSubmitTime(0L);
        cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().clear();
        requestSplashUpdate();
        if (menuView.active) {
            AppConstants.GLOBAL_EVENT_BUS.post(new CloseMenuEvent(true));
        }
    }

    /**
     * Config has loaded. Startup routing runs once for each registration. For a logged-in user,
     * stale queued dialogs are cleared before the queue resumes. The entry dialogs start unless
     * dialogsShown was set, and the flag is then reset so the next event runs them.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onCheckedEvent(CheckedEvent event) {
        configLoaded = true;
        if (!registered) {
            registered = true;
            homeRouter.handleStartup(this);
        }
        if (AccountManager.isLoggedIn()) {
            DialogManager manager = dialogManager;
            if (manager != null) {
                manager.clearQueue();
                dialogManager.notifyShow();
            }
            onTuiKitInit();
        }
        if (!AddressSelectionState.dialogsShown) {
            EdjLogger.debug("HomeDialogManager",
                    "\u914d\u7f6e\u6210\u529f\uff0c\u5f00\u59cb\u5904\u7406\u5f39\u6846: ");
            HomeDialogManager.getInstance().start(this, dialogManager, new HomeDialogManager.DialogListener() {
                @Override
                public void onReady(Context context) {
                    // HomeDialogManager calls onReady when its own steps are done, so the entry
                    // flow runs only after them, with override false.
                    handleRedPacketAndPush(false);
                }

                @Override
                public void onSkipped(Context context) {
                }
            });
        }
        AddressSelectionState.dialogsShown = false;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onStringEvent(StringEvent event) {
        // The toast shows for 4000 ms, longer than the standard long duration.
        ScreenUtil.showToast(Toast.makeText(this, event.getData(), Toast.LENGTH_LONG), 4000);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onShareEvent(ShareEvent event) {
        EdjLogger.info("dialog_priority", " >>> handleRedPacketAndPush true 5");
        handleWelcome(true);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onUnreadCountEvent(UnreadCountEvent event) {
        // A null event counts as zero unread messages.
        int data = event == null ? 0 : event.getData().intValue();
        titleView.setUnreadCount(data);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onBackEvent(BackEvent event) {
        // Clearing the session first means the delayed order dialog sees the cleared address
        // state.
        clearUserSession();
        EdjLogger.debug("checkorders", "4");
        cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().showDialogDelayed(dialogManager);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderRefreshEvent(OrderRefreshEvent event) {
        clearUserSession();
        EdjLogger.debug("checkorders", "3");
        cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().showDialogDelayed(dialogManager);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onBooleanStateEvent(BooleanStateEvent event) {
        // true cancels pending order dialogs and checks orders again; if the home screen is on top
        // it also clears appForeground. false sets appForeground, so the next onStart logs a
        // foreground event.
        if (event.isChecked()) {
            cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().cancelPending();
            checkOrders(false);
            if (EDJApp.getInstance().getTopActivity() instanceof HomeActivity) {
                AddressSelectionState.appForeground = false;
            }
        } else {
            AddressSelectionState.appForeground = true;
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLoginStateEvent(LoginStateEvent event) {
        appHidden = event.getData().booleanValue();
        // When the app is no longer hidden, only the first pending step is replayed, in this
        // order: welcome, manual red packet, grade reward, push message. The other flags stay set
        // until a later event.
        if (!event.getData().booleanValue()) {
            if (welcomeRunning) {
                RedPacketManager.getInstance().showRedPacket("openIndex");
                showWelcomeDialog();
                welcomeRunning = false;
            } else if (rewardEntered) {
                RedPacketManager.getInstance().showManualRedPacket("openIndex");
                rewardEntered = false;
            } else if (rewardShown) {
                RedPacketManager.getInstance().showBlackGold("openIndex");
                rewardShown = false;
            } else if (pushEntered) {
                RedPacketManager.getInstance().showPushMessage("openIndex");
                pushEntered = false;
            }
        }
    }

    /**
     * An empty result array counts as all granted.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first entry is checked. A denied fine-location result is recorded in AppConfig.
     */
    private void handlePermissionDenied(String[] permissions, int[] grantResults) {
        if (permissions != null && grantResults != null && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            AppConfig.markLocPermissionRequested();
        }
    }

    @Override
    public void onDriverSelected(DriverSelector selector, DriverInfo info) {
        DaiJiaOrderView view = orderView;
        if (view != null) {
            view.setDriverInfo(info);
        }
    }

    @Override
    public void onVisibilityChanged(DriverSelector selector, boolean added) {
        refreshMapViews();
    }

    @Override
    public void onConfigChanged(DaiJiaOrderView view, SubmitOrderConfig.SubmitOrderConfigItem itemData, Object extra) {
        if (orderView == null) {
            return;
        }
        mapView.setOrderConfig(itemData);
        // The map highlights a driver only for a single-driver booking whose extra is a
        // DriverInfo. Any other booking clears the selection.
        if (OrderType.Single.getCode().equals(itemData.bookingType) && extra instanceof DriverInfo) {
            mapView.setSelectedDriver((DriverInfo) extra);
        } else {
            mapView.setSelectedDriver(null);
        }
        updatePromotionVisibility();
        refreshMapViews();
        cn.obbetor.android.client.order.submit.HomeDialogManager.getInstance().setEnabled(!view.isCurrentViewVisible());
    }

    @Override
    public void onExpandToggled(DaiJiaOrderView view, boolean loading) {
        if (loading) {
            showLoading(null);
        } else {
            hideLoading();
        }
    }

    /**
     * Opening a panel view sets skipResume, so the resume that follows does not rerun the welcome
     * flow or the pop-ups.
     */
    @Override
    public void onViewOpened(DaiJiaOrderView view) {
        skipResume = true;
    }

    @Override
    public void onFilterSet(DaiJiaOrderView view, final LocationInfo location) {
        mapView.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The map moves to the chosen address without animation. The move is posted to the
                // map's own queue.
                Boolean animate = false;
                mapView.setCurrentAddress(location, true, false);
                mapView.moveToLatLng(location.getLatLng(), animate, animate);
            }
        });
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationModeEvent(LocationModeEvent event) {
        // Fetches the voice secret from the keyed dynamic config. The dialog is shown through
        // mUIHandler, and only when the secret is non-empty.
        AppConfigManager.getInstance().getKeyed(DynamicConfig.class,
                "[{\"key\":\"customer_dynamic_config\", \"subkey\":\"user_voice_secret\"}]",
                new Consumer2<DynamicConfig, AppConfigManager.ConfigResult>() {
            @Override
            public void accept(final DynamicConfig config, AppConfigManager.ConfigResult result) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (config != null && !TextUtils.isEmpty(config.userVoiceSecret)) {
                            showAudioAuthDialog(config.userVoiceSecret);
                        }
                    }
                });
            }
        });
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPageSwitchEvent(PageSwitchEvent event) {
        String data = event.getData();
        int index = RouteType.parsePageId(data);
        // Every page switch except CarLife is logged. The switch also records productType and
        // adjusts the promotion icon and the debug view.
        if (RouteType.CarLife != RouteType.fromCode(index)) {
            EventUploader.logEvent(AnalyticsEvent.FirstPage.getCode(), ViewAction.Visit.getValue(), data);
        }
        switch (RouteType.fromCode(index)) {
            case Daijia: {
                productType = 0;
                AdConfig adConfig = mHomeAd;
                List<HomeAd> discoveryActive;
                if (adConfig == null || (discoveryActive = adConfig.discoveryActive) == null
                        || discoveryActive.size() <= 0) {
                    image_enjoy_icon.setVisibility(View.GONE);
                }
                // After 150 ms the driving page refreshes its drawer and the map recentres on the
                // current location.
                new Handler().postDelayed(() -> {
                    DaiJiaView view = drawerView;
                    if (view != null) {
                        view.onShow();
                    }
                    mapView.moveToCurrent(false, false);
                }, 150L);
                break;
            }
            case CarLife: {
                productType = 1;
                AdConfig adConfig = mHomeAd;
                if (adConfig != null) {
                    List<HomeAd> discoveryActive = adConfig.discoveryActive;
                    if (discoveryActive != null && discoveryActive.size() > 0) {
                        image_enjoy_icon.setVisibility(View.GONE);
                    }
                }
                debugInfoView.setVisibility(View.GONE);
                break;
            }
            case Park: {
                productType = 2;
                AdConfig adConfig = mHomeAd;
                if (adConfig != null) {
                    List<HomeAd> discoveryActive = adConfig.discoveryActive;
                    if (discoveryActive != null && discoveryActive.size() > 0) {
                        image_enjoy_icon.setVisibility(View.GONE);
                    }
                }
                debugInfoView.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPhoneNumberEvent(PhoneNumberEvent event) {
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEmptyEvent(EmptyEvent event) {
    }

    @Override
    public void onDriverInfo(DriverInfo d) {
    }

    @Override
    public void onAdClick() {
    }

    /**
     * Returns true in every case, so onReady and onDismissed go on to refresh whenever orderView
     * is set.
     */
    public boolean isOrderPanelShown() {
        return true;
    }
}
