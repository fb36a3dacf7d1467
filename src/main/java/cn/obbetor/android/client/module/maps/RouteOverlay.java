/*
 * Draws a planned driving route as one dotted, textured polyline built from a LatLngPath. The
 * path's points give the line, and its integers pick a texture per segment from the arrow list.
 * Nothing is drawn until route data with both points and indices is set. Polyline clicks switch
 * focus on or off, and all marker and polyline clicks are consumed.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.route2.LatLngPath;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @class cn.obbetor.android.client.module.maps.RouteOverlay
 * <p>
 * 行车路径规划Overlay
 */
public class RouteOverlay extends BaseOverlay {
    /**
     * Options from the last build or updatePolyline call; updatePolyline changes them in place.
     */
    private PolylineOptions polylineOptions;
    private DrivingRouteLine routeLine = null;
    private LatLngPath routeData = null;
    /**
     * Last value passed to setFocused.
     */
    boolean focused = false;

    public RouteOverlay(BaiduMap map) {
        super(map);
    }

    public void setRouteData(LatLngPath routeData) {
        this.routeData = routeData;
    }
    @Override
    public final List<OverlayOptions> buildOptions() {

        // A missing or empty points or index list means there is no route; null is returned rather
        // than an empty list.
        if (routeData == null || routeData.getPoints() == null || routeData.getPoints().size() == 0 || routeData.getIntegers() == null || routeData.getIntegers().size() == 0) {
            return null;
        }

        List<OverlayOptions> overlayList = new ArrayList<>();

        // Gray arrow texture set as the line's single custom texture, next to the indexed list
        // from getArrowTextures.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset("icon_road_gray_arrow.png");

        // zIndex 0, so LocationMarkerOverlay markers at 12 draw above the route.
        polylineOptions = new PolylineOptions().points(routeData.getPoints()).textureIndex(routeData.getIntegers()).width(18).dottedLine(true).customTexture(bitmapDescriptor)
                .zIndex(0).customTextureList(getArrowTextures());
        overlayList.add(polylineOptions);

        return overlayList;
    }

    /**
     * List order gives textureIndex values their meaning: 0 blue, 1 green, 2 yellow, 3 red, 4
     * nofocus. An index list of [1, 3] therefore draws the first segment green and the second red.
     * Each call creates new descriptors.
     */
    public List<BitmapDescriptor> getArrowTextures() {
        List<BitmapDescriptor> textures = new ArrayList<BitmapDescriptor>();
        textures.add(BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png"));
        textures.add(BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png"));
        textures.add(BitmapDescriptorFactory.fromAsset("icon_road_yellow_arrow.png"));
        textures.add(BitmapDescriptorFactory.fromAsset("icon_road_red_arrow.png"));
        textures.add(BitmapDescriptorFactory.fromAsset("icon_road_nofocus.png"));
        return textures;
    }
    /**
     * Applies the current routeData to the cached polylineOptions, creating them if no build has
     * run yet. Only the options object changes, and it returns early on the same empty-data cases
     * as buildOptions.
     */
    public void updatePolyline() {
        if (routeData == null || routeData.getPoints() == null || routeData.getPoints().size() == 0 || routeData.getIntegers() == null || routeData.getIntegers().size() == 0) {
            return;
        }
        new HashMap<>();

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset("icon_road_gray_arrow.png");
        if(null == polylineOptions) {
            polylineOptions = new PolylineOptions().points(routeData.getPoints()).textureIndex(routeData.getIntegers()).width(18).dottedLine(true).customTexture(bitmapDescriptor)
                    .zIndex(0).customTextureList(getArrowTextures());
        }else {
            polylineOptions.points(routeData.getPoints()).textureIndex(routeData.getIntegers()).width(18).dottedLine(true).customTexture(bitmapDescriptor)
                    .zIndex(0).customTextureList(getArrowTextures());
        }

    }
    @Override
    public final boolean onMarkerClick(Marker marker) {

        // Only a marker that belongs to this overlay and carries extra info triggers selectIndex
        // with its bundle's index entry.
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && overlay.equals(marker)) {
                if (marker.getExtraInfo() != null) {
                    selectIndex(marker.getExtraInfo().getInt("index"));
                }
            }
        }

        // Every marker click is consumed, including markers that are not in this overlay.
        return true;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        boolean isFocusPolyline = false;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline && overlay.equals(polyline)) {
                isFocusPolyline = true;
                break;
            }
        }
        // A click on this overlay's polyline sets focus; a click on any other polyline clears it.
        setFocused(isFocusPolyline);

        return true;
    }

    public boolean selectIndex(int index) {
        return false;
    }

    public int getFocusedIndex() {
        return 0;
    }

    public BitmapDescriptor getFocusedIcon() {
        return null;
    }

    public BitmapDescriptor getDefaultIcon() {
        return null;
    }


    public void setRouteLine(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    /**
     * Stores the flag and applies it to the first Polyline found among the inherited overlays,
     * returning right after it.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;

        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                ((Polyline) overlay).setFocus(focused);
                return;
            }
        }
    }
}
