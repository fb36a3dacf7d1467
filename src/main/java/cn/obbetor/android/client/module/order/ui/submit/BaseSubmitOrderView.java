/*
 * Runs the order-submission panel. It binds the address, estimate, coupon, tip and
 * order-requirement widgets, takes their callbacks, and asks the estimate widget for a price when
 * addresses, the contact or the screen state change. Binding happens in onLayoutReady, either from
 * the shared configViews map or from this view's own layout. Until then requestEstimate does
 * nothing, because no estimate widget is bound. A fixed-rate timer re-requests the estimate during
 * special orders. Two confirmation dialogs report the user's choice through a callback, and state
 * reaches other code through AddressSelectionState and the global event bus.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.DiscountOrderConfig;
import cn.obbetor.android.client.d.events.EnabledEvent;
import cn.obbetor.android.client.d.events.PermissionEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.EstimateEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderVoidEvent;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.EstimateCostCache;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements the callback interfaces of the coupon, estimate and address widgets and registers
 * itself on whichever of them onLayoutReady binds. Callbacks from widgets left unbound never
 * arrive.
 */
public class BaseSubmitOrderView extends SimpleSubmitOrderView
        implements SubmitOrderCouponView.CouponCallback, SpecialEstimateView.EstimateListener,
        StartAddressView.AddressChangeListener, EndAddressView.AddressListener,
        SubmitOrderAddressView.AddressCallback {

    public static boolean sDebugMode = false;

    // 地址控件
    protected SubmitOrderAddressView submitOrderAddressView;
    protected StartAddressView startAddressView;
    protected EndAddressView endAddressView;

    // 计价控件
    protected SpecialEstimateView estimatePriceView;
    protected SubmitOrderCouponView couponView;
    protected TipView tipView;

    // 订单要求
    protected DaijiaRequireView daijiaRequireView;
    protected InputFriendPhoneView friendPhoneView;
    protected SelectDriverNumView driverNumView;

    // 视图容器
    protected View submitContainer;
    /**
     * Null until setSubmitConfig runs or onLayoutReady/requestEstimate falls back to the common
     * item from SubmitOrderManager. Once set, it picks the binding mode and which estimates run.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem configItem;

    // 定时器
    private boolean isEstimateTimerRunning;
    /**
     * Rebuilt after each stop: a cancelled java.util.Timer cannot schedule again, so
     * stopEstimateTimer nulls it and startEstimateTimer creates a new one.
     */
    private Timer estimateTimer;
    /**
     * Used only for the auto-dismiss of the dynamic-fee dialog. cancelDialogTimer nulls it for the
     * same reason.
     */
    private Timer dialogTimer;

    // 地图
    protected HomeMapView mapView2;

    /**
     * The dynamic-fee dialog from confirmDynamicFee, kept so that dismissDialog, the screen-off
     * event and the dialog timer can close it.
     */
    protected Dialog dialog;
    /**
     * Set by setStartLocation or an address callback. getStartLocation returns this before asking
     * the address view.
     */
    protected LocationInfo startLocation = null;
    protected LocationInfo endLocation = null;
    /**
     * Passed unchanged to every estimate request; this class never reassigns it.
     */
    protected int bookingType = 1;
    protected ContactInfo contactInfo;
    /**
     * Set by setOrderType and forwarded with each estimate request.
     */
    protected int orderType = 0;
    /**
     * Both the delay and the period of the estimate refresh, copied from DiscountOrderConfig on
     * each start. With 30000, the first refresh comes after 30 s and then one every 30 s.
     */
    public long estimateIntervalMillis;
    /**
     * When true, the start and end picker callbacks post no PermissionEvent and onAddressesChanged
     * skips its estimate. onAddressChanged still estimates.
     */
    private boolean isAddressLocked = false;

    public BaseSubmitOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyDefaultPadding() {
        DensityUtils.dpToPx(getContext(), 8.0F);
    }

    /**
     * Uses the contact's phone when one is set, and an empty string when the contact is null or
     * has an empty phone. The inline copies of this branch below behave the same way.
     */
    private void estimateForContact() {
        if (contactInfo == null || TextUtils.isEmpty(contactInfo.phone)) {
            requestEstimate("", orderType, bookingType);
        } else {
            requestEstimate(contactInfo.phone, orderType, bookingType);
        }
    }

    /**
     * Must run before any estimate can be requested, because it binds estimatePriceView. It also
     * registers this view on the event bus.
     */
    @Override
    protected void onLayoutReady() {
        if (configItem == null) {
            configItem = SubmitOrderManager.getOrderConfig().getCommonItem();
        }
        if (configItem.isConfigView()) {
            // In config-view mode the widgets are looked up by id in the shared map. Any id the
            // map lacks leaves that field null, except the coupon row, which falls back below.
            startAddressView = (StartAddressView) AddressSelectionState.configViews.get(R.id.start_place);
            endAddressView = (EndAddressView) AddressSelectionState.configViews.get(R.id.end_place);
            estimatePriceView = (SpecialEstimateView) AddressSelectionState.configViews.get(R.id.estimate_price_view);
            if (estimatePriceView != null) {
                estimatePriceView.setVisibility(GONE);
            }
            couponView = (SubmitOrderCouponView) AddressSelectionState.configViews.get(R.id.coupon_view);
            if (couponView == null) {
                // No config item makes a coupon widget (SubmitViewFactory has none): the panel's own row serves.
                couponView = (SubmitOrderCouponView) findViewById(R.id.coupon_view);
            }
            tipView = (TipView) AddressSelectionState.configViews.get(R.id.tip_view);
            daijiaRequireView = (DaijiaRequireView) AddressSelectionState.configViews.get(R.id.daijia_require);
            if (daijiaRequireView != null) {
                daijiaRequireView.setVisibility(GONE);
            }
            friendPhoneView = (InputFriendPhoneView) AddressSelectionState.configViews.get(R.id.input_friend_phone);
            driverNumView = (SelectDriverNumView) AddressSelectionState.configViews.get(R.id.select_driver_num);
        } else {
            // Single-layout mode: only this mode binds estimate, coupon and tip widgets from this
            // view's own layout, so otherwise they stay null and requestEstimate returns early.
            // The layout's address and tip views, hidden in the panel's mode, show only where they
            // are bound; the estimate shows once it is ready.
            submitOrderAddressView = (SubmitOrderAddressView) findViewById(R.id.address_view);
            submitOrderAddressView.setVisibility(VISIBLE);
            if (configItem.isSingle()) {
                estimatePriceView = (SpecialEstimateView) findViewById(R.id.estimate_price_view);
                couponView = (SubmitOrderCouponView) findViewById(R.id.coupon_view);
                tipView = (TipView) findViewById(R.id.tip_view);
                tipView.setVisibility(VISIBLE);
            }
        }
        submitContainer = findViewById(R.id.view_submit_container);
        if (submitOrderAddressView != null) {
            submitOrderAddressView.setAddressCallback(this);
        }
        if (startAddressView != null) {
            startAddressView.setListener(this);
        }
        if (endAddressView != null) {
            endAddressView.setListener(this);
        }
        if (couponView != null) {
            couponView.setListener(this);
        }
        if (estimatePriceView != null) {
            estimatePriceView.setConfig(getConfigItem());
            estimatePriceView.setListener(this);
        }
        if (tipView != null) {
            // At most one of these two address views is bound, depending on the mode, so the tip
            // widget may receive null for the other.
            tipView.setEndAddressView(endAddressView);
            tipView.setAddressView(submitOrderAddressView);
            tipView.setOrderConfig(getConfigItem());
        }
        // Without both a source and a booking type, nothing is estimated and the bus registration
        // at the end is skipped. The EstimateEvent, EnabledEvent and SpecialOrderVoidEvent
        // handlers then never run for this view.
        if (configItem.source == null || configItem.bookingType == null) {
            return;
        }

        EdjLogger.debug("special_", "source:" + configItem.source);
        EdjLogger.debug("special_", "channel:" + configItem.bookingType);

        // 来源为 60 的预约单不自动请求预估
        if (!(configItem.source.equals("60") && configItem.bookingType.equals(OrderType.Appointment.getCode()))) {
            if (contactInfo == null || TextUtils.isEmpty(contactInfo.phone)) {
                requestEstimate("", orderType, bookingType);
            } else {
                requestEstimate(contactInfo.phone, orderType, bookingType);
            }
        }

        applyDefaultPadding();
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    /**
     * When no user is logged in, shows the login prompt over the current top activity and returns
     * false; callers stop on false.
     */
    protected boolean ensureLoggedIn() {
        if (!AccountManager.isLoggedIn()) {
            LoginPrompt.show(EDJApp.getInstance().getTopActivity());
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no timer exists. Purge drops the cancelled task, and nulling lets the next
     * schedule create a fresh timer.
     */
    public void cancelDialogTimer() {
        if (dialogTimer != null) {
            dialogTimer.cancel();
            dialogTimer.purge();
            dialogTimer = null;
        }
    }

    /**
     * Closes the dynamic-fee dialog and stops both timers, but only while the dialog is showing.
     * Otherwise the timers keep running.
     */
    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            cancelDialogTimer();
            stopEstimateTimer();
        }
    }

    /**
     * Full width, content height, pinned to the bottom. addView applies this to every child added
     * without explicit params.
     */
    protected ViewGroup.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        return lp;
    }

    /**
     * The timestamp sent with each estimate request; subclasses may override it.
     */
    protected long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Starts the periodic re-estimate. It does nothing when already running, for female or
     * long-distance configs, when no DiscountOrderConfig is cached, or when that config disables
     * refresh.
     */
    protected void startEstimateTimer() {
        if (isEstimateTimerRunning || getConfigItem().isFemaleOrder() || getConfigItem().isLongDistance()) {
            return;
        }
        DiscountOrderConfig cfg = (DiscountOrderConfig) AppConfigManager.getInstance().getCached(DiscountOrderConfig.class);
        if (cfg == null || cfg.isRefreshDisabled()) {
            return;
        }
        estimateIntervalMillis = cfg.getRefreshIntervalMillis();
        if (estimateTimer == null) {
            estimateTimer = new Timer();
        }
        isEstimateTimerRunning = true;
        // Each tick runs on the Timer's own thread. It moves to the UI thread only when the top
        // activity is HomeActivity; on any other screen the tick is skipped but the timer keeps
        // going.
        estimateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Activity activity = EDJApp.getInstance().getTopActivity();
                if (activity instanceof HomeActivity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onAttach ignores its argument and re-requests the estimate for the
                            // current contact.
                            BaseSubmitOrderView.this.onAttach(null);
                        }
                    });
                }
            }
        }, estimateIntervalMillis, estimateIntervalMillis);
    }

    /**
     * Clears the flag first so startEstimateTimer can schedule again. Cancel stops future ticks,
     * but a tick already posted to the UI thread still runs.
     */
    public void stopEstimateTimer() {
        isEstimateTimerRunning = false;
        if (estimateTimer != null) {
            estimateTimer.cancel();
            estimateTimer = null;
        }
    }

    /**
     * Does not re-estimate by itself; onDaijiaoClicked follows it with estimateForContact.
     */
    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    @Override
    public void addView(View child) {
        super.addView(child, createLayoutParams());
    }

    @Override
    public void setSubmitConfig(SubmitOrderConfig.SubmitOrderConfigItem config) {
        // Calls super first, then keeps the item here so onLayoutReady and requestEstimate use it
        // instead of the common item. A bound estimate widget receives it at once.
        super.setSubmitConfig(config);
        this.configItem = config;
        if (estimatePriceView != null) {
            estimatePriceView.setConfig(getConfigItem());
        }
    }

    @Override
    public void setStartLocation(LocationInfo address) {
        // Pushed to whichever address widget the current mode bound.
        startLocation = address;
        if (submitOrderAddressView != null) {
            submitOrderAddressView.setStartAddress(address);
        }
        if (startAddressView != null) {
            startAddressView.setStartAddress(address);
        }
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    protected void setDynamicFeeEnabled(boolean enabled) {
        presenter.onExpandChanged(enabled);
    }

    public void setAddressLocked(boolean locked) {
        isAddressLocked = locked;
    }

    /**
     * Returns the cached start if set, else the combined address view's start, else null. The
     * config-view start widget is not consulted here.
     */
    @Override
    public LocationInfo getStartLocation() {
        if (startLocation != null) {
            return startLocation;
        }
        if (submitOrderAddressView != null) {
            return submitOrderAddressView.getStartAddress();
        }
        return null;
    }

    @Override
    public int getDisplayHeight() {
        // Reports 0 when the config is not enabled, so callers see no height even for a measured
        // view.
        return SubmitOrderConfig.isEnabled(getConfigItem()) ? getHeight() : 0;
    }

    @Override
    public void refreshAddresses() {
        if (submitOrderAddressView != null) {
            submitOrderAddressView.startLocating();
        }
        if (startAddressView != null) {
            startAddressView.startLocating();
        }
    }

    @Override
    public HomeMapView getMapView() {
        return mapView2;
    }

    @Override
    public void setMapView(HomeMapView mapView) {
        // Kept locally for getMapView and also handed to the superclass.
        this.mapView2 = mapView;
        super.setMapView(mapView);
    }

    @Override
    public void release() {
        if (couponView != null) {
            couponView.release();
        }
        if (submitOrderAddressView != null) {
            submitOrderAddressView.release();
        }
        if (estimatePriceView != null) {
            estimatePriceView.release();
        }
        stopEstimateTimer();
        cancelDialogTimer();
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Override
    public void refreshOnShow() {
        if (submitOrderAddressView != null) {
            submitOrderAddressView.stopLocating();
        }
        if (startAddressView == null) {
            startAddressView = (StartAddressView) AddressSelectionState.configViews.get(R.id.start_place);
        }
        if (startAddressView != null) {
            startAddressView.stopLocating();
        }
        if (ScreenUtil.isScreenOn(EDJApp.getInstance().getTopActivity())) {
            if (contactInfo == null || TextUtils.isEmpty(contactInfo.phone)) {
                requestEstimate("", orderType, bookingType);
            } else {
                requestEstimate(contactInfo.phone, orderType, bookingType);
            }
        }
    }

    @Override
    public LocationInfo getEndLocation() {
        if (endLocation != null) {
            return endLocation;
        }
        if (submitOrderAddressView != null) {
            return submitOrderAddressView.getEndAddress();
        }
        return null;
    }

    /**
     * Posts ShowNextEvent(true) instead when there is no top activity to host the dialog. The
     * right button opens the order history.
     */
    private void showUnfinishedOrderDialog(int unfinishedCount) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
            return;
        }
        DialogUtils.showTwoButtonDialog(activity, "温馨提示",
                "当前进行中的订单为" + unfinishedCount + "个，请先结束订单！", "取消", "确定", new ButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ButtonDialog.ButtonType type) {
                        if (type == ButtonDialog.ButtonType.RIGHT) {
                            Intent intent = new Intent(getContext(), OrderHistoryActivity.class);
                            // Starting an activity from a context that may not be an Activity
                            // needs FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onAddressesChanged(LocationInfo start, LocationInfo end) {
        if (!isAddressLocked) {
            estimateForContact();
        }
        boolean startChanged = start != null && start != startLocation;
        if (startChanged) {
            startLocation = start;
            presenter.onFilterChanged(start);
        }
        boolean endChanged = end != null && end != endLocation;
        if (endChanged) {
            endLocation = end;
        }
    }

    /**
     * Besides storing the end, stops the periodic refresh.
     */
    public void setEndLocation(LocationInfo end) {
        endLocation = end;
        isEstimateTimerRunning = false;
        stopEstimateTimer();
    }

    @Override
    public void onAddressSelected(LocationInfo end) {
        if (!isAddressLocked && end != null) {
            AppConstants.GLOBAL_EVENT_BUS.post(new PermissionEvent(null));
        }
        boolean endChanged = end != null && end != endLocation;
        if (endChanged) {
            endLocation = end;
        }
    }

    /**
     * Caches the cost and may fetch it, the same as handleEstimate with the long-distance flag
     * off.
     */
    protected void saveEstimate(String contactPhone, EstimateCost cost) {
        handleEstimate(contactPhone, cost, false);
    }

    @Override
    public void onCouponSelected(CouponResponse coupon) {
        if (estimatePriceView != null) {
            estimatePriceView.onCouponChanged(coupon);
        }
    }

    /**
     * A cleared coupon re-estimates just like a newly selected one.
     */
    @Override
    public void onCouponCleared() {
        if (estimatePriceView != null) {
            estimatePriceView.onCouponChanged(null);
        }
    }

    @Override
    public void onCouponClicked() {
        // Only logs the click for analytics.
        EventUploader.logEvent(AnalyticsEvent.SelectCoupon.getCode(), ViewAction.Click.getValue());
    }

    /**
     * 代叫: the picked contact replaces the order contact and the estimate is requested for it.
     */
    @Override
    public void onDaijiaoClicked() {
        if (!ensureLoggedIn()) {
            return;
        }
        // Pre-fills the picker with the current contact's phone, or an empty string. A null pick
        // leaves the contact unchanged.
        SelectContactActivity.startWithPhone(false, contactInfo != null ? contactInfo.phone : "", new Consumer1<ContactInfo>() {
            @Override
            public void accept(ContactInfo picked) {
                if (picked != null) {
                    setContactInfo(picked);
                    estimateForContact();
                }
            }
        });
    }

    /**
     * The periodic estimate refresh stops while a picker covers this view; the foreground and
     * special-order events start it again. The home screen is told, so its next resume (the
     * return from the picker) does not locate again over the picked address.
     */
    @Override
    public void onPickerOpening() {
        stopEstimateTimer();
        presenter.onSubmitRequested();
    }

    /**
     * The end address view calls this right before it opens its picker.
     */
    @Override
    public void onReset() {
        onPickerOpening();
    }

    @Override
    public void onDetach() {
        if (getPresenter() != null) {
            getPresenter().onViewDismissed();
        }
    }

    @Override
    public void onAttach(SpecialEstimateView view) {
        if (contactInfo == null || TextUtils.isEmpty(contactInfo.phone)) {
            requestEstimate("", orderType, bookingType);
        } else {
            requestEstimate(contactInfo.phone, orderType, bookingType);
        }
    }

    /**
     * Asks before submitting when nearby-driver info exists. The right button passes true; any
     * other choice passes false and re-estimates after 1000 ms. With no info, the callback gets
     * true at once.
     */
    protected void confirmNearbyDriver(final Consumer1<Boolean> callback) {
        NearbyInfo nearby = AppConstants.ORDER_SERVICE.getNearbyInfo();
        if (nearby != null) {
            DialogUtils.showRemoveDynamicFeeDialog(EDJApp.getInstance().getTopActivity(), nearby,
                    new ButtonDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ButtonDialog.ButtonType type) {
                            if (type == ButtonDialog.ButtonType.RIGHT) {
                                callback.accept(true);
                            } else {
                                callback.accept(false);
                                // new Handler() binds to the calling thread's looper, here the UI
                                // thread that delivers the dialog click.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (contactInfo == null || TextUtils.isEmpty(contactInfo.phone)) {
                                            requestEstimate("", orderType, bookingType);
                                        } else {
                                            requestEstimate(contactInfo.phone, orderType, bookingType);
                                        }
                                    }
                                }, 1000L);
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            callback.accept(true);
        }
    }

    @Override
    public void onAddressChanged(LocationInfo start) {
        if (!isAddressLocked && start != null) {
            AppConstants.GLOBAL_EVENT_BUS.post(new PermissionEvent(null));
        }
        boolean startChanged = start != null && start != startLocation;
        if (startChanged) {
            startLocation = start;
            presenter.onFilterChanged(start);
        }
        estimateForContact();
    }

    @Override
    public void onRefresh() {
        // Skipped when no presenter is attached.
        if (presenter != null) {
            presenter.notifyReady();
        }
    }

    /**
     * Returns without a request when no estimate widget is bound or no start address exists. The
     * end address is optional and is sent as null when missing; for example, a set start with an
     * empty end still estimates from the start alone.
     */
    protected void requestEstimate(String phone, int orderType, int bookingType) {
        if (configItem == null) {
            configItem = SubmitOrderManager.getOrderConfig().getCommonItem();
        }
        if (estimatePriceView == null) {
            return;
        }
        // Config-view mode reads from the separate start and end widgets; otherwise the combined
        // address view supplies both.
        if (configItem.isConfigView()) {
            if (startAddressView != null && startAddressView.getStartAddress() != null && currentTime() != 0L) {
                if (endAddressView != null && endAddressView.getEndAddress() != null) {
                    estimatePriceView.requestEstimate(getConfigItem(),
                            startAddressView.getStartAddress(),
                            endAddressView.getEndAddress(),
                            currentTime(), phone, orderType);
                } else {
                    estimatePriceView.requestEstimate(getConfigItem(),
                            startAddressView.getStartAddress(),
                            null,
                            currentTime(), phone, orderType);
                }
            }
        } else if (submitOrderAddressView != null && submitOrderAddressView.getStartAddress() != null
                && currentTime() != 0L) {
            if (submitOrderAddressView.getEndAddress() != null) {
                estimatePriceView.requestEstimate(getConfigItem(),
                        submitOrderAddressView.getStartAddress(),
                        submitOrderAddressView.getEndAddress(),
                        currentTime(), phone, orderType);
            } else {
                estimatePriceView.requestEstimate(getConfigItem(),
                        submitOrderAddressView.getStartAddress(),
                        null,
                        currentTime(), phone, orderType);
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onHomeEvent(EstimateEvent event) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity instanceof HomeActivity) {
            onAttach(null);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onScreenStatusChanged(EnabledEvent event) {
        if (!event.isEnabled()) {
            EdjLogger.forTag("ScreenStatusEvent").debug("关闭弹窗");
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                cancelDialogTimer();
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onSpecialOrderStarted(SpecialOrderVoidEvent event) {
        startEstimateTimer();
    }

    @Override
    public void onViewReset() {
    }

    /**
     * The callback fires immediately when no valid fee info exists, and then no 120 s auto-dismiss
     * task is scheduled.
     */
    protected void confirmDynamicFee(final Consumer1<Boolean> callback) {
        // Reads the fee info that parseDynamicFee stored in the shared state.
        if (AddressSelectionState.dynamicFeeInfo != null && AddressSelectionState.dynamicFeeInfo.isValid()) {
            dialog = DialogUtils.showDynamicFeeDialog(EDJApp.getInstance().getTopActivity(), AddressSelectionState.dynamicFeeInfo, new ButtonDialog.OnDialogButtonClickListener() {
                @Override
                public void onClick(Dialog dialog, ButtonDialog.ButtonType type) {
                    if (type == ButtonDialog.ButtonType.RIGHT) {
                        callback.accept(true);
                        EventUploader.logEvent(AnalyticsEvent.DynamicAgree.getCode(), ViewAction.Open.getValue());
                    } else {
                        callback.accept(false);
                        // Declining re-estimates at once, while the nearby-driver dialog waits
                        // 1000 ms.
                        if (contactInfo == null || TextUtils.isEmpty(contactInfo.phone)) {
                            requestEstimate("", orderType, bookingType);
                        } else {
                            requestEstimate(contactInfo.phone, orderType, bookingType);
                        }
                        EventUploader.logEvent(AnalyticsEvent.DynamicWait.getCode(), ViewAction.Close.getValue());
                    }
                    dialog.dismiss();
                    // Cancels the pending auto-dismiss so it cannot fire after the user has
                    // chosen.
                    cancelDialogTimer();
                }
            });
        } else {
            callback.accept(true);
            return;
        }
        // Scheduled only after a dialog is shown. 120000 ms later the task closes the dialog if it
        // is still open, then cancels its timer.
        if (dialogTimer == null) {
            dialogTimer = new Timer();
        }
        dialogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                cancelDialogTimer();
            }
        }, 120000L);
    }

    /**
     * Caches the cost under the phone only when both are present. With isLongDistance true it
     * stops there; otherwise it fetches when the config is long-distance or appointment. Example:
     * phone set, flag false, appointment config gives a put and then a fetch.
     */
    protected void handleEstimate(String contactPhone, EstimateCost estimateCost, boolean isLongDistance) {
        if (!TextUtils.isEmpty(contactPhone) && estimateCost != null) {
            EstimateCostCache.putPendingCost(contactPhone, estimateCost);
            if (isLongDistance) {
                return;
            }
            SubmitOrderConfig.SubmitOrderConfigItem config = getConfigItem();
            if (config != null && (config.isLongDistance() || config.isAppointment())) {
                EstimateCostCache.fetchCost(contactPhone);
            }
        }
    }

    /**
     * Needs a JSON object holding a "data" object; if either is missing, the shared fee info stays
     * unchanged. Otherwise it replaces the info and posts PermissionEvent(true).
     */
    protected void parseDynamicFee(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        AddressSelectionState.dynamicFeeInfo = AppConstants.GSON.fromJson(data.toString(), DynamicFeeInfo.class);
        AppConstants.GLOBAL_EVENT_BUS.post(new PermissionEvent(true));
    }

    @Override
    public void onCostSelected(EstimateCost cost) {
    }

    @Override
    public void onDetachView(SpecialEstimateView view) {
    }
}
