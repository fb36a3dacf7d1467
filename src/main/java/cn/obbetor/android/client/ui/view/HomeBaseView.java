/*
 * Base frame for the home screen that decides whether one "discovery" ad is shown. The constructor
 * registers the view on GLOBAL_EVENT_BUS. OrderResultEvent updates then arrive on the main thread
 * and pass their AdConfig to applyHomeAds, which sets the shared discovery field and shows or
 * hides every HomeDiscoveryAdView added with addAdView. A click on any of those views comes back
 * to onAdClick, which drops fast repeats, opens the ad's link and reports a click event.
 * bindTabView, bindTitleView and refreshHome have empty bodies here.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.adtrack.Advertisement;
import cn.obbetor.android.client.adtrack.ClickEventType;
import cn.obbetor.android.client.adtrack.ClickPosition;
import cn.obbetor.android.client.adtrack.EventReporter;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.event.dispatch.OrderResultEvent;
import cn.obbetor.android.client.route.home.homeview.AdConfig;
import cn.obbetor.android.client.route.home.homeview.HomeAd;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.order.ui.driver.FTabView;
import cn.obbetor.android.client.module.order.ui.driver.HomeDiscoveryAdView;
import cn.obbetor.android.client.module.order.ui.driver.HomeTitleView;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeBaseView extends FrameLayout implements AppConstants, HomeDiscoveryAdView.HomeDiscoveryAdClickListener {

    protected FTabView tabView;
    protected HomeTitleView titleView;
    protected HomeMapView mapView;
    /**
     * The ad currently on display, shared by all ad views. It is null when no ad is shown, and
     * trackDiscoveryClick then does nothing.
     */
    protected HomeAd discovery;
    /**
     * Every view in this list gets the same show or hide update. Duplicates are not checked, so a
     * view added twice is updated twice.
     */
    private List<HomeDiscoveryAdView> adViews = new ArrayList<>();
    public Context context;


    public HomeBaseView(@NonNull Context context) {
        this(context, null);
    }

    public HomeBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Registration happens in the constructor. unregisterEventBus must be called when the view
        // is no longer used, or the bus keeps delivering events to it.
        GLOBAL_EVENT_BUS.register(this);
        this.context = context;
    }

    public void addAdView(HomeDiscoveryAdView view) {
        adViews.add(view);
        // This view becomes the click listener of each ad view, so every ad click reaches
        // onAdClick.
        view.setAdClickListener(this);
    }

    public void bindTabView(FTabView tabView) {

    }

    public void bindTitleView(HomeTitleView discoveryFliper) {

    }

    public void refreshHome() {

    }

    @Override
    public void onAdClick() {
        // Clicks that come too quickly, as judged by ScreenUtil.isFastClick, are ignored, so one
        // tap cannot open the link or report the click twice.
        if (ScreenUtil.isFastClick()) {
            return;
        }
        trackDiscoveryClick(getDiscovery(), "home_discovery_click_btn");
    }

    public HomeAd getDiscovery() {
        return discovery;
    }

    public void unregisterEventBus() {
        GLOBAL_EVENT_BUS.unregister(this);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAddressChanged(OrderResultEvent event) {
        EdjLogger.forTag("DaiJiaView").debug("HomeAdsEvent");
        AdConfig homeAds = event.getData();
        // This loop only writes one log line per discovery item. The config is applied below even
        // when it is null or empty.
        if (homeAds != null && homeAds.discoveryItems != null && homeAds.discoveryItems.size() > 0) {
            for (HomeAd discovery : homeAds.discoveryItems) {
                EdjLogger.logOnline("home_discovery", String.format("|-------->>> data collection, 【get】homeDiscovery(%1$s): from HomeActivity.onEvent(HomeAdsEvent event)", discovery.id));
            }
        }
        applyHomeAds(homeAds);
    }

    private void applyHomeAds(AdConfig homeAds) {
        // With no config or no items, the ad is cleared and every view is set to GONE through
        // updateAdViews(false).
        if (homeAds == null || homeAds.discoveryItems == null || homeAds.discoveryItems.size() == 0) {
            discovery = null;
            updateAdViews(false);
            EdjLogger.logOnline("home_discovery", "mHomeAds == null || mHomeAds.discovery == null || mHomeAds.discovery.size() == 0, mMapView.hideHomeDiscovery()");
            return;
        }
        // The ad is shown only when filterDiscovery returns true and the first item is non-null
        // and active. All other cases fall through and clear the ad.
        if (homeAds.filterDiscovery()) {
            discovery = homeAds.discoveryItems.get(0);
            if (discovery != null) {
                if (discovery.isActive()) {
                    updateAdViews(true);
                    return;
                }
            }
        }
        discovery = null;
        // This fallback calls hide() but leaves the views' visibility as it is, unlike the
        // empty-config path above, which also sets GONE.
        for (HomeDiscoveryAdView view : adViews) {
            view.hide();
        }
    }

    public void updateAdViews(boolean showAd) {
        for (HomeDiscoveryAdView view : adViews) {
            if (showAd) {
                view.setVisibility(VISIBLE);
                // Each shown view loads the ad image and sends its own Show report. With two ad
                // views added, one update sends two Show events.
                view.show(discovery.img);
                Advertisement ad = Advertisement.createEdjShowAd();
                ad.adPosition = ClickPosition.C_HOME_ICON.getValue();
                if (discovery != null) {
                    ad.title = discovery.title;
                    ad.imageUrl = discovery.img;
                    // The reported url prefers eventType over href. For example, eventType "" and
                    // href "h" give "h", while eventType "e" gives "e". navigateToDiscovery uses
                    // the same rule.
                    ad.url = TextUtils.isEmpty(discovery.eventType) ? discovery.href : discovery.eventType;
                    ad.startTime = discovery.startTimestamp;
                    ad.endTime = discovery.endTimestamp;
                    ad.duration = discovery.days;
                    ad.adId = discovery.id;
                }
                EventReporter.reportAdEvent(ad, ClickPosition.C_HOME_ICON, ClickEventType.Show);
            } else {
                view.setVisibility(GONE);
                view.hide();
            }
        }
    }

    /**
     * 点击首页发现图标：跳转页面并上报点击事件
     */
    protected void trackDiscoveryClick(HomeAd discovery, String clickElement) {
        // The click is logged first, then a null ad ends the method with one more log line.
        // Otherwise the link is opened before the Click event is reported.
        EdjLogger.logOnline("home_discovery", String.format(
                "|-------->>> click the %1$s homeDiscovery: from HomeActivity.pretoDiscoveryDetail()", clickElement));

        if (discovery == null) {
            EdjLogger.logOnline("home_discovery", "    ----->>> click the homeDiscovery, discovery is null , so return ");
            return;
        }

        EdjLogger.logOnline("home_discovery", String.format(
                "    ----->>> click the %4$s homeDiscovery(%1$s, %2$s, %3$s): from HomeActivity.pretoDiscoveryDetail()",
                discovery.id, discovery.href, discovery.eventType, clickElement));
        EdjLogger.logOnline("home_discovery", String.format(
                "|-------->>> data collection, 【click】homeDiscovery(%1$s, %2$s, %3$s): from %4$s", discovery.id,
                discovery.href, discovery.eventType, clickElement));
        navigateToDiscovery(discovery);

        Advertisement ad = Advertisement.createEdjShowAd();
        ad.adPosition = ClickPosition.C_HOME_ICON.getValue();
        if (discovery != null) {
            ad.title = discovery.title;
            ad.imageUrl = discovery.img;
            ad.url = TextUtils.isEmpty(discovery.eventType) ? discovery.href : discovery.eventType;
            ad.startTime = discovery.startTimestamp;
            ad.endTime = discovery.endTimestamp;
            ad.duration = discovery.days;
            ad.adId = discovery.id;
        }
        EventReporter.reportAdEvent(ad, ClickPosition.C_HOME_ICON, ClickEventType.Click);
    }

    private void navigateToDiscovery(HomeAd ad) {
        // eventType wins whenever it is non-empty, so the link opened matches the url in the Click
        // report.
        String href = TextUtils.isEmpty(ad.eventType) ? ad.href : ad.eventType;
        DRIVER_SERVICE.openLink(context, href);
    }
}
