// Stand-in for the map SDK's CoordUtil (no registry serves it): converts degrees to and from spherical Mercator metres.
package com.baidu.mapapi.model;

import com.baidu.mapapi.model.inner.GeoPoint;

public class CoordUtil {
    private static final double R = 6378137.0;

    public static GeoPoint ll2mc(LatLng ll) {
        double x = Math.toRadians(ll.longitude) * R;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(ll.latitude) / 2)) * R;
        return new GeoPoint(y, x);
    }

    public static LatLng mc2ll(GeoPoint p) {
        double lng = Math.toDegrees(p.getLongitudeE6() / R);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(p.getLatitudeE6() / R)) - Math.PI / 2);
        return new LatLng(lat, lng);
    }
}
