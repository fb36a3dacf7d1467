/*
 * Runs Baidu route searches between two points for walking, regular and electric biking, and
 * driving, and reports the first route line's distance and duration, with a travel mode, to one
 * RouteCallback. Each search method first creates the search if needed and then attaches the
 * shared listener, because a released search is replaced by a new instance that has no listener.
 * Results arrive asynchronously in that listener, and transit, mass transit and indoor results are
 * ignored.
 */
package cn.obbetor.android.client.module.maps.newmap;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class RoutePlanner {
    private RoutePlanSearch routeSearch;
    private RouteCallback callback;

    /**
     * The listener reports only WALKING, BIKING and DRIVING; electric biking results come back as
     * BIKING.
     */
    public static enum TravelMode {
        OTHER,
        WALKING,
        DRIVING,
        BIKING,
        ELECTRIC_BIKING
    }


    public interface RouteCallback {
        void onRouteResult(int distance, int duration, TravelMode mode);
    }

    /**
     * listener may be null; results are then dropped by notifyRouteResult.
     */
    public RoutePlanner(RouteCallback listener) {
        this.callback = listener;
    }

    private OnGetRoutePlanResultListener routeListener;

    /**
     * The listener is built once and kept across release, then attached to whichever search
     * instance exists, so this must run after ensureSearch.
     */
    private void registerListener() {
        if (routeListener == null) {
            routeListener = new OnGetRoutePlanResultListener() {
                @Override
                public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                    handleWalkingResult(walkingRouteResult);

                    // A null result, an empty list or a null first line produces no callback.
                    if (walkingRouteResult != null && walkingRouteResult.getRouteLines() != null && walkingRouteResult.getRouteLines().size() > 0) {
                        WalkingRouteLine line = walkingRouteResult.getRouteLines().get(0);
                        if (line != null) {
                            int distance = line.getDistance();
                            int duration = line.getDuration();
                            notifyRouteResult(distance, duration, TravelMode.WALKING);
                        }
                    }

                }

                // Transit results produce no callback.
                @Override
                public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

                }

                @Override
                public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

                }

                @Override
                public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

                    handleDrivingResult(drivingRouteResult);

                    if (drivingRouteResult != null && drivingRouteResult.getRouteLines() != null && drivingRouteResult.getRouteLines().size() > 0) {
                        DrivingRouteLine line = drivingRouteResult.getRouteLines().get(0);
                        if (line != null) {
                            int distance = line.getDistance();
                            int duration = line.getDuration();
                            notifyRouteResult(distance, duration, TravelMode.DRIVING);
                        }
                    }

                }

                @Override
                public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

                }

                @Override
                public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
                    handleBikingResult(bikingRouteResult);

                    if (bikingRouteResult != null && bikingRouteResult.getRouteLines() != null && bikingRouteResult.getRouteLines().size() > 0) {
                        BikingRouteLine line = bikingRouteResult.getRouteLines().get(0);
                        if (line != null) {
                            int distance = line.getDistance();
                            int duration = line.getDuration();
                            notifyRouteResult(distance, duration, TravelMode.BIKING);
                        }
                    }
                }
            };
        }

        if (routeSearch != null)
            routeSearch.setOnGetRoutePlanResultListener(routeListener);

    }

    private void handleBikingResult(BikingRouteResult result) {

    }

    private void handleDrivingResult(DrivingRouteResult result) {

    }

    private void handleWalkingResult(WalkingRouteResult result) {

    }

    /**
     * Makes the search again only when it is null, as it is at first and after release.
     */
    private void ensureSearch() {
        if (routeSearch == null) {
            routeSearch = RoutePlanSearch.newInstance();

        }

    }

    /**
     * Walking route from from to to; the result arrives in onGetWalkingRouteResult.
     */
    public void searchWalking(LatLng from, LatLng to) {
        ensureSearch();

        registerListener();

        PlanNode stNode = PlanNode.withLocation(from);

        PlanNode enNode = PlanNode.withLocation(to);

        WalkingRoutePlanOption opt = new WalkingRoutePlanOption();
        opt.from(stNode).to(enNode);

        routeSearch.walkingSearch(opt);
    }

    public void searchElectricBiking(LatLng from, LatLng to) {
        ensureSearch();
        registerListener();
        PlanNode stNode = PlanNode.withLocation(from);

        PlanNode enNode = PlanNode.withLocation(to);

        BikingRoutePlanOption opt = new BikingRoutePlanOption();
        // ridingType is the only difference from searchBiking; both searches return through
        // onGetBikingRouteResult.
        opt.from(stNode).to(enNode).ridingType(1);
        routeSearch.bikingSearch(opt);

    }

    public void searchBiking(LatLng from, LatLng to) {
        ensureSearch();
        registerListener();
        PlanNode stNode = PlanNode.withLocation(from);

        PlanNode enNode = PlanNode.withLocation(to);

        BikingRoutePlanOption opt = new BikingRoutePlanOption();

        opt.from(stNode).to(enNode).ridingType(0);
        routeSearch.bikingSearch(opt);

    }

    public void searchDriving(LatLng from, LatLng to) {
        ensureSearch();
        registerListener();
        PlanNode stNode = PlanNode.withLocation(from);

        PlanNode enNode = PlanNode.withLocation(to);

        DrivingRoutePlanOption opt = new DrivingRoutePlanOption();

        // Same traffic policy as the search in DriverRouteOverlay.
        opt.from(stNode).to(enNode)
                .trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC);

        routeSearch.drivingSearch(opt);

    }

    /**
     * Destroys the search and clears the reference, so a later search makes a new instance.
     */
    public void release() {
        if (routeSearch != null) {
            routeSearch.destroy();
            routeSearch = null;
        }
    }

    /**
     * A null callback drops the result.
     */
    private void notifyRouteResult(int distance, int duration, TravelMode mode) {
        if (callback != null) {

            callback.onRouteResult(distance, duration, mode);
        }
    }

}
