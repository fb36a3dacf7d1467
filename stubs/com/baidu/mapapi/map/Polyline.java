// Stand-in for the map SDK's Polyline (no registry serves it): a line overlay holding its points, colour, width and texture settings.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> points;
    int color;
    int width;
    boolean dottedLine;
    PolylineDottedLineType dottedLineType;
    boolean focus;
    boolean clickable = true;
    BitmapDescriptor customTexture;
    List<BitmapDescriptor> customTextureList;
    List<Integer> textureIndex;

    public List<LatLng> getPoints() {
        return points;
    }

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
    }

    public void setDottedLineType(PolylineDottedLineType dottedLineType) {
        this.dottedLineType = dottedLineType;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
