/*
 * Map view that draws one order's route with an OrderDetailOverlay, plus an optional
 * OrderTraceOverlay that also handles marker clicks, and then moves the camera. showOrderTrace and
 * drawOrderTrace both rebuild the detail overlay before calling adjustCamera. drawOrderTrace also
 * writes a new center coordinate into the order first. adjustCamera either fits every known route
 * point, when the overlay is in preview or mode is MODE_TRACE, or centers one point at zoom 19.
 * The region-type button switches mode through runPendingRunnables and moves the camera again, so
 * mode, traceHelper and markerClickListener are state that these calls share.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.maps.OrderDetailOverlay;
import cn.obbetor.android.client.module.maps.OrderTraceOverlay;
import cn.obbetor.android.client.util.MapUtils;
import cn.obbetor.android.client.util.ScreenUtil;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单线路图地图View
 */
public class OrderTraceMapView extends EDJBaseMapView implements View.OnClickListener {
    /**
     * mode takes only these two values and decides which branch adjustCamera uses. It is changed
     * only by runPendingRunnables.
     */
    private final static int          MODE_DEFAULT = 0;
    private final static int          MODE_TRACE   = 1;
    private              int          mode         = MODE_DEFAULT;
    /**
     * Set only by setupMarkerListener. Besides handling marker clicks, it supplies the arrival and
     * driving points that adjustCamera adds when fitting the route.
     */
    private              OrderTraceOverlay markerClickListener;
    private              OnTraceListener listener;
    /**
     * The detail overlay for the current order. It is replaced on every start or restart, and
     * while it is null adjustCamera does nothing.
     */
    private OrderDetailOverlay traceHelper;

    public OrderTraceMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void clearTrace() {
        // The overlay is cleared from the map and the reference dropped, so the old drawing does
        // not stay under the new one.
        if (traceHelper != null) {
            traceHelper.clearAll();
            traceHelper = null;
        }
    }

    private void clearMarkerListener() {
        if (markerClickListener != null) {
            // The overlay is removed from the map and also unregistered as a marker listener.
            // Otherwise each call to showTraceRoute would leave another listener attached.
            markerClickListener.remove();

            baiduMap.removeMarkerClickListener(markerClickListener);

            markerClickListener = null;
        }
    }

    private void setupMarkerListener() {
        // Clearing first keeps at most one OrderTraceOverlay drawn and registered at a time.
        clearMarkerListener();

        markerClickListener = new OrderTraceOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(markerClickListener);
    }

    public void setListener(OnTraceListener listener) {
        this.listener = listener;
    }

