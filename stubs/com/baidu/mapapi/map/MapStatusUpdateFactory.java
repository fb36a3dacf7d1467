// Stand-in for the map SDK's MapStatusUpdateFactory (no registry serves it): builds camera changes (move, zoom, fit bounds).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate((current, w, h) -> {
            MapStatus.Builder b = new MapStatus.Builder();
            if (status.target != null) b.target(status.target);
            if (!Float.isNaN(status.zoom)) b.zoom(status.zoom);
            if (status.targetScreen != null) b.targetScreen(status.targetScreen);
            return b.over(current);
        });
    }

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate((current, w, h) -> new MapStatus.Builder().target(target).over(current));
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new MapStatusUpdate((current, w, h) -> new MapStatus.Builder().target(target).zoom(zoom).over(current));
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate((current, w, h) -> new MapStatus.Builder().zoom(Projection.clampZoom(current.zoom - 1)).over(current));
    }

    /** Centres on the bounds at the largest zoom that shows them in the whole map. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate((current, w, h) -> fit(current, bounds, w, h, 0, 0, 0, 0));
    }

    /** Centres on the bounds at the largest zoom that shows them in a width x height area. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
        return new MapStatusUpdate((current, w, h) -> fit(current, bounds, width, height, 0, 0, 0, 0));
    }

    /** Fits the bounds in the map less the given paddings. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
                                                  final int paddingRight, final int paddingBottom) {
        return new MapStatusUpdate((current, w, h) -> fit(current, bounds, w, h, paddingLeft, paddingTop, paddingRight, paddingBottom));
    }

    private static MapStatus fit(MapStatus current, LatLngBounds bounds, int width, int height,
                                 int left, int top, int right, int bottom) {
        int areaW = Math.max(1, width - left - right);
        int areaH = Math.max(1, height - top - bottom);
        float zoom = Projection.zoomToFit(bounds, areaW, areaH);
        LatLng center = bounds.getCenter();
        if (left != right || top != bottom) {
            // shift the target so the bounds' centre lands in the middle of the padded area
            double mpp = Projection.metresPerPixel(zoom);
            double[] c = Projection.toMercator(center);
            c[0] -= (left - right) / 2.0 * mpp;
            c[1] += (top - bottom) / 2.0 * mpp;
            center = Projection.fromMercator(c[0], c[1]);
        }
        return new MapStatus.Builder().target(center).zoom(zoom).over(current);
    }
}
