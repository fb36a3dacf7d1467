/*
 * Draws the driver's recorded trip trace from an EDJOrderTraceInfo as one translucent green
 * polyline. setTraceInfo redraws only when the new info differs by equals, and null removes the
 * line. A trace needs more than two points before anything is drawn.
 */
package cn.obbetor.android.client.module.maps;

import android.graphics.Color;

import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TraceOverlay extends BaseOverlay {

    private EDJOrderTraceInfo traceInfo;
    /**
     * Largest point count that buildOptions still rejects.
     */
    private final int minPointCount = 2;

    public TraceOverlay(BaiduMap map) {
        super(map);
    }

    public void setTraceInfo(EDJOrderTraceInfo traceInfo) {
        if (traceInfo == null) {
            remove();
            this.traceInfo = null;
            return;
        }

        // Equal trace info skips the redraw, so repeated updates with the same data leave the line
        // untouched.
        if (!traceInfo.equals(this.traceInfo)) {
            this.traceInfo = traceInfo;
            redraw();
        }
    }

    @Override
    public List<OverlayOptions> buildOptions() {
        if (traceInfo == null || traceInfo.getDriveLatLngs() == null) {
            EdjLogger.error("订单流", "轨迹数量为空");
            return null;
        } 
        // A two-point trace returns null here; three points draw a line.
        if (traceInfo.getDriveLatLngs().size() <= minPointCount ) {
            return null;
        }

        List<OverlayOptions> overlayList = new ArrayList<>();

        List<LatLng> path = traceInfo.getDriveLatLngs();

        PolylineOptions polylineOptions = new PolylineOptions()
                .points(path)
                .width(16)
                .color(Color.argb(178, 12, 194, 151))
                .focus(true).zIndex(0);

        EdjLogger.error("订单流", "真实点 >>> " + path.size());

        overlayList.add(polylineOptions);

        return overlayList;
    }

    /**
     * True for any non-empty trace, including one or two points that buildOptions does not draw.
     */
    public boolean hasTrace() {
        return traceInfo != null && traceInfo.getDriveLatLngs() != null && traceInfo.getDriveLatLngs().size() > 0;
    }

    public EDJOrderTraceInfo getTraceInfo() {
        return traceInfo;
    }

    public List<LatLng> getTracePoints() {
        if (traceInfo != null) {
            return traceInfo.getDriveLatLngs();
        }
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
