/*
 * Hosts the order-submission panel of the home screen inside a FrameLayout and acts as the
 * SubmitCallback presenter for whatever SubmitOrderView it currently shows. The panel is usually
 * the shared SubmitNeedEndAddressView, whose config item is switched by selectItem. onViewChanged
 * and onViewClosed swap in a view built from a config item, and keep the previous view and config
 * in pendingView and pendingConfig so that closing can restore them. Changes flow outward through
 * notifyListener and notifyReady to the OrderViewListener and the top navigation bar. The view
 * registers on the global event bus at construction, reacts to checked, finish and safety-update
 * events, and unregisterBus leaves the bus.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.ui.util.ViewAnimations;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ActivityApi;
import cn.obbetor.android.client.api.SafeCenterApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.location.event.SafeInfoUpdateEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.event.RefreshEvent;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.ActivityInfoEvent;
import cn.obbetor.android.client.d.events.CheckedEvent;
import cn.obbetor.android.client.d.events.FinishEvent;
import cn.obbetor.android.client.d.events.ForegroundEvent;
import cn.obbetor.android.client.d.events.SafeCenterEvent;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.map.AdLoopInfo;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.module.account.event.BindStateEvent;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.ui.dialog.DialogManager;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.util.SubmitOrderViews;

import com.android.volley.VolleyError;

/**
 * ViewMapUtil.map in the constructor inflates this layout and fills the annotated fields, which is
 * how container gets its value.
 */
@ViewMapping(R.layout.view_daijia_order)
public class DaiJiaOrderView extends FrameLayout implements SubmitCallback, View.OnClickListener {

    @ViewMapping(R.id.fl_container_view)
    private FrameLayout container;

    /**
     * Current submit order config
     */
    private SubmitOrderConfig.SubmitOrderConfigItem config = null;

    /**
     * The reused end-address panel; it stays null until showEndAddressView first creates it.
     */
    private SubmitNeedEndAddressView endAddressView;

    /**
     * Static, so it is shared by all instances; it holds the actionUrl of the item last passed to
     * selectItem.
     */
    public static String currentActionUrl = "";

    protected HomeMapView mapView;

    /**
     * The panel that callers query and drive: either endAddressView or a view built by
     * createSubmitView, and null right after onViewChanged removes a non-home view.
     */
    private SubmitOrderView currentView;

    /**
     * Config restored by onViewClosed; onViewChanged always sets it to the common item.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem pendingConfig;

    /**
     * View kept from before onViewChanged so it can become current again in onViewClosed; null
     * when that view was removed instead.
     */
    private SubmitOrderView pendingView;

    /**
     * Extra data, such as the DriverInfo from setDriverInfo, handed to the next view that is set
     * up and then cleared, so it applies only once.
     */
    private Object pendingExtra = null;

    /**
     * Last start location from setPendingFilter or onFilterChanged; notifyListener reapplies it to
     * currentView after every config change.
     */
    private LocationInfo pendingFilter = null;

    /**
     * Snapshot of SubmitOrderConfig.forceEndAddress() taken when the end-address panel was last
     * shown, compared against forceEndAddress.
     */
    private boolean initialForceEndAddress;

    /**
     * Re-read on each CheckedEvent.
     */
    private boolean forceEndAddress;

    private SubmitTopNaviView topNaviView;

    private DialogManager placeholderView;

    /**
     * listener for DaiJiaOrderView state
     */
    private OrderViewListener listener;

    private Context context;

    /**
     * listener on view's activity change
     */
    public interface OrderViewListener {

        /**
         * callback when filter changed
         *
         * @param orderView
         * @param filter    new filter
         */
        void onFilterSet(DaiJiaOrderView orderView, LocationInfo filter);

        /**
         * callback when config changed
         *
         * @param orderView
         * @param config    new config
         */
        void onConfigChanged(DaiJiaOrderView orderView, SubmitOrderConfig.SubmitOrderConfigItem config,
                             Object extra);

        /**
         * callback when selected Order-View expanded
         *
         * @param orderView DaiJiaOrderView
         * @param expand    expand or not
         */
        void onExpandToggled(DaiJiaOrderView orderView, boolean expand);

