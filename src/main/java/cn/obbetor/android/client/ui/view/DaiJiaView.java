/*
 * Home screen view for one order type, built from a mapped layout holding a paging
 * DefinedScrollView. setupPages fills that scroller with two pages: a content page (order view,
 * location button, ad view, tabs) and a drawer page. Page changes are turned into
 * LocationToggleEvent posts. The view registers with the global event bus in its constructor, and
 * two bus events send the scroller back to page 0. It listens to the location button, the tabs and
 * the map, forwarding map moves and address changes to the order view and driver selections to
 * DriverInfoListener. mapView, titleView, tabView, context and discovery are inherited fields, and
 * several methods use mapView unguarded, so setMapView must come before onLocate and onShow.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.event.LocationChannelEvent;
import cn.obbetor.android.client.location.event.LocationToggleEvent;
import cn.obbetor.android.client.location.event.LocationVisibleEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;
import cn.obbetor.android.client.module.order.ui.driver.FTabView;
import cn.obbetor.android.client.module.order.ui.driver.HomeDiscoveryAdView;
import cn.obbetor.android.client.module.order.ui.driver.HomeTitleView;
import cn.obbetor.android.client.module.order.ui.submit.DaiJiaOrderView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitNeedEndAddressView;
import cn.obbetor.android.client.util.ScreenUtil;

@ViewMapping(R.layout.view_daijia)
public class DaiJiaView extends HomeBaseView implements HomeDiscoveryAdView.HomeDiscoveryAdClickListener, EDJLocationView.OnLocateListener, SubmitHomeTabView.TabSelectListener, HomeMapView.MapEventListener {
    /**
     * Receives drivers picked on the map, relayed by onDriverSelected.
     */
    public interface DriverInfoListener {
        void onDriverInfo(DriverInfo info);
    }

    /**
     * Filled by ViewMapUtil.map in initView from the layout id.
     */
    @ViewMapping(R.id.definedview)
    public DefinedScrollView scrollView;

    /**
     * Created in setupPages, so it is null until initView has run; every method below except
     * onScrollResetEvent and unregisterEventBus dereferences it.
     */
    public DaijiaContentView contentView;

    public DrawerView drawerView;

    private DriverInfoListener driverInfoListener;

    private float downX;
    private float downY;
    private float moveX;
    private float moveY;

    /**
     * Reassigned for each page, so after setup it refers to the drawer page's wrapper; pageParams
     * is shared by both pages.
     */
    private LinearLayout pageContainer;
    private LinearLayout.LayoutParams pageParams;
    private int pageCount = 2;

    /**
     * A screen wider than 1500 px gets pages of screen width minus 16 dp. For example, 1600 px at
     * density 2 gives 1600 - 32 = 1568 px. Narrower screens use MATCH_PARENT. Wide pages get 24 dp
     * left padding and 8 dp inner right padding. On narrow screens only the drawer's inner view
     * keeps 8 dp on both sides.
     */
    private void setupPages() {
        pageCount = 2;
        int count = pageCount;
        EdjLogger.debug("DaijiaView","ScreenWidth:"+ScreenUtil.getScreenWidth(context));
        int width = ScreenUtil.getScreenWidth(context);
        boolean isLandVisible = false;
        if(width>1500){
            isLandVisible = true;
            pageParams = new LinearLayout.LayoutParams(width-DensityUtils.dpToPx(context, 16), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            isLandVisible = false;
            pageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Index 0 builds the content page and any other index builds a drawer, so with a count of
        // 2 there is one of each. Each page goes into its own LinearLayout, added in order, which
        // makes page 0 the content and page 1 the drawer.
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                contentView = new DaijiaContentView(context);
                if(isLandVisible){
                    contentView.setPadding(DensityUtils.dpToPx(context, 24),0,0,0);
                    contentView.orderLayout.setPadding(0,0, DensityUtils.dpToPx(context, 8),0);
                }
                else{
                    contentView.setPadding(0,0,0,0);
                    contentView.orderLayout.setPadding(0,0,0,0);
                }
                pageContainer = new LinearLayout(context);
                pageContainer.addView(contentView, pageParams);
                scrollView.addView(pageContainer);
            } else {
                drawerView = new DrawerView(context);
                if(isLandVisible){
                    drawerView.setPadding(DensityUtils.dpToPx(context, 24),0,0,0);
                    drawerView.newLandView.setPadding(0,0, DensityUtils.dpToPx(context, 8),0);
                }
                else{
                    drawerView.setPadding(0,0,0,0);
                    drawerView.newLandView.setPadding(DensityUtils.dpToPx(context, 8),0, DensityUtils.dpToPx(context, 8),0);
                }
                pageContainer = new LinearLayout(context);
                pageContainer.addView(drawerView, pageParams);
                scrollView.addView(pageContainer);
            }
        }
        scrollView.setOnPageChangeListener(new DefinedScrollView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int position) {
                // Page 0 posts a toggle of false. Any other page first sets the static
                // DrawerView.scrolledFromTop flag and then posts true.
                if (position == 0) {
                    AppConstants.GLOBAL_EVENT_BUS.post(new LocationToggleEvent(false));
                } else {
                    DrawerView.scrolledFromTop = true;
                    AppConstants.GLOBAL_EVENT_BUS.post(new LocationToggleEvent(true));
                }
            }
        });
    }

    /**
     * Runs on the main thread via the bus; the null check covers events arriving before the layout
     * is mapped.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onScrollResetEvent(LocationChannelEvent event) {
        if (scrollView != null) {
            scrollView.scrollToPage(0);
        }
    }

    public DaiJiaView(@androidx.annotation.NonNull Context context) {
        this(context, null);
    }

    public DaiJiaView(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        // Registration happens here, and only unregisterEventBus undoes it, so the owner must call
        // that method or the view stays subscribed to the global bus.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        initView();
        // Must follow initView, because the tab listener is looked up through contentView.
        bindTabListener();
    }

    public void setDrawerVisible(boolean visible) {
        contentView.tabContainer.setTabsVisible(visible);
    }

    /**
     * This only hides the ad view, when visible is false or discovery is null; nothing here makes
     * it visible again.
     */
    public void setContentVisible(boolean visible) {
        setDrawerVisible(visible);
        if (!visible || discovery == null) {
            contentView.discoveryAdView.setVisibility(GONE);
        }
    }


    @Event(runOn = ThreadType.MAIN)
    public void onTimeoutEvent(LocationVisibleEvent event) {
        // No null check here, unlike onScrollResetEvent; it relies on scrollView having been
        // mapped in the constructor.
        scrollView.scrollToPage(0);
    }

    public void setDriverInfoListener(DriverInfoListener driverInfoListener) {
        this.driverInfoListener = driverInfoListener;
    }

    @Override
    public void onLocate() {
        // Rapid repeat taps are dropped before any map work or logging.
        if (ScreenUtil.isFastClick()) {
            return;
        }
        SubmitOrderConfigItem config = contentView.orderView.getConfig();
        boolean isHomeCommon = isHomeCommonOrder(config);
        // Only non-home-common orders hand the location button to the map, and the flag is also
        // passed to relocateOrAnimate.
        if (!isHomeCommon) {
            mapView.setLocationView(contentView.locationView);
        }
        mapView.relocateOrAnimate(isHomeCommon);

        //若有选中servicecode，则需要带上选中的servicecode
        String serviceCode = config == null ? "" : config.source;
        String orderType = config == null ? "" : config.bookingType;
        String currentActive;
        if (contentView.orderView.isCurrentViewVisible()) {
            currentActive = "1";
        } else {
            currentActive = "0";
        }
        // Analytics branch order: long-distance nearby info wins, then an entered end address,
        // then the selected config's codes. With both a long-distance result and an end address
        // set, only the first call is made.
        if (AppConstants.ORDER_SERVICE.getNearbyInfo() != null && AppConstants.ORDER_SERVICE.getNearbyInfo().isLongDistance()) {
            //长途接驾打点
            EventUploader.logEventWithState("0", OrderType.Remote.getCode(), AnalyticsEvent.Location.getCode(), ViewAction.Click.getValue(), currentActive);
        } else if (contentView.orderView.hasEndAddress()) {
            //远程接驾打点
            EventUploader.logEventWithState("0", "01014", AnalyticsEvent.Location.getCode(), ViewAction.Click.getValue(), currentActive);
        } else {
            EventUploader.logEventWithState(serviceCode, orderType, AnalyticsEvent.Location.getCode(), ViewAction.Click.getValue(), currentActive);
        }
    }

    @Override
    public void refreshHome() {
        contentView.orderView.refreshView();
    }

    @Override
    public void unregisterEventBus() {
        // The superclass cleanup runs first, then contentView is reset if it exists, and the bus
        // registration from the constructor is removed last.
        super.unregisterEventBus();
        if (contentView != null) {
            contentView.resetViews();
        }
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    public void bindTabListener() {
        contentView.tabContainer.getTabView().setTabSelectListener((SubmitHomeTabView.TabSelectListener) this);
    }

    public DaiJiaOrderView getOrderView() {
        return contentView.orderView;
    }

    public int getContentHeight() {
        // Needs both bindTitleView and bindTabView to have run, or this throws on a null field.
        return titleView.getHeight() + tabView.getHeight();
    }

    public void initView() {
        // The mapping must precede setupPages, which adds pages to the mapped scrollView.
        View view = ViewMapUtil.map(this);
        addView(view);
        setupPages();
        addAdView(contentView.discoveryAdView);
        contentView.locationView.setLocateListener(this);
    }

    public void onShow() {
        mapView.setMapListener(this);
        contentView.locationView.setLocateListener(this);
        // The current item is reloaded before its start location is read.
        contentView.orderView.reloadCurrentItem();
        if (contentView.orderView.getCurrentView() != null) {
            // With no start location, the last known location is applied only when its state is 2
            // or 3. Otherwise, or when a start exists or there is no current view, that location
            // goes to setPendingFilter instead, even if null.
            if (contentView.orderView.getCurrentView().getStartLocation() == null) {
                LocationInfo ensureLocation = AppConstants.API_SERVICE.getLastLocation();
                if (ensureLocation != null && (ensureLocation.state == 3 ||
                        ensureLocation.state == 2)) {
                    contentView.orderView.getCurrentView().setStartLocation(ensureLocation);
                }
            } else {
                LocationInfo ensureLocation = AppConstants.API_SERVICE.getLastLocation();
                contentView.orderView.setPendingFilter(ensureLocation);
            }
        } else {
            LocationInfo ensureLocation = AppConstants.API_SERVICE.getLastLocation();
            contentView.orderView.setPendingFilter(ensureLocation);
        }
        // The visit event is logged only for a home item whose end-address suggest view exists and
        // is visible; every link in the chain is null-checked first.
        if (contentView.orderView.getConfig() != null && contentView.orderView.getConfig().isHomeItem() && contentView.orderView.getEndAddressView() != null &&
                contentView.orderView.getEndAddressView().getEndAddressView() != null &&
                contentView.orderView.getEndAddressView().getEndAddressView().getSuggestView() != null) {
            if (contentView.orderView.getEndAddressView().getEndAddressView().getSuggestView().getVisibility() == View.VISIBLE) {
                EventUploader.logEvent(AnalyticsEvent.DestButton.getCode(), ViewAction.Visit.getValue());
            }
        }
        // new Handler() binds to the calling thread's looper, and the task reads heights 150 ms
        // later rather than now.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int orderHeight = contentView.orderView.getCurrentOffset();
                mapView.setMapPadding(getContentHeight(), orderHeight);
                mapView.refreshMarkers();
            }
        };
        handler.postDelayed(runnable, 150); // 150是延时时长，单位是毫秒
    }

    /**
     * Example: a min height of 300 and a tab bar of 120 give a first argument of 420, with the
     * current offset as the second; a missing tabView counts as 0.
     */
    public void updateScrollBound() {
        if (mapView != null) {
            int orderHeight = contentView.orderView.getMinHeight();
            int currentPendingHeight = contentView.orderView.getCurrentOffset();
            int titleBarHeight = tabView != null ? tabView.getHeight() : 0;
            mapView.setMapPadding(orderHeight + titleBarHeight, currentPendingHeight);
        }
    }

    public void setMapView(HomeMapView homeLbsView) {
        // Wires the map to the location button, to this view as map listener, and to the order
        // view; it needs contentView, so it must follow construction.
        mapView = homeLbsView;
        mapView.setLocationView(contentView.locationView);
        mapView.setMapListener(this);
        contentView.orderView.setMapView(homeLbsView);
    }

    @Override
    public void bindTitleView(HomeTitleView title) {
        titleView = title;
    }

    @Override
    public void bindTabView(FTabView tabView) {
        this.tabView = tabView;
    }

    /**
     * Returns true only when the specialServiceOn flag is set, actionUrl is non-empty, and its
     * parsed page id is HomeCommonOrder or CallDriverForOther; a null item gives false.
     */
    private boolean isHomeCommonOrder(SubmitOrderConfigItem homeCommonOrder) {
        if (homeCommonOrder == null) {
            return false;
        }

        int pageId = RouteType.parsePageId(homeCommonOrder.actionUrl);
        return SubmitNeedEndAddressView.specialServiceOn && !TextUtils.isEmpty(homeCommonOrder.actionUrl) &&
                (pageId == RouteType.HomeCommonOrder.getCode() || pageId == RouteType.CallDriverForOther.getCode());
    }

    @Override
    public void onTabSelected(int position, SubmitOrderConfigItem item, boolean isClick) {
        // The item must be non-null; it is selected in the order view before the login check.
        contentView.orderView.selectItem(item, isClick);

        if (item.isFemaleAppointment() || item.isFemaleOneKey()) {
            // For the two female-driver item kinds, a user who has stored info but is not logged
            // in gets a login refresh with no callback.
            if (AccountManager.getUserInfo() != null && !AccountManager.isLoggedIn()) {
                AccountManager.refreshLogin((Consumer2) null);
            }
        }
        item.isHomeItem();

    }

    @Override
    public void onMapMoveStart() {
        // Map move start and end are paired: the current order view is shown on start and resumed
        // on end.
        contentView.orderView.showCurrentView();
    }

    @Override
    public void onAddressChanged(LocationInfo result) {
        contentView.orderView.setPendingFilter(result);
    }

    @Override
    public void onDriverSelected(DriverInfo result) {
        // Selections are dropped when no listener is set.
        if (driverInfoListener != null) {
            driverInfoListener.onDriverInfo(result);
        }
    }

    @Override
    public void onMapMoveEnd() {
        contentView.orderView.resumeCurrentView();
    }
}
