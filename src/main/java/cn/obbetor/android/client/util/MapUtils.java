/*
 * Static helpers built on the Baidu map SDK: moving and zooming a MapView to show a point or a set
 * of points, reading the last map centre and zoom from a private SharedPreferences file, plane
 * geometry on LatLng values, and flattening a driving RouteLine into points and traffic values.
 * The geometry helpers treat longitude as x and latitude as y. They share slope(), whose
 * Double.MAX_VALUE result marks a north–south line and is tested by bearing, xStep, yStep and
 * interpolatePoints. Each map mover picks animateMapStatus or the immediate setMapStatus from its
 * animated flag.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.ui.util.DisplayUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.Size;
import cn.obbetor.android.client.route2.LatLngPath;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapUtils {
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String TENCENT_PACKAGE = "com.tencent.map";
    private static EdjLogger LOG = EdjLogger.forTag("MapViewUtils");
    static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final int SLEEP_MILLIS = 100;
    private static final String KEY_SCALE_LEVEL = "LAST_MAP_SCALE_LEVEL";
    private static final String KEY_CENTER_LAT = "LAST_MAP_CENTER_LAT";
    private static final String KEY_CENTER_LON = "LAST_MAP_CENTER_LON";
    /**
     * Length in degrees of one interpolation step along a line; xStep and yStep split it into its
     * latitude and longitude parts.
     */
    private static final double SLOPE_STEP = 0.00008;
    /**
     * Opened when the class loads, so the EDJApp instance must already exist the first time any
     * MapUtils member is used. The scale level is read as a float and the centre as two decimal
     * strings.
     */
    private static SharedPreferences PREFS = EDJApp.getInstance().getSharedPreferences("MapViewState",
            Context.MODE_PRIVATE);

    /**
     * Null or empty points leave the map unchanged. One point is recentred, then zoom 19 is
     * applied as a separate update. Several points are framed by their bounding box with the four
     * pixel paddings; if getMapLevel() then reports 19 or less, zoom 19 is applied on top of that
     * framing.
     */
    public static void fitPointsToView(MapView mapView, List<LatLng> points, int paddingL, int paddingT,
                                       int paddingR, int paddingB, boolean animated) {
        if (points != null && points.size() != 0) {
            if (points.size() == 1) {
                moveToPoint(mapView, points.get(0), animated);
                MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
                mapStatusBuilder.zoom(19);
                if (animated) {
                    mapView.getMap().animateMapStatus(
                            MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
                } else {
                    mapView.getMap().setMapStatus(
                            MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
                }
                return;
            }
            MapStatusUpdate paddingUpdate = MapStatusUpdateFactory.newLatLngBounds(boundsOf(points), paddingL, paddingT, paddingR,
                    paddingB);
            if (animated) {
                mapView.getMap().animateMapStatus(paddingUpdate);
            } else {
                mapView.getMap().setMapStatus(paddingUpdate);
            }
            if (mapView.getMapLevel() <= 19) {
                MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
                mapStatusBuilder.zoom(19);
                if (animated) {
                    mapView.getMap().animateMapStatus(
                            MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
                } else {
                    mapView.getMap().setMapStatus(
                            MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
                }
            }
        }
    }

    /**
     * Frames the points in an area sized from mapBoxSize, or from the screen width and the view's
     * current height when it is null. With customCenter set, the bounds are made symmetric around
     * it, so that point ends up in the middle. One point gets the same recentre-then-zoom-19 steps
     * as fitPointsToView, and null or empty lists do nothing.
     */
    public static void fitPointsWithPadding(MapView mapView, List<LatLng> points,
                                            LatLng customCenter, Size mapBoxSize, boolean animated) {
        if (points != null && points.size() != 0) {
            if (points.size() == 1) {
                moveToPoint(mapView, points.get(0), animated);
                MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
                mapStatusBuilder.zoom(19);
                if (animated) {
                    mapView.getMap().animateMapStatus(
                            MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
                } else {
                    mapView.getMap().setMapStatus(
                            MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
                }
                return;
            }
            int w, h;
            if (mapBoxSize != null) {
                w = mapBoxSize.width;
                h = mapBoxSize.height;
            } else {
            	w = DisplayUtils.getScreenWidth(mapView.getContext());
            	// getHeight() is only nonzero once the view has been laid out.
            	h = mapView.getHeight();
            }
            // l and t go to newLatLngBounds as the width and height of the fitting area, not as
            // paddings: 72 dp comes off each side horizontally and 34 dp off the top and bottom.
            // Example at density 3 with w = 1080: 144 dp is 432 px, so l = 648.
            int l = w - DensityUtils.dpToPx(mapView.getContext(), 72 * 2);
            int t = h - DensityUtils.dpToPx(mapView.getContext(), 34 * 2);

            LatLngBounds bounds = boundsAround(points, customCenter);
            MapStatusUpdate paddingUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds, l, t);
            if (animated) {
                mapView.getMap().animateMapStatus(paddingUpdate);
            } else {
                mapView.getMap().setMapStatus(paddingUpdate);
            }
        }
    }

    /**
     * Grows one box over every point. It returns null for null or empty input, which both callers
     * rule out before calling.
     */
    private static LatLngBounds boundsOf(List<LatLng> points) {
        if (points == null || points.size() == 0) return null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng p : points) builder.include(p);
        return builder.build();
    }

    private static LatLngBounds boundsAround(List<LatLng> points, LatLng customCenter) {
        if (points == null || points.size() == 0) return null;

        // The min/max pass is seeded from the first point, so no sentinel extremes are needed.
        double west, east, north, south;
        west = east = points.get(0).longitude;
        north = south = points.get(0).latitude;

        for (LatLng p : points) {
            double lng = p.longitude;
            double lat = p.latitude;
            if (west > lng) west = lng;
            if (east < lng) east = lng;
            if (south > lat) south = lat;
            if (north < lat) north = lat;
        }

        if (customCenter != null) {
            // Make the bounds symmetric around the given center
            double deltaLat = Math.max(Math.abs(north - customCenter.latitude), Math.abs(customCenter.latitude - south));
            double deltaLng = Math.max(Math.abs(east - customCenter.longitude), Math.abs(customCenter.longitude - west));

            double centerLat = customCenter.latitude;
            double centerLng = customCenter.longitude;

            north = centerLat + deltaLat;
            south = centerLat - deltaLat;
            east = centerLng + deltaLng;
            west = centerLng - deltaLng;
        }
        // Only the two corners are included, so the builder yields exactly the computed south-west
        // to north-east extent.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(south, west));
        builder.include(new LatLng(north, east));

        return builder.build();
    }

    /**
     * Changes only the centre and keeps the current zoom; a null point does nothing.
     */
    public static void moveToPoint(MapView mapView, LatLng point, boolean animated) {
        if (point != null) {

            MapStatusUpdate moveUpdate = MapStatusUpdateFactory.newLatLng(point);
            if (animated) {
                mapView.getMap().animateMapStatus(moveUpdate);
            } else {
                mapView.getMap().setMapStatus(moveUpdate);
            }
        }
    }

    /**
     * Sets the centre and zoom 19 in one update, unlike the two-update single-point path in the
     * fit methods; a null point does nothing.
     */
    public static void moveToPointZoom19(MapView mapView, LatLng point, boolean animated) {
        if (point != null) {
            MapStatusUpdate moveUpdate = MapStatusUpdateFactory.newLatLngZoom(point, 19);
            if (animated) {
                mapView.getMap().animateMapStatus(moveUpdate);
            } else {
                mapView.getMap().setMapStatus(moveUpdate);
            }
        }
    }

    /**
     * Same as moveToPointZoom19, with zoom 17.
     */
    public static void moveToPointZoom17(MapView mapView, LatLng point, boolean animated) {
        if (point != null) {
            MapStatusUpdate moveUpdate = MapStatusUpdateFactory.newLatLngZoom(point, 17);
            if (animated) {
                mapView.getMap().animateMapStatus(moveUpdate);
            } else {
                mapView.getMap().setMapStatus(moveUpdate);
            }
        }
    }

    private static LatLng convertToGcj02(double lat, double lon) {
        double x = lat - 0.0065;
        double y = lon - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        double lngOut = z * Math.cos(theta);
        double latOut = z * Math.sin(theta);
        return new LatLng(latOut, lngOut);

    }

    private static LatLng convertFromGcj02(double lat, double lon) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
        double lngOut = z * Math.cos(theta);
        double latOut = z * Math.sin(theta);
        return new LatLng(latOut, lngOut);

    }

    /**
     * Latitude change over longitude change. Equal longitudes, including identical points, return
     * Double.MAX_VALUE, which callers compare by equality as the north–south marker.
     */
    private static double slope(LatLng p1, LatLng p2) {
        if (p2.longitude == p1.longitude) return Double.MAX_VALUE;

        return (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);
    }

    /**
     * Returns 0 when nothing is stored. hasLastScaleLevel treats 0 as absent, so a stored level of
     * exactly 0 counts as none.
     */
    public static float getLastScaleLevel() {
        return PREFS.getFloat(KEY_SCALE_LEVEL, 0);
    }

    public static boolean hasLastScaleLevel() {
        return PREFS.getFloat(KEY_SCALE_LEVEL, 0) != 0;
    }

    /**
     * A missing key parses as 0, so with nothing stored the result is (0, 0) rather than null. A
     * value that can't be parsed is swallowed by the catch, and a coordinate outside −180..180
     * gives null.
     */
    public static LatLng getLastMapCenter() {
        try {
            String latStr = PREFS.getString(KEY_CENTER_LAT, "0");
            String lonStr = PREFS.getString(KEY_CENTER_LON, "0");
            Double lat = Double.valueOf(latStr);
            Double lon = Double.valueOf(lonStr);
            Boolean latNotOverflow = lat <= 180 && lat >= -180;
            Boolean lonNotOverflow = lon <= 180 && lon >= -180;
            if (latNotOverflow && lonNotOverflow) {
                return new LatLng(Double.valueOf(latStr), Double.valueOf(lonStr));
            }

        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Even–odd ray casting with latitude as the crossing axis. Each edge that spans the point's
     * latitude is intersected at that latitude, and the flag flips when the crossing lies west of
     * the point. Fewer than three vertices or a null point give false, and a null list throws.
     */
    public static boolean isPointInPolygon(LatLng testPoint, List<LatLng> daPoints) {
        if (daPoints.size() < 3 || testPoint == null) {
            return false;
        }
        int i, j;
        boolean oddNodes = false;

        // j trails i and starts at the last vertex, so the closing edge from the last vertex back
        // to the first is also tested.
        for (i = 0, j = daPoints.size() - 1; i < daPoints.size(); j = i++) {

            // The half-open test (strictly below on one end, at or above on the other) counts a
            // vertex lying exactly on the point's latitude only once.
            if ((daPoints.get(i).latitude < testPoint.latitude && daPoints.get(j).latitude >= testPoint.latitude) ||
                    (daPoints.get(j).latitude < testPoint.latitude && daPoints.get(i).latitude >= testPoint.latitude)) {

                double longitude = daPoints.get(i).longitude;

                // Example with (lat, lng) corners (0,0), (0,2), (2,2), (2,0) and point (1,1): only
                // the edges at longitude 2 and 0 span latitude 1, and only the one at 0 is west of
                // the point, so one flip gives true.
                longitude += (testPoint.latitude - daPoints.get(i).latitude) /
                        (daPoints.get(j).latitude - daPoints.get(i).latitude) *
                        (daPoints.get(j).longitude - daPoints.get(i).longitude);

                if (longitude < testPoint.longitude) {
                    oddNodes = !oddNodes;
                }
            }
        }
        return oddNodes;
    }

    private static boolean isBaiduMapInstalled() {
        return isPackageInstalled(BAIDU_PACKAGE);
    }

    private static boolean isAmapInstalled() {
        return isPackageInstalled(AMAP_PACKAGE);
    }

    private static boolean isTencentMapInstalled() {
        return isPackageInstalled(TENCENT_PACKAGE);
    }

    private static boolean isPackageInstalled(String pkg) {
        File file = new File("/data/data/" + pkg);
        return file.exists();
    }

    /**
     * Distance in metres from Location.distanceTo, widened from float; the provider name only
     * labels the two Location objects. A null argument returns Integer.MAX_VALUE as a very large
     * distance.
     */
    public static double distanceBetween(LatLng p1, LatLng p2) {
        if (p1 == null || p2 == null) return Integer.MAX_VALUE;
        Location from = new Location(LocationManager.GPS_PROVIDER);
        from.setLatitude(p1.latitude);
        from.setLongitude(p1.longitude);
        Location to = new Location(LocationManager.GPS_PROVIDER);
        to.setLatitude(p2.latitude);
        to.setLongitude(p2.longitude);
        return from.distanceTo(to);
    }

    private static void openAmapRoute(Context context, double fromLatitude, double fromLongitude,
                                      String fromName,
                                      double toLatitude, double toLongitude, String toName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("androidamap://route?sourceApplication=").append("amap");

        LatLng end = convertFromGcj02(toLatitude, toLongitude);

        buffer.append("&dlat=").append(end.latitude)
                .append("&dlon=").append(end.longitude)
                .append("&dname=").append(toName)
                .append("&dev=").append(0)
                .append("&t=").append(0);
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(buffer
                .toString()));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    private static void openBaiduRoute(Context context, double fromLatitude, double fromLongitude,
                                       String fromName,
                                       double toLatitude, double toLongitude, String toName) {

        LatLng sLatLng = new LatLng(toLatitude, toLongitude);
        double slat = sLatLng.latitude;
        double slng = sLatLng.longitude;

        double dlat = slat;
        double dlon = slng;

        StringBuilder builder = new StringBuilder("baidumap://map/direction?mode=driving&");
        if (fromLatitude != 0) {
            LatLng from = new LatLng(fromLatitude, fromLongitude);
            double flat = from.latitude;
            double flon = from.longitude;

            builder.append("origin=latlng:").append(flat).append(",").append(flon)
                    .append("|name:").append(fromName);
        }
        builder.append("&destination=latlng:").append(dlat).append(",").append(dlon)
                .append("|name:").append(toName);
        String str = builder.toString();
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(str));
        intent.setPackage("com.baidu.BaiduMap");
        context.startActivity(intent);
    }

    private static void openTencentRoute(Context context, double fromLatitude, double fromLongitude,
                                         String fromName,
                                         double toLatitude, double toLongitude, String toName) {
        LatLng s = convertFromGcj02(fromLatitude, fromLongitude);
        StringBuilder builder = new StringBuilder(
                "qqmap://map/routeplan?type=drive&policy=0&referer=example-app");

        if (fromLatitude != 0) {
            builder.append("&from=").append(fromName)
                    .append("&fromcoord=")
                    .append(s.latitude)
                    .append(",")
                    .append(s.longitude);
        }
        LatLng end = convertFromGcj02(toLatitude, toLongitude);
        builder.append("&to=").append(toName)
                .append("&tocoord=")
                .append(end.latitude)
                .append(",")
                .append(end.longitude);

        String str = builder.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.tencent.map");
        intent.setData(Uri.parse(str));
        context.startActivity(intent);
    }

    /**
     * Degrees from the line's direction: 0 for due north, 180 for due south, −90 for due east and
     * 90 for due west. Otherwise the product below has the sign of the longitude change, so base
     * is 180 when longitude decreases, and the result is atan(slope) in degrees plus base minus
     * 90. Example: north-east with slope 1 gives 45 + 0 − 90 = −45; south-west with slope 1 gives
     * 45 + 180 − 90 = 135.
     */
    private static double bearing(LatLng p1, LatLng p2) {
        double slope = slope(p1, p2);
        if (slope == Double.MAX_VALUE) {
            return p2.latitude > p1.latitude ? 0 : 180;
        }
        if (slope == 0) {
            return p2.longitude > p1.longitude ? -90 : 90;
        }
        float base = (float) ((p2.latitude - p1.latitude) * slope < 0 ? 180 : 0);
        double angle = (Math.atan(slope) / Math.PI) * (float) 180.0;
        return angle + base - 90;
    }

    /**
     * Intercept b in latitude = slope × longitude + b; interpolatePoints inverts this to get
     * longitude back from latitude.
     */
    private static double interceptY(double slope, LatLng point) {
        return point.latitude - slope * point.longitude;
    }

    /**
     * Latitude change for one SLOPE_STEP move along a line of slope s, which is |s|/√(s²+1) of the
     * step. Vertical and horizontal lines get the full step. Example: slope 1 gives about
     * 0.0000566.
     */
    private static double xStep(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) return SLOPE_STEP;
        return Math.abs(SLOPE_STEP * slope / Math.sqrt((slope * slope + 1)));
    }

    /**
     * Longitude change for the same move, which works out to 1/√(1+s²) of the step, so the squares
     * of both parts sum to SLOPE_STEP². Slope 0 and the north–south marker return the full step.
     */
    private static double yStep(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) return SLOPE_STEP;
        return Math.abs(SLOPE_STEP / slope / Math.sqrt((1 / (slope * slope) + 1)));
    }

    /**
     * Both magnitudes must exceed 0.01. Example: (0.02, 0.005) gives false because the second is
     * too small.
     */
    public static boolean isSignificantDelta(double deltaLat, double deltaLng) {
        return Math.abs(deltaLat) > 0.01 && Math.abs(deltaLng) > 0.01;
    }

    /**
     * Casts each step to DrivingRouteLine.DrivingStep, so the line must hold driving steps. A null
     * line or one without steps gives an empty list. Example: steps [A, B, C] and [C, D] yield A,
     * B, C, D. Every step but the last needs at least one way point for subList(0, size − 1).
     */
    public static List<LatLng> getRoutePoints(RouteLine line) {
        List<LatLng> points = new ArrayList<>();
        if (line == null) {
            return points;
        }
        if (line.getAllStep() != null && line.getAllStep().size() > 0) {
            List allStep = line.getAllStep();
            int size = allStep.size();
            for (int i = 0; i < size; i++) {
                // Each step's last way point repeats the next step's first one, so it is only kept for the last step
                if (i == size - 1) {
                    points.addAll(((DrivingRouteLine.DrivingStep) allStep.get(i)).getWayPoints());
                } else {
                    points.addAll(((DrivingRouteLine.DrivingStep) allStep.get(i)).getWayPoints()
                            .subList(0, ((DrivingRouteLine.DrivingStep) allStep.get(i)).getWayPoints().size() - 1));
                }
            }
        }
        return points;
    }

    /**
     * Builds the same joined point list as getRoutePoints and also concatenates each step's
     * traffic array, in step order, into one Integer list. Steps whose traffic array is null or
     * empty add nothing. Unlike getRoutePoints, a null line returns null rather than an empty
     * path.
     */
    public static LatLngPath getRoutePath(RouteLine line) {
        LatLngPath path = new LatLngPath();
        List<LatLng> points = new ArrayList<>();
        List<Integer> traffics = new ArrayList<>();
        if (line == null) {
            return null;
        }
        if (line.getAllStep() != null && line.getAllStep().size() > 0) {
            List allStep = line.getAllStep();
            int size = allStep.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    points.addAll(((DrivingRouteLine.DrivingStep) allStep.get(i)).getWayPoints());
                } else {
                    points.addAll(((DrivingRouteLine.DrivingStep) allStep.get(i)).getWayPoints()
                            .subList(0, ((DrivingRouteLine.DrivingStep) allStep.get(i)).getWayPoints().size() - 1));
                }
                if (((DrivingRouteLine.DrivingStep) allStep.get(i)).getTrafficList() != null
                        && ((DrivingRouteLine.DrivingStep) allStep.get(i)).getTrafficList().length > 0) {
                    for (int j = 0; j < ((DrivingRouteLine.DrivingStep) allStep.get(i)).getTrafficList().length; j++) {
                        traffics.add(Integer.valueOf(((DrivingRouteLine.DrivingStep) allStep.get(i)).getTrafficList()[j]));
                    }
                }
            }
        }
        path.setPoints(points);
        path.setIntegers(traffics);
        return path;
    }

    public void collectRoutePoints(RouteLine line, LatLng point) {
        List points = new ArrayList<>();
        if (line == null) {
            return;
        }
        if (line.getAllStep() != null && line.getAllStep().size() > 0) {
            List allStep = line.getAllStep();
            int size = allStep.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    points.addAll(((DrivingRouteLine.DrivingStep) allStep.get(i)).getWayPoints());
                } else {
                    points.addAll(((DrivingRouteLine.DrivingStep) allStep.get(i)).getWayPoints()
                            .subList(0, ((DrivingRouteLine.DrivingStep) allStep.get(i)).getWayPoints().size() - 1));
                }
            }
        }
    }


    /**
     * Mutable endpoint pair with public fields; findSegmentContaining fills it with the caller's
     * own LatLng objects.
     */
    public static class LineSegment {
        public LatLng start;
        public LatLng end;

        public LineSegment(LatLng s, LatLng e) {
            start = s;
            end = e;

        }

        public LatLng getStart() {
            return start;
        }

        public LatLng getEnd() {
            return end;
        }

        public void setStart(LatLng s) {
            start = s;
        }

        public void setEnd(LatLng e) {
            end = e;
        }
    }


    /**
     * Works in two passes. First it keeps each consecutive pair whose slopes to and from the
     * current point compare exactly equal. Then it returns the first kept pair whose endpoints
     * strictly bracket the point in both coordinates, with latitude and longitude both rising or
     * both falling from start to end. It returns null when nothing matches, including lists of
     * fewer than two points.
     */
    public static LineSegment findSegmentContaining(LatLng currentPoint, List<LatLng> realPoints) {
        List<LineSegment> segments = new ArrayList<LineSegment>();
        for (int i = 0; i < realPoints.size() - 1; i++) {
            LatLng p1 = realPoints.get(i);
            LatLng p2 = realPoints.get(i + 1);
            if (slope(p1, currentPoint) == slope(currentPoint, p2)) {
                segments.add(new LineSegment(p1, p2));
            }
        }
        for (LineSegment seg : segments) {
            if (currentPoint.latitude > seg.start.latitude && currentPoint.latitude < seg.end.latitude) {
                if (currentPoint.longitude > seg.start.longitude && currentPoint.longitude < seg.end.longitude)
                    return seg;
            } else if (currentPoint.latitude < seg.start.latitude && currentPoint.latitude > seg.end.latitude) {
                if (currentPoint.longitude < seg.start.longitude && currentPoint.longitude > seg.end.longitude)
                    return seg;
            }
        }
        return null;
    }

    /**
     * Estimates progress by straight-line distance. It adds segment lengths forward from lastIndex
     * and returns the first i where the running total exceeds the distance from points[lastIndex]
     * to currentPoint. Bad input, or no such i, returns lastIndex unchanged; lastIndex must not be
     * negative. Example: segments of 50, 50 and 50 m from lastIndex 2 with the point 70 m away
     * give 50 at i = 2, then 100 > 70 at i = 3, so the result is 3.
     */
    public static int findIndexAlongRoute(List<LatLng> points, LatLng currentPoint, int lastIndex) {
        if (points == null || points.size() == 0 || currentPoint == null || lastIndex >= points
                .size())
            return lastIndex;

        double distanceFromLast = distanceBetween(points.get(lastIndex), currentPoint);
        double distanceTotal = 0;
        for (int i = lastIndex; i < points.size() - 1; i++) {
            distanceTotal += distanceBetween(points.get(i), points.get(i + 1));
            if (distanceTotal > distanceFromLast) return i;
        }
        return lastIndex;

    }

    // Walks from p1 towards p2 in small steps, pausing the calling thread after each added point
    public static List<LatLng> interpolatePoints(LatLng p1, LatLng p2) {
        // Null endpoints return null. The list starts with p1, and the signed steps are subtracted
        // below, so each step moves toward p2: latitude changes by xStep and longitude by yStep.
        if (p1 == null || p2 == null) return null;
        List<LatLng> interpolated = new ArrayList<LatLng>();
        interpolated.add(p1);
        double slope = slope(p1, p2);
        boolean desLat = p1.latitude > p2.latitude;
        boolean desLng = p1.longitude > p2.longitude;
        double b = interceptY(slope, p1);
        double step = yStep(slope);
        double signedY = desLng ? step : (-step);
        double signedX = desLat ? xStep(slope) : (-xStep(slope));
        double toLat = p1.latitude;
        double toLng = p1.longitude;
        // XOR with the direction flag makes one comparison mean "not yet past p2" for both
        // directions: a descending walk continues while above p2, an ascending one while at or
        // below it. The inner test does the same for longitude and ends the walk once p2's
        // longitude is passed.
        while (!((toLat > p2.latitude) ^ desLat)) {
            if (!((toLng > p2.longitude) ^ desLng)) {
                LatLng newPoint;
                // North–south lines step only latitude and horizontal lines only longitude. Sloped
                // lines step latitude and solve longitude from the line equation, so toLng keeps
                // p1's longitude on that path.
                if (slope == Double.MAX_VALUE) {
                    newPoint = new LatLng(toLat, toLng);
                    toLat -= signedX;
                } else if (slope == 0) {
                    toLng -= signedY;
                    newPoint = new LatLng(toLat, toLng);
                } else {
                    newPoint = new LatLng(toLat, (toLat - b) / slope);
                    toLat -= signedX;
                }

                // A point at exactly (0, 0) is neither added nor followed by the pause.
                if (newPoint.latitude != 0 || newPoint.longitude != 0) {
                    interpolated.add(newPoint);
                    try {
                        // Each added point blocks the caller for 100 ms. Example: a slope-1 pair
                        // 0.001° apart in each coordinate adds about 18 points, roughly 1.8 s in
                        // total.
                        Thread.sleep(SLEEP_MILLIS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and returns the points gathered so far.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } else {
                break;
            }
        }

        return interpolated;
    }

    /**
     * Needs a non-null point with both |latitude| and |longitude| above 0.01. This rejects (0, 0),
     * but also any point within 0.01 of the equator or the prime meridian.
     */
    public static boolean isValidLatLng(LatLng coord) {
        return coord != null && isSignificantDelta(coord.latitude, coord.longitude);
    }


}
