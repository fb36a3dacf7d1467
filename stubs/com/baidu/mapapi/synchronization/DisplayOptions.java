// Stand-in for the map SDK's DisplayOptions (no registry serves it): how a synchronised trip is drawn (icons, info-window views, z-indexes, what is shown, padding).
package com.baidu.mapapi.synchronization;

import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;

import java.util.List;

public class DisplayOptions {
    BitmapDescriptor carIcon;
    BitmapDescriptor startPositionIcon;
    BitmapDescriptor endPositionIcon;
    List<BitmapDescriptor> carMarkerIconList3D;
    View carInfoWindowView;
    /**
     * The stub manager reads neither the start nor the end info-window view, their z-indexes, the
     * car info window's z-index, showCarIconInSpan or showPassengerIcon, so setting them changes
     * nothing on this map, whereas the SDK draws and places those windows and icons by them.
     */
    View startPositionInfoWindowView;
    View endPositionInfoWindowView;
    int carPositionMarkerZIndex;
    int carPositionInfoWindowZIndex;
    int startPositionMarkerZIndex;
    int startPositionInfoWindowZIndex;
    int endPositionMarkerZIndex;
    int endPositionInfoWindowZIndex;
    boolean showCarIcon = true;
    boolean showCarIconInSpan = true;
    boolean carMarker3DEnable;
    boolean showCarInfoWindow = true;
    boolean showRoutePlan = true;
    boolean showStartPositionIcon = true;
    boolean showEndPositionIcon = true;
    boolean showPassengerIcon = true;
    int routeLineWidth = 10;
    int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public DisplayOptions setCarIcon(BitmapDescriptor carIcon) {
        this.carIcon = carIcon;
        return this;
    }

    public DisplayOptions setStartPositionIcon(BitmapDescriptor icon) {
        this.startPositionIcon = icon;
        return this;
    }

    public DisplayOptions setEndPositionIcon(BitmapDescriptor icon) {
        this.endPositionIcon = icon;
        return this;
    }

    public List<BitmapDescriptor> get3DCarMarkerIconList() {
        return carMarkerIconList3D;
    }

    public DisplayOptions set3DCarMarkerIconList(List<BitmapDescriptor> icons) {
        this.carMarkerIconList3D = icons;
        return this;
    }

    public DisplayOptions set3DCarMarkerEnable(boolean enable) {
        this.carMarker3DEnable = enable;
        return this;
    }

    public DisplayOptions setCarInfoWindowView(View view) {
        this.carInfoWindowView = view;
        return this;
    }

    public DisplayOptions setStartPositionInfoWindowView(View view) {
        this.startPositionInfoWindowView = view;
        return this;
    }

    public DisplayOptions setEndPositionInfoWindowView(View view) {
        this.endPositionInfoWindowView = view;
        return this;
    }

    public DisplayOptions setCarPositionMarkerZIndex(int zIndex) {
        this.carPositionMarkerZIndex = zIndex;
        return this;
    }

    public DisplayOptions setCarPositionInfoWindowZIndex(int zIndex) {
        this.carPositionInfoWindowZIndex = zIndex;
        return this;
    }

    public DisplayOptions setStartPositionMarkerZIndex(int zIndex) {
        this.startPositionMarkerZIndex = zIndex;
        return this;
    }

    public DisplayOptions setStartPositionInfoWindowZIndex(int zIndex) {
        this.startPositionInfoWindowZIndex = zIndex;
        return this;
    }

    public DisplayOptions setEndPositionMarkerZIndex(int zIndex) {
        this.endPositionMarkerZIndex = zIndex;
        return this;
    }

    public DisplayOptions setEndPositionInfoWindowZIndex(int zIndex) {
        this.endPositionInfoWindowZIndex = zIndex;
        return this;
    }

    public DisplayOptions showCarIcon(boolean show) {
        this.showCarIcon = show;
        return this;
    }

    public DisplayOptions showCarIconInSpan(boolean show) {
        this.showCarIconInSpan = show;
        return this;
    }

    public DisplayOptions showCarInfoWindow(boolean show) {
        this.showCarInfoWindow = show;
        return this;
    }

    public DisplayOptions showRoutePlan(boolean show) {
        this.showRoutePlan = show;
        return this;
    }

    public DisplayOptions showStartPositionIcon(boolean show) {
        this.showStartPositionIcon = show;
        return this;
    }

    public DisplayOptions showEndPositionIcon(boolean show) {
        this.showEndPositionIcon = show;
        return this;
    }

    public DisplayOptions showPassengereIcon(boolean show) {
        this.showPassengerIcon = show;
        return this;
    }

    public DisplayOptions setRouteLineWidth(int width) {
        this.routeLineWidth = width;
        return this;
    }

    public DisplayOptions setMapViewPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        return this;
    }
}
