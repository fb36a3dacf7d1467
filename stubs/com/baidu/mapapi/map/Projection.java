// Stand-in for the map SDK's Projection (no registry serves it): a linear Mercator mapping between LatLng and screen pixels around the map's centre and zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class Projection {
    private static final double R = 6378137.0;
    static final float MIN_ZOOM = 4f;
    static final float MAX_ZOOM = 21f;

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    /**
     * Plain spherical Mercator around the target, taking no account of map rotation or overlook,
     * unlike the SDK's engine-based projection.
     */
    public Point toScreenLocation(LatLng latLng) {
        double[] c = toMercator(status.target);
        double[] p = toMercator(latLng);
        double mpp = metresPerPixel(status.zoom);
        Point o = origin();
        return new Point((int) Math.round(o.x + (p[0] - c[0]) / mpp), (int) Math.round(o.y - (p[1] - c[1]) / mpp));
    }

    /**
     * Package-private here, while the SDK's fromScreenLocation is public.
     */
    LatLng fromScreenLocation(Point point) {
        double[] c = toMercator(status.target);
        double mpp = metresPerPixel(status.zoom);
        Point o = origin();
        return fromMercator(c[0] + (point.x - o.x) * mpp, c[1] - (point.y - o.y) * mpp);
    }

    private Point origin() {
        return status.targetScreen != null ? status.targetScreen : new Point(width / 2, height / 2);
    }

    /** Zoom 18 is one Mercator metre per pixel; each level halves/doubles that. */
    static double metresPerPixel(float zoom) {
        return Math.pow(2, 18 - zoom);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double[] ne = toMercator(bounds.northeast);
        double[] sw = toMercator(bounds.southwest);
        double need = Math.max((ne[0] - sw[0]) / width, (ne[1] - sw[1]) / height);
        if (need <= 0) return MAX_ZOOM;
        return clampZoom((float) (18 - Math.log(need) / Math.log(2)));
    }

    static double[] toMercator(LatLng ll) {
        return new double[]{Math.toRadians(ll.longitude) * R,
                Math.log(Math.tan(Math.PI / 4 + Math.toRadians(ll.latitude) / 2)) * R};
    }

    static LatLng fromMercator(double x, double y) {
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2), Math.toDegrees(x / R));
    }
}
