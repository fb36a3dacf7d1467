/*
 * Home-screen map view that keeps a chosen pickup address, asks the server for nearby drivers at
 * that address, and shows driver markers plus a tip with driver count and arrival time. When not
 * in home mode it draws a start/end address pair or a driving route instead. A user drag,
 * debounced by 800 ms, becomes a new address in setCurrentAddress, which decides whether
 * submitOrder sends a request. A reply runs onAddressResolved, which feeds
 * refreshDriverList/showDrivers for markers and setNearbyInfo/updateLocationMarkView for the tip.
 * Event-bus handlers, registered in the constructor and unregistered in destroyMap, apply location
 * results; most work is skipped for the CarLife and Park service types.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.art.android.eplus.thread.TaskScheduler;
import app.art.android.eplus.ui.util.DensityUtils;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.api.CouponApi;
import cn.obbetor.android.client.api.DriverApi;
import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.d.events.NearbyDriversEvent;
import cn.obbetor.android.client.d.events.PermissionEvent;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.event.LocationCountEvent;
import cn.obbetor.android.client.location.event.LocationDelayEvent;
import cn.obbetor.android.client.location.event.LocationEnabledEvent;
import cn.obbetor.android.client.location.event.LocationRetryEvent;
import cn.obbetor.android.client.location.event.LocationSourceEvent;
import cn.obbetor.android.client.location.event.LocationTypeEvent;
import cn.obbetor.android.client.location.event.MyLocationEvent;
import cn.obbetor.android.client.location.event.RouteLineEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.event.VoidRefreshEvent;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.map.coupons.CouponResponse2;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.beans.Size;
import cn.obbetor.android.client.module.maps.AddressOverlay;
import cn.obbetor.android.client.module.maps.DriverClickListener;
import cn.obbetor.android.client.module.maps.DriverOverlayManager;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.PayloadEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderPayload;
import cn.obbetor.android.client.module.order.ui.specialorder.route.RouteOverlay;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.MapUtils;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapLayer;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class HomeMapView extends EDJBaseMapView implements DriverClickListener, View.OnClickListener {

    /**
     * Static, so one value is shared by every instance; setNearbyInfo sets it to the arrival-time
     * text, and drawMapState reads it for the start pin's tip.
     */
    public static String sourceName;
    public int sourceType;
    private final String TAG = HomeMapView.class.getSimpleName();
    /**
     * Interpolated only into debug messages about the 2-metre drag threshold; the checks
     * themselves compare against a literal 2.
     */
    private final int zoomLevel = 2;
    /**
     * Scratch list for updateMapBounds, which clears and refills it on each call.
     */
    List<LatLng> pointList = new ArrayList<LatLng>();
    /**
     * 当前地址
     */
    private LocationInfo currentAddress;
    private LatLng lastLocation;
    private LocationInfo lastAddress;
    private long lastUpdateTime = 0;
    private long lastRequestTime;
    /**
     * Start/end overlay drawn by drawMapState outside home mode; setStartEnd, setNearbyInfo and
     * refreshSpecialOrder redraw it from the addresses it stores, and clearOverlay removes it.
     */
    private AddressOverlay overlay;
    /**
     * startText and endText go to the overlay's distance labels, and addressText to its tag, the
     * next time drawMapState runs.
     */
    private String startText;
    private String endText;
    private String addressText;
    private String mapTag;
    private boolean longDistance;
    private boolean fromSpecial;
    /**
     * Set first in destroyMap so that network replies arriving after teardown return without
     * touching the view.
     */
    private boolean destroyed;
    /**
     * Sent with each nearby-driver request; refreshSpecialOrder applies the special-order payload
     * only while this equals 1.
     */
    private int orderLevel;
    /**
     * Chooses the service mode tested by isDaijia, isCarLife and isParkMode; driver requests and
     * markers return early for CarLife and Park.
     */
    private RouteType serviceType = RouteType.Daijia;
    /**
     * 定位标记是否隐藏
     */
    private boolean isHidden = false;
    /**
     * Replaced with AddressSelectionState.getDrivers() on each successful reply and cleared on an
     * ApiError; it may be null, which refreshDriverList checks.
     */
    private List<DriverInfo> driverList = new ArrayList<DriverInfo>();
    /**
     * Rebuilt in place (cleared, then refilled) by refreshDriverList and onAddressResolved, so the
     * list returned by getAvailableDrivers changes under its holder.
     */
    private List<DriverInfo> availableDrivers = new ArrayList<DriverInfo>();
    /**
     * When false, the delayed driver refresh still clears the markers but shows none.
     */
    private boolean driverListEnabled = true;
    /**
     * 是否展示远程司机
     */
    private boolean includeRemote = true;
    /**
     * Runs the delayed drag relocation and the locating tip; removeCallbacksAndMessages(null) on
     * it drops both together, without touching delayHandler's pending driver refresh.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the pending 200 ms driver-list refresh, so a new refresh can cancel the old one
     * on its own.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    private Timer refreshTimer;
    private boolean firstLoad = true;
    private SubmitOrderConfig.SubmitOrderConfigItem orderConfig;
    private DriverOverlayManager driverOverlayManager;
    /**
     * While set, submitOrder sends nothing, and the markers show only a non-busy copy of this
     * driver.
     */
    private DriverInfo selectedDriver;
    /**
     * The in-flight nearby-driver request, or null when none is pending; it is nulled in both
     * callbacks and cancelled by a new submit or by a drag start.
     */
    private JsonRequest orderRequest;
    private CouponListRequest<CouponResponse2> couponRequest;
    /**
     * Null while a request is in flight (submitOrder resets it) and after an ApiError.
     */
    private NearbyInfo nearbyInfo;
    private MapEventListener mapListener;
    private SpecialOrderPayload specialOrderPayload;
    /**
     * Time of the last successful nearby-driver reply, or of an ApiError with code 2; 0 until the
     * first. setCurrentAddress re-requests after 60 s and resumeMapTask relocates after 5 minutes.
     */
    private long lastSubmitTime;

    /**
     * isTouching spans ACTION_DOWN to ACTION_UP; statusChangedByUser marks a status change that
     * began under a finger and is consumed when it finishes; isManualMove picks the relocation
     * icon.
     */
    private boolean isTouching = false;
    private boolean statusChangedByUser = false;
    private boolean isManualMove = false;

    /**
     * Map centre when a user drag began, compared with the final centre to tell a drag from a tap.
     */
    private LatLng startTarget;

    BaiduMap.OnMapTouchListener mapTouchListener = new BaiduMap.OnMapTouchListener() {

        @Override
        public void onTouch(MotionEvent event) {
            // Only DOWN and UP change the flag; move events leave it as it is.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EdjLogger.debug("mark", "onTouch dwon");
                isTouching = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                EdjLogger.debug("mark", "onTouch up");
                isTouching = false;
            }
        }
    };
    private long lastMoveTime = 0;
    BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus status) {
            // In park mode the map moves without affecting the address or the relocation icon.
            if (isParkMode()) {
                return;
            }

            // Set before the touch check, so any status-change start switches to the plain
            // coordinates icon until a relocation clears the flag.
            isManualMove = true;
            relocationImage.setImageResource(R.drawable.map_icon_coordinates);
            EdjLogger.debug("mark", "map status change start" + (relocationImage.getVisibility() == View.VISIBLE));

            // Outside home mode, with a non-appointment order config, moving the map does not pick
            // a new address.
            if (!isHomeMode && orderConfig != null && !orderConfig.isAppointmentOrder()) {
                EdjLogger.debug("mark", "map status isHomeMapLevel1 is false");
                return;
            }
            final MapStatus ms = status;
            startTarget = ms.target;
            // Only a change that starts under a finger cancels pending work; programmatic moves
            // pass through without this.
            if (isTouching) {
                statusChangedByUser = true;
                locationMarkInfo.hideTip();

                // Drops a still-pending 800 ms relocation from an earlier drag, so only the latest
                // drag's end sets the address.
                mainHandler.removeCallbacksAndMessages(null);
                // The in-flight request is for the address being dragged away from; CarLife keeps
                // its request.
                if (!isCarLife() && null != orderRequest) {
                    orderRequest.cancel();
                    orderRequest = null;
                }
                if (mapListener != null) {
                    mapListener.onMapMoveStart();
                }
            }

        }

        @Override
        public void onMapStatusChangeStart(MapStatus status, int reason) {

        }

        @Override
        public void onMapStatusChange(MapStatus status) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus status) {
            EdjLogger.debug("mark", "map status change finish");
            // Same guard as at the change start, with park mode checked in the same condition.
            if ((!isHomeMode && orderConfig != null && !orderConfig.isAppointmentOrder()) || isParkMode()) {
                EdjLogger.debug("mark", "map status isHomeMapLevel1 is false");
                return;
            }

            final MapStatus ms = status;
            LatLng target = ms.target;
            // The flag is reset here so that a later programmatic move is not treated as a drag.
            if (statusChangedByUser) {
                statusChangedByUser = false;
                EventUploader.logEvent(AnalyticsEvent.MapView.getCode(), ViewAction.Open.getValue());
                // A move under 2 metres counts as a tap: no new address, only a tip redraw from
                // the current nearby info. For example, a 1.5 m drift ends here.
                if (MapUtils.distanceBetween(startTarget, target) < 2) {
                    EdjLogger.debug("mark", String.format("地图状态改变 << %1$s米", zoomLevel));
                    EdjLogger.debug("mark", "updateLocationMarkView ------ onMapStatusChangeFinish()");
                    refreshMarkers();
                    if (isDaijia() && mapListener != null) {
                        mapListener.onMapMoveEnd();
                    }
                    return;
                }
                // Drags that end within 2 seconds of a relocation tap are discarded by the else
                // branch below; later ones go on to the delayed address change.
                if (isRelocateExpired()) {
                    EdjLogger.debug("mark", String.format("地图状态改变 >> %1$s米", zoomLevel));
                    if (isDaijia()) {
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                    showLocatingToast();
                    // The 800 ms wait is the debounce: a new drag start removes this runnable.
                    // Expiry is checked again because relocation may have been tapped during the
                    // wait.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isRelocateExpired()) {
                                return;
                            }
                            if (isDaijia() && mapListener != null) {
                                mapListener.onMapMoveEnd();
                            }
                            // The new address holds only the final centre and state 1, with no
                            // name; force and fast are both false.
                            LocationInfo address = new LocationInfo();
                            LatLng location = ms.target;
                            address.lat = location.latitude;
                            address.lng = location.longitude;
                            address.state = 1;
                            setCurrentAddress(address, false, false);
                            EdjLogger.debug("mark", "postDelayed setSelectedAddress()");
                        }
                    }, 800);

                } else {
                    EdjLogger.debug("mark",
                            String.format("地图状态改变 >> %1$s米, 但距离上次定位不足2秒，滑动无效，return", zoomLevel));
                    if (isDaijia() && mapListener != null) {
                        mapListener.onMapMoveEnd();
                    }
                    return;
                }
            }
        }
    };

    /**
     * True on the home screen; showAddressPair and showRoute set it false. Most location handlers
     * and the tip return early when it is false.
     */
    private boolean isHomeMode = true;

    /**
     * Passed to the location tip and the start pin; setNearbyInfo turns it off for long-distance
     * trips outside home mode.
     */
    private boolean showAllDrivers = false;

    private long lastRelocateTime = 0;

    /**
     * For example, 1500 ms after a relocation tap this is false and drags are ignored; at 2500 ms
     * it is true.
     */
    private boolean isRelocateExpired() {
        return System.currentTimeMillis() - lastRelocateTime > 2 * 1000;
    }

    /**
     * Draws the DrivingRouteLine from RouteLineEvent on the same map as the driver and address
     * overlays.
     */
    private RouteOverlay routeDrawer;

    public HomeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both map listeners are attached before the bus registration, which destroyMap must undo
        // with unregister.
        baiduMap.setOnMapTouchListener(mapTouchListener);
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        // Starts as an empty LocationInfo rather than null, so the early null checks pass until a
        // real address arrives.
        currentAddress = new LocationInfo();
        routeDrawer = new RouteOverlay(baiduMap);
    }

    /**
     * 代驾服务
     */
    private boolean isDaijia() {
        return RouteType.Daijia == serviceType;
    }

    private boolean isCarLife() {
        return RouteType.CarLife == serviceType;
    }

    private boolean isParkMode() {
        return RouteType.Park == serviceType;
    }

    private boolean hasFemaleAppointment() {
        if (orderConfig != null) {
            return orderConfig.isFemaleAppointment();
        } else {
            return false;
        }
    }

    private boolean hasFemaleOneKey() {
        return orderConfig != null && orderConfig.isFemaleOneKey();
    }

    private boolean hasHomeItem() {
        return orderConfig != null && orderConfig.isHomeItem();
    }

    @Override
    protected void initMap() {
        super.initMap();
        // Normal location mode with direction shown and the default marker icon.
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // Created here, not in the constructor; cancelMarkerAnimation checks it for null.
        driverOverlayManager = new DriverOverlayManager(context, baiduMap);
        driverOverlayManager.setDriverClickListener(this);

        // Restores the last saved centre and zoom, if MapUtils has them, with an animated move.
        if (MapUtils.hasLastScaleLevel()) {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(MapUtils.getLastMapCenter(),
                    MapUtils.getLastScaleLevel());
            baiduMap.animateMapStatus(update);
        }
        baiduMap.switchLayerOrder(MapLayer.MAP_LAYER_LOCATION, MapLayer.MAP_LAYER_OVERLAY);
    }

    /**
     * Clears driver markers and the address overlay before the mode changes; returning home also
     * drops the from-special flag.
     */
    private void resetView(boolean homeMode) {
        resetMap();
        setHomeMode(homeMode);
        if (homeMode) {
            setFromSpecial(false);
        }
    }

    /**
     * 重置人车精灵和导航状态
     */
    private void resetMap() {
        cancelMarkerAnimation();
        clearOverlay();
        cancelMarkerAnimation();
    }

    /**
     * Re-applies the special-order payload, because whether it applies depends on the level being
     * 1.
     */
    public void setOrderLevel(int orderLevel) {
        this.orderLevel = orderLevel;
        refreshSpecialOrder();
    }

    /**
     * Removes every driver marker through clearDrivers; each request, error and refresh starts
     * with this.
     */
    private void cancelMarkerAnimation() {
        if (null != driverOverlayManager) {
            driverOverlayManager.clearDrivers();
        }
    }

    /**
     * isHidden is set true only here; every later path that would show the mark checks it first.
     */
    public void hideMapMarker() {
        locationMarkInfo.setVisibility(View.GONE);
        isHidden = true;
    }

    public void collapseLocationMark() {
        locationMarkInfo.hideTip();
    }

    private void resumeMapTask() {
        // Runs only when shared state says the app came back from the background or the screen was
        // off.
        if (AddressSelectionState.inBackground || AddressSelectionState.screenOff) {
            EdjLogger.debug(TAG, "resumeMapTask, 后台切前台");
            // A named address that is not the current position is kept. If the last success is
            // over 5 minutes old the map relocates and sets the relocate flag; otherwise drivers
            // are re-requested. For example, 6 minutes gives a relocation, 3 minutes a refresh,
            // and a lastSubmitTime of 0 a refresh.
            if (currentAddress != null && currentAddress.hasValidCoordinate() && !currentAddress.isNameEmpty() && !currentAddress.isCurrentPosition()) {
                if (0 != lastSubmitTime && System.currentTimeMillis() - lastSubmitTime > 5 * 60 * 1000) {
                    EdjLogger.debug(TAG, "resumeMapTask, 后台切前台, 超过5分钟重新定位");
                    moveToLocation(1);
                    AddressSelectionState.setRelocateFlag(true);
                } else {
                    EdjLogger.debug(TAG, "resumeMapTask, 后台切前台, 刷新司机");
                    submitCurrentOrder();
                }
            } else {
                // Unnamed or current-position addresses are always replaced by a fresh location.
                EdjLogger.debug(TAG, "resumeMapTask, 后台切前台, 重新定位");
                moveToLocation(1);
            }
        } else {
            EdjLogger.debug(TAG, "resumeMapTask, isLastStatusBackground and isLastScreenOff are false ");
        }


    }

    private void showLocatingToast() {
        // Only home mode outside park mode shows the locating tip.
        if (isHomeMode && !isParkMode()) {
            if (currentAddress != null) {
                // State 1 is set at once, but the tip text is posted to mainHandler, so a later
                // removeCallbacksAndMessages(null) on it can drop the text.
                currentAddress.state = 1;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isHidden) {
                        locationMarkInfo.reset().setMainTip("正在获取当前位置").updateTipText();
                    }
                }
            });
        }
    }

    /**
     * 为代驾设置司机列表
     */
    private void refreshDriverList(final boolean currentLocation) {
        // CarLife and Park never show driver markers.
        if (isCarLife() || isParkMode()) {
            return;
        }
        // Debounced: each call removes the pending refresh, so rapid calls collapse into the last
        // one and its currentLocation argument.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Markers are cleared before the checks, so with the list disabled or outside home
                // mode the map ends up with no drivers.
                cancelMarkerAnimation();
                if (!driverListEnabled || !isHomeMode) {
                    return;
                }
                // A selected driver is shown alone, as a non-busy copy, after a further 200 ms;
                // the runnable checks again because the selection may have been cleared meanwhile.
                if (selectedDriver != null) {
                    TaskScheduler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedDriver == null) {
                                return;
                            }
                            List<DriverInfo> list = new ArrayList<DriverInfo>();
                            DriverInfo driver = selectedDriver.copy();
                            driver.setBusy(false);
                            list.add(driver);
                            showDrivers(list);
                        }
                    }, 200);
                    return;
                }
                if (null == driverList) {
                    return;
                }
                List<DriverInfo> drivers;
                // With remote drivers excluded, a filtered copy is used and driverList itself is
                // left intact.
                if (!includeRemote) {
                    drivers = new ArrayList<DriverInfo>();
                    for (DriverInfo driver : driverList) {
                        if (!driver.isRemote()) {
                            drivers.add(driver);
                        }
                    }
                } else {
                    drivers = driverList;
                }
                availableDrivers.clear();
                for (DriverInfo driver : drivers) {
                    if (driver.isAvaliable()) {
                        availableDrivers.add(driver);
                    }
                }
                // Three or more available drivers show only those; otherwise every filtered driver
                // is shown. For example, 2 available out of 5 shows all 5, and an empty list shows
                // nothing.
                if (availableDrivers.size() >= 3) {
                    showDrivers(availableDrivers);
                } else if (drivers.size() != 0) {
                    showDrivers(drivers);
                }

                // firstLoad is cleared only by a refresh triggered from a resolved address.
                if (firstLoad && currentLocation) {
                    firstLoad = false;
                }

            }
        }, 200);
    }

    /**
     * 代驾司机排序后显示
     *
     * @param drivers
     */
    private void showDrivers(List<DriverInfo> drivers) {
        if (isCarLife() || isParkMode()) {
            return;
        }
        // Copied so the caller's list keeps its order.
        List<DriverInfo> list = new ArrayList<DriverInfo>(drivers);
        // Reversing first and then sorting (Collections.sort is stable) leaves drivers with equal
        // state in reverse input order. For example, A(0), B(1), C(0) becomes C, B, A and then B,
        // C, A, with the highest state first.
        Collections.reverse(list);
        Collections.sort(list, new Comparator<DriverInfo>() {

            @Override
            public int compare(DriverInfo lhs, DriverInfo rhs) {
                return rhs.getState().compareTo(lhs.getState());
            }
        });
        // An empty list adds nothing and leaves any existing markers in place.
        if (list.size() == 0) {
            return;
        }
        driverOverlayManager.addDrivers(list);
    }

    public void clearOverlay() {
        if (overlay != null) {
            overlay.remove();
            overlay = null;
        }
    }

    /**
     * With no timer this only resets the field to null.
     */
    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.purge();
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    public boolean isHomeMapEnabled() {
        return isHomeMode;
    }

    /**
     * 设置是否包含远程司机
     *
     * @param includeRemote
     */
    public void setIncludeRemote(boolean includeRemote) {
        // An unchanged value does nothing; for home-item or female one-key configs the value is
        // stored but the markers are not refreshed.
        if (this.includeRemote == includeRemote) {
            return;
        }
        this.includeRemote = includeRemote;
        if (hasHomeItem() || hasFemaleOneKey()) {
            return;
        }
        refreshDriverList(false);
    }

    public void setShowAllDrivers(boolean showAllDrivers) {
        this.showAllDrivers = showAllDrivers;
    }

    public void refreshMarkers() {
        // Only the Daijia mode updates the tip, and never with force, so this path does not
        // produce the no-car state.
        switch (serviceType) {
            case Daijia:
                updateLocationMarkView(false);
                break;
            default:
                break;
        }
    }

    public List<DriverInfo> getAvailableDrivers() {
        return availableDrivers;
    }

    /**
     * fast is true, which switchService passes on as useLocatedAddress.
     */
    public void switchToDaijia(boolean force) {
        switchService(force, true);
    }

    @Override
    public void destroyMap() {
        // Set before anything else so replies still in flight see it and return.
        destroyed = true;
        // Both handlers are emptied so no delayed relocation, tip or driver refresh runs after
        // teardown.
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        super.destroyMap();
        // Undoes the constructor's registration; without it the bus would keep delivering events
        // to a destroyed view.
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        cancelRefreshTimer();
    }

    @Override
    public void moveToCurrentLocation() {
        super.moveToCurrentLocation();
        // Ends the relocation spinner state started by moveToLocation and re-enables the button.
        mapView.setEnabled(true);
        relocationButton.setEnabled(true);
        regionTypeButton.setVisibility(View.GONE);
        relocationImage.setVisibility(View.VISIBLE);
        // The "me" icon is shown only when no map move has started since the last relocation.
        if (isManualMove) {
            relocationImage.setImageResource(R.drawable.map_icon_coordinates);
        } else {
            relocationImage.setImageResource(R.drawable.map_icon_coordinates_me);
        }
        relocationProgress.setVisibility(View.GONE);
        // The location mark is hidden in park mode and outside home mode with a non-appointment
        // config, and otherwise shown unless hideMapMarker was called.
        if (!isParkMode()) {
            if (null != orderConfig && !orderConfig.isAppointmentOrder() && !isHomeMode) {
                locationMarkInfo.setVisibility(View.GONE);
            } else if (!isHidden) {
                locationMarkInfo.setVisibility(View.VISIBLE);
            }
        } else {
            locationMarkInfo.setVisibility(View.GONE);
        }
        alignToolsLeft();
    }

    public void resumeMap() {
        super.resumeMap();
        resumeMapTask();
    }

    public LocationInfo getCurrentAddress() {
        return currentAddress;
    }

    /**
     * 抵达距离、时间UI刷新
     */
    private void updateLocationMarkView(boolean force) {
        // The tip exists only in home mode and while the mark is not hidden.
        if (!isHomeMode || isHidden) {
            return;
        }

        showLocationMark();
        // The address and nearby info are read once here, and the tip is reset, so each call
        // rebuilds it from scratch.
        final LocationInfo addr = currentAddress;
        final NearbyInfo info = nearbyInfo;
        //将UI归为待定位状态
        locationMarkInfo.reset();
        //无网络状态
        if (!ScreenUtil.isNetworkAvailable(context)) {
            // Priority order: no network first, then appointment, long-distance and
            // female-appointment configs (tip without driver info), then a failed or null address,
            // then the no-car and normal cases.
            locationMarkInfo.setLocateFailed();
        } else if (null != orderConfig &&
                (orderConfig.isAppointment() || orderConfig.isLongDistance() || orderConfig.isFemaleAppointment())) {
            locationMarkInfo.setNearbyInfo(null, showAllDrivers);
            locationMarkInfo.updateMainTip();
        } else {
            //定位失败状态
            if (addr != null && addr.state != -2) {
                // Only forced calls (from setNearbyInfo) can show no-car: no info or zero idle
                // drivers. For example, after an ApiError, setNearbyInfo(null) reaches this branch
                // unless the network is down or the address state is -2.
                if (force && (info == null || info.getNo_busy_num() == 0)) {
                    locationMarkInfo.setNearbyInfo(null, showAllDrivers);
                    //全国没有司机
                    locationMarkInfo.setNoCar();
                } else {
                    // Female one-key configs then override the show-all flag to true for the same
                    // info.
                    locationMarkInfo.setNearbyInfo(info, showAllDrivers);
                    //女神无司机下一键
                    if (null != orderConfig && (orderConfig.isFemaleOneKey() || orderConfig.isFemaleAppointment())) {
                        locationMarkInfo.setNearbyInfo(info, true);
                    }
                    //更新司机数目和到达时间
                    locationMarkInfo.updateMainTip();
                }
            } else {
                locationMarkInfo.setLocateFailed();
                EdjLogger.debug("mark", "updateLocationMarkView() address is null or address.state == null");
            }
        }
        locationMarkInfo.updateTipText();
    }

    public void setMapListener(MapEventListener listener) {
        this.mapListener = listener;
    }

    /**
     * 点击司机
     *
     * @param driver
     */
    @Override
    public void onDriverClick(DriverInfo driver) {
        if (mapListener != null) {
            mapListener.onDriverSelected(driver);
        }
    }

    /**
     * 设置当前位置
     *
     * @param address
     */
    public void setCurrentAddress(final LocationInfo address, boolean force, boolean fast) {
        // Computed before currentAddress is replaced, so it compares the new address with the old
        // one.
        boolean sameAddress = isSameAddress(address);
        currentAddress = address;
        // An address without valid coordinates is still stored, but no request is sent and no
        // listener is told.
        if (address != null && address.hasValidCoordinate()) {
            // The address is pushed to the shared API service before any driver request, whichever
            // service mode is active.
            AppConstants.API_SERVICE.setSelectedAddress(address, true, 1, fast);
            if (isDaijia()) {
                // Before the first reply pendingAddress is null, which isSameAddress counts as the
                // same, so the last clause cannot fire until an address has been resolved.
                boolean timeExpired = System.currentTimeMillis() - lastSubmitTime > 60 * 1000;
                // A new driver request is sent when the address moved 2 metres or more, when the
                // last successful request is over 60 seconds old, or when no request is in flight
                // and the address differs from the one last resolved, or when a coupon screen marked
                // the coupons stale. For example, the same spot 30 seconds after a success sends
                // nothing.
                if (!sameAddress || timeExpired || CouponManager.getInstance().isNeedRefresh()
                        || (null == orderRequest && !isSameAddress(pendingAddress))) {
                    // Requests go out only with a config that is neither appointment nor
                    // long-distance; with a null config nothing is sent here.
                    if (orderConfig != null && !orderConfig.isAppointment() && !orderConfig.isLongDistance()) {
                        submitOrder(address, orderConfig);
                    }
                }
            }
            if (!sameAddress) {
                if (isCarLife()) {
                    if (null != mapListener) {
                        // CarLife notifies after 200 ms and reads currentAddress when it runs, so
                        // a newer address set in the meantime is the one reported.
                        Globals.UI_HANDLER.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mapListener.onAddressChanged(currentAddress);
                            }
                        }, 200);

                    }
                } else if (isDaijia()) {
                    if (mapListener != null) {
                        mapListener.onAddressChanged(currentAddress);
                    }
                }
            }
        } else if (address != null && isSameAddress(address) && force) {
            refreshMarkers();
        }
    }

    public void setSelectedDriver(DriverInfo driver) {
        // Identity comparison; setting the same object again does nothing.
        if (selectedDriver == driver) {
            return;
        }
        selectedDriver = driver;
        refreshDriverList(false);
        // Clearing the selection requests drivers again, because submitOrder sends nothing while a
        // driver is selected.
        if (selectedDriver == null) {
            submitCurrentOrder();
        }
    }

    private void submitCurrentOrder() {
        // Any exception from the submit is printed and swallowed, so event handlers and setters
        // calling this do not fail.
        try {
            submitOrder(currentAddress, orderConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置司机查询条件
     *
     * @param config
     */
    public void setOrderConfig(SubmitOrderConfig.SubmitOrderConfigItem config) {
        // Every new config triggers a fresh request, even one equal to the old config.
        orderConfig = config;
        submitCurrentOrder();
    }

    private void submitOrder(final LocationInfo address, SubmitOrderConfig.SubmitOrderConfigItem config) {
        // Markers are cleared before the early returns, so a selected driver or a null address
        // still leaves the map without markers.
        cancelMarkerAnimation();
        if (isCarLife() || isParkMode()) {
            return;
        }
        if (selectedDriver != null) {
            return;
        }
        if (address == null) {
            return;
        }
        nearbyInfo = null;
        // The older request is cancelled before the new one replaces it; Volley does not deliver
        // replies for cancelled requests, so only the latest reply counts.
        if (orderRequest != null) {
            orderRequest.cancel();
        }
        // With a null config the booking fields stay null and the work type is empty.
        String bookingWay = null;
        String bookingType = null;
        String workType = "";
        if (config != null) {
            bookingWay = config.source;
            bookingType = config.bookingType;
            workType = config.business;
        }

        LatLng lastLatLng = null;
        // The last device fix is sent along with the chosen address, or null before any fix.
        if (AppConstants.API_SERVICE.getLastLocation() != null) {
            lastLatLng = AppConstants.API_SERVICE.getLastLocation().getLatLng();
        }

        // The JSON body is not read here; onAddressResolved takes the drivers and nearby info from
        // shared state.
        orderRequest = DriverApi.getNearbyDrivers(workType, "", "",
                lastLatLng, address.getLatLng(),
                true, bookingWay, bookingType, orderLevel,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        // lastSubmitTime is set only after onAddressResolved has run, and only on
                        // success.
                        if (destroyed) {
                            return;
                        }
                        onAddressResolved(address);
                        lastSubmitTime = System.currentTimeMillis();
                        orderRequest = null;
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (destroyed) {
                            return;
                        }
                        handleOrderError(error);
                        orderRequest = null;
                    }
                });

        // Without a token no coupons are fetched and the enabled event is posted at once; with a
        // token it is posted when the coupon request finishes, sent alongside the driver request.
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationEnabledEvent(true));
        } else {
            loadCouponList();
        }

    }

    private void loadCouponList() {
        // Clearing the flag first stops setCurrentAddress's coupon-refresh clause from firing
        // again.
        CouponManager.getInstance().setNeedRefresh(false);
        // Only one coupon request is kept in flight; the previous one is cancelled.
        Request request = couponRequest;
        if (request != null) {
            request.cancel();
        }
        couponRequest = CouponApi.getOrderCouponList("0", "", 0, 20, 1, 1, 1, "", "", "",
                new Response.Listener<CouponResponse2>() {

                    @Override
                    public void onResponse(CouponResponse2 response) {
                        // A null or empty list is stored as null.
                        if (response != null && response.data != null && response.data.doList != null
                                && response.data.doList.size() > 0) {
                            AddressSelectionState.availableCoupons = response.data.doList;
                        } else {
                            AddressSelectionState.availableCoupons = null;
                        }
                        // Posted on success and on error alike, so listeners waiting on it always
                        // get it.
                        AppConstants.GLOBAL_EVENT_BUS.post(new LocationEnabledEvent(true));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (couponRequest != null) {
                            couponRequest.cancel();
                        }
                        AddressSelectionState.availableCoupons = null;
                        AppConstants.GLOBAL_EVENT_BUS.post(new LocationEnabledEvent(true));
                    }
                });
    }

    /**
     * 提交订单错误处理
     *
     * @param error
     */
    private void handleOrderError(VolleyError error) {
        cancelMarkerAnimation();
        // Only ApiError gets handling beyond clearing markers; other Volley errors end after
        // cancelMarkerAnimation.
        if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            // Code -1102 asks the user to pick a location manually, -1 shows the network-error
            // dialog, and any other code toasts the error's message.
            if (apiError.code == -1102) {
                ToastUtil.showLongMessage(getResources().getString(R.string.txt_location_manual));
            } else {
                if (apiError.code == -1) {
                    DialogUtils.showNetworkError(EDJApp.getInstance().getTopActivity());
                } else {
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }
            }
            // Drivers, shared nearby drivers, the long-distance definition and the nearby info are
            // all dropped, so the tip and markers show no drivers.
            if (driverList != null) {
                driverList.clear();
            }
            availableDrivers.clear();
            AddressSelectionState.setNearbyDrivers(null);
            // Fee fields are read from the error payload.
            saveDynamicFee(apiError);
            AddressSelectionState.setDefineLongInstance(null);
            setNearbyInfo(null);
            // Code 2 counts as a completed request, so the same spot is not re-requested for 60
            // seconds.
            if (apiError.code == 2) {
                lastSubmitTime = System.currentTimeMillis();
            }
            // Listeners get an event with no drivers, zero distance and no nearby info.
            NearbyDriversEvent nearbyDriversEvent = new NearbyDriversEvent(true);
            nearbyDriversEvent.drivers = null;
            nearbyDriversEvent.distance = 0;
            nearbyDriversEvent.nearbyInfo = null;
            AppConstants.GLOBAL_EVENT_BUS.post(nearbyDriversEvent);
        }
    }

    public void saveDynamicFee(ApiError error) {
        // Without a data payload the stored fee info is left unchanged.
        if (error.data == null) {
            return;
        }
        // JSONObject.optDouble without a fallback gives NaN when the key is missing; the rate and
        // the maximum fall back to 0.
        double dynamicFee = error.data.optDouble("dynamic_fee");
        double dynamicRate = error.data.optDouble("dynamic_rate", 0);
        double feeMax = error.data.optDouble("fee_max", 0);
        // An existing fee object is updated in place rather than replaced.
        if (AddressSelectionState.dynamicFeeInfo == null) {
            AddressSelectionState.dynamicFeeInfo = new DynamicFeeInfo(dynamicFee, dynamicRate, feeMax);
        } else {
            AddressSelectionState.dynamicFeeInfo.update(dynamicFee, dynamicRate, feeMax);
        }
    }

    /**
     * 地址有效后响应
     *
     * @param address
     */
    private void onAddressResolved(LocationInfo address) {
        // CarLife and Park ignore replies.
        if (isCarLife() || isParkMode()) {
            return;
        }
        driverList = AddressSelectionState.getDrivers();
        // This refresh is delayed 200 ms, while the available drivers below are drawn at once;
        // when it runs it clears them and redraws using the three-or-more rule.
        refreshDriverList(true);
        if (driverList != null) {
            try {
                availableDrivers.clear();
                for (DriverInfo driver : driverList) {
                    // Drivers must be available, and remote ones count only while includeRemote is
                    // true.
                    if (driver.isAvaliable() && (includeRemote || !driver.isRemote())) {
                        availableDrivers.add(driver);
                    }
                }
                List<DriverInfo> avaiableDriverList = getAvailableDrivers();
                showDrivers(avaiableDriverList);
                boolean noAvailableDriver = availableDrivers.size() == 0;
                if (noAvailableDriver) {
                    cn.obbetor.android.client.f.util.EdjLogger.logEvent("nodriver");
                }
                // Stored in nanoseconds via System.nanoTime.
                EDJApp.launchTime = System.nanoTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setNearbyInfo(AppConstants.ORDER_SERVICE.getNearbyInfo());
        // Recorded last; setCurrentAddress compares it with new addresses to decide whether to
        // re-request.
        pendingAddress = address;
    }

    private LocationInfo pendingAddress;

    private void setNearbyInfo(NearbyInfo info) {
        // The info is stored even in CarLife and Park, which skip only the redraw.
        nearbyInfo = info;
        if (isCarLife() || isParkMode()) {
            return;
        }
        // The arrival-time text becomes the start pin's tip; with no info it is empty.
        String arriveTime = nearbyInfo != null ? nearbyInfo.getArriveTimeTxt() : "";
        setSource(arriveTime, -1);
        setLongDistance(nearbyInfo != null && nearbyInfo.isLongDistance());
        // Forced, so missing info or zero idle drivers shows the no-car state.
        updateLocationMarkView(true);

        // Outside home mode, long-distance trips turn show-all off and the overlay is redrawn
        // without refitting the bounds.
        if (!isHomeMode) {
            if (nearbyInfo != null && nearbyInfo.isLongDistance()) {
                setShowAllDrivers(false);
            }
            if (overlay != null) {
                drawMapState(overlay.getStartAddress(), overlay.getEndAddress(), false);
            }
        }
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
    }

    /**
     * 切换服务
     *
     * @param force 是否重新请求司机
     * @param fast
     */
    public void switchService(boolean force, final boolean fast) {
        // Always switches to Daijia and returns to home mode.
        serviceType = RouteType.Daijia;
        useDriverMap = false;
        resetView(true);
        if (!isHidden) {
            locationMarkInfo.setVisibility(View.VISIBLE);
        }
        cancelRefreshTimer();
        final boolean forceRefresh = force;
        // After 300 ms: refresh from location 1 (the fast argument becomes useLocatedAddress and
        // the refresh's own fast flag is true), then re-request or redraw drivers, reset zoom and
        // update the tip.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAddress(1, fast, true);
                if (forceRefresh) {
                    submitOrder(currentAddress, orderConfig);
                } else {
                    refreshDriverList(false);
                }
                resetZoom();
                refreshMarkers();
            }
        }, 300);
    }

    public void showAddressPair(final LocationInfo start, final LocationInfo end) {
        // The 200 ms runnable checks the mode again, so a switch back home within that time
        // cancels the drawing.
        resetView(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHomeMode) {
                    return;
                }
                drawMapState(start, end, true);
                refreshDriverList(false);
            }
        }, 200);
    }

    /**
     * 设置起点文案
     *
     * @param sourceText AddressOverlay上起点大头针上的提示文案
     * @param sourceType 起点类型
     */
    public void setSource(String sourceText, int sourceType) {
        // The static field is shared, so this also changes the tip for other instances.
        sourceName = sourceText;
        this.sourceType = sourceType;
    }

    public void setMapTag(String mapTag) {
        this.mapTag = mapTag;
    }

    /**
     * 订单状态 true：首页 ； false：非首页
     */
    public void setHomeMode(boolean homeMode) {
        isHomeMode = homeMode;
    }

    public void setDriverListEnabled(boolean driverListEnabled) {
        // Same rules as setIncludeRemote: no change does nothing, and home-item or female one-key
        // configs skip the refresh.
        if (this.driverListEnabled == driverListEnabled) {
            return;
        }
        this.driverListEnabled = driverListEnabled;
        if (hasHomeItem() || hasFemaleOneKey()) {
            return;
        }
        refreshDriverList(false);
    }

    public void setStartEnd(String startText, String endText) {
        this.startText = startText;
        this.endText = endText;
        // Redraws at once with the overlay's own addresses, without changing the bounds.
        if (overlay != null) {
            drawMapState(overlay.getStartAddress(), overlay.getEndAddress(), false);
        }
    }

    public void drawMapState(final LocationInfo start, final LocationInfo end, final boolean updateMapBounds) {
        // The runnable reads sourceName, longDistance, showAllDrivers, mapTag, startText, endText,
        // fromSpecial and addressText when it runs, not when it is posted.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // The home location mark is hidden while the address overlay is shown.
                locationMarkInfo.setVisibility(View.GONE);
                clearOverlay();
                // A new overlay replaces the old one each time; nothing is updated in place.
                overlay = new AddressOverlay(baiduMap, context);
                overlay.setStartTip(sourceName, longDistance, showAllDrivers, hasFemaleOneKey(), hasFemaleAppointment());
                overlay.setEndTip(mapTag);
                overlay.setDistance(startText, endText);
                overlay.setShowFrom(fromSpecial);
                overlay.setTag(addressText);
                overlay.setAddresses(start, end);
                overlay.redraw();
                if (updateMapBounds) {
                    updateMapBounds(start, end);
                }
            }
        });
    }

    private void updateMapBounds(LocationInfo start, LocationInfo end) {
        pointList.clear();
        if (start != null) {
            pointList.add(start.getLatLng());
        }
        if (end != null) {
            pointList.add(end.getLatLng());
        }
        // The points are fitted into the view height minus the top and bottom map padding.
        Size size = new Size(getWidth(), getHeight() - getTopPadding() - getBottomPadding());
        MapUtils.fitPointsWithPadding(mapView, pointList, null, size, false);
    }

    /**
     * 定位结果刷新地图
     *
     * @param source            定位来源
     * @param useLocatedAddress true：使用最新定位地址；false：使用当前地址
     * @param fast
     */
    public void refreshAddress(final int source, final boolean useLocatedAddress,
                               final boolean fast) {
        // Only sources 0 and 1 do anything; every other source is ignored.
        if (source == 0 || 1 == source) {
            moveToCurrentLocation();
            if (isHomeMapEnabled()) {
                // Before the first fix there is nothing to show, and the relocation controls are
                // the only change.
                final LocationInfo address = AppConstants.API_SERVICE
                        .getLastLocation();
                if (address == null) {
                    return;
                }

                // The posted work places the location dot, records the location time, moves the
                // map to the fix or to the current address, then, in home mode outside park mode,
                // sets the address again, which may send a driver request.
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        updateLocationMarker(address.getLatLng(), source);
                        AppConstants.API_SERVICE.saveLastLocationTime();
                        if (useLocatedAddress) {
                            moveToLatLng(address.getLatLng(), false, true);
                        } else if (currentAddress != null) {
                            moveToLatLng(currentAddress.getLatLng(), false,
                                    true);
                        }
                        // Checked again inside the runnable because the mode may change between
                        // posting and running.
                        if (isHomeMode && !isParkMode()) {
                            if (useLocatedAddress) {
                                setCurrentAddress(address, false, fast);
                            } else {
                                setCurrentAddress(currentAddress, false, fast);
                            }
                        }
                    }
                });

            } else if (overlay != null) {
                // Outside home mode the overlay is redrawn and the map refitted to its addresses.
                drawMapState(overlay.getStartAddress(), overlay.getEndAddress(),
                        true);
            }
        }
    }

    private void updateLocationMarker(LatLng target, int source) {
        if (target == null) {
            return;
        }
        MyLocationData data = new MyLocationData.Builder().latitude(target.latitude).longitude(target.longitude).build();
        baiduMap.setMyLocationData(data);
        // Source 4 keeps the current zoom.
        if (4 != source) {
            resetZoom();
        }
    }

    private boolean isSameAddress(LocationInfo address) {
        // A null address counts as unchanged, and with no current address any address counts as
        // new.
        if (address == null) {
            return true;
        }
        if (currentAddress == null) {
            return false;
        }
        double distance = MapUtils.distanceBetween(currentAddress.getLatLng(), address.getLatLng());
        // For example, 1.9 m counts as the same address and 2.0 m as a new one.
        return distance < 2;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPermissionEvent(PermissionEvent event) {
        // A permission change re-requests drivers for the current address and config.
        submitCurrentOrder();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onVoidRefreshEvent(VoidRefreshEvent event) {
        // Redraws markers from the lists already held; nothing is requested.
        refreshDriverList(false);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRouteLineEvent(RouteLineEvent event) {
        if (null == event) {
            return;
        }
        DrivingRouteLine routeLine = event.getData();
        // Any earlier route is removed before the new one is drawn, and the map is zoomed to fit
        // it with fixed padding.
        routeDrawer.remove();
        routeDrawer.setRouteLine(routeLine);
        routeDrawer.redraw();
        routeDrawer.zoomToFit(250, 300, 250, 1300);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationDelayEvent(LocationDelayEvent event) {
        if (null == event) {
            return;
        }
        int source = event.getData();
        // Source 4 is dropped in park mode; other sources refresh using the new fix without the
        // fast flag.
        if (isParkMode() && 4 == source) {
            return;
        }
        refreshAddress(source, true, false);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPayloadEvent(PayloadEvent event) {
        // Stored even in home mode, where refreshSpecialOrder ignores it until the mode changes.
        specialOrderPayload = event.getData();
        refreshSpecialOrder();
    }

    private void refreshSpecialOrder() {
        // Payloads apply only outside home mode.
        if (isHomeMode || specialOrderPayload == null) {
            return;
        }
        // The from-special flag and address text are taken from the payload only when it is
        // enabled and the order level is 1; otherwise only the flag is cleared and the old text
        // stays.
        if (specialOrderPayload.isEnabled() && orderLevel == 1) {
            setFromSpecial(specialOrderPayload.isFromSpecial());
            setAddressText(specialOrderPayload.addressText);
        } else {
            setFromSpecial(false);
        }
        if (overlay != null) {
            drawMapState(overlay.getStartAddress(), overlay.getEndAddress(), false);
        }
    }

    public void setLongDistance(boolean longDistance) {
        this.longDistance = longDistance;
    }

    public void setFromSpecial(boolean fromSpecial) {
        this.fromSpecial = fromSpecial;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationRetryEvent(LocationRetryEvent event) {
        if (null == event) {
            return;
        }
        if (!isHomeMode) {
            return;
        }
        int source = event.getData();

        // Only sources 0 and 1 reset the relocation controls and mark the location as failed.
        if (source == 0 || 1 == source) {
            moveToCurrentLocation();

            // Without a network the user is also asked to check it.
            if (!ScreenUtil.isNetworkAvailable(EDJApp.getInstance())) {
                ToastUtil.showMessage(R.string.check_network);
            }

            if (null != currentAddress) {
                // State -2 marks a failed location, which updateLocationMarkView shows as a
                // location failure.
                currentAddress.state = -2;
                refreshMarkers();
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationCountEvent(LocationCountEvent event) {
        int source = event.getData();
        // Only resets the relocation controls, and only in home mode.
        if (source == 0 || 1 == source) {
            if (!isHomeMode) {
                return;
            }
            moveToCurrentLocation();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationSourceEvent(LocationSourceEvent event) {
        if (null == event) {
            return;
        }
        if (!isHomeMode) {
            return;
        }
        // Sources 0 and 1 take the selected location straight from the API service.
        int source = event.getData();
        EdjLogger.debug("mark", "onevent updateaddress " + AppConstants.API_SERVICE.getSelectedLocation());
        if (source == 0 || 1 == source) {
            moveToCurrentLocation();
            // Assigned directly, not through setCurrentAddress, so no driver request is sent and
            // pendingAddress stays as it was.
            currentAddress = AppConstants.API_SERVICE.getSelectedLocation();
            // The listener hears move end before the address change.
            if (null != mapListener) {
                mapListener.onMapMoveEnd();
                mapListener.onAddressChanged(currentAddress);
            }
            EdjLogger.debug("mark", "updateLocationMarkView ------ onEvent(AddressSuccessEvent event)");
            refreshMarkers();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onMyLocationEvent(MyLocationEvent event) {
        // The location configuration is set again on every update.
        MyLocationData locationData = event.getData();
        baiduMap.setMyLocationData(locationData);
        MyLocationConfiguration configuration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,
                true, null);
        baiduMap.setMyLocationConfigeration(configuration);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationTypeEvent(LocationTypeEvent event) {
        int source = event.getData();
        if (!isHomeMode) {
            EdjLogger.debug("mark", "map status isHomeMapLevel1 is false");
            return;
        }
        // Sources 0 and 1 set state -3. It differs from the -2 that updateLocationMarkView treats
        // as failure, so the tip still takes the nearby-info branch.
        if (source == 0 || 1 == source) {
            moveToCurrentLocation();
            if (currentAddress != null) {
                EdjLogger.debug("mark", "AddressFailedEvent");
                currentAddress.state = -3;
                refreshMarkers();
            }
            // The listener is told even when currentAddress is null and receives null.
            if (null != mapListener) {
                mapListener.onAddressChanged(currentAddress);
            }
        }
    }

    public void clearRouteLine() {
        routeDrawer.remove();
    }

    public void showRoute(final LocationInfo startAddress, final LocationInfo endAddress) {
        // Unlike showAddressPair, the runnable does not check the mode again and does not refresh
        // drivers.
        resetView(false);
        setLongDistance(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                drawMapState(startAddress, endAddress, true);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_relocation) {
            // Tapping relocate restores the "me" icon, starts the 2-second window in which drags
            // are ignored, and drops any pending drag relocation.
            isManualMove = false;
            lastRelocateTime = System.currentTimeMillis();
            mainHandler.removeCallbacksAndMessages(null);
            moveToLocation(1);
        }

    }

    public void relocateOrAnimate(boolean animate) {
        if (animate) {
            // true only refits the map to the drawn route; false relocates as the button does.
            routeDrawer.zoomToFit(250, 300, 250, 1300);
        } else {
            isManualMove = false;
            lastRelocateTime = System.currentTimeMillis();
            mainHandler.removeCallbacksAndMessages(null);
            moveToLocation(1);
        }
    }

    /**
     * Moves the map to the last located position; before the first fix there is nowhere to go.
     */
    public void moveToCurrent(boolean zoom, boolean animated) {
        LocationInfo location = AppConstants.API_SERVICE.getLastLocation();
        if (location != null) {
            moveToLatLng(location.getLatLng(), zoom, animated);
        }
    }

    /**
     * Requests a location fix as the relocate button does; stopTrace drops the request again.
     */
    public void startLocate() {
        moveToLocation(1);
    }

    public void stopTrace() {
        AppConstants.API_SERVICE.cancelLocation(1);
    }

    /**
     * Sets only the bottom padding: the top padding is passed back as setMapPadding last got it
     * (the stored value carries 40 dp on top of that).
     */
    public void setBottomPadding(int bottomPadding) {
        setMapPadding(getTopPadding() - DensityUtils.dpToPx(context, 40.0F), bottomPadding);
    }

    @Override
    public void moveToLocation(Integer source) {
        // Source 4 skips the button and spinner changes and the locating tip.
        if (source.intValue() != 4) {
            relocationButton.setEnabled(false);
            relocationImage.setVisibility(View.GONE);
            relocationProgress.setVisibility(View.VISIBLE);
            // If the spinner is still showing after 2 seconds the button is restored;
            // moveToCurrentLocation normally ends it sooner.
            Globals.UI_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (relocationProgress.getVisibility() == View.VISIBLE) { // 如果还在转圈，那么把按钮恢复
                        relocationImage.setVisibility(View.VISIBLE);
                        relocationButton.setEnabled(true);
                        relocationProgress.setVisibility(View.GONE);
                    }
                }
            }, 2000);
            showLocatingToast();

        }
        // The base view performs the location request in every case.
        super.moveToLocation(source);
    }

    /**
     * 地图交互回调
     */
    public interface MapEventListener {
        /**
         * Called only for drags that begin under a finger, after the pending relocation and
         * request are cancelled.
         */
        void onMapMoveStart();

        /**
         * In the drag path this fires only in Daijia mode: for a tap, for a drag ignored after
         * relocation, or when the delayed address change runs.
         */
        void onMapMoveEnd();

        /**
         * May receive null from onLocationTypeEvent.
         */
        void onAddressChanged(LocationInfo address);

        /**
         * Fired when a driver marker is tapped.
         */
        void onDriverSelected(DriverInfo driver);
    }

}
