/*
 * Draws a set of map shapes on a BaiduMap and keeps two lists in step: the options a subclass
 * builds and the overlays the map returned for them. A subclass supplies only buildOptions. redraw
 * first calls remove, then asks for fresh options and adds each one to the map, so the lists
 * always match what is drawn. The fit and zoom methods frame the camera on the Marker entries of
 * the overlay list. Every map-touching method returns early when the map is null.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.base.log.L;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖物 基类 封装地图覆盖物 的增、删、查等操作
 *
 */
public abstract class BaseOverlay implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
    public static final String DRIVER_OVERLAY_TAG = "driver_overlay";
    public BaiduMap map = null;
    /**
     * Both lists are filled together in redraw and emptied together in remove, and the constructor
     * makes them non-null.
     */
    public List<OverlayOptions> optionsList = null;
    public List<Overlay> overlays = null;

    String tag = "";

    public BaseOverlay(BaiduMap map, String tag) {
        this(map);
        this.tag = tag;
    }


    /**
     * 设置覆盖物，清理已是覆盖物
     */
    public final void redraw() {
        if (map == null) {
            return;
        }
        L.i("overlay %s", "---- add 1)" + optionsList.size());
        // Removing first clears both lists, so the loop below adds only the new options. If
        // buildOptions then returns null, this overlay leaves nothing on the map.
        remove();
        List<OverlayOptions> options = buildOptions();
        if (options == null) {
            return;
        }
        optionsList.addAll(options);
        L.i("overlay %s", "---- add 2)" + options.size() + " , " + optionsList.size());
        for (OverlayOptions option : optionsList) {
            Overlay ol = map.addOverlay(option);
            overlays.add(ol);
            L.i("overlay %s", "---- add 3)" + ol);
        }
    }

    /**
     * Assumes the first drawn overlay is a Marker; a polyline in that slot would fail the cast.
     */
    protected Marker getFirstMarker() {
        if (overlays != null && overlays.size() > 0) {
            return (Marker) overlays.get(0);
        }
        return null;
    }

    public abstract List<OverlayOptions> buildOptions();


    /**
     * 删除所有的覆盖物
     */
    public final void remove() {

        L.i("overlay %s", "---- remove " + overlays.size() + " , " + optionsList.size());

        if (map == null) {
            return;
        }
        // Null entries are skipped, and both lists are cleared afterwards even though their sizes
        // were only logged.
        for (Overlay ol : overlays) {
            if (ol != null) {
                ol.remove();
                L.i("overlay %s", "---- remove " + ol);
            }
        }
        optionsList.clear();
        overlays.clear();
    }

    /**
     * 显示地图覆盖物，四周各留出 200px
     */
    public void fitToView() {
        if (map == null) {
            return;
        }
        if (overlays.size() > 0) {
            // Only Marker positions go into the bounds; polylines in the list are ignored.
            LatLngBounds.Builder markBuilder = new LatLngBounds.Builder();
            for (Overlay ol : overlays) {
                if (ol instanceof Marker) {
                    markBuilder.include(((Marker) ol).getPosition());
                }
            }
            MapStatus mapStatus = map.getMapStatus();
            if (mapStatus != null) {
                // 400 is the total margin on each axis. A window 1080 pixels wide gives a fit
                // width of 680, so the bounds are framed inside that smaller box.
                int width = mapStatus.winRound.right - map.getMapStatus().winRound.left - 400;
                int height = mapStatus.winRound.bottom - map.getMapStatus().winRound.top - 400;
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(markBuilder.build(), width, height);
                map.setMapStatus(u);
            }
        }
    }

    /**
     * 显示地图覆盖物
     */
    public void zoomToFitMarkers() {
        if (map == null) {
            return;
        }
        if (overlays.size() > 0) {
            LatLngBounds.Builder markBuilder = new LatLngBounds.Builder();
            for (Overlay ol : overlays) {
                if (ol instanceof Marker) {
                    markBuilder.include(((Marker) ol).getPosition());
                }
            }
            // The bounds are applied at once, then a one-step zoom-out is animated to leave room
            // around the markers.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(markBuilder.build());
            map.setMapStatus(u);
            map.animateMapStatus(MapStatusUpdateFactory.zoomOut());
        }
    }

    /**
     * A null map is accepted; every drawing and fitting method then does nothing.
     */
    public BaseOverlay(BaiduMap map) {
        this.map = map;
        if (optionsList == null)
            optionsList = new ArrayList<OverlayOptions>();
        if (overlays == null)
            overlays = new ArrayList<Overlay>();
    }

    /**
     * 显示地图覆盖
     */
    public void zoomToFit(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        if (map == null) {
            return;
        }
        if (overlays.size() > 0) {
            LatLngBounds.Builder markBuilder = new LatLngBounds.Builder();
            for (Overlay ol : overlays) {
                if (ol instanceof Marker) {
                    markBuilder.include(((Marker) ol).getPosition());
                }
            }
            // Paddings are screen pixels on each side, passed straight to the bounds update.
            map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(markBuilder.build(), paddingLeft, paddingTop,
                    paddingRight, paddingBottom));
        }
    }

    /**
     * 比较两个坐标：都为空返回 false，只有一个为空返回 true，都不为空时坐标相同返回 true
     */
    protected boolean isPositionDifferent(LatLng p1, LatLng p2) {
        // With two non-null points the result is true only when latitude and longitude match
        // exactly under ==. SignMarker.show negates it, so any tiny difference moves its marker.
        if (p1 == null && p2 == null) {
            return false;
        } else if (p1 == null || p2 == null) {
            return true;
        } else {
            return p1.longitude == p2.longitude && p1.latitude == p2.latitude;
        }
    }
}
