/*
 * Draws one order on a Baidu map: start, finish, car and user markers, info windows for distance,
 * waiting time and fees, nearby drivers, a driven-track overlay and a path overlay.
 * updateOrderState picks which markers and windows to show from the order's state, then
 * fitMapToMarkers frames them, shifted by yOffset from the scroll listener in onOffsetChanged.
 * drawPathWithIcon builds an OrderDetailOverlay, with the order's picture when Glide can load it.
 * updateMapScale and updateCamera reframe the camera from that overlay's data. cameraFitted and
 * userInteracting are shared across these calls and decide whether automatic refits still happen.
 * lastOrderState and lastOrderId decide when stale markers are dropped.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.map.order.DistanceTextFormatter;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.H5TraceParams;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.maps.DriverComingOverlay;
import cn.obbetor.android.client.module.maps.DriverOverlayManager;
import cn.obbetor.android.client.module.maps.EdjCarOverlay;
import cn.obbetor.android.client.module.maps.OrderDetailOverlay;
import cn.obbetor.android.client.module.maps.SignMarker;
import cn.obbetor.android.client.module.maps.OrderTraceOverlay;
import cn.obbetor.android.client.module.maps.newmap.RoutePlanner;
import cn.obbetor.android.client.module.maps.syncmap.ArrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.DestinationPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.DrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.WaitingPointInfoView;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowScrollView;
import cn.obbetor.android.client.module.order.ui.submit.JsonParser2;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.util.MapUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.request.transition.Transition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单线路图
 */
