// Stand-in for the map SDK's SynchronizationDisplayManager (no registry serves it): with no trip-sync server, it draws the trip's start, end and car markers (and a straight route line with its ETA at 30 km/h) from the RoleOptions it was given.
package com.baidu.mapapi.synchronization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SynchronizationDisplayManager {
    private static final double METRES_PER_SECOND = 30000.0 / 3600.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SynchronizationDisplayListener> listeners = new CopyOnWriteArrayList<>();
    private final BaiduMap baiduMap;
    private final RoleOptions roleOptions;
    private DisplayOptions displayOptions;
    private int orderState;
    /**
     * Stored only: nothing polls here, so the driver position stays as RoleOptions gave it, and
     * onDriverPositionUpdated and onSynchronizationProcessResult are never called, whereas the SDK
     * refreshes the driver position from its server at this interval.
     */
    private int freshFrequency = 5;
    private Marker startMarker;
    private Marker endMarker;
    private Marker carMarker;
    private Polyline routeLine;
    private InfoWindow carInfoWindow;
    private boolean released;

    public SynchronizationDisplayManager(Context context, BaiduMap baiduMap, RoleOptions roleOptions, DisplayOptions displayOptions) {
        this.baiduMap = baiduMap;
        this.roleOptions = roleOptions == null ? new RoleOptions() : roleOptions;
        this.displayOptions = displayOptions == null ? new DisplayOptions() : displayOptions;
        redraw();
    }

    public void registerSynchronizationDisplayListener(SynchronizationDisplayListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterSynchronizationDisplayListener(SynchronizationDisplayListener listener) {
        listeners.remove(listener);
    }

    public Marker getCarMarker() {
        return carMarker;
    }

    public Marker getStartPositionMarker() {
        return startMarker;
    }

    public Marker getEndPositionMarker() {
        return endMarker;
    }

    public void setDriverPositionFreshFrequency(int seconds) {
        this.freshFrequency = seconds;
    }

    /** 1 booking, 2 driver accepted, 3 driver waiting, 4 in service, 5 finished. */
    public void updateOrderState(int orderState) {
        this.orderState = orderState;
        redraw();
    }

    public void updateDisplayOptions(DisplayOptions displayOptions) {
        if (displayOptions != null) this.displayOptions = displayOptions;
        redraw();
    }

    public void updateOrderEndPositionInfo(LatLng endPosition, String endPositionName, String endPositionId,
                                           SyncCoordinateConverter.CoordType coordType) {
        // endPositionId and coordType are ignored, and the new end is drawn as given with no
        // coordinate conversion.
        roleOptions.setEndPosition(endPosition);
        roleOptions.setEndPositionName(endPositionName);
        redraw();
    }

    public void updateCarPositionInfoWindowView(View view) {
        displayOptions.setCarInfoWindowView(view);
        redraw();
    }

    /** Fits the camera to the shown markers inside the display options' padding. */
    public void adjustVisibleSpanByUser() {
        if (released || baiduMap == null) return;
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        int n = 0;
        for (Marker m : Arrays.asList(startMarker, endMarker, carMarker)) {
            if (m != null && m.getPosition() != null) {
                b.include(m.getPosition());
                n++;
            }
        }
        if (n == 0) return;
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build(), displayOptions.paddingLeft,
                displayOptions.paddingTop, displayOptions.paddingRight, displayOptions.paddingBottom));
    }

    /**
     * onResume and onPause do nothing here, whereas the SDK resumes and pauses its driver-position
     * refresh with them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        clear();
        listeners.clear();
        released = true;
    }

    private void clear() {
        for (Object o : Arrays.asList(startMarker, endMarker, carMarker, routeLine)) {
            if (o != null) ((com.baidu.mapapi.map.Overlay) o).remove();
        }
        startMarker = endMarker = carMarker = null;
        routeLine = null;
        if (carInfoWindow != null && baiduMap != null) baiduMap.hideInfoWindow(carInfoWindow);
        carInfoWindow = null;
    }

    private void redraw() {
        if (released || baiduMap == null) return;
        clear();
        DisplayOptions d = displayOptions;
        startMarker = marker(d.showStartPositionIcon, roleOptions.getStartPosition(), d.startPositionIcon, d.startPositionMarkerZIndex);
        endMarker = marker(d.showEndPositionIcon, roleOptions.getEndPosition(), d.endPositionIcon, d.endPositionMarkerZIndex);
        BitmapDescriptor car = d.carIcon;
        if (d.carMarker3DEnable && d.carMarkerIconList3D != null && !d.carMarkerIconList3D.isEmpty()) {
            car = d.carMarkerIconList3D.get(0);
        }
        boolean driverOnWay = orderState >= 2 && orderState <= 4;
        LatLng driver = roleOptions.getDriverPosition();
        carMarker = marker(d.showCarIcon && driverOnWay, driver, car, d.carPositionMarkerZIndex);
        if (carMarker != null && d.showCarInfoWindow && d.carInfoWindowView != null) {
            carInfoWindow = new InfoWindow(d.carInfoWindowView, driver, 0);
            baiduMap.showInfoWindow(carInfoWindow, false);
        }
        LatLng target = orderState == 2 ? roleOptions.getStartPosition() : orderState == 4 ? roleOptions.getEndPosition() : null;
        if (driver != null && target != null && driverOnWay) {
            if (d.showRoutePlan) {
                routeLine = (Polyline) baiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(driver, target))
                        .width(d.routeLineWidth));
            }
            final float distance = (float) DistanceUtil.getDistance(driver, target);
            final long duration = Math.round(distance / METRES_PER_SECOND);
            for (final SynchronizationDisplayListener l : listeners) {
                mainHandler.post(() -> l.onRoutePlanInfoFreshFinished(distance, duration));
            }
        }
    }

    private Marker marker(boolean show, LatLng position, BitmapDescriptor icon, int zIndex) {
        if (!show || position == null || icon == null) return null;
        return (Marker) baiduMap.addOverlay(new MarkerOptions().position(position).icon(icon).zIndex(zIndex));
    }
}
