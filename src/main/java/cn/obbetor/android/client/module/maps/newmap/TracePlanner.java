/*
 * Keeps a planned route as a list of MapNodes and trims it as the driver moves along it. Each
 * incoming position is projected onto the remaining route. Nodes up to the projection, plus
 * interpolated child points between them, go into delTrace, and the rest becomes the new
 * planTrace, headed by the projected node. refreshShownTrace later moves delTrace into shownTrace,
 * which getTraceFrom reads. When a position is more than 500 from the route head or more than 20
 * off the route, the listener is told and nothing is trimmed.
 */
package cn.obbetor.android.client.module.maps.newmap;

import cn.obbetor.android.base.log.L;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TracePlanner {

    /**
     * A new point whose distance from the first plan node exceeds this triggers notifyListener
     * instead of trimming.
     */
    private final int maxDistance = 500;
    /**
     * 把偏离路线的垂直距离限制在 20m 以内，否则重新画路线
     */
    private final int maxOffset = 20;
    /**
     * Used twice: a projection farther than this from its route node gets a node of its own, and
     * segments shorter than this get no child points.
     */
    private final int minSubDistance = 10;// 插入的点与点之间最小的距离为10m
    private static final int SEGMENT_COUNT = 5;// 两点间距离被分成的段数
    /**
     * Scales each segment length into a coordinate step. For example, a 50 m segment gives 50 / 5
     * = 10 and 10 * 0.00002 = 0.0002.
     */
    public static final double STEP_SIZE = 0.00002;
    private static final TracePlanner INSTANCE = new TracePlanner();
    /**
     * Remaining route ahead of the driver; index 0 is the latest projected position.
     */
    private List<MapNode> planTrace = new ArrayList<MapNode>();
    /**
     * Passed nodes and their children, collected by processPoint until refreshShownTrace moves
     * them to shownTrace.
     */
    private List<MapNode> delTrace = new ArrayList<MapNode>();
    private List<MapNode> shownTrace = new ArrayList<MapNode>();
    private MapNode nearestPoint;
    private MapNode currentPoint;
    private DriverRouteOverlay.DriverUpdateCallback listener;
    private boolean enabled = true;

    public TracePlanner() {
    }

    public final static TracePlanner getInstance() {
        return INSTANCE;
    }

    private MapNode getFirstPoint() {
        List<MapNode> tempList = getPlanTrace();
        if (tempList == null || tempList.size() == 0) {
            return null;
        }
        return planTrace.get(0);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onUpdate();
        }
    }

    public void setListener(DriverRouteOverlay.DriverUpdateCallback l) {
        this.listener = l;
    }

    public List<MapNode> getDelTrace() {
        if (delTrace == null) {
            delTrace = new ArrayList<MapNode>();
        }
        return delTrace;
    }

    public MapNode getNearestPoint() {
        return nearestPoint;
    }

    public List<MapNode> getPlanTrace() {
        if (planTrace == null) {
            planTrace = new ArrayList<MapNode>();
        }
        return planTrace;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Rejects null nodes and nodes without a position before processing; the route list is left
     * untouched.
     */
    public synchronized void addPoint(MapNode newPoint) {
        if (newPoint == null || !newPoint.hasPosition()) {
            return;
        }
        processPoint(newPoint, null);
    }

    /**
     * Synchronized on the shared instance, together with addPoint, refreshShownTrace and
     * bufferTrace. A non-empty newList replaces the plan before the point is matched against it.
     */
    public synchronized void processPoint(MapNode newPoint, List<MapNode> newList) {
        L.d("edj_trace_show 开始处理点和轨迹：" + (newList == null ? 0 : newList.size()));

        if (newPoint == null) {
            return;
        }

        currentPoint = newPoint;

        if (newList != null && newList.size() > 0) {
            setPlanTrace(newList);
        }

        // Works on a copy, so planTrace only changes at the end through updateTraces, and an early
        // return leaves it as it was.
        List<MapNode> originList = new ArrayList<MapNode>();
        originList.addAll(getPlanTrace());

        if (originList.size() == 0) {
            return;
        }

        MapNode firstPoint = originList.get(0);
        if (firstPoint == null)
            return;

        if (newPoint.equals(firstPoint)) {// 重复点，
            return;
        }

        // 已经离开当前导航点
        double distance = RouteGeometry.distanceBetweenPoints(firstPoint, newPoint);
        if (distance > maxDistance) {// 500
            notifyListener();
            return;
        }

        // 距离异常，跳过
        if (distance < 0) {
            return;
        }

        // Moves of under 2 from the route head are ignored.
        if (distance < 2) {
            return;
        }

        LocationRecord nearest = RouteGeometry.nearestOnRoute(newPoint, originList);

        if (nearest == null)
            return;
        // Off the route by more than 20: the listener is told, and the stored plan is kept.
        if (nearest.distance > maxOffset) {// 20
            notifyListener();
            return;
        }

        LatLng nearestLatLng = nearest.position;
        int nearestIndex = nearest.index;

        if (nearestLatLng == null) {
            return;
        }

        MapNode nearestNode = originList.get(nearestIndex);
        if (nearestNode == null) {
            return;
        }

        double testDistance = RouteGeometry.distanceMeters(nearestNode.getLatLng(), nearestLatLng);
        L.d("+++++++ 111）genSubPoints 找点间距 %f", testDistance);
        // When the projection lies more than 10 from its route node, a node at the projection is
        // inserted after that node. It inherits the node's type, its bearing holds the gap, and
        // its weight holds the angle from the route node. The index then moves onto it, so the
        // insertion becomes the cut point.
        if (testDistance > minSubDistance) { // 构建一个新的点

            MapNode newNode =
                    new MapNode(nearestLatLng.latitude, nearestLatLng.longitude, originList.get(nearestIndex)
                            .getType());
            newNode.setBearing(testDistance);
            double weight =
                    RouteGeometry.angleOf(originList.get(nearestIndex).getLatLng(), newNode.getLatLng());
            newNode.setWeight(weight);

            nearestNode = newNode;

            originList.add(nearestIndex + 1, newNode);
            nearestIndex = nearestIndex + 1;
        }

        // Each segment up to the cut point gets its start's weight set to the segment angle, and
        // its end gets interpolated children, or null children when none are made.
        for (int i = 0; i < nearestIndex; i++) {
            MapNode pointstart = originList.get(i);
            MapNode pointend = originList.get(i + 1);

            pointstart.setWeight(RouteGeometry.angleOf(pointstart.getLatLng(), pointend.getLatLng()));

            double testdistrance = RouteGeometry.distanceBetweenPoints(pointstart, pointend);
            L.d("edj_trace_show 两点距离 %f", testdistrance);

            List<MapNode> temp_list = interpolatePoints(pointstart, pointend, testdistrance);

            if (temp_list == null || temp_list.size() <= 0) {
                pointend.setChildren((List<MapNode>) null);
                L.d("edj_trace_show 插入子节点共 0个");
                continue;
            }

            pointend.setChildren(temp_list);
            L.d("edj_trace_show 插入子节点共 %d个", temp_list.size());
        }

        nearestPoint = nearestNode;

        List<MapNode> newPlanTrace = new ArrayList<MapNode>();
        List<MapNode> newDelTrace = new ArrayList<MapNode>();
        // The cut node heads the new plan and is also added to newDelTrace below, so it appears in
        // both lists. For example, with five nodes and a cut at index 2, the plan becomes [node2,
        // node3, node4]. The passed list becomes node0, node1's children, node1, node2's children,
        // node2.
        newPlanTrace.add(nearestNode); // 索引0

        int size = originList.size();
        for (int i = 0; i < size; i++) {
            MapNode node = originList.get(i);
            if (node == null || !node.hasPosition()) {
                continue;
            }

            if (i <= nearestIndex) {
                List<MapNode> childPoints = null;
                if (i > 0) {
                    childPoints = node.getChildren();
                    // Children of node 0 are never added, since the loop above only sets children
                    // on segment ends.
                    if (childPoints != null && childPoints.size() >= 0) {
                        newDelTrace.addAll(childPoints);
                    }
                }

                newDelTrace.add(node);
            } else if (i > nearestIndex) {
                newPlanTrace.add(node);
            }
        }

        // Replaces the plan and appends the passed nodes to delTrace, so earlier passed nodes stay
        // until refreshShownTrace.
        updateTraces(newPlanTrace, newDelTrace);
        L.d("edj_trace_show 结束处理点和轨迹：newPlanTrace.size=%d, newDelTrace.size=%d", newPlanTrace.size(), newDelTrace.size());
    }

    /**
     * Copies into the existing list, so later changes to the caller's list do not reach planTrace.
     */
    private void setPlanTrace(List<MapNode> dataList) {
        if (planTrace == null) {
            planTrace = new ArrayList<MapNode>();
        }
        planTrace.clear();
        planTrace.addAll(dataList);

    }

    /**
     * For 0 < tag < size, the result skips indexes 0..tag. For example, size 10 and tag 3 gives
     * indexes 4..9. Any other tag returns the whole list. The sublist is a view over shownTrace,
     * not a copy, so it should not be used after refreshShownTrace clears that list.
     */
    public List<MapNode> getTraceFrom(int tag) {
        if (shownTrace == null) {
            shownTrace = new ArrayList<MapNode>();
        }
        if (tag > 0 && tag < shownTrace.size()) {
            return shownTrace.subList(tag + 1, shownTrace.size());
        }
        return shownTrace;
    }

    /**
     * Replaces shownTrace with everything buffered in delTrace and empties delTrace. With nothing
     * buffered, shownTrace ends up empty and 0 is returned.
     */
    public synchronized int refreshShownTrace() {
        if (shownTrace == null) {
            shownTrace = new ArrayList<MapNode>();
        }
        shownTrace.clear();
        if (delTrace != null && delTrace.size() > 0) {
            shownTrace.addAll(delTrace);
            delTrace.clear();
        }
        return shownTrace.size();
    }

    /**
     * 在相邻两点之间按距离插入子节点
     */
    private List<MapNode> interpolatePoints(MapNode startPoint, MapNode endPoint, double testDistance) {
        if (startPoint == null || endPoint == null) {
            return null;
        }

        // Segments under 10 return null, and processPoint then clears the end node's children.
        if (testDistance < minSubDistance) {
            return null;
        }

        List<MapNode> subNodes = new ArrayList<MapNode>();

        // Splits the segment into five parts and turns one part into a coordinate step via
        // STEP_SIZE.
        double devide = 1.0 * testDistance / SEGMENT_COUNT; // 每一段点之间的平均距离
        double stepDistance = devide * STEP_SIZE; // 要求每个点之间的平均距离

        // 计算偏移的方式
        double startAngle = startPoint.getWeight();
        LatLng start = startPoint.getLatLng();
        LatLng end = endPoint.getLatLng();
        int type = startPoint.getType();

        double startLat = start.latitude;
        double startLng = start.longitude;

        double endLat = end.latitude;
        double endLng = end.longitude;

        double slope = RouteGeometry.slopeBetween(start, end);
        // Each flag records whether the start is greater than the end on its axis. It decides the
        // sign of the step, and the loop runs only while the current point is still on the start
        // side on both axes.
        boolean isLatPositive = startLat > endLat ? true : false;
        boolean isLngPositive = startLng > endLng ? true : false;

        double intercept = RouteGeometry.interceptOf(slope, start);

        double deltaLng = stepDistance;
        if (isLngPositive) {
            deltaLng = RouteGeometry.distanceToLineWithSlope(slope, deltaLng);
        } else {
            deltaLng = RouteGeometry.distanceToLineWithSlope(slope, deltaLng) * -1;
        }

        double deltaLat = stepDistance;
        if (isLatPositive) {
            deltaLat = RouteGeometry.distanceToLine(slope, deltaLat);
        } else {
            deltaLat = RouteGeometry.distanceToLine(slope, deltaLat) * -1;
        }

        double currentPointLat = startLat;
        double currentPointLng = startLng;

        // 当前点仍在起点一侧时继续插入
        while (isLatPositive == (currentPointLat > endLat) && isLngPositive == (currentPointLng > endLng)) {

            MapNode point = null;
            // A slope of Double.MAX_VALUE marks a vertical segment: latitude is stepped and
            // longitude kept.
            if (slope == Double.MAX_VALUE) { // 纵轴 容易评估是一样的高度的， 导致 差/0
                point = new MapNode(currentPointLat, currentPointLng, type);
                currentPointLat -= deltaLat;
            }

            else if (slope == 0) {
                // The longitude is stepped before the node is built, so on this branch the first
                // child is already one step from the start; the other branches record the current
                // point and then step.
                point = new MapNode(currentPointLat, currentPointLng -= deltaLng, type); // 横轴
            } else { // 其它情况
                // For other slopes the longitude is solved from the line through start for the
                // current latitude.
                point = new MapNode(currentPointLat, (currentPointLat - intercept) / slope, type);
                currentPointLat -= deltaLat;
            }

            LatLng latlng = point.getLatLng();
            // Points at exactly (0, 0) are dropped; every kept child takes the start node's
            // segment angle as its weight.
            if (latlng.latitude != 0 || latlng.longitude != 0) {
                point.setWeight(startAngle);

                subNodes.add(point);
            }
        }

        return subNodes;
    }

    private void updateTraces(List<MapNode> planTrace, List<MapNode> delTrace) {

        setPlanTrace(planTrace);

        bufferTrace(false, delTrace);
    }

    /**
     * When isClosing is false, a non-empty list is appended to delTrace. When it is true, delTrace
     * replaces shownTrace, just as refreshShownTrace does. updateTraces always passes false.
     */
    private synchronized void bufferTrace(boolean isClosing, List<MapNode> list) {
        if (isClosing) {
            if (delTrace != null && delTrace.size() > 0) {
                shownTrace.clear();
                shownTrace.addAll(delTrace);
                delTrace.clear();
            }
        } else {
            if (list != null && list.size() > 0) {
                delTrace.addAll(list);
            }
        }
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    private void clearState() {
    }

}