        /**
         * callback when on sub view ready
         */
        void onReady(DaiJiaOrderView orderView);

        /**
         * callback when view visible
         *
         * @param orderView
         */
        void onViewOpened(DaiJiaOrderView orderView);

        /**
         * callback when order view dismissed
         */
        void onDismissed(DaiJiaOrderView orderView);

    }

    /**
     * Web-view items fill the height; other items wrap their content when
     * SubmitOrderConfig.isEnabled(config) is true and fill otherwise. Because config is read
     * directly, it must be set before this is called.
     */
    private FrameLayout.LayoutParams buildLayoutParams() {
        boolean shouldMatch = SubmitOrderConfig.isEnabled(config);
        int height = config.isWebViewItem() ?
                LayoutParams.MATCH_PARENT : shouldMatch ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.gravity = Gravity.CENTER_VERTICAL;
        return lp;
    }

    private boolean isEndAddressChanged() {
        return this.initialForceEndAddress != this.forceEndAddress;
    }

    /**
     * Publishes the home recommendation as an ActivityInfoEvent, with null data on error, followed
     * by BindStateEvent(true) in both cases, so subscribers get the same pair of events whatever
     * the result.
     */
    private void loadUserInfo() {
        ActivityApi.requestHomePageRecommend(ActivityApi.VALUE_TWO, "",
                "", new ResponseCallback<AdLoopInfo>() {
            @Override
            public void onSuccess(ApiRequest request, AdLoopInfo data) {
                AppConstants.GLOBAL_EVENT_BUS.post(new ActivityInfoEvent(data));
                AppConstants.GLOBAL_EVENT_BUS.post(new BindStateEvent(true));
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                AppConstants.GLOBAL_EVENT_BUS.post(new ActivityInfoEvent(null));
                AppConstants.GLOBAL_EVENT_BUS.post(new BindStateEvent(true));
            }
        });
    }

    /**
     * Posts exactly one SafeCenterEvent per request: the data on success, null on error.
     */
    private void loadSafeEnterData() {
        SafeCenterApi.getSafeMessage("", new ResponseCallback<SafeEnterData>() {
            @Override
            public void onSuccess(ApiRequest request, SafeEnterData data) {
                AppConstants.GLOBAL_EVENT_BUS.post(new SafeCenterEvent(data));
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                AppConstants.GLOBAL_EVENT_BUS.post(new SafeCenterEvent(null));
            }
        });
    }

    /**
     * 设置 顶部 导航按钮 状态
     */
    private void refreshNaviState() {
        // Passing true lets updateNaviState also reset the map for the end-address panel.
        updateNaviState(true);
    }

