// Stand-in for the map SDK's DrivingRouteLine (no registry serves it): a driving route made of DrivingSteps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    public static class DrivingStep extends RouteStep {
        RouteNode entrance;
        RouteNode exit;
        int[] trafficList;
        int direction;

        /** Heading of the step in degrees clockwise from north (0-359). */
        public int getDirection() {
            return direction;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        /** Traffic state per way-point segment (0 unknown, 1 smooth, 2 slow, 3 jammed, 4 heavy jam). */
        public int[] getTrafficList() {
            return trafficList;
        }
    }
}
