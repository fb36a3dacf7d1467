/*
 * Base for groups of map overlays. It keeps the drawn overlays and their options in string-keyed
 * maps tied to one BaiduMap and leaves the marker and polyline click callbacks to subclasses.
 * fitBounds and fitBoundsZoomOut move the camera to the markers among the overlays. clearOverlays
 * removes every overlay from the map and then empties both maps.
 */
package cn.obbetor.android.client.module.maps.newmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MapOverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
    public static final String DRIVER_OVERLAY_KEY = "driver_overlay";

    /**
     * Set only by the two-argument constructor and empty otherwise.
     */
    String tag = "";
    BaiduMap map = null;
    /**
     * Public and mutable; fitBounds and clearOverlays read it, and the constructor makes sure it
     * is non-null.
     */
    public HashMap<String, Overlay> overlays = null;

    private HashMap<String, OverlayOptions> optionsCache = null;;

    /**
     * Delegates first, so both maps exist before the tag is set.
     */
    public MapOverlayManager(BaiduMap mapView, String tag) {
        this(mapView);
        this.tag = tag;
    }

    private List<Overlay> addOverlays(List<OverlayOptions> values) {
        return map.addOverlays(values);
    }

    /**
     * Only Marker overlays add to the bounds; nothing happens when there is no map or there are no
     * overlays.
     */
    public void fitBounds() {
        if (map == null) {
            return;
        }

        if (overlays.size() > 0) {
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (Overlay i : overlays.values()) {

                if (i instanceof Marker) {
                    b.include(((Marker) i).getPosition());
                }
            }
            map.setMapStatus(MapStatusUpdateFactory
                    .newLatLngBounds(b.build()));
        }
    }

    public void fitBoundsZoomOut() {
        if (map == null) {
            return;
        }

        if (overlays.size() > 0) {
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (Overlay i : overlays.values()) {

                if (i instanceof Marker) {
                    b.include(((Marker) i).getPosition());
                }
            }
            map.setMapStatus(MapStatusUpdateFactory
                    .newLatLngBounds(b.build()));
            // After fitting, animates one zoom-out step on top of the fitted view.
            map.animateMapStatus(MapStatusUpdateFactory
                            .zoomOut()
            );
        }
    }

    /**
     * Final, so every subclass uses this one removal path: each overlay is removed from the map
     * before the maps are cleared, so no drawn overlay loses its reference while still shown.
     */
    public final void clearOverlays() {
        if (map == null) {
            return;
        }
        for (Overlay i : overlays.values()) {
            i.remove();
        }
        optionsCache.clear();
        overlays.clear();
    }

    /**
     * Both maps exist after this, and every other method relies on that.
     */
    public MapOverlayManager(BaiduMap baiduMap) {
        map = baiduMap;
        if (optionsCache == null) {
            optionsCache = new HashMap<String, OverlayOptions>();
        }
        if (overlays == null) {
            overlays = new HashMap<String, Overlay>();
        }
    }

    public void checkDriverOverlay(MapView mapView, LatLng pickupPoint, LatLng startPoint){

        if(mapView==null){
            return;
        }

        for (Map.Entry<String, Overlay> overlayEntry:overlays.entrySet())
        {
            String overLayKey=overlayEntry.getKey();
            overLayKey.equals(DRIVER_OVERLAY_KEY);
        }
    }

}