    /**
     * Makes endAddressView current and binds it to the map, this presenter and config, falling
     * back to the common item when no config is chosen yet. The submit config and pending extra
     * are applied only when the panel has none, so an earlier choice survives; the pending extra
     * is cleared either way.
     */
    private void initSubmitView(boolean refreshAddress) {
        if (config == null) {
            config = SubmitOrderManager.getOrderConfig().getCommonItem();
        }
        final SubmitNeedEndAddressView newView = endAddressView;

        currentView = newView;
        currentView.setMapView(mapView);
        newView.setPresenter(this);
        newView.setConfigItem(config);
        boolean hasNoSubmitConfig = newView.getSubmitConfig() == null;
        if (hasNoSubmitConfig) {
            newView.setSubmitConfig(config);
            newView.setExtraData(pendingExtra);
        }
        newView.selectItem(config, false);
        pendingExtra = null;
        // 通知外部变化
        notifyListener();
        notifyReady();
    }
    /**
     * A back press first closes an open panel and reports the dismissal. With no panel open, a
     * config whose level is not 0 is closed through onViewClosed, which restores the pending view
     * and config. isOrderPanelShown reports these same two cases.
     */
    public void onBackPressed() {
        if (this.currentView != null && this.currentView.isPanelShown()) {
            this.currentView.reset();
            refreshNaviState();
            if (listener != null) {
                listener.onDismissed(this);
            }
        } else if (this.config.level != 0) {
            onViewClosed(null);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public boolean isOrderPanelShown() {
        // At level 0 the panel counts as shown only while it is open; at any other level it always
        // counts as shown.
        if (config == null || config.level == 0) {
            return this.currentView != null && this.currentView.isPanelShown();
        }
        return true;
    }

    public boolean isCurrentViewVisible() {
        return this.currentView != null && this.currentView.isPanelShown();
    }

    public SubmitOrderConfig.SubmitOrderConfigItem getConfig() {
        return this.config;
    }

    /**
     * This can differ from getConfig, because it reads the submit config the view keeps, and
     * initSubmitView only sets that when none is present.
     */
    public SubmitOrderConfig.SubmitOrderConfigItem getCurrentConfig() {
        return this.currentView != null ? this.currentView.getSubmitConfig() : null;
    }

    public SubmitOrderView getCurrentView() {
        return this.currentView;
    }

    /**
     * The filter is the current view's end location; getCurrentTag returns the start location.
     */
    public LocationInfo getCurrentFilter() {
        return this.currentView != null ? this.currentView.getEndLocation() : null;
    }

    public OrderViewListener getListener() {
        return this.listener;
    }

    /**
     * Inflates the layout and registers on the bus at once. The force-end-address snapshot and
     * initSubmitView are posted so they run on a later main-loop pass, after the caller has had
     * the chance to call setMapView and setListener.
     */
    public DaiJiaOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        addView(ViewMapUtil.map(this));
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        this.post(new Runnable() {
            @Override
            public void run() {
                initialForceEndAddress = SubmitOrderConfig.forceEndAddress();
                initSubmitView(false);
            }
        });
    }

    /**
     * The displayed height of the current panel, or 0 when there is none.
     */
    public int getCurrentOffset() {
        int offset = 0;
        if (currentView != null) {
            offset += currentView.getDisplayHeight();
        }
        return offset;
    }

    public LocationInfo getCurrentTag() {
        SubmitOrderView orderView = currentView;
        return orderView != null ? orderView.getStartLocation() : null;
    }

    public int getMinHeight() {
        // 85 dp converted to pixels for this screen, e.g. 170 px at density 2.0.
        return DensityUtils.dpToPx(getContext(), 85.0F);
    }

    public SubmitNeedEndAddressView getEndAddressView() {
        return endAddressView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the tv_right id reacts; clicks on other ids are ignored.
        if (id == R.id.tv_right) {
             AppConstants.GLOBAL_EVENT_BUS.post(new ForegroundEvent(true));
        }
    }

    /**
     * Returns false until showEndAddressView has created the panel.
     */
    public boolean hasEndAddress() {
        if (endAddressView != null) {
            return endAddressView.hasDestination();
        }
        return false;
    }

    public boolean canSubmit() {
        return currentView != null && currentView.canSubmit();
    }

    public void refreshView() {
        notifyReady();
        if (currentView != null) {
            currentView.refresh(false);
        }
    }

    public void showCurrentView() {
        if (currentView != null) {
            currentView.refreshAddresses();
        }
    }

    public void resumeCurrentView() {
        if (currentView != null) {
            currentView.refreshOnShow();
        }

    }

    /**
     * Builds a view for config through SubmitOrderConfig and inserts it at index 0 of container,
     * beneath any views already there. If the factory returns null, currentView becomes null and
     * nothing is added. Unlike initSubmitView, the pending extra is always applied here, then
     * cleared.
     */
    public void createSubmitView() {
        currentView = SubmitOrderConfig.createSubmitOrderView(config);
        if (currentView != null) {
            currentView.setMapView(mapView);
            currentView.setPresenter(this);
            currentView.setConfigItem(config);
            if (currentView.getSubmitConfig() == null) {
                currentView.setSubmitConfig(config);
            }
            currentView.setExtraData(pendingExtra);
            container.addView((View) currentView, 0, buildLayoutParams());
        }
        refreshNaviState();
        pendingExtra = null;
    }

    /**
     * Unlike canSubmit, this returns true when there is no current view.
     */
    public boolean isReadyToSubmit() {
        return currentView == null || currentView.canSubmit();
    }

    public boolean isCurrentViewProcessing() {
        return currentView != null && currentView.isBusy();
    }

    /**
     * Creates the end-address panel on first use, makes it current, pre-selects the common item
     * and replaces everything in container with it. When showEndAddress is true, the panel is told
     * its end address changed. Afterwards a RefreshEvent(null) is posted and the snapshot is
     * re-taken from the current setting.
     */
    public void showEndAddressView(boolean showEndAddress) {
        isEndAddressChanged();
        if (endAddressView == null) {
            endAddressView = new SubmitNeedEndAddressView(getContext());
        }
        SubmitNeedEndAddressView view = endAddressView;
        currentView = view;
        view.selectItem(SubmitOrderManager.getOrderConfig().getCommonItem(), false);
        endAddressView.registerEventBus();
        endAddressView.refreshOnShow();
        if (showEndAddress) {
            endAddressView.onEndAddressChanged();
        }
        container.removeAllViews();
        container.addView(endAddressView, 0, buildLayoutParams());
        endAddressView.setConfigItem(config);
        AppConstants.GLOBAL_EVENT_BUS.post(new RefreshEvent(null));
        initialForceEndAddress = SubmitOrderConfig.forceEndAddress();
    }

    /**
     * set map for all view
     *
     * @param mapView HomeMapView
     */
    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }

