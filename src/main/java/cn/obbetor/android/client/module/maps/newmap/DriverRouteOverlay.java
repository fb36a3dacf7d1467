/*
 * Draws a driver's trip on a Baidu map: pickup and destination place markers, a moving driver
 * marker, and a trip text panel. updateStatus is the main entry point. It stores the order status,
 * redraws endpoints that changed, moves the driver marker and queues each new driver position onto
 * TracePlanner through a single background executor. Route searches started by planRouteIfReady
 * return asynchronously to the listener set in initMap, which fills remainingDistance and
 * remainingDuration. startCountdown runs a background loop that reads those fields and orderStatus
 * and posts every panel change to the UI handler, so the status must be set before it is called or
 * the loop exits at once.
 */
package cn.obbetor.android.client.module.maps.newmap;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.art.android.eplus.ui.util.DensityUtils;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.log.L;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.module.order.ui.specialorder.route.DrivingRouteListener;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DriverRouteOverlay extends MapOverlayManager  {

    /**
     * Length of one countdown pass in milliseconds: when there are trace points it is split evenly
     * across them, and when there are none the loop sleeps this whole time.
     */
    public static final int INTERVAL_MS = 5000; // ms
    private final int startIconRes;
    private final int destIconRes;
    /**
     * Last driver position given to setPickupPoint; planRouteIfReady prefers it over startPoint as
     * the route origin.
     */
    private LatLng pickupPoint;
    /**
     * Read by the countdown thread at the top of each pass; null or any value other than Driving
     * or Destination ends the loop.
     */
    private OrderStatus orderStatus;
    private RoutePlanSearch routeSearch;

    private TraceOverlay tripPanel;
    /**
     * Filled from the first route line by the search listener and read on the UI thread when the
     * trip text is formatted; stays 0 until a route result arrives.
     */
    private int remainingDistance;
    private int remainingDuration;
    private Marker driverMarker;
    /**
     * Compared with the current time in the countdown; a gap above 30 seconds lets an empty trace
     * trigger a new route search.
     */
    private long lastDriverUpdate;
    private BaiduMap baiduMap;
    private InfoWindow driverInfoWindow;
    private String feeText;
    private LatLng lastLocation;
    private PlaceMarkerOverlay destOverlay;
    private LocationInfo destPoint;
    private PlaceMarkerOverlay startOverlay;
    private LocationInfo startPoint;
    private Context context;
    /**
     * Re-runs planRouteIfReady whenever onUpdate is called.
     */
    private DriverUpdateCallback callback = new DriverUpdateCallback() {

        @Override
        public void onUpdate() {
            planRouteIfReady();
        }
    };
    private EDJBaseMapView mapView;
    private EFeeInfoView infoView;

    /**
     * Static, so all instances share one worker thread, and trace points reach TracePlanner one at
     * a time, in the order they were queued and off the caller's thread.
     */
    private static final ExecutorService TRACE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * initMap runs last because it uses baiduMap, which must already be set.
     */
    public DriverRouteOverlay(EDJBaseMapView mapView, Context context) {

        super(mapView.getBaiduMap());
        this.startIconRes = R.drawable.map_sign_start;
        this.destIconRes = R.drawable.map_sign_down;
        baiduMap = mapView.getBaiduMap();
        this.mapView = mapView;
        this.context = context;

        this.initMap();
    }

    /**
     * Creates the route search and registers its listener; searchDrivingRoute calls routeSearch
     * directly, so this must run before any search, which the constructor ensures.
     */
    private void initMap() {
        routeSearch = RoutePlanSearch.newInstance();
        // The first route's distance and duration are what the trip info counts down from.
        routeSearch.setOnGetRoutePlanResultListener(new DrivingRouteListener() {
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                // A null or empty result leaves the previous remaining distance and duration in
                // place.
                if (result != null && result.getRouteLines() != null && !result.getRouteLines().isEmpty()) {
                    remainingDistance = result.getRouteLines().get(0).getDistance();
                    remainingDuration = result.getRouteLines().get(0).getDuration();
                }
            }
        });

        // Turns off the map's built-in location layer; clearDriverTrack turns it off again.
        baiduMap.setMyLocationEnabled(false);

    }


    /**
     * The destination overlay is created once and reused; each call pushes the current destPoint
     * and the map_sign_down icon before adding its overlays.
     */
    private void drawDestination() {
        if (destOverlay == null) {
            destOverlay = new PlaceMarkerOverlay(baiduMap, context);
        }

        destOverlay.setPlace(this.destPoint).setIconStyle(R.drawable.map_sign_down);
        destOverlay.addOverlays();
    }

    /**
     * Same pattern as drawDestination, for startPoint with the map_sign_start icon.
     */
    private void drawPickup() {
        if (startOverlay == null) {
            startOverlay = new PlaceMarkerOverlay(baiduMap, context);
        }

        startOverlay.setPlace(startPoint).setIconStyle(R.drawable.map_sign_start);
        startOverlay.addOverlays();

    }

    /**
     * Creates the flat, centre-anchored driver marker at zIndex 1 on the first non-null point and
     * only moves it afterwards; returns false and does nothing for null, and true otherwise.
     */
    private boolean updateDriverMarker(LatLng point) {

        if (point == null) {
            return false;
        }

        if (driverMarker == null) {
            MarkerOptions op = new MarkerOptions()
                    .flat(true)
                    .anchor(0.50f, 0.50f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_driver_coming))
                    .position(point)
                    .zIndex(1);

            driverMarker = (Marker) baiduMap.addOverlay(op);

        }

        driverMarker.setPosition(point);

        return true;
    }

    /**
     * Builds the fee view and its InfoWindow once, offset -25 dp (converted to pixels) vertically,
     * and then moves the window to point on every call.
     */
    private void updateInfoWindow(LatLng point) {


        if (infoView == null) {
            infoView = new EFeeInfoView(context);


        }

        if (driverInfoWindow == null) {
            driverInfoWindow = new InfoWindow(infoView, point, DensityUtils.dpToPx(context, -25.0f));
        }

        L.d("-------- mDriverInfoWindow is " + driverInfoWindow);
        if (driverInfoWindow != null) {

            try {
                // A failure from setPosition is printed, and the window is still hidden and shown.
                driverInfoWindow.setPosition(point);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (baiduMap != null) {
                baiduMap.hideInfoWindow(driverInfoWindow);
                baiduMap.showInfoWindow(driverInfoWindow);
            }
        }

    }


    public DriverRouteOverlay setDestination(LocationInfo destPoint) {
        this.destPoint = destPoint;

        return this;
    }

    public DriverRouteOverlay setPickup(LocationInfo startPoint) {
        this.startPoint = startPoint;

        return this;
    }


    /**
     * Each call starts a new thread; tripPanel is created only on the first call and is shared by
     * every thread started.
     */
    public void startCountdown() {
        if (tripPanel == null) {

            tripPanel = new TraceOverlay(baiduMap, context);

        }

        new Thread() {
            @Override
            public void run() {

                while (true) {

                    // This is the only exit from the loop. The status is re-read on each pass, so
                    // setOrderStatus or updateStatus with another status stops the thread after
                    // its current pass.
                    if (orderStatus == null
                            || (!OrderStatus.Driving.equals(orderStatus) && !OrderStatus.Destination
                            .equals(orderStatus))) {
                        // 不是行程中
                        break;
                    }

                    // Number of trace points loaded; it decides whether this pass animates or
                    // waits.
                    int total = tripPanel.loadTraceData();

                    Globals.UI_HANDLER.post(new Runnable() {

                        @Override
                        public void run() {
                            // Built on the UI thread from the latest route values. For example,
                            // remainingDistance 12345 and remainingDuration 1500 give
                            // "剩余:12.345km, 预计:25min, " followed by feeText, or by nothing when
                            // feeText is null.
                            String tripInfo = String.format("剩余:%skm, 预计:%dmin, %s元", remainingDistance / 1000.0,
                                    remainingDuration / 60, feeText == null ? "" : feeText);
                            tripPanel.showFee(tripInfo);

                        }
                    });
                    // With no points the pass sleeps the full interval and continues, which also
                    // keeps a zero total out of the division below.
                    if (total == 0) {
                        // 没有轨迹
                        try {

                            List<MapNode> nodes = TracePlanner.getInstance().getPlanTrace();
                            if (nodes == null || nodes.size() == 0) {
                                // 轨迹也为空, 尝试重新拉去路径
                                if ((System.currentTimeMillis() - lastDriverUpdate) > 30 * 1000) {
                                    planRouteIfReady();
                                }
                            }

                            Thread.sleep(INTERVAL_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Integer split of the interval: 4 points give 1250 ms per step, and more than
                    // 5000 points give 0, so those steps are posted without any pause.
                    long step = INTERVAL_MS / total;
                    for (int i = 0; i < total; i++) {

                        Globals.UI_HANDLER.post(new Runnable() {

                            @Override
                            public void run() {
                                // One point is consumed per step, so a pass moves the panel
                                // through all total points in about INTERVAL_MS.
                                tripPanel.advanceToFirstPoint();
                            }
                        });

                        try {
                            Thread.sleep(step);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                }

            }
        }.start();

    }

    /**
     * No search is made when neither pair of points is complete; a result only changes the
     * remaining values later, through the listener.
     */
    public void planRouteIfReady() {
        // 有司机位置时优先从司机位置规划到终点
        if (pickupPoint != null && this.destPoint != null && this.destPoint.getLatLng() != null) {
            searchDrivingRoute(pickupPoint, this.destPoint.getLatLng());
        } else if (this.startPoint != null && this.destPoint != null
                && this.startPoint.getLatLng() != null && this.destPoint.getLatLng() != null) {
            // 缺少司机位置, 就规划起终点路线
            searchDrivingRoute(this.startPoint.getLatLng(), this.destPoint.getLatLng());
        }
    }


    /**
     * Builds "距离终点<km>公里 预计还需<min>分钟" with both numbers coloured. For distance 12345 and duration
     * 1500, distanceText is "12.3公里 " (length 7), so the spans cover 4 to 8 ("12.3") and 15 to 17
     * ("25"). The span ends depend on the four-character prefix and the three characters that
     * follow the number.
     */
    private SpannableString buildDriverArrivalText(int distance, int duration) {

        // Formatted with the device locale, so the decimal separator follows that locale.
        String distanceText = String.format(Locale.getDefault(), "%.1f", distance / 1000.0f) + "公里 ";
        // Seconds are rounded to the nearest minute: 89 s gives 1, and 90 s gives 2.
        String durationText = String.valueOf(Math.round(duration / 60.0f));

        String msg = "距离终点" + distanceText + "预计还需" + durationText + "分钟";
        SpannableString str = new SpannableString(msg);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#2E97D6")), 4, distanceText.length() + 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#2E97D6")), distanceText.length() + 8,
                distanceText.length() + 8 + durationText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return str;
    }


    /**
     * Only stores the point; callers move the marker themselves, as updateStatus and
     * updateDriverPosition do.
     */
    public DriverRouteOverlay setPickupPoint(LatLng point) {
        this.pickupPoint = point;
        return this;
    }


    public DriverRouteOverlay setFeeText(String feeText) {

        this.feeText = feeText;

        return this;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    /**
     * The status is stored before the null check, so a null status still reaches the countdown
     * loop and stops it. Accepted and Waiting skip drawing the destination; Driving and
     * Destination re-plan the route when the destination changes. Completed1 and Completed skip
     * moving the driver marker and queuing trace points, and other statuses draw both and do not
     * re-plan.
     */
    public void updateStatus(OrderStatus orderStatus, LocationInfo startPoint,
                             LocationInfo destPoint, LatLng latLng, String driverFeeText) {


        this.orderStatus = orderStatus;

        if (orderStatus == null) {
            return;
        }

        boolean planRouteOnChanged = false;

        boolean showDriverMarker = true;
        boolean showDestinationPoint = true;

        // "已接单", "已预约"
        if (OrderStatus.Accepted.equals(orderStatus) || OrderStatus.Waiting.equals(orderStatus)) {
            showDestinationPoint = false;
        } else if (OrderStatus.Driving.equals(orderStatus) || OrderStatus.Destination.equals(orderStatus)) {
            // "服务中"， "去终点"
            planRouteOnChanged = true;
        } else if (OrderStatus.Completed1.equals(orderStatus) || OrderStatus.Completed.equals(orderStatus)) {
            // "服务完成"，"已完成"
            showDriverMarker = false;

        }


        // The pickup is redrawn only for a non-null point that differs, by equals, from the stored
        // one.
        if (startPoint != null && (this.startPoint == null || !this.startPoint.equals(startPoint))) {

            setPickup(startPoint);
            drawPickup();

        }

        if (destPoint != null && (this.destPoint == null || !this.destPoint.equals(destPoint))) {
            setDestination(destPoint);
            if (showDestinationPoint) {
                drawDestination();
            }

            // Re-plans only on a destination change, and only in Driving or Destination.
            if (planRouteOnChanged) {
                planRouteIfReady();
            }

        }

        if (latLng != null && (this.pickupPoint == null || !this.pickupPoint.equals(latLng)
                || this.pickupPoint.latitude == latLng.latitude && this.pickupPoint.longitude == latLng.longitude)) {
            // Once stored, the point also becomes the origin for later planRouteIfReady calls.
            setPickupPoint(latLng);

            if (showDriverMarker) {
                // 刷新地图上司机的位置
                updateDriverMarker(pickupPoint);
                
                // 追加轨迹点
                TRACE_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on TRACE_EXECUTOR with the captured latLng parameter; the node gets
                        // DEFAULT_ID as its type.
                        MapNode nodeDriver = new MapNode(latLng, MapNode.DEFAULT_ID);
                        TracePlanner.getInstance().addPoint(nodeDriver);
                    }
                });
                
            }


        }

        // An empty driverFeeText keeps the previous fee, and text matching the current fee
        // ignoring case is not set again.
        if (!TextUtils.isEmpty(driverFeeText) && !driverFeeText.equalsIgnoreCase(feeText)) {
            setFeeText(driverFeeText);
        }

    }

    /**
     * Does nothing for a null latLng; otherwise turns the location layer off and clears the trip
     * panel's overlays if the panel exists.
     */
    public void clearDriverTrack(LatLng latLng) {
        if (latLng == null) {
            return;
        }

        baiduMap.setMyLocationEnabled(false);
        if (tripPanel != null) {
            tripPanel.clearOverlays();
        }
    }


    /**
     * Returns a new empty map on every call.
     */
    public HashMap<String, OverlayOptions> createOverlayOptions() {

        HashMap<String, OverlayOptions> options = new HashMap<String, OverlayOptions>();

        return options;
    }

    /**
     * coordinate is dereferenced, so it must not be null. Unlike updateStatus, this only moves the
     * marker: it queues no trace point and plans no route.
     */
    public void updateDriverPosition(Coordinate coordinate) {
        LatLng latLng = coordinate.toLatLng();
        if (latLng != null && (pickupPoint == null || (!pickupPoint.equals(latLng)
                || pickupPoint.latitude == latLng.latitude && pickupPoint.longitude == latLng.longitude))) {
            setPickupPoint(latLng);
            updateDriverMarker(this.pickupPoint);
        }

    }

    /**
     * A status other than Driving or Destination makes a running countdown stop at its next check.
     */
    public void setOrderStatus(OrderStatus curStatus) {
        this.orderStatus = curStatus;
    }


    /**
     * Plans a traffic-aware driving route from nodeLeft to nodeRight.
     */
    public void searchDrivingRoute(LatLng nodeLeft, LatLng nodeRight) {

        DrivingRoutePlanOption option = new DrivingRoutePlanOption();
        option.from(PlanNode.withLocation(nodeLeft))
                .to(PlanNode.withLocation(nodeRight))
                .trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);

        // The result comes back through routeSearch's listener, registered in initMap.
        routeSearch.drivingSearch(option);
    }

    public interface DriverUpdateCallback {
        void onUpdate();
    }


    void setMapEnabled(boolean enabled) {
        mapView.setEnabled(enabled);
    }

    /**
     * Builds "距您<km>公里 预计<min>分钟到达" with coloured numbers. For 12345 and 1500, the spans cover 2
     * to 6 ("12.3") and 11 to 13 ("25"), using the two-character text on each side of the
     * distance.
     */
    private SpannableString buildArrivalText(int distance, int duration) {


        String distanceText = String.format(Locale.getDefault(), "%.1f", distance / 1000.0f) + "公里 ";
        String durationText = String.valueOf(Math.round(duration / 60.0f));

        String msg = "距您" + distanceText + "预计" + durationText + "分钟到达";
        SpannableString str = new SpannableString(msg);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#2E97D6")), 2, distanceText.length() - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#2E97D6")), distanceText.length() + 4,
                distanceText.length() + 4 + durationText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return str;
    }


}
