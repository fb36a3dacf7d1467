// Stand-in for the map SDK's Marker (no registry serves it): a point overlay holding position, icon, anchor and rotation.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    float rotate;
    float alpha = 1.0f;
    boolean draggable;
    boolean flat;
    boolean clickable = true;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
