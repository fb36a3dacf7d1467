/*
 * Static helpers for geometry along a route on a Baidu map. They convert MapNode lists to LatLng
 * lists and measure distances, slopes, bearings and headings. nearestOnRoute passes toLatLngs
 * output to findNearestPoint, which projects the point onto each segment through projectPoint and
 * keeps the closest candidate by DistanceUtil distance. toTracePoints flattens a driving route's
 * steps into MapNode points, each paired with a traffic value. No state is kept: every method
 * works only on its arguments.
 */
package cn.obbetor.android.client.module.maps.newmap;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RouteGeometry {

    /**
     * Keeps input order, so index i of the result matches index i of nodes; an empty list gives an
     * empty list.
     */
    public static List<LatLng> toLatLngs(List<MapNode> nodes) {
        List<LatLng> lats = new ArrayList<>();
        for (MapNode node : nodes) {
            lats.add(node.getLatLng());
        }
        return lats;
    }

    public static double distanceBetweenPoints(MapNode a, MapNode b) {
        return distanceMeters(a.getLatLng(), b.getLatLng());
    }

    /**
     * DistanceUtil measures along the ground, so the result is in meters rather than degrees.
     */
    public static double distanceMeters(LatLng a, LatLng b) {
        return DistanceUtil.getDistance(a, b);
    }


    /**
     * 首先计算出点和线之间的距离
     * 由于偏移比较小，所以计算弧长的时候可以看做计算直线
     * 1.首先计算直线的斜率k
     * 2.计算垂足到直线两端点到距离 当k为无穷大时可简化为x的差值 为0时为y的差值
     * 3.利用勾股定律得到理论最大距离m（记下s1，s2 得到s1方向与s2方向）
     * 4.根据实际距离得到三角范围内得 实际距离与直线的最短距离
     * 5.根据斜率转换为x，y的偏移量  X=Y1*k/sqrt(k*k+1) sqrt为开平方
     * <p>
     * 1.绘出圆的匹配三角形 三边长度
     * 2.利用海伦公式得到面积s
     * 3.根据面积s 定义为加粗的高 得到偏移端点得坐标 X =X1-Y/k  Y = Y1+k*X  1为点所在直线得端点
     * <p>
     * 4.  返回测距离  过点 作与直线垂直得直线 得到直线上得焦点 并且根据直线得斜率得到x，y的差值
     */


    // 用固定的示例三角形输出垂足、高和面积，参数未被使用
    public static void printCircleSolution(double x1, double y1, double x2, double y2, double x3, double y3) {

        double a2 = Math.pow(-2.0, 2) + Math.pow(2.0, 2),
                b2 = Math.pow(2.0, 2) + Math.pow(0.0, 2),
                c2 = Math.pow(0.0, 2) + Math.pow(-2.0, 2);
        // With the fixed squares a2=8, b2=4 and c2=4, k is (4-4)/8+1 = 1, h becomes sqrt(4 -
        // 64/32) = sqrt(2), and the printed foot is (1,1).
        double k = (c2 - b2) / a2 + 1;
        //求出h值
        double h = Math.pow(a2 - c2 + b2, 2);
        h = Math.sqrt(b2 - h / (4 * a2));

        // Heron's formula in squared sides is 16·area² = 4a²b² − (a²+b²−c²)², so a quarter of the
        // root is the area: sqrt(128 − 64)/4 = 2.
        double s = Math.sqrt(4 * a2 * b2 - Math.pow(a2 + b2 - c2, 2)) * 0.25;

        System.out.println(String.format("(x,y)=(%f,%f)  h=%f s=%s", 0.0 - (-1.0) * k, 2.0 - 1.0 * k, h, s));
    }


    /**
     * Latitude is y and longitude is x, so this is b in y = kx + b through p.
     */
    public static double interceptOf(double k, LatLng p) {
        return p.latitude - k * p.longitude;
    }

    public static double distanceToLineWithSlope(double k, double diffY) {
        // Double.MAX_VALUE is slopeBetween's vertical marker; for it and for a zero slope, diffY
        // comes back unchanged, sign included.
        if (k != Double.MAX_VALUE && k != 0) {
            // This equals |diffY|/sqrt(1+k²); for k=1 and diffY=2 it gives 2/sqrt(2) ≈ 1.414.
            return Math.abs(diffY * 1 / k / Math.sqrt(1 / (k * k) + 1));
        }
        return diffY;
    }

    public static double distanceToLine(double k, double diffY) {
        if (k != Double.MAX_VALUE && k != 0) {
            // This equals |diffY|·|k|/sqrt(k²+1); k=3 with diffY=2 gives 6/sqrt(10) ≈ 1.897.
            return Math.abs(diffY * k / Math.sqrt(k * k + 1));
        }
        return diffY;
    }

    public static double slopeBetween(LatLng a, LatLng b) {
        // avoid divide by zero
        if (b.longitude == a.longitude) {
            // angleOf and both distance helpers compare against this exact value to detect a
            // vertical line.
            return Double.MAX_VALUE;
        }
        // Latitude change over longitude change: from (lat 0, lng 0) to (lat 2, lng 1) the slope
        // is 2.
        return (b.latitude - a.latitude) / (b.longitude - a.longitude);
    }

    /**
     * 点到线的距离
     */
    public static LocationRecord nearestOnRoute(MapNode location, List<MapNode> trace) {
        List<LatLng> feePointList = RouteGeometry.toLatLngs(trace);
        return RouteGeometry.findNearestPoint(feePointList, location.getLatLng());
    }

    /**
     * 发现最近点
     */
    public static LocationRecord findNearestPoint(List<LatLng> polyline, LatLng point) {
        // Callers, nearestOnRoute included, must handle a null record for a null or empty polyline
        // or a null point.
        if (polyline == null || polyline.size() == 0 || point == null) {
            return null;
        }

        LatLng result = polyline.get(0);
        LocationRecord record = new LocationRecord();
        int resultSite = 0;

        // A single-point polyline skips this loop, so result stays at its only point.
        for (int i = 0; i < polyline.size() - 1; i++) {
            LatLng journey0 = polyline.get(i);
            LatLng journey1 = polyline.get(i + 1);
            // 假定经纬度的x为维度，y为经度
            // 把组成polyline的journey当成一条与x轴垂直的直线，这条直线的右边是经度变大的方向，上边是维度变大的方向
            // 垂直于x轴的直线变成了垂直于y轴的直线，左边是维度变小的方向，下面是维度变小的方向

            // 先求经过点垂直于journey0-1的直线
            LatLng aim = projectPoint(journey0, journey1, point);
            int site = -1;
            // 判断投影线是否位于journey之内，包壁直接相切
            if ((aim.latitude - polyline.get(i).latitude) * (aim.latitude - polyline.get(i + 1).latitude) <= 0
                    && (aim.longitude - polyline.get(i).longitude) * (aim.longitude - polyline.get(i + 1).longitude) <= 0) {

                site = i;
            } else {
                // 投影点落在直线journey0-1外面，比较journey端点到point距离谁更近
                boolean replace = DistanceUtil.getDistance(point, polyline.get(i)) < DistanceUtil
                        .getDistance(point, polyline.get(i + 1));
                aim = replace ? polyline.get(i) : polyline.get(i + 1);
                site = replace ? i : i + 1;
            }

            // 循环求取最近离点
            if (result != null) {
                // Strict less-than keeps the earlier candidate on equal distances, so the first
                // segment reaching the minimum wins.
                boolean replace = DistanceUtil.getDistance(point, aim) < DistanceUtil.getDistance(point, result);
                result = replace ? aim : result;
                // On a win this stores site, so an endpoint candidate at i+1 is recorded as i+1.
                resultSite = replace ? site : resultSite;
            } else {
                result = aim;
                resultSite = site;
            }

        }

        record.position = result;
        // index is the segment start when a projection won, or the winning vertex's index when an
        // endpoint won.
        record.distance = DistanceUtil.getDistance(point, result);
        record.index = resultSite;
        return record;
    }

    /**
     * List<LatLng>位于直线ab之内，求c到直线ab的投影点
     */
    private static LatLng projectPoint(LatLng a, LatLng b, LatLng c) {
        // The projection runs in Mercator plane coordinates from ll2mc, where straight-line
        // formulas apply, and the foot is converted back with mc2ll.
        GeoPoint ga = CoordUtil.ll2mc(a);
        GeoPoint gb = CoordUtil.ll2mc(b);
        GeoPoint gc = CoordUtil.ll2mc(c);
        double rate = Math.sqrt(((gb.getLongitudeE6() - ga.getLongitudeE6()) * (gb.getLongitudeE6() - ga.getLongitudeE6())
                + (gb.getLatitudeE6() - ga.getLatitudeE6()) * (gb.getLatitudeE6() - ga.getLatitudeE6())));

        // u is the dot product of ab and ac over |ab|², the fraction along ab of c's foot: 0 is a,
        // 1 is b, and values outside [0,1] lie beyond the segment. When a and b are the same
        // point, rate is zero and u is not finite.
        double u = ((gb.getLongitudeE6() - ga.getLongitudeE6()) * (gc.getLongitudeE6() - ga.getLongitudeE6())
                + (gb.getLatitudeE6() - ga.getLatitudeE6()) * (gc.getLatitudeE6() - ga.getLatitudeE6()))
                / (rate * rate);
        double lng = ga.getLongitudeE6() + u * (gb.getLongitudeE6() - ga.getLongitudeE6());
        double lat = ga.getLatitudeE6() + u * (gb.getLatitudeE6() - ga.getLatitudeE6());
        return CoordUtil.mc2ll(new GeoPoint(lat, lng));
    }

    /**
     * Initial great-circle bearing in degrees, clockwise from north. From (lng 0, lat 0) to (lng
     * 1, lat 0) the atan2 arguments are sin(1°) and 0, giving 90.
     */
    public static double bearingBetween(double startLng, double startLat, double endLng, double endLat) {

        double a1 = startLat * Math.PI / 180, b1 = startLng * Math.PI / 180,
                a2 = endLat * Math.PI / 180, b2 = endLng * Math.PI / 180;
        double c = Math.atan2(Math.sin(b2 - b1) * Math.cos(a2),
                Math.cos(a1) * Math.sin(a2) - Math.sin(a1) * Math.cos(a2) * Math.cos(b2 - b1)) * 180 / Math.PI;
        // atan2 yields (-180, 180]; adding 360 maps negatives into [0, 360), e.g. -90 becomes 270.
        if (c < 0) {
            c += 360;
        }

        return c;

    }

    /**
     * 夹角
     */
    public static double angleOf(LatLng a, LatLng b) {
        // Headings run counterclockwise from north: 0 north, -90 east, +90 west, 180 south.
        float addition = 0;
        double slope = slopeBetween(a, b);
        // 经度相同
        if (slope == Double.MAX_VALUE) {
            return (b.latitude > a.latitude ? 0 : 180);
        }
        // 向正东或正西移动，无斜率问题
        if (slope == 0) {
            return (b.longitude > a.longitude ? -90 : +90);
        }
        // 向西移动
        if ((b.latitude - a.latitude) * slope < 0) {
            addition = 180;
        }
        // To (lat 1, lng 1) the slope is 1, so 45 − 90 = −45. To (lat −1, lng −1) the slope is the
        // same but the move is westward, so 45 + 180 − 90 = 135.
        return Math.atan(slope)
                / Math.PI
                * 180
                + addition
                - 90;

    }

    /**
     * Returns null for a null route or one without steps, and an empty list when point and traffic
     * counts do not line up.
     */
    public static List<MapNode> toTracePoints(RouteLine line) {
        if (line == null) {
            return null;
        }
        // The cast treats every step as a DrivingStep, which the getTrafficList call below depends
        // on.
        List<DrivingRouteLine.DrivingStep> stepList = (List<DrivingRouteLine.DrivingStep>) line.getAllStep();
        if (stepList == null || stepList.size() == 0) {
            return null;
        }

        List<LatLng> pathList = new ArrayList<LatLng>();
        List<Integer> trafficList = new ArrayList<Integer>();
        int stepSize = stepList.size();
        for (int i = 0; i < stepSize; ++i) {
            // Every step but the last drops its final way point before appending; the next step's
            // points continue the path.
            if (i == stepSize - 1) {
                pathList.addAll(stepList.get(i).getWayPoints());
            } else {
                List<LatLng> stepPathList = stepList.get(i).getWayPoints();
                pathList.addAll(stepPathList.subList(0, stepPathList.size() - 1));
            }
            int[] arr = stepList.get(i).getTrafficList();
            if (arr != null && arr.length > 0) {
                for (int item : arr) {
                    trafficList.add(item);
                }
            }
        }

        final List<MapNode> tracePoints = new ArrayList<>();
        int nodeSize = pathList.size();
        int trafficSize = trafficList.size();
        // Each segment needs one traffic value, so n points require n−1 values. Five points with
        // four values pass; five with five return the empty list.
        if (nodeSize < 1 || trafficSize < 1 || nodeSize != trafficSize + 1) {
            return tracePoints;
        }

        // The last point ends no segment, so it gets the value of the segment before it, and both
        // lists now have nodeSize entries.
        trafficList.add(trafficList.get(trafficSize - 1));
        nodeSize = pathList.size();
        for (int i = 0; i < nodeSize; ++i) {
            LatLng latlng = pathList.get(i);
            int nodeTraffic = trafficList.get(i);
            MapNode node = new MapNode(latlng, nodeTraffic);
            // Nodes without a position are skipped, so result indices can differ from pathList
            // indices.
            if (node.hasPosition()) {
                tracePoints.add(node);
            }
        }

        return tracePoints;
    }


}
