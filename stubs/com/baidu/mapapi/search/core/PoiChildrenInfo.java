// Stand-in for the map SDK's PoiChildrenInfo (no registry serves it): a place inside another place (e.g. a gate).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiChildrenInfo {
    private String name;
    private String showName;
    private LatLng location;

    public String getName() {
        return name;
    }

    public String getShowName() {
        return showName;
    }

    public LatLng getLocation() {
        return location;
    }
}