    /**
     * set OrderView listener for message
     *
     * @param listener listener
     */
    public void setListener(OrderViewListener listener) {
        this.listener = listener;
        // Falls back to the common item because showEndAddressView builds layout params from
        // config. The panel is shown and the new listener is notified immediately.
        if(config==null)
            config=SubmitOrderManager.getOrderConfig().getCommonItem();


        showEndAddressView(false);
        notifyListener();
        notifyReady();
    }


    /**
     * Hides the top bar when no panel is open and shows it when one is. With resetMap, and only
     * for the end-address panel, a closed panel switches the map service, while an open one shows
     * the start/end pair for home, FemaleOneKey and FemaleAppointment items. Other items leave the
     * map untouched.
     */
    private void updateNaviState(boolean resetMap) {
        if (currentView == null || !currentView.isPanelShown()) {
            if (topNaviView != null) {
                topNaviView.setNavVisible(false);
            }
            if (resetMap && currentView != null && currentView.getMapView() != null) {
                if (currentView instanceof SubmitNeedEndAddressView) {
                    currentView.getMapView().switchService(true, false);
                }
            }
        } else {
            if (topNaviView != null) {
                topNaviView.setNavVisible(true);
            }
            if (resetMap && currentView != null && currentView.getMapView() != null) {
                if (currentView instanceof SubmitNeedEndAddressView) {
                    SubmitOrderConfig.SubmitOrderConfigItem configItem = ((SubmitNeedEndAddressView) currentView).getCurrentConfigItem();
                    if (configItem != null) {
                        if (configItem.isHomeItem() || configItem.isFemaleOneKey() || configItem.isFemaleAppointment()) {
                            currentView.getMapView().showAddressPair(getCurrentTag(), getCurrentFilter());
                        }
                    }
                }
            }

        }
    }

    /**
     * The driver is stored as pending extra and then handed to the view that onViewChanged builds
     * for the single item.
     */
    public void setDriverInfo(DriverInfo driverInfo) {
        this.pendingExtra = driverInfo;
        onViewChanged(null, SubmitOrderManager.getOrderConfig().getSingleItem());

    }