public class OrderPathMapView extends EDJBaseMapView implements View.OnClickListener, OrderDetailOverlay.ClickGuard,
        EDJLocationView.OnLocateListener, OrderFlowScrollView.OffsetListener {

    private static final int MODE_HIDDEN = 0;
    private static final int MODE_CUSTOM = 1;
    public static final int MODE_LOCATION = 1;
    public static final int MODE_ROUTE = 2;
    public static final int MODE_OVERVIEW = 3;

    /**
     * Static handler built with the looper of the thread that first initializes this class;
     * showArrivingInfo and showWaitingInfo post their view work through it.
     */
    private static final Handler mainHandler = new Handler(Looper.myLooper());

    /**
     * Starts as MODE_OVERVIEW, so a first setViewMode(MODE_OVERVIEW) returns early without
     * clearing the map or showing the region button.
     */
    private int viewMode = MODE_OVERVIEW;

    /**
     * Holds 0 or 1 and is flipped only by toggleRegionType. updateCamera fits all trace points
     * while it is 0 or the overlay is a preview, and centres on one position otherwise.
     */
    private int mapType = 0;
    private MapCallback mapCallback;
    /**
     * Together with userInteracting this gates automatic refits in updateCamera; resetCameraState
     * and toggleRegionType clear both.
     */
    private boolean cameraFitted = false;
    private boolean userInteracting = false;

    private OrderDetailOverlay pathOverlay;
    private EdjCarOverlay userMarker;
    private DriverComingOverlay carMarker;
    private OrderTraceOverlay trackOverlay;
    private DriverOverlayManager driverOverlay;
    private SignMarker startMarker;
    private SignMarker finishMarker;
    private RoutePlanner routePlanner;
    /**
     * Written by RouteViewportListener with the width and height the route planner reports.
     */
    private float viewportX;
    private long viewportY;
    private InfoWindow arrivingInfoWindow;
    private ArrivingPointInfoView arrivingPointView;
    private InfoWindow waitingInfoWindow;
    private WaitingPointInfoView waitingPointView;
    private InfoWindow drivingInfoWindow;
    private DrivingPointInfoView drivingPointView;
    /**
     * Last valid position given to showUserMarker. It is kept after the user marker is removed, so
     * calcMapPadding can still use it in the Destination state.
     */
    private LatLng userLatLng;
    private InfoWindow destinationInfoWindow;
    private DestinationPointInfoView destinationPointView;
    private RouteViewportListener routeListener;
    /**
     * Set only in updateCamera's single-point branch; centerOnCurrentLocation does nothing while
     * it is null.
     */
    private Order orderInfo;
    /**
     * Set in updateCamera's fit-all branch; centerOnCurrentLocation prefers its currentPos over
     * other positions.
     */
    private OrderTraceInfo orderTrace;
    /**
     * Records the moveMap flag of the most recent updateCamera run.
     */
    private boolean followLocation;

    /**
     * updateOrderState compares the incoming state and id with these two fields. A different state
     * or id removes every marker and info window before new ones are drawn.
     */
    private OrderStatus lastOrderState = OrderStatus.Unknown;
    private String lastOrderId = "";
    /**
     * Set by updateOrderState and showCompletedOrder; onOffsetChanged adjusts the scroll offset
     * only while it is non-null.
     */
    private OrderStatus currentOrderState;

    /**
     * traceSeq and the time feed traceToken, built as millis + "_" + seq (for example "…_0", then
     * "…_1"). lastTraceTime holds the start of the current 200 ms window in drawPathWithIcon.
     */
    private int traceSeq = 0;
    private String traceToken = "";
    private long lastTraceTime = 0L;

    /**
     * Registers this view on the global event bus while attached. Any map drag marks the user as
     * interacting, and that stops the automatic camera refits in updateCamera.
     */
    public OrderPathMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppConstants.GLOBAL_EVENT_BUS.registerWhileAttached(this);
        cameraFitted = false;
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                userInteracting = true;
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            }
        });
    }

    /**
     * These getters return null once the matching marker has been cleared, and calcMapPadding
     * treats null as a missing point.
     */
    private LatLng getUserLatLng() {
        return userMarker != null ? userMarker.getPosition() : null;
    }


    private LatLng getCarLatLng() {
        return carMarker != null ? carMarker.getPosition() : null;
    }

    private LatLng getFinishLatLng() {
        return finishMarker != null ? finishMarker.getPosition() : null;
    }

    private LatLng getStartLatLng() {
        return startMarker != null ? startMarker.getPosition() : null;
    }

    /**
     * Each hide/clear helper also nulls its field, so the next show call creates a fresh
     * InfoWindow or marker instead of moving one that is gone.
     */
    private void hideArrivingInfoWindow() {
        if (arrivingInfoWindow != null) {
            baiduMap.hideInfoWindow(arrivingInfoWindow);
            arrivingInfoWindow = null;
        }
    }

    private void clearUserMarker() {
        if (userMarker != null) {
            userMarker.remove();
            userMarker = null;
        }
    }

    private void hideDestinationInfoWindow() {
        if (destinationInfoWindow != null) {
            baiduMap.hideInfoWindow(destinationInfoWindow);
            destinationInfoWindow = null;
        }
    }

    private void clearCarMarker() {
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
    }

    private void hideDrivingInfoWindow() {
        if (drivingInfoWindow != null) {
            baiduMap.hideInfoWindow(drivingInfoWindow);
            drivingInfoWindow = null;
        }
    }

    private void clearFinishMarker() {
        if (finishMarker != null) {
            finishMarker.remove();
            finishMarker = null;
        }
    }

    private void clearStartMarker() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
    }

    private void hideWaitingInfoWindow() {
        if (waitingInfoWindow != null) {
            baiduMap.hideInfoWindow(waitingInfoWindow);
            waitingInfoWindow = null;
        }
    }

    /**
     * The trace wins whenever it has orderStatesInfo, even if its accepted location is null. The
     * booking's start location is used only when the trace has no states, and null comes back when
     * neither source exists.
     */
    private LatLng getAcceptedLatLng(OrderInfo bookingOrder, OrderTraceInfo traceInfo) {
        LatLng pos = null;

        if (traceInfo != null && traceInfo.orderStatesInfo != null) {
            pos = traceInfo.getAcceptedLocation();
        } else if (bookingOrder != null && bookingOrder.startLocation != null) {
            pos = bookingOrder.startLocation.getLatLng();
        }

        return pos;
    }

    /**
     * Removes the same markers and windows that updateOrderState drops on a state change. The path
     * overlay, track overlay and driver overlay are left alone.
     */
    public void clearOverlays() {
        clearCarMarker();
        clearStartMarker();
        clearFinishMarker();
        hideArrivingInfoWindow();
        hideWaitingInfoWindow();
        hideDrivingInfoWindow();
        hideDestinationInfoWindow();
        clearUserMarker();
    }

    /**
     * After this, the next updateCamera run frames the camera again even if the user had moved the
     * map.
     */
    public void resetCameraState() {
        cameraFitted = false;
        userInteracting = false;
    }

    /**
     * Repeating the current mode changes nothing. Every handled mode clears the whole map through
     * baiduMap.clear(); only MODE_OVERVIEW shows the region-type button. Any value outside the
     * three cases only updates viewMode.
     */
    public void setViewMode(int mode) {
        if (mode == viewMode) {
            return;
        }
        viewMode = mode;
        switch (viewMode) {
            case MODE_LOCATION:
                clearMap();
                disableMyLocation();
                this.regionTypeButton.setVisibility(GONE);
                break;
            case MODE_ROUTE:
                clearMap();
                this.mapView.setEnabled(true);
                this.regionTypeButton.setVisibility(GONE);
                break;
            case MODE_OVERVIEW:
                clearMap();
                this.mapView.setEnabled(true);
                disableMyLocation();
                this.regionTypeButton.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // onRegionClick runs after the toggle, so the callback already sees the new mapType and
        // icon.
        if (v.getId() == R.id.btn_region_type) {
            toggleRegionType();
            if (mapCallback != null) {
                mapCallback.onRegionClick();
            }
        }
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        if (mapCallback != null) {
            mapCallback.onMapLoaded();
        }
    }

    /**
     * Both buttons are hidden here. The region button gets its click listener only in this method,
     * so its clicks reach onClick only after this has run and setViewMode(MODE_OVERVIEW) has made
     * it visible.
     */
    @Override
    public void moveToCurrentLocation() {
        super.moveToCurrentLocation();
        mapView.setEnabled(true);

        this.relocationButton.setVisibility(GONE);
        this.regionTypeButton.setVisibility(GONE);
        this.regionTypeButton.setOnClickListener(this);
        alignToolsLeft();
    }

    @Override
    protected void initMap() {
        super.initMap();
        // The my-location layer uses normal mode with a null custom marker, so the SDK's default
        // marker is shown.
        baiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
        // Restores the centre and zoom saved by MapUtils, if any, so the map reopens where it was
        // last left.
        if (MapUtils.hasLastScaleLevel()) {
            MapStatusUpdate lastMapCenterStatus = MapStatusUpdateFactory.newLatLngZoom(MapUtils.getLastMapCenter(),
                    MapUtils.getLastScaleLevel());
            baiduMap.animateMapStatus(lastMapCenterStatus);
        }
        // showDrivers and clearDriverOverlay use this overlay manager, so drivers can be shown
        // only after initMap has run.
        driverOverlay = new DriverOverlayManager(this.context, baiduMap);
    }

    /**
     * Host-side hooks: the two visibility answers back isRouteVisible and isDriverVisible, and the
     * two events forward region clicks and map loading.
     */
    public interface MapCallback {

        boolean isRouteVisible();
        boolean isDriverVisible();

        void onRegionClick();

        void onMapLoaded();
    }

    /**
     * mapType 0 switches to 1 with icon btn_maptool3, and 1 switches back to 0 with btn_maptool4.
     * The gating flags are reset so that updateMapScale(true) reframes at once; without a path
     * overlay nothing is reframed.
     */
    public void toggleRegionType() {

        if (mapType == 0) {
            regionTypeImage.setImageResource(R.drawable.btn_maptool3);
            mapType = 1;
        } else {
            regionTypeImage.setImageResource(R.drawable.btn_maptool4);
            mapType = 0;
        }

        cameraFitted = false;
        userInteracting = false;

        // The analytics label is the new mapType as text, "0" or "1".
        String label = mapType == 0 ? "0" : "1";
        EventUploader.logEvent(AnalyticsEvent.OrderMapType.getCode(), ViewAction.Click.getValue(), label);
        updateMapScale(true);
    }

    public void clearMap() {
        if (this.baiduMap != null) {
            this.baiduMap.clear();
        }
    }

    /**
     * Runs through postRunnable, as setMyLocation does; it turns the location layer off and clears
     * its data.
     */
    public void disableMyLocation() {
        this.postRunnable(new Runnable() {
            @Override
            public void run() {
                OrderPathMapView.this.baiduMap.setMyLocationEnabled(false);
                OrderPathMapView.this.baiduMap.setMyLocationData(null);
            }
        });
    }

    /**
     * Works only once updateCamera has stored orderInfo and a last device location exists. The
     * target prefers the trace's currentPos, then the order's latitude/longitude strings, and
     * falls back to the device location.
     */
    public void centerOnCurrentLocation() {
        if (orderInfo != null) {
            LocationInfo locationInfo = AppConstants.API_SERVICE.getLastLocation();
            if (locationInfo != null) {
                LatLng latLng = locationInfo.getLatLng();
                if (orderTrace != null && orderTrace.orderStatesInfo != null
                        && orderTrace.orderStatesInfo.currentPos != null) {
                    latLng = orderTrace.orderStatesInfo.currentPos.toLatLng();
                } else if (!TextUtils.isEmpty(orderInfo.latitude) && !TextUtils.isEmpty(orderInfo.longitude)) {
                    latLng = new LatLng(Double.parseDouble(orderInfo.latitude), Double.parseDouble(orderInfo.longitude));
                }
                MapUtils.moveToPointZoom19(mapView, latLng, false);
            }
        }
    }

    public void clearDriverOverlay() {
        if (driverOverlay != null) {
            driverOverlay.clearDrivers();
        }
    }

    /**
     * Synchronized with drawPathWithIcon and updateOrderState, so the overlay reference is not
     * swapped during a redraw.
     */
    public synchronized void clearOrderPath() {
        if (pathOverlay != null) {
            pathOverlay.clearAll();
            this.pathOverlay = null;
        }
    }

    /**
     * showTrack registers the overlay as the map's marker click listener, so it is unregistered
     * here as well as removed.
     */
    public synchronized void clearTrackOverlay() {
        if (trackOverlay != null) {
            trackOverlay.remove();
            baiduMap.removeMarkerClickListener(trackOverlay);
            trackOverlay = null;
        }
    }

    /**
     * Skips when either end is null. Otherwise the points go through drawRouteByCoords, which
     * rebuilds the LatLngs and calls planRoute.
     */
    private void drawRoute(LatLng start, LatLng end, RoutePlanner.TravelMode mode) {
        if (start != null && end != null) {
            drawRouteByCoords(start.latitude, start.longitude, end.latitude, end.longitude, mode);
        }
    }

    /**
     * The list replaces all drawn drivers. A null or empty list just clears them, and the work
     * runs through postRunnable.
     */
    public synchronized void showDrivers(final List<DriverInfo> drivers) {

        this.postRunnable(() -> {
            clearDriverOverlay();
            if (drivers != null && drivers.size() > 0) {
                driverOverlay.addDrivers(drivers);
            }
        });
    }

    /**
     * An invalid position removes the marker rather than leaving it at an old place. A valid one
     * reuses the existing SignMarker and only moves and relabels it.
     */
    private void showStartMarker(LatLng latLng, String placeName) {
        if (!MapUtils.isValidLatLng(latLng)) {
            clearStartMarker();
            return;
        }

        if (startMarker == null) {
            startMarker = new SignMarker(baiduMap, this.context);
        }

        startMarker.setIcon(R.drawable.map_sign_start).show(latLng, placeName);
    }

    /**
     * Resets the fit counter by passing true, so pressing locate always refits.
     */
    @Override
    public void onLocate() {
        fitMapToMarkers(true);
    }

    /**
     * Hidden when the distance text is empty or exactly "0". For "1500" the value parses to 1500f
     * and is formatted by formatDistanceToUser. The window is created only once a car marker
     * exists; after that, each call moves it to the car's position.
     */
    private void showArrivingInfo(final Order order) {
        mainHandler.post(() -> {
            if (order == null || TextUtils.isEmpty(order.realtimeDistance) || order.realtimeDistance.equals("0")) {
                hideArrivingInfoWindow();
                return;
            }

            if (arrivingPointView == null) {
                arrivingPointView = new ArrivingPointInfoView(context);
                arrivingPointView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            arrivingPointView.setTip1Text(DistanceTextFormatter.INSTANCE.formatDistanceToUser(Float.parseFloat(order.realtimeDistance))).updateViews();

            if (arrivingInfoWindow == null) {
                LatLng pos = getCarLatLng();
                if (pos != null) {
                    arrivingInfoWindow = new InfoWindow(arrivingPointView, pos, -DensityUtils.dpToPx(context, 0));
                    baiduMap.showInfoWindow(arrivingInfoWindow);
                }
            }

            LatLng position = getCarLatLng();
            if (position != null) {
                arrivingInfoWindow.setPosition(position);
            }
        });
    }

    /**
     * The listener and planner are made on first use and reused. WALKING and OTHER both run a
     * walking search; results arrive at RouteViewportListener.
     */
    private void planRoute(LatLng start, LatLng end, RoutePlanner.TravelMode mode) {
        if (start == null || end == null || mode == null) {
            return;
        }

        if (routeListener == null) {
            routeListener = new RouteViewportListener();
        }

        if (routePlanner == null) {
            routePlanner = new RoutePlanner(routeListener);
        }

        switch (mode) {
            case DRIVING:
                routePlanner.searchDriving(start, end);
                return;
            case WALKING:
            case OTHER:
                routePlanner.searchWalking(start, end);
                break;
            case BIKING:
                routePlanner.searchBiking(start, end);
                return;
            case ELECTRIC_BIKING:
                routePlanner.searchElectricBiking(start, end);
                return;
            default:
                return;
        }
    }

    /**
     * Unlike the start and finish markers, an invalid position leaves an existing car marker where
     * it was.
     */
    private void showCarMarker(LatLng latLng) {
        if (!MapUtils.isValidLatLng(latLng)) {
            return;
        }

        if (carMarker == null) {
            carMarker = new DriverComingOverlay(baiduMap);
        }
        carMarker.setPosition(latLng);
    }

    /**
     * Same source order as getAcceptedLatLng: the trace first, then the booking's start location,
     * otherwise an empty name.
     */
    private String getAcceptedPlaceName(OrderInfo bookingOrder, OrderTraceInfo traceInfo) {
        if (traceInfo != null && traceInfo.orderStatesInfo != null) {
            return traceInfo.getAcceptedName();
        } else if (bookingOrder != null && bookingOrder.startLocation != null) {
            return bookingOrder.getStartLocation().name;
        }

        return "";
    }

    /**
     * Delegates to the MapCallback and answers false when none is set.
     */
    @Override
    public Boolean isDriverVisible() {
        if (mapCallback != null) {
            return mapCallback.isDriverVisible();
        }
        return false;
    }

    private void drawRouteByCoords(double lat1, double lng1, double lat2, double lng2, RoutePlanner.TravelMode mode) {
        LatLng start = new LatLng(lat1, lng1);
        LatLng end = new LatLng(lat2, lng2);

        planRoute(start, end, mode);
    }

    /**
     * Same source order as getFinishLocation; an empty name comes back when neither source exists.
     */
    private String getFinishPlaceName(OrderInfo bookingOrder, OrderTraceInfo traceInfo) {
        if (traceInfo != null && traceInfo.orderStatesInfo != null) {
            return traceInfo.getFinishName();
        } else if (bookingOrder != null && bookingOrder.finishLocation != null) {
            return bookingOrder.getFinishLocation().name;
        }

        return "";
    }

    /**
     * Hidden when there is no wait time or it is 0. The minutes text comes from formatMinutes. The
     * window is created only while a car marker exists and sits 10 dp higher than the anchor,
     * through a negative y offset.
     */
    private void showWaitingInfo(final Order order) {
        mainHandler.post(() -> {
            if (order == null || order.waitTime == null || order.waitTime.waitTime == 0L) {
                hideWaitingInfoWindow();
                return;
            }

            if (waitingPointView == null) {
                waitingPointView = new WaitingPointInfoView(context);
                waitingPointView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            waitingPointView.setWaitedMinutesText(DistanceTextFormatter.INSTANCE.formatMinutes(order.waitTime.waitTime));
            waitingPointView.updateViews();

            if (waitingInfoWindow == null && getCarLatLng() != null) {
                waitingInfoWindow = new InfoWindow(waitingPointView, getCarLatLng(), -DensityUtils.dpToPx(context, 10));
                baiduMap.showInfoWindow(waitingInfoWindow);
            }

            LatLng position = getCarLatLng();
            if (position != null) {
                waitingInfoWindow.setPosition(position);
            }

        });
    }

    /**
     * A null callback makes isRouteVisible and isDriverVisible answer false and stops region and
     * map-loaded events from being forwarded.
     */
    public void setMapCallback(MapCallback callback) {
        this.mapCallback = callback;
    }

    /**
     * Without onTimer, a trace that reports no update is skipped. The old overlay is cleared
     * before the state check, so a non-timer call whose state code is below Destination leaves no
     * track drawn. Exceptions are printed and the map stays without a track.
     */
    public synchronized void showTrack(OrderTraceInfo traceInfo, boolean onTimer) {
        if (traceInfo == null) {
            return;
        }

        if (!onTimer && !traceInfo.needUpdateTrace()) {
            EdjLogger.debug("TRACE", "!orderTrace.needUpdateTrace(), return");
            return;
        }
        try {
            this.clearTrackOverlay();
            if (!onTimer
                    && traceInfo.orderStatesInfo.getOrderState().getCode() < OrderStatus.Destination.getCode()) {
                return;
            }

            trackOverlay = new OrderTraceOverlay(baiduMap);
            // The overlay stays registered as the marker click listener until clearTrackOverlay
            // removes it.
            baiduMap.setOnMarkerClickListener(trackOverlay);
            trackOverlay.setTraceInfo(traceInfo, onTimer);
            trackOverlay.redraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a path overlay exists. It reuses that overlay's preview flag, order and
     * trace to drive updateCamera.
     */
    private void updateMapScale(boolean hasSetting) {
        EdjLogger.debug("EMAP", "****updateOrderMapScale0");
        if (this.pathOverlay != null) {
            EdjLogger.debug("EMAP", "****updateOrderMapScale1");
            this.updateCamera(this.pathOverlay.isPreview(), hasSetting, this.pathOverlay.getOrderDetail(),
                    this.pathOverlay.getTraceInfo());
        }
    }

    /**
     * A call arriving within 200 ms of the last accepted one is dropped. After an accepted call at
     * t=1000, t=1150 is ignored and t=1210 is accepted. Without a picture URL the path is drawn at
     * once; otherwise Glide loads the bitmap and draws with it, or draws without it on failure.
     */
    private synchronized void drawPathWithIcon(final Order order, final OrderTraceInfo orderTraceInfo,
                                               final boolean preview) {
        long now = System.currentTimeMillis();
        if (now - lastTraceTime < 200) {
            return;
        }
        lastTraceTime = now;
        // The Glide callback reads this field when it fires, so it gets the token of the most
        // recent accepted call.
        traceToken = System.currentTimeMillis() + "_" + traceSeq++;

        if (order == null || TextUtils.isEmpty(order.pictureSmall)) {
            startOrderPath(order, orderTraceInfo, preview);
        } else {
            // Loading with the application context keeps the request tied to the application
            // lifecycle rather than an activity's.
            com.bumptech.glide.Glide.with(BaseApplication.getGlobalContext())
                    .asBitmap()
                    .load(order.pictureSmall)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@androidx.annotation.NonNull Bitmap resource,
                                      @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                            try {
                                // The previous overlay is removed before the new one replaces it;
                                // any exception is printed and leaves no path overlay.
                                clearOrderPath();
                                pathOverlay = new OrderDetailOverlay(context, baiduMap, order, orderTraceInfo, resource,
                                        preview, traceToken);
                                pathOverlay.setClickGuard(OrderPathMapView.this);
                                pathOverlay.redraw();
                                pathOverlay.refreshOverlays();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(@androidx.annotation.Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            startOrderPath(order, orderTraceInfo, preview);
                        }

                        @Override
                        public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                        }
                    });
        }

    }

    /**
     * order must be non-null, because its state code is read first. currentOrderState comes from
     * fromCode(orderStateCode), while the switch below uses getOrderState().
     */
    public synchronized void updateOrderState(OrderInfo bookingOrder, Order order,
                                              OrderTraceInfo traceInfo, boolean preview, boolean followLocation) {

        currentOrderState = OrderStatus.fromCode(order.orderStateCode);
        OrderStatus orderState = order.getOrderState();

        // Stale markers from the previous state or order are removed here, so that a new state
        // does not keep, for example, the car marker from the Accepted state. The destination
        // window is cleared by this step as well.
        if (lastOrderState != orderState || !lastOrderId.equals(order.orderIdText)) {
            clearCarMarker();
            clearStartMarker();
            clearFinishMarker();
            hideArrivingInfoWindow();
            hideWaitingInfoWindow();
            hideDrivingInfoWindow();
            hideDestinationInfoWindow();
            clearUserMarker();
        }

        // Recorded only after the comparison, so the next call compares against this one.
        lastOrderState = orderState;
        lastOrderId = order.orderIdText;

        // getCurrentLatLng also writes the position it finds back into order.latitude and
        // order.longitude.
        LatLng currentPos = getCurrentLatLng(order, traceInfo);
        LatLng acceptedPos = getAcceptedLatLng(bookingOrder, traceInfo);
        String acceptedName = getAcceptedPlaceName(bookingOrder, traceInfo);

        // Accepted shows the start and car markers, plans an electric-biking route from the car to
        // the start, and shows the distance window. Waiting swaps the route for the wait window.
        // Driving and Destination show the user marker with a fee window. Any other state shows
        // only the finish and start markers.
        switch (orderState) {
            case Accepted:
                showStartMarker(acceptedPos, acceptedName);
                showCarMarker(currentPos);
                drawRoute(currentPos, acceptedPos, RoutePlanner.TravelMode.ELECTRIC_BIKING);
                showArrivingInfo(order);
                break;
            case Waiting:
                showStartMarker(acceptedPos, acceptedName);
                showCarMarker(currentPos);
                showWaitingInfo(order);
                break;
            case Driving:
                showStartMarker(acceptedPos, acceptedName);
                showUserMarker(currentPos);
                showDrivingInfo(order, currentPos, traceInfo);
                break;
            case Destination:
                showStartMarker(acceptedPos, acceptedName);
                showUserMarker(currentPos);
                showDestinationInfo(order, currentPos, traceInfo);
                break;
            default:
                showFinishMarker(getFinishLocation(bookingOrder, traceInfo), getFinishPlaceName(bookingOrder, traceInfo));
                showStartMarker(acceptedPos, acceptedName);
                break;
        }

        // Passing true resets the fit counter, so every state update reframes the markers.
        fitMapToMarkers(true);
    }

    /**
     * These initializers run after the base constructor returns, so they rely on it having set
     * context. paddingRight reuses the 80 dp top padding.
     */
    private int paddingTop = DensityUtils.dpToPx(context, 80);
    private int paddingRight = paddingTop;
    private int panelHeight = DensityUtils.dpToPx(context, 380);
    private int paddingBottom = DensityUtils.dpToPx(context, 100);
    private int yOffset = 0;

    /**
     * The result is 60 dp plus 32 dp when the start point's latitude is at or above the end
     * point's, and 60 dp plus 5 dp otherwise. A missing point also gives 65 dp. In Destination the
     * last userLatLng stands in when the user marker is gone.
     */
    private int calcMapPadding(OrderStatus status) {
        int minPadding = DensityUtils.dpToPx(context, 60);
        LatLng startPosition = null;
        LatLng endPosition = null;

        switch (status) {
            case Accepted:
                startPosition = getCarLatLng();
                endPosition = getStartLatLng();
                break;
            case Waiting:
                startPosition = getCarLatLng();
                endPosition = getStartLatLng();
                break;
            case Driving:
                startPosition = getUserLatLng();
                endPosition = getFinishLatLng();
                break;
            case Destination: {
                LatLng userPosition = getUserLatLng();
                startPosition = userPosition == null ? userLatLng : userPosition;
                endPosition = getFinishLatLng();
                break;
            }
            default:
                break;
        }

        return startPosition != null && endPosition != null && startPosition.latitude >= endPosition.latitude ?
                minPadding + DensityUtils.dpToPx(context, 32) : minPadding + DensityUtils.dpToPx(context, 5);
    }

    /**
     * Needs a valid position, a trace and an order. Without a fee on the trace the window is
     * hidden and nothing else changes.
     */
    private void showDrivingInfo(final Order order, final LatLng latlng, final OrderTraceInfo orderTrace) {
        if (!MapUtils.isValidLatLng(latlng)
                || orderTrace == null || order == null) {
            return;
        }

        if (drivingPointView == null) {
            drivingPointView = new DrivingPointInfoView(context);
            drivingPointView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The click handler is attached on every call, so it captures the trace and order of the
        // latest call. Later calls reuse the same view.
        drivingPointView.setOnClickListener(v-> {
                H5TraceParams h5TraceParams = new H5TraceParams();
                h5TraceParams.source = orderTrace.source;
                h5TraceParams.channel = orderTrace.channel;
                if (orderTrace.orderFee != null) {
                    h5TraceParams.total = orderTrace.orderFee.total;
                    h5TraceParams.collectionFee = orderTrace.orderFee.collectionFee;
                }
                h5TraceParams.cityId = order.cityId;
                // The params go through Gson, then JsonParser2, and the result's text is
                // URL-encoded as UTF-8 into the fee-detail URL. It stays empty when parsing gives
                // null or encoding fails.
                Object obj = JsonParser2.parse(AppConstants.GSON.toJson(h5TraceParams));
                String sparam = "";
                try {
                    sparam = obj != null ? URLEncoder.encode(obj.toString(), "utf-8") : "";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PriceDetailWebViewActivity.startPriceDetailWithChannel(
                        EDJApp.getInstance().getTopActivity(), "费用明细", "",
                        UrlConfig.getOrderFeeDetailUrlWithData(sparam), orderTrace.source, orderTrace.channel, "", 2);
            });

        if (orderTrace.orderFee != null) {
            // The tip text is empty when driveDistance is empty. The fee is total parsed as a
            // float, so "56.5" becomes 56.5f before formatPrice.
            drivingPointView.setTip1Text((!TextUtils.isEmpty(orderTrace.orderFee.driveDistance) ? "已行驶 | " + orderTrace.orderFee.driveDistance : ""))
                    .setFeeText(DistanceTextFormatter.INSTANCE.formatPrice(Float.parseFloat(orderTrace.orderFee.total)))
                    .updateViews();
        }else {
            hideDrivingInfoWindow();
            return;
        }


        // Created once; later calls only move the existing window to the new position.
        if (drivingInfoWindow == null && latlng != null) {
            drivingInfoWindow = new InfoWindow(drivingPointView, latlng, -DensityUtils.dpToPx(context, 10));
            baiduMap.showInfoWindow(drivingInfoWindow);
        }


        drivingInfoWindow.setPosition(latlng);
    }

    /**
     * Both positions and names come from the trace alone, since the booking order is passed as
     * null. Car and user markers are not removed here, so any that remain are still included in
     * the fit.
     */
    public synchronized void showCompletedOrder(OrderTraceInfo orderTrace) {

        currentOrderState = OrderStatus.Completed;

        LatLng acceptedPos = getAcceptedLatLng(null, orderTrace);
        String acceptedName = getAcceptedPlaceName(null, orderTrace);

        showFinishMarker(getFinishLocation(null, orderTrace), getFinishPlaceName(null, orderTrace));
        showStartMarker(acceptedPos, acceptedName);

        fitMapToMarkers(true);

    }

    /**
     * Same pattern as showStartMarker: an invalid position removes the marker, and a valid one
     * reuses and relabels it.
     */
    private void showFinishMarker(LatLng latLng, String destinationName) {
        if (!MapUtils.isValidLatLng(latLng)) {
            clearFinishMarker();
            return;
        }

        if (finishMarker == null) {
            finishMarker = new SignMarker(baiduMap, this.context);
        }

        finishMarker.setIcon(R.drawable.map_sign_down).show(latLng, destinationName);
    }

    /**
     * An invalid position leaves an existing marker in place and keeps the old userLatLng.
     */
    private void showUserMarker(LatLng latLng) {
        if (!MapUtils.isValidLatLng(latLng)) {
            return;
        }
        userLatLng = latLng;

        if (userMarker == null) {
            userMarker = new EdjCarOverlay(baiduMap);
        }
        userMarker.setPosition(latLng);
    }

    //更新我的位置
    private void updateMyLocation(final OrderInfo bookingOrder, final Order order) {
        if (bookingOrder == null || order == null) {
            return;
        }

        postRunnable(new Runnable() {

            @Override
            public void run() {

                // The device location is shown only in Accepted and Waiting, using the booking's
                // coordinates. Every other state turns the location layer off.
                OrderStatus status = order.getOrderState();
                if (!OrderStatus.Accepted.equals(status) && !OrderStatus.Waiting.equals(status)) {
                    disableMyLocation();
                    return;
                }

                LocationInfo locationInfo = new LocationInfo();
                locationInfo.lat = bookingOrder.getLat();
                locationInfo.lng = bookingOrder.getLng();

                setMyLocation(locationInfo);
            }
        });

    }

    /**
     * The layer is enabled before the data check. A null argument falls back to the last device
     * location, and if that is also null the layer stays on without new data.
     */
    public void setMyLocation(final LocationInfo locationInfo) {
        this.postRunnable(new Runnable() {
            @Override
            public void run() {
                OrderPathMapView.this.baiduMap.setMyLocationEnabled(true);
                LocationInfo info = locationInfo == null ? AppConstants.API_SERVICE.getLastLocation() : locationInfo;
                if (info == null) {
                    return;
                }
                MyLocationData locationData = (new MyLocationData.Builder()).latitude(info.lat).longitude(info.lng)
                        .build();
                OrderPathMapView.this.baiduMap.setMyLocationData(locationData);
            }
        });
    }

    /**
     * The live location is used when the trace state is Accepted or the order's own state is
     * Driving. A Waiting trace gives arrivePos, a Destination trace gives finishPos, and a
     * completed order gives the completion point. Any other case gives null.
     */
    private LatLng getCurrentLatLng(Order order, final OrderTraceInfo orderTrace) {

        LatLng latLng = null;

        if (orderTrace != null && orderTrace.orderStatesInfo != null && order != null) {
            OrderStatus status = orderTrace.orderStatesInfo.getOrderState();
            if ((OrderStatus.Accepted.equals(status) || OrderStatus.Driving.equals(order.getOrderState()))) {
                latLng = orderTrace.getCurrentLocation();
            } else if (OrderStatus.Waiting.equals(status) ) {
                latLng = orderTrace.orderStatesInfo.arrivePos != null ?
                        orderTrace.orderStatesInfo.arrivePos.toLatLng() : null;
            } else if (OrderStatus.Destination.equals(status)) {
                latLng = orderTrace.orderStatesInfo.finishPos != null ? orderTrace.orderStatesInfo.finishPos.toLatLng() : null;
            } else if (OrderManager.isCompleted(order)) {
                latLng = orderTrace.orderStatesInfo.getCompletePos() != null ? orderTrace.orderStatesInfo.getCompletePos().toLatLng() : null;
            }
        }

        // Written back so that centerOnCurrentLocation and updateCamera can later read the latest
        // position from the order's strings.
        if (latLng != null) {
            order.latitude = String.valueOf(latLng.latitude);
            order.longitude = String.valueOf(latLng.longitude);
        }

        return latLng;
    }

    /**
     * The trace's finish location wins whenever it has orderStatesInfo; the booking's finish
     * location is used only otherwise.
     */
    public LatLng getFinishLocation(OrderInfo bookingOrder, OrderTraceInfo traceInfo) {
        LatLng pos = null;


        if (traceInfo != null && traceInfo.orderStatesInfo != null) {
            pos = traceInfo.getFinishLocation();
        } else if (bookingOrder != null && bookingOrder.finishLocation != null) {
            pos = bookingOrder.finishLocation.getLatLng();
        }

        return pos;
    }

    /**
     * Runs through postRunnable. A preview, or mapType 0, frames every known point; otherwise the
     * camera centres on one position.
     */
    private synchronized void updateCamera(boolean isPreview, boolean moveMap, final Order order,
                                           final OrderTraceInfo orderTraceInfo) {
        postRunnable(() -> {
            followLocation = moveMap;

            if (isPreview || mapType == 0) {
                orderTrace = orderTraceInfo;
                List<LatLng> latLngList = new ArrayList<LatLng>();
                if (orderTraceInfo != null && orderTraceInfo.orderStatesInfo != null) {
                    if (orderTraceInfo.orderStatesInfo.acceptPos != null) {
                        latLngList.add(orderTraceInfo.orderStatesInfo.acceptPos.toLatLng());
                    }
                    if (orderTraceInfo.orderStatesInfo.arrivePos != null) {
                        latLngList.add(orderTraceInfo.orderStatesInfo.arrivePos.toLatLng());
                    }
                    if (orderTraceInfo.orderStatesInfo.finishPos != null) {
                        latLngList.add(orderTraceInfo.orderStatesInfo.finishPos.toLatLng());
                    }
                    if (orderTraceInfo.orderStatesInfo.getCompletePos() != null) {
                        latLngList.add(orderTraceInfo.orderStatesInfo.getCompletePos().toLatLng());
                    }

                    // The live position is added only while the order is Accepted or Driving; in
                    // Accepted the device's last location is added too.
                    if (orderTraceInfo.orderStatesInfo.currentPos != null && order != null
                            && (OrderStatus.Accepted.equals(order.getOrderState())
                            || OrderStatus.Driving.equals(order.getOrderState()))) {
                        latLngList.add(orderTraceInfo.orderStatesInfo.currentPos.toLatLng());
                    }
                }

                if (order != null && OrderStatus.Accepted.equals(order.getOrderState())
                        && AppConstants.API_SERVICE.getLastLocation() != null) {
                    latLngList.add(AppConstants.API_SERVICE.getLastLocation().getLatLng());
                }

                // With no trace points at all, the device location alone keeps the fit from being
                // empty.
                if (latLngList.size() == 0 && AppConstants.API_SERVICE.getLastLocation() != null) {
                    latLngList.add(AppConstants.API_SERVICE.getLastLocation().getLatLng());
                }

                if (this.trackOverlay != null) {
                    OrderTraceInfo trackInfo = this.trackOverlay.getTraceInfo();
                    if (trackInfo != null) {
                        List<LatLng> driverInfos = trackInfo.getArrivalLatLngs();
                        if (driverInfos != null) {
                            for (LatLng latLng : driverInfos) {
                                latLngList.add(latLng);
                            }
                        }
                        driverInfos = trackInfo.getDriveLatLngs();
                        if (driverInfos != null) {
                            for (LatLng latLng : driverInfos) {
                                latLngList.add(latLng);
                            }
                        }
                    }
                }
                // In this branch mapType is non-zero only for previews, and previews always refit.
                // With mapType 0, the first call fits. Once cameraFitted and userInteracting are
                // both true, fitting stops until resetCameraState or toggleRegionType clears them.
                if (mapType != 0 || !cameraFitted || !userInteracting) {
                    if (!cameraFitted) {
                        cameraFitted = true;
                    }
                    MapUtils.fitPointsWithPadding(mapView, latLngList, null, null, false);
                }
            } else {
                // Uses the same position order as centerOnCurrentLocation, and needs a last device
                // location and a map projection. It uses the same fitted-and-dragged rule for
                // stopping.
                if (order != null) {
                    orderInfo = order;
                    LocationInfo locationInfo = AppConstants.API_SERVICE.getLastLocation();
                    if (locationInfo != null) {
                        LatLng latLng = locationInfo.getLatLng();
                        if (orderTraceInfo != null && orderTraceInfo.orderStatesInfo != null
                                && orderTraceInfo.orderStatesInfo.currentPos != null) {
                            latLng = orderTraceInfo.orderStatesInfo.currentPos.toLatLng();
                        } else if (!TextUtils.isEmpty(order.latitude) && !TextUtils.isEmpty(order.longitude)) {
                            latLng = new LatLng(Double.parseDouble(order.latitude), Double.parseDouble(order.longitude));
                        }
                        if (baiduMap != null && baiduMap.getProjection() != null && latLng != null
                                && (!cameraFitted || !userInteracting)) {
                            if (!cameraFitted) {
                                cameraFitted = true;
                            }
                            MapUtils.moveToPointZoom19(mapView, latLng, false);
                        }
                    }
                }
            }
        });

    }

    /**
     * Draws the path overlay without a bitmap; used when the order has no picture or Glide fails
     * to load it.
     */
    private void startOrderPath(final Order order, final OrderTraceInfo orderTraceInfo, final boolean preview) {
        this.clearOrderPath();
        this.pathOverlay = new OrderDetailOverlay(context, baiduMap, order, orderTraceInfo, null, preview, traceToken);
        this.pathOverlay.setClickGuard(OrderPathMapView.this);
        this.pathOverlay.redraw();
        this.pathOverlay.refreshOverlays();
    }

    /**
     * Receives route planner results and keeps only the reported width and height.
     */
    class RouteViewportListener implements RoutePlanner.RouteCallback {

        @Override
        public void onRouteResult(int width, int height, RoutePlanner.TravelMode mode) {
            OrderPathMapView.this.viewportX = width;
            OrderPathMapView.this.viewportY = height;
        }
    }

    /**
     * Delegates to the MapCallback and answers false when none is set.
     */
    @Override
    public Boolean isRouteVisible() {
        if (mapCallback != null) {
            return mapCallback.isRouteVisible();
        }
        return false;
    }

    /**
     * In px, with padding 100, height 1000 and scrollY 950: gap is 50, and on a 3x screen 150 + 50
     * is subtracted, giving 750. With scrollY 300 the gap is -600; 600 exceeds 330 + 200, so
     * scrollY becomes 500. Markers are refit only when the result differs from yOffset.
     */
    @Override
    public void onOffsetChanged(int scrollY) {
        if (currentOrderState != null) {
            int padding = calcMapPadding(currentOrderState);
            int height = this.getMeasuredHeight();
            if (height > 0) {
                int gap = padding + scrollY - height;
                if (gap >= 0) {
                    int rawGap = DensityUtils.dpToPx(this.context, 50) + gap;
                    int offset = Math.max(0, rawGap);
                    scrollY -= offset;
                } else {
                    int overshoot = -gap;
                    int maxOffsetY = DensityUtils.dpToPx(this.context, 110) + 200;
                    if (overshoot > maxOffsetY) {
                        scrollY += 200;
                    }
                }
            }
        }

        if (scrollY != yOffset) {
            yOffset = scrollY;
            fitMapToMarkers(true);
        }
    }

    /**
     * fitMapToMarkers resets both when called with true; otherwise the counter wraps to 0 on every
     * fifth call.
     */
    private int refreshCounter = 0;
    private boolean overviewPending = false;

    /**
     * Collects the valid positions of the car, start, finish and user markers and fits them with
     * 80 dp top and right padding, 100 dp bottom padding and the yOffset shift. With no valid
     * position the camera is left unchanged.
     */
    public void fitMapToMarkers(boolean fit) {
        if (fit) {
            refreshCounter = 0;
            overviewPending = false;
        }

        refreshCounter++;
        if (refreshCounter >= 5) {
            refreshCounter = 0;
            overviewPending = false;
        }

        if (overviewPending) {
            return;
        }

        List<LatLng> markers = new ArrayList<>();
        LatLng pos;
        pos = getCarLatLng();
        if (MapUtils.isValidLatLng(pos)) {
            markers.add(pos);
        }

        if (startMarker != null) {
            pos = startMarker.getPosition();
            if (MapUtils.isValidLatLng(pos)) {
                markers.add(pos);
            }
        }

        if (finishMarker != null) {
            pos = finishMarker.getPosition();
            if (MapUtils.isValidLatLng(pos)) {
                markers.add(pos);
            }
        }

        if (userMarker != null) {
            pos = getUserLatLng();
            if (MapUtils.isValidLatLng(pos)) {
                markers.add(pos);
            }
        }

        if (markers.size() > 0) {
            MapUtils.fitPointsToView(mapView, markers, paddingTop, paddingBottom, paddingRight, yOffset, true);
        }
    }

    /**
     * Null and any status not listed, such as Unknown, give false. The completed, settled and
     * cancelled states count as true along with the four live states.
     */
    public boolean isOrderActive(OrderStatus orderStatus) {
        if (orderStatus == null) {
            return false;
        }
        switch (orderStatus) {
            case Accepted:
            case Waiting:
            case Driving:
            case Destination:
            case Completed:
            case Completed1:
            case Settled:
            case NoDriverResponse:
            case CanceledByUser:
            case CanceledByDriver:
            case Canceled:
            case CanceledByDriverNew:
            case ServerForceCompleted:
            case ServerForceClose:
            case ServerOptionServiceCancel:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same preconditions and window handling as showDrivingInfo. The tip reads price, "|", then
     * the drive distance, or nothing after "|" when that is empty.
     */
    private void showDestinationInfo(final Order order, final LatLng latlng, final OrderTraceInfo orderTrace) {
        if (!MapUtils.isValidLatLng(latlng)
                || orderTrace == null || order == null) {
            return;
        }

        if (destinationPointView == null) {
            destinationPointView = new DestinationPointInfoView(context);
            destinationPointView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // As in showDrivingInfo, this captures the latest call's trace and order.
        destinationPointView.setOnClickListener(v-> {
                H5TraceParams h5TraceParams = new H5TraceParams();
                h5TraceParams.source = orderTrace.source;
                h5TraceParams.channel = orderTrace.channel;
                if (orderTrace.orderFee != null) {
                    h5TraceParams.total = orderTrace.orderFee.total;
                    h5TraceParams.collectionFee = orderTrace.orderFee.collectionFee;
                }
                h5TraceParams.cityId = order.cityId;
                Object obj = JsonParser2.parse(AppConstants.GSON.toJson(h5TraceParams));
                String sparam = "";
                try {
                    sparam = obj != null ? URLEncoder.encode(obj.toString(), "utf-8") : "";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PriceDetailWebViewActivity.startPriceDetailWithChannel(
                        EDJApp.getInstance().getTopActivity(), "费用明细", "",
                        UrlConfig.getOrderFeeDetailUrlWithData(sparam), orderTrace.source, orderTrace.channel, "", 2);
            });

        if (orderTrace.orderFee != null) {
            destinationPointView.setTip1Text(DistanceTextFormatter.INSTANCE.formatPrice(Float.parseFloat(orderTrace.orderFee.total)) + "|" +
                    (!TextUtils.isEmpty(orderTrace.orderFee.driveDistance) ? orderTrace.orderFee.driveDistance : "")).setFeeText("查看明细").updateViews();
        }else {
            hideDestinationInfoWindow();
            return;
        }


        if (destinationInfoWindow == null && latlng != null) {
            destinationInfoWindow = new InfoWindow(destinationPointView, latlng, -DensityUtils.dpToPx(context, 10));
            baiduMap.showInfoWindow(destinationInfoWindow);
        }


        destinationInfoWindow.setPosition(latlng);
    }
}
