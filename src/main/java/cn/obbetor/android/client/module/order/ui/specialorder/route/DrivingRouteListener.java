/*
 * Gives empty bodies for the walking, transit, mass-transit, indoor and biking results of the
 * route-plan listener and leaves onGetDrivingRouteResult to subclasses. A listener used for
 * driving searches therefore needs only that one method.
 */
package cn.obbetor.android.client.module.order.ui.specialorder.route;

import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

/**
 * Route-plan listener for driving routes only: every other kind of result is ignored, and
 * subclasses implement onGetDrivingRouteResult.
 */
public abstract class DrivingRouteListener implements OnGetRoutePlanResultListener {

    /**
     * Because these bodies are empty, a search of any of these other kinds never reaches the
     * subclass, so it never learns that such a search has ended.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
    }
}