    /**
     * Re-reads the force-end-address setting, shows the panel with the end address focused, then
     * reinitializes it; for a logged-in user the home recommendation and the safety bar are loaded.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(CheckedEvent event) {

        this.forceEndAddress = SubmitOrderConfig.forceEndAddress();
        showEndAddressView(true);

        // Runs after showEndAddressView, so it binds the now-current end-address panel to the map
        // and this presenter.
        initSubmitView(true);

        if (!AccountManager.isLoggedIn()) {
            AppConstants.GLOBAL_EVENT_BUS.post(new ActivityInfoEvent(null));
        } else {
            loadUserInfo();
            loadSafeEnterData();
        }
    }

    /**
     * anim when the select view
     *
     * @param view   old select view
     * @param config old config
     */
    public void animateViewSwitch(SubmitOrderView view, SubmitOrderConfig.SubmitOrderConfigItem config) {
        if (view == null) {
            return;
        }
        // The default is 3 unless both items are level 0; then the home tab indexes decide. For
        // example, view at index 2 and config at index 1 gives 2 > 1, so 2; index 0 against 1
        // gives 0.
        int direction = 3;
        if (config != null && view.getConfigItem().level == 0 && config.level == 0) {
            direction = SubmitOrderManager.getOrderConfig().getHomeTabIndex(view.getConfigItem())
                    > SubmitOrderManager.getOrderConfig().getHomeTabIndex(config)
                    ? 2 : 0;
        }
        ViewAnimations.slideIn((View) view, direction, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Applied to the current view now and kept, so notifyListener reapplies it after later
     * switches.
     */
    public void setPendingFilter(LocationInfo filter) {
        pendingFilter = filter;
        if (this.currentView != null) {
            currentView.setStartLocation(filter);
        }
    }

    public void setTopNaviView(SubmitTopNaviView topNaviView) {
        this.topNaviView = topNaviView;
    }

    /**
     * Resets and releases the view before detaching it; called directly and through
     * RemoveViewRunnable after a slide-out.
     */
    public void removeSubmitView(SubmitOrderView view) {
        view.reset();
        view.release();
        container.removeView((View) view);
    }

    @Override
    public void onViewDismissed() {
        updateNaviState(false);
        if (this.listener != null) {
            this.listener.onDismissed(this);
        }
    }

    @Override
    public void onViewChanged(SubmitOrderView settingView, SubmitOrderConfig.SubmitOrderConfigItem tabItem) {
        if (settingView == null) {
            settingView = currentView;
        }
        if (SubmitOrderManager.getOrderConfig().getDefaultItem() != null
                && settingView != null
                && !settingView.getConfigItem().isHomeItem()) {
            removeSubmitView(settingView);
            currentView = null;
            settingView = null;
        }
        this.pendingConfig = SubmitOrderManager.getOrderConfig().getCommonItem();
        this.config = tabItem;
        this.pendingView = settingView;
        if (settingView != null) {
            this.animateViewIn(settingView, tabItem, false);
        }
        createSubmitView();
        this.animateViewSwitch(currentView, this.pendingConfig);
        notifyListener();
        notifyReady();
    }

    @Override
    public void notifyReady() {
        if (this.listener == null) {
            return;
        }
        // Posted so the top bar and the listener follow the panel after the current layout pass;
        // the listener is checked again because it may be cleared by then.
        this.post(new Runnable() {
            @Override
            public void run() {
                updateNaviState(false);
                if (listener != null) {
                    listener.onReady(DaiJiaOrderView.this);
                }
            }
        });


    }


    /**
     * Pushes config, submit config and pending extra into the end-address panel and selects item
     * there. Does nothing for a null item or before the panel exists.
     */
    private void applyItem(SubmitOrderConfig.SubmitOrderConfigItem item, boolean smooth) {
        if (item == null) {
            return;
        }
        if (endAddressView != null) {
            endAddressView.setConfigItem(this.config);
            endAddressView.setSubmitConfig(this.config);
            endAddressView.setExtraData(this.pendingExtra);
            endAddressView.selectItem(item, smooth);
        }
    }

    /**
     * Slides the given view out, choosing direction by the same tab-index rule as
     * animateViewSwitch. HideViewRunnable then hides the view and, when remove is true, removes it
     * from container.
     */
    public void animateViewIn(SubmitOrderView currentView, SubmitOrderConfig.SubmitOrderConfigItem newConfig, boolean remove) {
        int direction = 3;
        if (newConfig != null && currentView.getConfigItem().level == 0 && newConfig.level == 0) {
            direction = SubmitOrderManager.getOrderConfig().getHomeTabIndex(currentView.getConfigItem())
                    > SubmitOrderManager.getOrderConfig().getHomeTabIndex(newConfig)
                    ? 2 : 0;
        }
        ViewAnimations.slideOut((View) currentView, direction, new HideViewRunnable(this, currentView, remove));
    }

    @Override
    public void onViewClosed(SubmitOrderView view) {
        animateViewIn(currentView, this.pendingConfig, true);
        SubmitOrderConfig.SubmitOrderConfigItem old = this.config;
        currentView = pendingView;
        pendingView = null;
        config = pendingConfig;
        pendingConfig = null;
        if (currentView == null) {
            createSubmitView();
        }
        animateViewSwitch(currentView, old);
        //更新view
        if (currentView != null) {
            currentView.refresh(true);
        }
        refreshNaviState();
        notifyListener();
        notifyReady();
    }

    @Override
    public void onExpandChanged(boolean expand) {
        if (listener != null) {
            listener.onExpandToggled(this, expand);
        }
    }

    @Override
    public void onSubmitRequested() {
        if (listener != null) {
            listener.onViewOpened(this);
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onViewSelected(SubmitOrderView view, SubmitOrderConfig.SubmitOrderConfigItem config) {

    }


    /**
     * Reports config and the view's extra data, then reapplies pendingFilter as the start
     * location. Nothing happens without both a listener and a current view.
     */
    public void notifyListener() {
        if (this.listener != null) {
            if (this.currentView != null) {
                Object extra = this.currentView.getExtraData();
                this.listener.onConfigChanged(this, this.config, extra);
                if (this.currentView != null) {
                    this.currentView.setStartLocation(this.pendingFilter);
                }
            }
        }
    }

    @Override
    public void onFilterChanged(LocationInfo filter) {
        // Stored so notifyListener can reapply it after the next config change.
        this.pendingFilter = filter;
        if (this.listener != null) {
            this.listener.onFilterSet(this, filter);
        }
    }

    @Override
    public void setNaviText(String text, boolean show) {
        this.topNaviView.setRightText(text, show);
    }


    /**
     * Leaves the bus with the end-address panel this view made, so a panel of a closed home screen
     * no longer answers the order events and moves the shared panel widgets into its own layout.
     */
    public void unregisterBus() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        endAddressView.release();
    }

    /**
     * Re-applies the current config to the end-address panel without logging the analytics events
     * that selectItem sends.
     */
    public void reloadCurrentItem() {
        this.applyItem(this.config, false);
        this.notifyListener();
        this.notifyReady();
    }

    /**
     * 选中了一个新的条目
     */
    public void selectItem(SubmitOrderConfig.SubmitOrderConfigItem item, boolean smooth) {
        if (item == null) {
            return;
        }
        //这里发送事件的时候，记录second tab clicked.
        if (smooth) {
            EventUploader.logEvent(item.source, item.bookingType, AnalyticsEvent.SelectSecond.getCode(), ViewAction.Click.getValue());
        }
        //如果点击的是女神，下单记录一个点击的事件。
        if (item.isFemaleOneKey() || item.isFemaleAppointment()) {
            StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.tab.click", "female_tab");
        }
        // config must change before applyItem, which reads this.config; pendingExtra is consumed
        // by that call and cleared right after.
        this.config = item;
        currentActionUrl = item.actionUrl;
        applyItem(item, smooth);
        pendingExtra = null;
        // The UiView is looked up from the item just selected.
        UiView uiview = SubmitOrderViews.findUiViewByAction(config);
        if (endAddressView != null) {
            endAddressView.setUiView(uiview);
        }
        notifyListener();
        notifyReady();

    }


    @Event(runOn = ThreadType.MAIN)
    public void onConfirmEvent(FinishEvent event) {
        // A FinishEvent calls switchToDaijia(true) on the map of the current view.
        currentView.getMapView().switchToDaijia(true);
    }
    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(SafeInfoUpdateEvent event) {
        // Each SafeInfoUpdateEvent reloads the safety entry data on the main thread.
        loadSafeEnterData();
    }


}
