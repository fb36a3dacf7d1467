/*
 * Map point with coordinates, an integer type, a weight, a bearing and optional child nodes.
 * Coordinates are kept as two doubles and as a LatLng, which getLatLng builds from the doubles
 * when none was given.
 */
package cn.obbetor.android.client.module.maps.newmap;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapNode {
    private LatLng latLng;
    private int type;
    private double weight;
    private double latitude;
    private double longitude;

    private List<MapNode> children;
    private double bearing;

    public final static int DEFAULT_ID = -1;

    /**
     * Copies the coordinates out of latLng, so a null latLng throws NullPointerException.
     */
    public MapNode(LatLng latLng, int id) {
        this.latLng = latLng;
        this.type = id;

        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    /**
     * NaN or infinite input stores 0.0 for both values, which hasPosition then reports as having
     * no position.
     */
    public MapNode(double log, double lat, int id) {

        if (!Double.isNaN(log) && !Double.isNaN(lat) && !Double.isInfinite(log) && !Double.isInfinite(lat)) {
            this.latitude = log;
            this.longitude = lat;
        } else {

            this.latitude = 0.0d;
            this.longitude = 0.0d;
        }

        this.type = id;
    }

    public double getWeight() {
        return this.weight;
    }

    public List<MapNode> getChildren() {
        return this.children;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Needs both values non-zero, so a point with exactly 0 latitude or longitude also counts as
     * having no position.
     */
    public boolean hasPosition() {
        if (this.latitude != 0.0d && this.longitude != 0.0d) {
            return true;
        }

        return false;
    }

    /**
     * Shifts both stored doubles by fixed amounts; a LatLng that was already set or built is not
     * changed.
     */
    public void offsetPosition() {
        this.latitude += 0.00123d;
        this.longitude += 0.00211d;
    }

    /**
     * Inherits Object equality, so two nodes are equal only when they are the same instance.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * Built once from the stored doubles and cached, so later changes to the doubles do not reach
     * it.
     */
    public LatLng getLatLng() {
        if (this.latLng == null) {
            latLng = new LatLng(latitude, longitude);
        }

        return this.latLng;
    }

    public void setWeight(double i) {
        this.weight = i;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }


    public void setType(int i) {
        this.type = i;
    }


    public void setLatLng(LatLng to) {
        this.latLng = to;
    }

    public void setChildren(List<MapNode> children) {
        this.children = children;

    }
}
