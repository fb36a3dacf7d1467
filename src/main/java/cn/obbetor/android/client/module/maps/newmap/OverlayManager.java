/*
 * Keeps a keyed set of Baidu map overlays. A subclass supplies options through
 * createOverlayOptions; addOverlays replaces whatever it drew before with overlays built from
 * them, and the zoom methods fit the camera to the markers among them. The marker and polyline
 * click callbacks are left for subclasses to implement. Every operation returns at once when map
 * is null.
 */
package cn.obbetor.android.client.module.maps.newmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.HashMap;
import java.util.Map;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
    public static final String DRIVER_OVERLAY_KEY = "driver_overlay";
    BaiduMap map = null;
    /**
     * Refilled by each addOverlays call, so it holds only the latest set of options.
     */
    private HashMap<String, OverlayOptions> overlayOptions = null;

    /**
     * Overlays returned by the map, stored under the same keys as their options so one can be
     * looked up by key.
     */
    public HashMap<String, Overlay> overlays = null;
    String tag = "";

    public OverlayManager(BaiduMap map, String tag) {
        this(map);
        this.tag = tag;
    }

    public abstract HashMap<String, OverlayOptions> createOverlayOptions();

    public final void addOverlays() {
        if (map == null) {
            return;
        }
        // Clearing first removes the previous overlays from the map. Without it, a second call
        // would leave the old ones drawn and no longer tracked.
        clearOverlays();
        HashMap<String, OverlayOptions> current = createOverlayOptions();
        if (current != null) {
            overlayOptions.putAll(current);
        }
        // When the subclass returns null, nothing is added and the map stays empty.
        for (Map.Entry<String, OverlayOptions> entry : overlayOptions.entrySet()) {
            overlays.put(entry.getKey(), map.addOverlay(entry.getValue()));
        }
    }

    public final void clearOverlays() {
        if (map == null) {
            return;
        }
        for (Overlay marker : overlays.values()) {
            marker.remove();
        }
        overlayOptions.clear();
        overlays.clear();
    }

    public void zoomToFit() {
        if (map == null) {
            return;
        }
        if (overlays.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Only Marker overlays supply points; polylines and other shapes are ignored when
            // fitting.
            for (Overlay overlay : overlays.values()) {
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    public void zoomOutToFit() {
        if (map == null) {
            return;
        }
        if (overlays.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : overlays.values()) {
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            // After snapping to the bounds, one animated zoom-out step leaves a margin around the
            // markers.
            map.animateMapStatus(MapStatusUpdateFactory.zoomOut());
        }
    }


    public OverlayManager(BaiduMap map) {
        this.map = map;

        if (overlayOptions == null) {
            overlayOptions = new HashMap<>();
        }
        if (overlays == null) {
            overlays = new HashMap<>();
        }
    }
}