    /**
     * 显示轨迹
     *
     * @param orderDetail   订单
     * @param traceInfo     代驾线路信息
     */
    public void showOrderTrace(Order orderDetail, OrderTraceInfo traceInfo, boolean stopPaint, boolean hideRegionBtn) {
        // Any exception while drawing or moving the camera is printed and swallowed, so the map
        // keeps whatever was drawn before the failure.
        try {
            this.startTrace(orderDetail, traceInfo, hideRegionBtn);

            this.adjustCamera(stopPaint);

            // The region button's visibility is set last, even after moveToCurrentLocation hid it.
            if (hideRegionBtn) {
                regionTypeButton.setVisibility(View.GONE);
            } else {
                regionTypeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制轨迹
     */
    public void drawOrderTrace(Order orderDetail, OrderTraceInfo traceInfo, boolean stopPaint, boolean hideRegionBtn) {
        try {
            // The order's coordinates are updated before the overlay is rebuilt. adjustCamera's
            // fallback center, which parses orderDetail.latitude and longitude, then sees the new
            // position.
            this.updateLatLng(orderDetail, traceInfo);

            this.restartTrace(orderDetail, traceInfo, hideRegionBtn);

            this.adjustCamera(stopPaint);

            if (hideRegionBtn) {
                regionTypeButton.setVisibility(View.GONE);
            } else {
                regionTypeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始轨迹
     *
     * @param orderDetail 订单
     * @param traceInfo   代驾线路信息
     */
    private void startTrace(Order orderDetail, OrderTraceInfo traceInfo, boolean stopPaint) {
        // The previous overlay is always removed before the new one is created from the order and
        // route.
        this.clearTrace();

        traceHelper = new OrderDetailOverlay(context, baiduMap, orderDetail, traceInfo, null, stopPaint);
        traceHelper.redraw();
    }

    /**
     * 更新位置信息
     *
     * @param orderDetail 订单
     * @param traceInfo   代驾线路信息
     */
    private void updateLatLng(Order orderDetail, OrderTraceInfo traceInfo) {
        LatLng centerPoint = null;

        // The center depends on the order state. Accepted or Driving uses currentPos, Waiting uses
        // arrivePos, Destination uses finishPos, and a completed order uses the complete position.
        // Any other state, or a missing position, leaves it null.
        if (traceInfo != null && orderDetail != null && traceInfo != null && traceInfo.orderStatesInfo != null) {
            if (OrderStatus.Accepted.equals(orderDetail.getOrderState())
                    || OrderStatus.Driving.equals(orderDetail.getOrderState())) {
                Coordinate currentCoordinate = traceInfo.orderStatesInfo.currentPos;
                if (currentCoordinate != null) {
                    centerPoint = currentCoordinate.toLatLng();
                }
            } else if (OrderStatus.Waiting.equals(orderDetail.getOrderState())) {
                Coordinate arriveCoordinate = traceInfo.orderStatesInfo.arrivePos;
                if (arriveCoordinate != null) {
                    centerPoint = arriveCoordinate.toLatLng();
                }

            } else if (OrderStatus.Destination.equals(orderDetail.getOrderState())) {
                Coordinate finishCoordinate = traceInfo.orderStatesInfo.finishPos;
                if (finishCoordinate != null) {
                    centerPoint = finishCoordinate.toLatLng();
                }
            } else if (OrderManager.isCompleted(orderDetail)) {

                if (traceInfo.orderStatesInfo.getCompletePos() != null) {
                    centerPoint = traceInfo.orderStatesInfo.getCompletePos().toLatLng();
                }

            }
        }

        // When no state point is found, the last location from API_SERVICE is used instead.
        if (centerPoint == null && AppConstants.API_SERVICE.getLastLocation() != null) {
            centerPoint = AppConstants.API_SERVICE.getLastLocation().getLatLng();
        }

        // The center is written as decimal strings. For example, latitude 39.9 becomes "39.9".
        // When both sources are missing, the order's coordinates are left unchanged.
        if (centerPoint != null) {
            orderDetail.latitude = String.valueOf(centerPoint.latitude);
            orderDetail.longitude = String.valueOf(centerPoint.longitude);
        }

    }

    /**
     * 重新开始轨迹
     *
     * @param orderDetail 订单
     * @param traceInfo   代驾线路信息
     */
    private void restartTrace(Order orderDetail, OrderTraceInfo traceInfo, boolean stopPaint) {
        this.clearTrace();

        traceHelper = new OrderDetailOverlay(context, baiduMap, orderDetail, traceInfo, null, stopPaint);
        traceHelper.redraw();

        // Unlike startTrace, this also calls refreshOverlays after redraw.
        traceHelper.refreshOverlays();
    }

    @Override
    public void onClick(View v) {
        // Only the region-type button is handled. The mode switches and the camera moves before
        // the listener hears about it.
        if (v.getId() == R.id.btn_region_type) {
            runPendingRunnables();
            if (listener != null) {
                listener.onRegionSwitch();
            }
        }
    }

    private void adjustCamera(boolean stopPaint) {
        // No overlay means there is nothing to frame, so the camera stays put.
        if (null == this.traceHelper) {
            return;
        }

        boolean noActivePoint = this.traceHelper.isPreview();
        Order orderDetail = traceHelper.getOrderDetail();
        OrderTraceInfo traceInfo = traceHelper.getTraceInfo();

        // Fit branch: collect every useful point and frame them all.
        if (noActivePoint || mode == MODE_TRACE) {
            List<LatLng> traceCoordinates = new ArrayList<>();

            // Milestones are added in the order accept, arrive, finish and complete. The live
            // position is added only while the order is Accepted or Driving.
            if (traceInfo != null && traceInfo.orderStatesInfo != null) {
                if (traceInfo.orderStatesInfo.acceptPos != null) {
                    traceCoordinates.add(traceInfo.orderStatesInfo.acceptPos.toLatLng());
                }

                if (traceInfo.orderStatesInfo.arrivePos != null) {
                    traceCoordinates.add(traceInfo.orderStatesInfo.arrivePos.toLatLng());
                }

                if (traceInfo.orderStatesInfo.finishPos != null) {
                    traceCoordinates.add(traceInfo.orderStatesInfo.finishPos.toLatLng());
                }

                if (traceInfo.orderStatesInfo.getCompletePos() != null) {
                    traceCoordinates.add(traceInfo.orderStatesInfo.getCompletePos().toLatLng());
                }

                if (traceInfo.orderStatesInfo.currentPos != null && orderDetail != null
                        && (OrderStatus.Accepted.equals(orderDetail.getOrderState())
                        || OrderStatus.Driving.equals(orderDetail.getOrderState()))) {
                    traceCoordinates.add(traceInfo.orderStatesInfo.currentPos.toLatLng());
                }
            }

            // For an Accepted order the last known location is added as well, so the view also
            // covers it.
            if (orderDetail != null && OrderStatus.Accepted.equals(orderDetail.getOrderState()) && AppConstants.API_SERVICE.getLastLocation() != null) {
                traceCoordinates.add(AppConstants.API_SERVICE.getLastLocation().getLatLng());
            }

            // If nothing was collected, the last location is the only point. If that is also null,
            // an empty list is still passed to fitPointsWithPadding.
            if (traceCoordinates.size() == 0) {
                if (AppConstants.API_SERVICE.getLastLocation() != null) {
                    traceCoordinates.add(AppConstants.API_SERVICE.getLastLocation().getLatLng());
                }
            }

            // Route lines from the marker overlay are included only after showTraceRoute has
            // created it.
            if (markerClickListener != null) {
                OrderTraceInfo currentTraceInfo = markerClickListener.getTraceInfo();
                if (currentTraceInfo != null) {
                    List<LatLng> currentArriveLatLngs = currentTraceInfo.getArrivalLatLngs();
                    if (currentArriveLatLngs != null) {
                        traceCoordinates.addAll(currentArriveLatLngs);
                    }

                    List<LatLng> currentDriveLatLngs = currentTraceInfo.getDriveLatLngs();
                    if (currentDriveLatLngs != null) {
                        traceCoordinates.addAll(currentDriveLatLngs);
                    }
                }
            }

            MapUtils.fitPointsWithPadding(mapView, traceCoordinates, null, null, false);

        } else {
            // Follow branch. It needs both the order and a last location, even when the center
            // ends up coming from currentPos.
            if (orderDetail == null || AppConstants.API_SERVICE.getLastLocation() == null) {
                return;
            }

            LatLng mapCenter = null;
            if (traceInfo != null && traceInfo.orderStatesInfo != null
                    && traceInfo.orderStatesInfo.currentPos != null) {
                mapCenter = traceInfo.orderStatesInfo.currentPos.toLatLng();
            } else {
                // Falls back to the order's stored coordinates; if these strings do not parse
                // as doubles the camera stays put.
                try {
                    mapCenter = new LatLng(Double.parseDouble(orderDetail.latitude),
                            Double.parseDouble(orderDetail.longitude));
                } catch (NumberFormatException | NullPointerException e) {
                    return;
                }
            }

            // With stopPaint false, the camera moves only when the center is off screen or within
            // 10 px of the top or left edge. On a 1080×1920 screen, a point at (5, 200) recenters
            // and one at (300, 400) stays put. With stopPaint true it always recenters at zoom 19.
            if (baiduMap != null && baiduMap.getProjection() != null) {
                Point currentLatLngPoint = baiduMap.getProjection().toScreenLocation(mapCenter);
                if (stopPaint) {
                    MapUtils.moveToPointZoom19(mapView, mapCenter, false);
                } else {
                    if (currentLatLngPoint.x > 10 && currentLatLngPoint.y > 10
                            && currentLatLngPoint.x < ScreenUtil.getScreenWidth(context)
                            && currentLatLngPoint.y < ScreenUtil.getScreenHeight(context)) {
                        return;
                    } else {
                        MapUtils.moveToPointZoom19(mapView, mapCenter, false);
                    }
                }
            }
        }
    }

    /**
     * 显示行车路线信息
     */
    public void showTraceRoute(OrderTraceInfo traceInfo, boolean stopPaint) {
        // A null route returns early and keeps any marker overlay that already exists.
        if (traceInfo == null) {
            return;
        }

        try {
            // The marker overlay is rebuilt from scratch on each call, then given the route and
            // drawn.
            this.setupMarkerListener();

            markerClickListener.setTraceInfo(traceInfo, stopPaint);
            markerClickListener.redraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapLoaded() {
        // The base class handles loading first, then the listener is told.
        super.onMapLoaded();
        if (listener != null) {
            listener.onMapLoaded();
        }
    }

    @Override
    public void moveToCurrentLocation() {

        // After the base class moves the camera, this view turns off the map view, hides the
        // relocation and region buttons, and routes region-button clicks to onClick.
        super.moveToCurrentLocation();

        this.mapView.setEnabled(false);

        relocationButton.setVisibility(View.GONE);

        regionTypeButton.setVisibility(View.GONE);
        regionTypeButton.setOnClickListener(this);

        this.alignToolsRight();

    }

    @Override
    protected void initMap() {
        super.initMap();

        // NORMAL mode without a direction arrow. The last saved center and zoom are restored only
        // when MapUtils has a saved scale level.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                false, null);
        baiduMap.setMyLocationConfigeration(config);
        if (MapUtils.hasLastScaleLevel()) {
            MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(MapUtils.getLastMapCenter(),
                    MapUtils.getLastScaleLevel());
            baiduMap.animateMapStatus(mapStatus);
        }
    }

    /**
     * Toggles mode and swaps the button icon: MODE_DEFAULT becomes MODE_TRACE with btn_maptool4,
     * and back with btn_maptool3. adjustCamera(true) then re-frames the route, or in default mode
     * recenters at zoom 19 with no on-screen check.
     */
    public void runPendingRunnables() {
        if (mode == MODE_DEFAULT) {
            regionTypeImage.setImageResource(R.drawable.btn_maptool4);
            mode = MODE_TRACE;
        } else {
            regionTypeImage.setImageResource(R.drawable.btn_maptool3);
            mode = MODE_DEFAULT;
        }

        this.adjustCamera(true);

    }

    /**
     * onMapLoaded runs after the base map has loaded. onRegionSwitch runs after each mode switch
     * made from the button.
     */
    public interface OnTraceListener {
        void onMapLoaded();

        void onRegionSwitch();
    }
}
