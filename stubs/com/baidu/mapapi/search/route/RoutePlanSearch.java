// Stand-in for the map SDK's RoutePlanSearch (no registry serves it): answers each route request with one straight-line route (a few points, great-circle distance, duration at 30 km/h) on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers driving, walking and biking requests with one straight-line route of SEGMENTS pieces,
 * unlike the SDK's RoutePlanSearch, which plans routes along real roads through its online
 * service.
 */
public class RoutePlanSearch {
    private static final int SEGMENTS = 4;
    private static final double METRES_PER_SECOND = 30000.0 / 3600.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null || listener == null) return false;
        DrivingRouteLine line = null;
        // The option's policy and trafficPolicy are ignored here, while the SDK uses them to
        // choose the route.
        if (valid(option.from, option.to)) {
            line = new DrivingRouteLine();
            DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
            fill(line, step, option.from.location, option.to.location);
            step.entrance = RouteNode.location(option.from.location);
            step.exit = RouteNode.location(option.to.location);
            step.direction = bearing(option.from.location, option.to.location);
            step.trafficList = new int[SEGMENTS];
            // Every segment is marked smooth (1), whatever the real traffic.
            java.util.Arrays.fill(step.trafficList, 1);
        }
        final DrivingRouteResult result = new DrivingRouteResult(line == null ? null : Collections.singletonList(line));
        if (line == null) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        final OnGetRoutePlanResultListener l = listener;
        mainHandler.post(() -> {
            if (!destroyed) l.onGetDrivingRouteResult(result);
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null || listener == null) return false;
        WalkingRouteLine line = null;
        if (valid(option.from, option.to)) {
            line = new WalkingRouteLine();
            fill(line, new WalkingRouteLine.WalkingStep(), option.from.location, option.to.location);
        }
        final WalkingRouteResult result = new WalkingRouteResult(line == null ? null : Collections.singletonList(line));
        if (line == null) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        final OnGetRoutePlanResultListener l = listener;
        mainHandler.post(() -> {
            if (!destroyed) l.onGetWalkingRouteResult(result);
        });
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        if (destroyed || option == null || listener == null) return false;
        BikingRouteLine line = null;
        if (valid(option.from, option.to)) {
            line = new BikingRouteLine();
            fill(line, new BikingRouteLine.BikingStep(), option.from.location, option.to.location);
        }
        final BikingRouteResult result = new BikingRouteResult(line == null ? null : Collections.singletonList(line));
        if (line == null) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        final OnGetRoutePlanResultListener l = listener;
        mainHandler.post(() -> {
            if (!destroyed) l.onGetBikingRouteResult(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static boolean valid(PlanNode from, PlanNode to) {
        return from != null && to != null && from.location != null && to.location != null;
    }

    /** Initial great-circle bearing from a to b, whole degrees in [0, 360). */
    private static int bearing(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return ((int) Math.round(Math.toDegrees(Math.atan2(y, x))) + 360) % 360;
    }

    /** One step from a to b through SEGMENTS equal pieces; distance by DistanceUtil, duration at 30 km/h. */
    private static <T extends RouteStep> void fill(RouteLine<T> line, T step, LatLng a, LatLng b) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= SEGMENTS; i++) {
            double f = (double) i / SEGMENTS;
            points.add(new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f));
        }
        int distance = (int) Math.round(DistanceUtil.getDistance(a, b));
        // All three modes assume a steady 30 km/h (about 8.33 m/s), so 1000 m gives 120 s.
        int duration = (int) Math.round(distance / METRES_PER_SECOND);
        step.setWayPoints(points);
        List<T> steps = new ArrayList<>();
        steps.add(step);
        line.setSteps(steps);
        line.setStarting(RouteNode.location(a));
        line.setTerminal(RouteNode.location(b));
        line.setDistance(distance);
        line.setDuration(duration);
    }
}
