/*
 * Draws the map for one order: nearby driver markers, start and end signs, a destination marker, a
 * passenger car marker, a route line, a trace line, and info windows for arriving, waiting,
 * driving and appointment states. Public entry points such as setMapMode, updateOrderSnapshot,
 * showDriverMarkers and drawRoute change field state, and most drawing is then posted to the
 * shared main handler or postRunnable. adjustVisibleSpan fits the camera to whichever overlays are
 * present for the current order status. It uses getRouteBottomPadding and the scroll-driven
 * paddingBottom to do this, or it hands the padding to SyncOrderManager while driving with routing
 * on. resetMapState tears everything down whenever the mode or the tracked order changes.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.map.OrderInfo;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.DynamicConfig;
import cn.obbetor.android.client.map.detail.OrderDetailInfo;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.map.order.DistanceTextFormatter;
import cn.obbetor.android.client.map.order.SyncOrderManager;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.model.beans.OrderTraceResponse;
import cn.obbetor.android.client.module.maps.AppointmentPointInfoView;
import cn.obbetor.android.client.module.maps.DriverComingOverlay;
import cn.obbetor.android.client.module.maps.DriverOverlayManager;
import cn.obbetor.android.client.module.maps.EdjCarOverlay;
import cn.obbetor.android.client.module.maps.OrderDetailOverlay2.ClickGuard;
import cn.obbetor.android.client.module.maps.PointOverlay;
import cn.obbetor.android.client.module.maps.SignMarker;
import cn.obbetor.android.client.module.maps.TraceOverlay;
import cn.obbetor.android.client.module.maps.newmap.RoutePlanner;
import cn.obbetor.android.client.module.maps.syncmap.ArrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.DrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.WaitingPointInfoView;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowScrollView;
import cn.obbetor.android.client.util.MapUtils;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class EDJOrderPathMapView extends EDJBaseMapView implements View.OnClickListener, ClickGuard,
        EDJLocationView.OnLocateListener, OrderFlowScrollView.OffsetListener {

    /**
     * Map modes for setMapMode; each mode decides whether the map view accepts touch.
     */
    public static final int MODE_PICKUP = 1;
    public static final int MODE_ROUTE = 2;
    public static final int MODE_WAITING = 3;
    public static final int MODE_DRIVING = 4;
    public static final int MODE_COMPLETED = 5;
    private static final String TAG = EDJOrderPathMapView.class.getSimpleName();
    /**
     * Static, so every instance shares one handler bound to the looper of the thread that first
     * initializes this class; all posted info-window work runs there.
     */
    private final static Handler mainHandler = new Handler(Looper.myLooper());
    private RouteResultCallback routeCallback;
    /**
     * Latest route result from RouteResultCallback; zero hides the arriving window and is also
     * shown as the distance while paid waiting.
     */
    private float routeDistance;
    private DriverOverlayManager driverOverlay;
    private EdjCarOverlay passengerMarker;
    private RoutePlanner routeDrawer;
    private long routeDuration;
    private PointOverlay routeOverlay;
    private String orderId;
    private OrderStatus orderStatus;
    private MapListener mapListener;
    private boolean locationEnabled;
    /**
     * Null is treated the same as true by showWaitingInfo, so the free-wait tip shows until
     * updateWaitingTimes sets it.
     */
    private Boolean waitingFree;
    private boolean waitingInFreeTime;
    /**
     * Magnitude of the remaining free wait or of the overtime, in seconds, as computed by
     * updateWaitingTimes; waitingInFreeTime says which.
     */
    private long waitingTime;
    /**
     * Holds the total free wait time, not a timestamp; it is passed with waitingTime to the
     * waiting view's progress bar.
     */
    private long waitingEndTime;
    private AppointmentPointInfoView appointmentView;
    private InfoWindow appointmentWindow;
    private ArrivingPointInfoView arrivingView;
    private InfoWindow arrivingWindow;
    private WaitingPointInfoView waitingView;
    private InfoWindow waitingWindow;
    private DrivingPointInfoView drivingView;
    private InfoWindow drivingWindow;
    /**
     * Distance shown in the driving window; zero removes the window.
     */
    private float drivingDistance;
    private String drivingOrderId;
    private TraceOverlay traceOverlay;
    private SignMarker startSign;
    private SignMarker endSign;
    private DriverComingOverlay destinationMarker;
    /**
     * Last valid position given to showPassengerMarker; clearing the marker does not reset it, so
     * getRouteBottomPadding can still fall back to it.
     */
    private LatLng passengerPosition;
    /**
     * Bottom padding driven by the scrolling panel; getMapPaddingBottom raises it to at least
     * minPadding before use.
     */
    private int paddingBottom = 0;

    boolean routeEnabled = true;
    /**
     * Starts as MODE_COMPLETED, so a first setMapMode(MODE_COMPLETED) returns early and does not
     * reset the map.
     */
    private int mapMode = MODE_COMPLETED;
    private boolean endSignShown = false;
    /**
     * mapScaled is set after a camera fit so repeated adjustVisibleSpan calls skip refitting;
     * scaleCounter forces a refit every fifth call.
     */
    private boolean mapScaled = false;
    private int scaleCounter = 0;

    /**
     * Top and side padding for camera fits, in pixels for the device density.
     */
    private int spanPadding = DensityUtils.dpToPx(context, 80.0F);
    private int spanPaddingSide = spanPadding;
    /**
     * Lowest bottom padding allowed for fits, used both by getMapPaddingBottom and by
     * onOffsetChanged.
     */
    private int minPadding = DensityUtils.dpToPx(context, 380.0F);

    public EDJOrderPathMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Asks the config manager for a keyed dynamic config; the callback may come from another
        // thread, so it posts a MapPathUpdater for this view to the main handler.
        AppConfigManager.getInstance().getKeyed(DynamicConfig.class,
                "[{\"key\":\"customer_dynamic_config\", \"subkey\":\"baidu_sync_enable\"}]",
                (DynamicConfig dynamicConfig, AppConfigManager.ConfigResult result) -> mainHandler.post(
                        new MapPathUpdater(this, dynamicConfig)));
    }

    /**
     * These position getters return null when the matching marker or sign has not been created or
     * has been cleared.
     */
    private LatLng getPassengerLatLng() {
        if (passengerMarker != null) {
            return passengerMarker.getPosition();
        }
        return null;
    }

    private LatLng getDestinationLatLng() {
        if (destinationMarker != null) {
            return destinationMarker.getPosition();
        }
        return null;
    }

    private LatLng getEndLatLng() {
        if (endSign != null) {
            return endSign.getPosition();
        }
        return null;
    }

    private int getMapPaddingBottom() {
        // Also writes the clamp back into paddingBottom: with paddingBottom 0 it stores and
        // returns minPadding (380dp), and values at or above minPadding are returned unchanged.
        return paddingBottom < minPadding ? (paddingBottom = minPadding) : paddingBottom;
    }

    private String getOrderId() {
        return orderId;
    }

    private OrderStatus getOrderStatus() {
        return orderStatus;
    }

    private boolean isLocationEnabled() {
        return locationEnabled;
    }

    private LatLng getStartLatLng() {
        if (startSign != null) {
            return startSign.getPosition();
        }
        return null;
    }

    /**
     * Clears the flag that updateLocation checks and hides the location layer at once; baiduMap
     * must already be set.
     */
    private void disableLocation() {
        locationEnabled = false;
        baiduMap.setMyLocationEnabled(false);
    }

    private void ensureBaiduMap() {
        if (baiduMap == null) {
            baiduMap = getBaiduMap();
        }
        if (baiduMap == null) {
            return;
        }
    }

    private boolean isRouteEnabled() {
        return routeEnabled;
    }

    /**
     * Removes every overlay and info window this view owns. Each clear method is a no-op when its
     * field is null and sets the field to null after removal, so calling this twice is harmless.
     */
    final void clearAll() {
        clearTraceOverlay();
        clearStartSign();
        clearEndSign();
        clearDestinationMarker();
        clearPassengerMarker();
        clearRouteDrawer();
        clearArrivingWindow();
        clearWaitingWindow();
        clearDrivingWindow();
        clearRouteOverlay();
        clearDriverOverlay();
        clearAppointmentWindow();
    }

    private void clearRouteDrawer() {
        if (routeDrawer != null) {
            routeDrawer.release();
            routeDrawer = null;
        }
    }

    private void clearArrivingWindow() {
        if (arrivingWindow != null) {
            baiduMap.hideInfoWindow(arrivingWindow);
            arrivingWindow = null;
        }
    }

    private void clearPassengerMarker() {
        if (passengerMarker != null) {
            passengerMarker.remove();
            passengerMarker = null;
        }
    }

    private void clearDestinationMarker() {
        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
        }
    }

    private void clearDrivingWindow() {
        if (drivingWindow != null) {
            baiduMap.hideInfoWindow(drivingWindow);
            drivingWindow = null;
        }
    }

    private void clearEndSign() {
        if (endSign != null) {
            endSign.remove();
            endSign = null;
        }
    }

    private void clearStartSign() {
        if (startSign != null) {
            startSign.remove();
            startSign = null;
        }
    }

    private void clearTraceOverlay() {
        if (traceOverlay != null) {
            traceOverlay.remove();
            traceOverlay = null;
        }
    }

    private void clearWaitingWindow() {
        if (waitingWindow != null) {
            baiduMap.hideInfoWindow(waitingWindow);
            waitingWindow = null;
        }
    }

    /**
     * Only does something once showWaitingInfo has created the waiting view.
     */
    private void updateWaitingTimer() {
        if (waitingView == null) {
            return;
        }
        waitingView.setLoadingProgress(waitingEndTime, waitingTime);
    }

    private void showArrivingInfo() {
        // Posted to the main handler because route results may arrive on another thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A zero distance means no usable route, so the window is removed rather than
                // showing zero.
                if (routeDistance == 0.f) {
                    clearArrivingWindow();
                    return;
                }
                // Floors the ETA at 60 before formatting; a result of 25 is shown as 60.
                if (routeDuration < 60) {
                    routeDuration = 60;
                }
                if (arrivingView == null) {
                    arrivingView = new ArrivingPointInfoView(context);
                    arrivingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                arrivingView.setTip1Text(DistanceTextFormatter.INSTANCE.formatDistanceToUser(routeDistance)).setTip2Text(DistanceTextFormatter.INSTANCE.formatEtaArrival(routeDuration)).updateViews();
                // The window is created only once a destination marker exists; after that it is
                // only moved, so the same view and window are reused.
                if (arrivingWindow == null && getDestinationLatLng() != null) {
                    arrivingWindow = new InfoWindow(arrivingView, getDestinationLatLng(), -DensityUtils.dpToPx(context, 0.0F));
                    baiduMap.showInfoWindow(arrivingWindow);
                }
                if (getDestinationLatLng() != null) {
                    arrivingWindow.setPosition(getDestinationLatLng());
                }
            }
        });
    }

    private void showWaitingInfo() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingView == null) {
                    waitingView = new WaitingPointInfoView(context);
                    waitingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                waitingView.setTitleText(DistanceTextFormatter.INSTANCE.getWaitingTitle());
                // Free or unknown waiting shows the free-wait tip; paid waiting shows the route
                // distance instead.
                if (waitingFree == null || waitingFree) {
                    waitingView.setTip2Text(DistanceTextFormatter.INSTANCE.getWaitingTip(waitingInFreeTime));
                } else {
                    waitingView.setTip2Text(DistanceTextFormatter.INSTANCE.getWaitingDistance(routeDistance));
                }

                EdjLogger.error("kmdebug", " >>> getWaitingTip:" + DistanceTextFormatter.INSTANCE.getWaitingTip(waitingInFreeTime));
                EdjLogger.error("kmdebug", " >>> getWaitingDistance:" + DistanceTextFormatter.INSTANCE.getWaitingDistance(routeDistance));
                EdjLogger.error("kmdebug", " >>> getWaitingTime free:" + DistanceTextFormatter.INSTANCE.getWaitingTime(true, waitingTime));
                EdjLogger.error("kmdebug", " >>> getWaitingDistance nofree:" + DistanceTextFormatter.INSTANCE.getWaitingTime(false, waitingTime));

                // The free and paid texts are separate fields on the view, and the progress timer
                // is refreshed only while in free time.
                if (waitingInFreeTime) {
                    waitingView.setFreeSecondsText(DistanceTextFormatter.INSTANCE.getWaitingTime(true, waitingTime));
                } else {
                    waitingView.setPaidSecondsText(DistanceTextFormatter.INSTANCE.getWaitingTime(false, waitingTime));
                }
                waitingView.updateViews();
                if (waitingInFreeTime) {
                    updateWaitingTimer();
                }
                // As with the arriving window, the window is created once the destination marker
                // exists and is then repositioned on each update.
                if (waitingWindow == null && getDestinationLatLng() != null) {
                    waitingWindow = new InfoWindow(waitingView, getDestinationLatLng(), -DensityUtils.dpToPx(context, 10.0F));
                    baiduMap.showInfoWindow(waitingWindow);
                }
                if (getDestinationLatLng() != null) {
                    waitingWindow.setPosition(getDestinationLatLng());
                }
            }
        });
    }

    private void clearMap() {
        if (baiduMap != null) {
            // Resetting mapScaled lets the next adjustVisibleSpan fit the camera again on the
            // empty map.
            baiduMap.clear();
            mapScaled = false;
        }
    }

    @Override
    public void onClick(View v) {
        // The region-type button forces a fresh camera fit before notifying the listener.
        if (v.getId() == R.id.btn_region_type) {
            adjustVisibleSpan(true);
            if (mapListener != null) {
                mapListener.onRecenter();
            }
        }
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        if (mapListener != null) {
            mapListener.onMapLoaded();
        }
    }

    public void clearAppointmentWindow() {
        EdjLogger.error("abcdef", " >>> removeAppointmentInfoWindowView");
        if (appointmentWindow != null) {
            baiduMap.hideInfoWindow(appointmentWindow);
            appointmentWindow = null;
        }
    }

    public void clearDriverOverlay() {
        if (driverOverlay != null) {
            driverOverlay.clearDrivers();
            driverOverlay = null;
        }
    }

    /**
     * 重置地图状态
     */
    public void resetMapState() {
        // Order matters: tracked sync orders are dropped first, then the location layer is hidden,
        // then owned overlays and windows are removed and their fields nulled. Only after that is
        // the whole map cleared, so no field still points at a removed overlay.
        SyncOrderManager.getInstance().destroyAll();

        // disable map location
        disableLocation();

        // clear markers
        clearAll();

        // clear map
        clearMap();
    }

    /**
     * Returns true only for the listed statuses; a null status or any other status returns false.
     */
    public boolean isLocationBtnVisible() {
        OrderStatus orderStatus = getOrderStatus();
        if (orderStatus == null) {
            EdjLogger.debug(TAG, "showLocationBtn, getOrderStatusCode() is null");
            return false;
        }
        boolean visibility = false;
        switch (orderStatus) {
            case Canceled:
            case CanceledByDriver:
            case CanceledByDriverNew:
            case CanceledByUser:
            case Driving:
            case Accepted:
            case Waiting:
            case Completed:
            case Completed1:
            case Settled:
            case Destination:
            case NoDriverResponse:
                visibility = true;
                break;
            default:
                break;
        }
        return visibility;
    }

    @Override
    public void onLocate() {
        // Refits the camera on locate only for statuses where the location button applies.
        if (isLocationBtnVisible()) {
            adjustVisibleSpan(true);
        }
    }

    /**
     * Switching mode always resets the map. resetMapState already disables location, so location
     * is off after every mode change; the cases differ mainly in whether the map view takes touch,
     * and waiting mode locks it.
     */
    public void setMapMode(int mode) {
        if (mode == mapMode) {
            return;
        }
        resetMapState();
        mapMode = mode;
        switch (mode) {
            case MODE_PICKUP:
            case MODE_ROUTE:
                mapView.setEnabled(true);
                disableLocation();
                break;
            case MODE_WAITING:
                mapView.setEnabled(false);
                disableLocation();
                break;
            case MODE_DRIVING:
                mapView.setEnabled(true);
                break;
            case MODE_COMPLETED:
                mapView.setEnabled(true);
                disableLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the driver overlay as a whole on each call; a null or empty list leaves no driver
     * markers, and a new manager is created for each non-empty list.
     */
    public synchronized void showDriverMarkers(final List<DriverInfo> drivers) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                clearDriverOverlay();
                if (drivers != null && drivers.size() > 0) {
                    if (driverOverlay == null) {
                        driverOverlay = new DriverOverlayManager(context, baiduMap);
                    }
                    driverOverlay.addDrivers(drivers);
                }
            }
        });
    }

    @Override
    public void destroyMap() {
        // The base class is torn down first, then this view's own state and overlays are released.
        super.destroyMap();
        resetMapState();
    }

    @Override
    public void moveToCurrentLocation() {
        super.moveToCurrentLocation();
        mapView.setEnabled(true);
        // Both map buttons are hidden; the region-type button still gets this view as its click
        // listener so onClick can handle it when it is shown.
        relocationButton.setVisibility(View.GONE);
        regionTypeButton.setVisibility(View.GONE);
        regionTypeButton.setOnClickListener(this);
        alignToolsLeft();
    }

    @Override
    protected void initMap() {
        super.initMap();
        // init customized location configuration
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfiguration(config);
        // Restores the last saved center and zoom if one was stored, so the map opens where the
        // user left it.
        if (MapUtils.hasLastScaleLevel()) {
            MapStatusUpdate target = MapStatusUpdateFactory.newLatLngZoom(MapUtils.getLastMapCenter(), MapUtils.getLastScaleLevel());
            baiduMap.animateMapStatus(target);
        }
    }

    public void clearRouteOverlay() {
        if (routeOverlay != null) {
            routeOverlay.remove();
            routeOverlay = null;
        }
    }

    private void setRouteWindowVisible(boolean visible) {
        if (waitingWindow != null) {
            if (visible) {
                baiduMap.showInfoWindow(waitingWindow);
                baiduMap.getAllInfoWindows();
            } else {
                baiduMap.hideInfoWindow(waitingWindow);
            }
        }
    }

    /**
     * Each call replaces the previous two-point route overlay; reset also moves the camera to fit
     * both points.
     */
    public synchronized void drawRoute(final LatLng from, final LatLng to, final boolean reset) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                clearRouteOverlay();
                routeOverlay = new PointOverlay(baiduMap);
                routeOverlay.setPoints(from, to);
                routeOverlay.redraw();
                if (reset) {
                    routeOverlay.fitToView();
                }
            }
        });
    }

    private void cancelOrderTrace(String orderId) {
        SyncOrderManager.getInstance().destroyOrder(orderId);
    }

    private void setArrivingWindowVisible(boolean visible) {
        if (arrivingWindow != null) {
            if (visible) {
                baiduMap.showInfoWindow(arrivingWindow);
            } else {
                baiduMap.hideInfoWindow(arrivingWindow);
            }
        }
    }

    private void showDrivingInfo(LatLng start) {
        // Invalid positions leave any existing driving window untouched.
        if (!MapUtils.isValidLatLng(start)) {
            return;
        }
        // A zero driving distance hides and drops the existing window, so the next non-zero
        // distance creates and shows it again.
        if (drivingDistance == 0F) {
            if (drivingWindow != null) {
                baiduMap.hideInfoWindow(drivingWindow);
                drivingWindow = null;
            }
            return;
        }
        if (drivingView == null) {
            drivingView = new DrivingPointInfoView(context);
            drivingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The listener reads drivingOrderId when clicked, not when created, so it follows
            // later updateDrivingInfo calls on the reused view.
            drivingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConstants.DRIVER_SERVICE.handleUrl(drivingOrderId, false);
                }
            });
        }
        // Only the fee line carries text, the distance to the destination; both tip lines are set
        // empty.
        drivingView.setTip1Text("").setTip2Text("").setFeeText(DistanceTextFormatter.INSTANCE.formatDistanceToDestination(drivingDistance)).updateViews();
        if (drivingWindow == null && start != null) {
            drivingWindow = new InfoWindow(drivingView, start, -DensityUtils.dpToPx(context, 10.0F));
            baiduMap.showInfoWindow(drivingWindow);
        }
        // start is valid here, so after the window exists it is moved on each update.
        drivingWindow.setPosition(start);
    }

    private void showStartSign(final LatLng position, final String text) {
        // An invalid position removes the start sign instead of leaving it at an old place.
        if (!MapUtils.isValidLatLng(position)) {
            clearStartSign();
            return;
        }
        if (startSign == null) {
            startSign = new SignMarker(baiduMap, context);
        }
        startSign.setIcon(R.drawable.map_sign_start).show(position, text);
    }

    /**
     * Picks a source and a destination point for the status and adds a larger path allowance when
     * the source lies at or north of the destination. For example, at density 2 with both points
     * set and the source north, the result is 120 + 64 = 184 px; otherwise it is 120 + 10 = 130
     * px. status must not be null, because a switch on null throws.
     */
    private int getRouteBottomPadding(final OrderStatus status) {
        int corder = DensityUtils.dpToPx(context, 60.0F);
        int cpath = DensityUtils.dpToPx(context, 32.0F);
        int padding = -1;
        LatLng src = null;
        LatLng dst = null;
        switch (status) {
            case Accepted:
            case Waiting:
                // While accepted or waiting, the driver's destination marker is compared with the
                // start sign.
                src = getDestinationLatLng();
                dst = getStartLatLng();
                break;
            case Destination:
                src = getPassengerLatLng();
                // Falls back to the last stored passenger position when the marker has been
                // cleared.
                if (src == null) {
                    src = passengerPosition;
                }
                dst = getEndLatLng();
                break;
            case Driving:
                // With routing on, the driver position comes from SyncOrderManager and the path
                // allowance drops to 25dp.
                if (isRouteEnabled()) {
                    src = SyncOrderManager.getInstance().getDriverPosition(getOrderId());
                    cpath = DensityUtils.dpToPx(context, 25.0F);
                } else {
                    src = getPassengerLatLng();
                }
                dst = getEndLatLng();
                break;
            default:
                break;
        }
        boolean hasPath = false;
        if (src != null && dst != null) {
            // Statuses outside the switch leave both points null, so they get the smaller padding.
            hasPath = src.latitude >= dst.latitude;
        }
        if (hasPath) {
            padding = corder + cpath;
        } else {
            padding = corder + DensityUtils.dpToPx(context, 5.0F);
        }
        return padding;
    }

    private void showDestinationMarker(final LatLng position) {
        // An invalid position leaves the destination marker as it was.
        if (!MapUtils.isValidLatLng(position)) {
            return;
        }
        if (destinationMarker == null) {
            destinationMarker = new DriverComingOverlay(baiduMap);
        }
        destinationMarker.setPosition(position);
    }

    @Override
    public Boolean isInfoWindowClickable() {
        if (mapListener != null) {
            // Info window clicks are allowed only when the listener permits recentering; with no
            // listener they are blocked.
            return mapListener.canRecenter();
        }
        return false;
    }

    public void updateOrderSnapshot(final OrderInfo order) {
        if (order == null) {
            return;
        }

        final OrderStatus orderStatus = order.getOrderState();
        // Only snapshots for orders in the Waiting state are used; all others are ignored.
        if (orderStatus != OrderStatus.Waiting) {
            return;
        }
        boolean orderChanged = isOrderChanged(order.orderId, orderStatus);
        // A new order id, or a previous status other than Waiting, clears the whole map before the
        // new order is stored.
        if (orderChanged) {
            resetMapState();
            this.orderId = order.orderId;
            this.orderStatus = orderStatus;
        }
        // The waiting window's free flag is the inverse of the advance-arrive flag.
        boolean isBookingOrder = !order.isAdvanceArrive();
        final OrderInfo.WaitInfo waitInfo = order.getWaitInfo();
        if (waitInfo != null) {
            long arriveTime = waitInfo.getArriveTime();
            // Arrive times below 100 are treated as not set, so no waiting info is shown.
            if (arriveTime < 100) {
                return;
            }
            long totalFreeWaitTime = waitInfo.getTotalFreeWaitTime();
            // The elapsed seconds are added to the arrive time before the remaining free time is
            // worked out in updateWaitingTimes.
            updateWaitingTimes(isBookingOrder, arriveTime + order.getElapsedSeconds(), totalFreeWaitTime);
        }
    }

    public void updateLocation(MyLocationData data) {
        boolean enabled = isLocationEnabled();
        // Applies the enabled flag to the layer first, so a disabled view always hides the
        // location dot even when data is given.
        baiduMap.setMyLocationEnabled(enabled);
        if (enabled) {
            MyLocationData.Builder builder = new MyLocationData.Builder();
            // Without data, the last known location is used; if there is none, the layer is left
            // on without new data.
            if (data == null) {
                LocationInfo location = AppConstants.API_SERVICE.getLastLocation();
                if (location == null) {
                    return;
                }
                data = builder.direction(location.direction).latitude(location.lat).longitude(location.lng).build();
            } else {
                // Rebuilds the data with only direction, latitude and longitude, so other fields
                // of the given data are not passed to the map.
                data = builder.direction(data.direction).latitude(data.latitude).longitude(data.longitude).build();
            }
            baiduMap.setMyLocationData(data);
        }
    }

    /**
     * A null id never counts as a change; otherwise a different id or status does, compared with
     * equals against the stored values.
     */
    private boolean isOrderChanged(String orderId, OrderStatus orderStatus) {
        boolean changed = false;
        if (orderId == null) {
            return changed;
        }
        if (!orderId.equals(getOrderId())
                ||
                !orderStatus.equals(getOrderStatus())) {
            changed = true;
        }
        return changed;
    }

    private boolean isOrderIdChanged(String orderId) {
        boolean changed = false;
        if (orderId == null) {
            return changed;
        }
        if (!orderId.equals(getOrderId())) {
            changed = true;
        }
        return changed;
    }

    /**
     * Computes remaining free time as free seconds minus seconds since arrival. With 600 free
     * seconds and arrival 200 s ago this gives 400, so the order is still in free time. Arrival
     * 900 s ago gives -300, which is stored as 300 overtime with waitingInFreeTime false.
     */
    private void updateWaitingTimes(final boolean free, final long arriveTime, final long waitingTime) {
        waitingFree = free;
        waitingEndTime = waitingTime;
        long time = waitingTime - (System.currentTimeMillis() / 1000 - arriveTime);
        boolean inFreeWating = time > 0;
        time = Math.abs(time);
        waitingInFreeTime = inFreeWating;
        this.waitingTime = time;
        showWaitingInfo();
    }

    private void drawRouteToCoordinate(final String orderId, LatLng passengerLatLng,
                                       Coordinate realCoordinate,
                                       RoutePlanner.TravelMode travelMode) {
        // Nothing is drawn unless both ends are given.
        if (passengerLatLng != null && realCoordinate != null) {

            drawRouteByCoords(passengerLatLng.latitude,
                    passengerLatLng.longitude, realCoordinate.lat, realCoordinate.lng,
                    travelMode);
        }
    }

    private void drawRouteByCoords(double fromLat, double fromLng,
                                   double destLat, double destLng,
                                   RoutePlanner.TravelMode travelMode) {
        LatLng from = new LatLng(fromLat, fromLng);
        LatLng dest = new LatLng(destLat, destLng);
        drawRouteByMode(from, dest, travelMode);
    }

    private void updateOrderTrack(final String orderId, final float distance, final String timeString,
                                  final Coordinate position) {
        // Distance and ETA text are always pushed, while the position is pushed only when one is
        // given.
        SyncOrderManager.getInstance().updateDistance(orderId, distance, timeString);

        if (position != null) {
            SyncOrderManager.getInstance().updatePosition(orderId, position.toLatLng(), position.name);
        }
    }

    private void updateDrivingInfo(float distance, String orderId, LatLng position) {

        drivingDistance = distance;
        drivingOrderId = orderId;

        showDrivingInfo(position);
    }

    private void loadOrderTrace(final String orderId, final boolean showLast) {
        // Any tracked state for the order is dropped first. If a trace is already drawn the
        // request is skipped, so the trace is loaded at most once per overlay.
        SyncOrderManager.getInstance().destroyOrder(orderId);
        if (traceOverlay != null && traceOverlay.hasTrace()) {
            return;
        }

        OrderApi.requestOrderTrajectory(orderId, 0L, new ResponseCallback<OrderTraceResponse>() {
            @Override
            public void onError(ApiRequest apiRequest, VolleyError error) {
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, OrderTraceResponse orderTraceResponse) {
                EDJOrderTraceInfo info = new EDJOrderTraceInfo();
                info.dealPoints(orderTraceResponse);
                updateTrace(info);
                // With showLast, the car marker and the driving window are placed at the last
                // point of the trace.
                if (showLast) {
                    showPassengerMarker(info.getFinishPostion());
                    showDrivingInfo(info.getFinishPostion());
                }
            }
        });
    }

    private void updateOrderInfo(final boolean removeOldOrder,
                                 final OrderStatus status,
                                 final String orderId,
                                 final String callPhone,
                                 final double dstLat,
                                 final double dstLng,
                                 final double startLat,
                                 final double startLng,
                                 final double h5Lat,
                                 final double h5Lng,
                                 final String orderCode,
                                 final String h5Token) {
        // Optionally drops the old tracked order so createOrder starts from fresh state, then
        // records the status.
        if (removeOldOrder) {
            SyncOrderManager.getInstance().destroyOrder(orderId);
        }
        SyncOrderManager.getInstance().createOrder(orderId, callPhone, dstLat, dstLng,
                startLat, startLng, h5Lat, h5Lng, orderCode, h5Token);
        SyncOrderManager.getInstance().updateStatus(orderId, status);
    }

    public void showAppointmentInfo(final LatLng startLatLng, final String amount, final String time) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // The view is created once and refreshed on each call.
                if (appointmentView == null) {
                    appointmentView = new AppointmentPointInfoView(getContext());
                    appointmentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                // amount goes to setTime and time goes to setCount, as written.
                appointmentView.setStart(true);
                appointmentView.setTime(amount);
                appointmentView.setCount(time);
                appointmentView.refresh();

                // With no map yet, no window is created or moved.
                if (appointmentWindow == null && baiduMap != null) {
                    appointmentWindow = new InfoWindow(appointmentView, startLatLng, -DensityUtils.dpToPx(getContext(), 10.0F));
                    baiduMap.showInfoWindow(appointmentWindow);
                } else if (appointmentWindow != null) {
                    appointmentWindow.setPosition(startLatLng);
                }
            }
        });
    }

    /**
     * Posted so the trace overlay is created and updated on the main handler's thread; its points
     * later feed adjustVisibleSpan.
     */
    private void updateTrace(final EDJOrderTraceInfo traceInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (traceOverlay == null) {
                    traceOverlay = new TraceOverlay(baiduMap);
                }
                traceOverlay.setTraceInfo(traceInfo);
            }
        });
    }

    private void showEndSign(final LatLng position, final String text) {
        if (!MapUtils.isValidLatLng(position)) {
            clearEndSign();
            return;
        }
        if (endSign == null) {
            endSign = new SignMarker(baiduMap, context);
        }
        // Records whether the sign reported that it was shown.
        endSignShown = endSign.setIcon(R.drawable.map_sign_down).show(position, text);
    }

    private void showPassengerMarker(final LatLng position) {
        // Invalid positions are ignored and do not update passengerPosition.
        if (!MapUtils.isValidLatLng(position)) {
            return;
        }
        passengerPosition = position;
        if (passengerMarker == null) {
            passengerMarker = new EdjCarOverlay(baiduMap);
        }
        passengerMarker.setPosition(position);
    }

    private void drawRouteByMode(final LatLng from, final LatLng to, final RoutePlanner.TravelMode travelMode) {
        // Any missing argument ends the call without a search.
        if (from == null || to == null || travelMode == null)
        {
            return;
        }
        // The callback and planner are created once and reused, so results from every search
        // arrive in RouteResultCallback.
        if (routeCallback == null) {
            routeCallback = new RouteResultCallback();
        }
        if (routeDrawer == null) {
            routeDrawer = new RoutePlanner(routeCallback);
        }
        switch (travelMode) {
            case BIKING:
                routeDrawer.searchBiking(from, to);
                break;
            case DRIVING:
                routeDrawer.searchDriving(from, to);
                break;
            // OTHER travel modes fall back to a walking search.
            case WALKING:
            case OTHER:
                routeDrawer.searchWalking(from, to);
                break;
            case ELECTRIC_BIKING:
                routeDrawer.searchElectricBiking(from, to);
                break;
            default:
                break;
        }
    }

    /**
     * Fits the camera to the points that matter for the current status. reset clears the throttle.
     * Without reset, a fit happens only on the call that brings scaleCounter to 5, or when no fit
     * has happened yet. After a reset fit, calls two to four return early, and the fifth resets
     * the counter and refits.
     */
    public void adjustVisibleSpan(boolean reset) {
        EdjLogger.debug(TAG, "adjustVisibleSpan 1 = " + reset);
        if (reset) {
            mapScaled = false;
            scaleCounter = 0;
        }
        scaleCounter++;
        if (scaleCounter >= 5) {
            scaleCounter = 0;
            mapScaled = false;
        }
        if (mapScaled) {
            EdjLogger.debug(TAG, "updateOrderMapScal, mScaled is true");
            return;
        }
        OrderStatus orderStatus = getOrderStatus();
        if (orderStatus == null) {
            EdjLogger.debug(TAG, "updateOrderMapScal, getOrderStatusCode() is null");
            return;
        }
        EdjLogger.debug(TAG, "updateOrderMapScal");
        List<LatLng> points = new ArrayList<LatLng>();
        // Shadows the field of the same name; it stays false unless the Driving case reads the
        // field.
        boolean routeEnabled = false;
        collectPoints:
        {
            switch (orderStatus) {
                // Accepted and Waiting orders use only the destination marker and the start sign,
                // skipping the shared points below.
                case Accepted:
                case Waiting:
                    LatLng destLatLng = getDestinationLatLng();
                    if (MapUtils.isValidLatLng(destLatLng)) {
                        points.add(destLatLng);
                    }
                    if (startSign != null) {
                        LatLng signLatLng = startSign.getPosition();
                        if (MapUtils.isValidLatLng(signLatLng)) {
                            points.add(signLatLng);
                        }
                    }
                    // accepted/waiting orders only fit the driver and the start point
                    break collectPoints;
                case Driving:
                    routeEnabled = isRouteEnabled();
                    if (routeEnabled) {
                        String key = getOrderId();
                        // While driving with routing on and the order tracked, SyncOrderManager
                        // receives the paddings and this method returns without fitting. A reset
                        // call also cancels that order in the manager.
                        if (SyncOrderManager.getInstance().hasOrder(key)) {
                            SyncOrderManager.getInstance().updateTimes(key, spanPadding, getRouteBottomPadding(orderStatus),
                                    spanPaddingSide, getMapPaddingBottom());
                            if (reset) {
                                SyncOrderManager.getInstance().cancelOrder(getOrderId());
                            }
                            return;
                        }
                    }
                    // When the order is not tracked, points are still gathered, but the fit below
                    // is skipped because the local flag is true.
                    LatLng drivingLatLng = getPassengerLatLng();
                    if (MapUtils.isValidLatLng(drivingLatLng)) {
                        points.add(drivingLatLng);
                    }
                    break;
                default:
                    break;
            }
            // Other statuses reach here with an empty list, so only the signs, the car marker and
            // the trace points are fitted.
            if (startSign != null) {
                LatLng startLatLng = startSign.getPosition();
                if (MapUtils.isValidLatLng(startLatLng)) {
                    points.add(startLatLng);
                }
            }
            if (endSign != null) {
                LatLng endLatLng = endSign.getPosition();
                if (MapUtils.isValidLatLng(endLatLng)) {
                    points.add(endLatLng);
                }
            }
            if (passengerMarker != null) {
                LatLng passengerLatLng = getPassengerLatLng();
                if (MapUtils.isValidLatLng(passengerLatLng)) {
                    points.add(passengerLatLng);
                }
            }
            if (traceOverlay != null) {
                List<LatLng> latLngs = traceOverlay.getTracePoints();
                if (latLngs != null && latLngs.size() > 0) {
                    points.addAll(latLngs);
                }
            }
        }
        EdjLogger.debug(TAG, "adjustVisibleSpan 2 = " + routeEnabled);
        // A fit needs at least one valid point; an empty list leaves mapScaled false so a later
        // call can try again.
        if (!routeEnabled && points.size() > 0) {
            int paddingBottom = getMapPaddingBottom();
            EdjLogger.debug(TAG, "paddingBottom = " + paddingBottom);
            MapUtils.fitPointsToView(mapView, points, spanPadding, getRouteBottomPadding(orderStatus), spanPaddingSide,
                    paddingBottom, true);
            mapScaled = true;
        }
    }

    // Clamp the scroll offset and keep the bottom padding within the visible map height
    @Override
    public void onOffsetChanged(int scrollY) {
        // Raises the offset to minPadding, then trims it so the panel plus route padding fit the
        // map height. At density 2 (minPadding 760 px) with map height 900 and route padding 184,
        // an offset of 800 gives an overflow of 84, so padding becomes 800 - (100 + 84) = 616.
        // When the free space is larger than 110dp plus 200 px, 200 px is added instead.
        if (scrollY < minPadding) {
            scrollY = minPadding;
        }
        int padding = scrollY;
        OrderStatus orderStatus = getOrderStatus();
        if (orderStatus != null) {
            int paddingBottom = getRouteBottomPadding(orderStatus);
            int mapHeight = getMeasuredHeight();
            if (mapHeight > 0) {
                int height = paddingBottom + padding - mapHeight;
                if (height >= 0) {
                    padding -= Math.max(0, DensityUtils.dpToPx(context, 50.0F) + height);
                } else if (-height > DensityUtils.dpToPx(context, 110.0F) + 200) {
                    padding += 200;
                }
            }
        }
        // A refit is forced only when the padding actually changes; getMapPaddingBottom raises
        // stored values below minPadding back up when they are used.
        if (padding != paddingBottom) {
            paddingBottom = padding;
            adjustVisibleSpan(true);
        }
    }

    /**
     * isDriverReady gates marker clicks, canRecenter gates info window clicks, onRecenter follows
     * the region-type button, and onMapLoaded is forwarded from the map.
     */
    public interface MapListener {
        public Boolean isDriverReady();
        public Boolean canRecenter();
        public void onRecenter();
        public void onMapLoaded();
    }

    public void setMapListener(MapListener listener) {
        this.mapListener = listener;
    }

    @Override
    public Boolean isMarkerClickable() {
        // With no listener, markers are not clickable.
        if (mapListener != null) {
            return mapListener.isDriverReady();
        }
        return false;
    }

    public void updateOrderDetail(OrderDetailInfo resp, Order order) {
    }

    /**
     * Receives results from the shared RoutePlanner and stores distance and duration before
     * refreshing the arriving window; a zero distance removes that window.
     */
    class RouteResultCallback implements RoutePlanner.RouteCallback {

        @Override
        public void onRouteResult(int distance, int duration, RoutePlanner.TravelMode travelMode) {
            routeDistance = distance;
            routeDuration = duration;
            showArrivingInfo();
            Log.i(TAG, String.format("myRoute eta: %d, %d", distance, duration));
        }

    }

}
