// Stand-in for the map SDK's PoiInfo (no registry serves it): one place found by a search (name, address, city, district, location, type).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String city;
    public String area;
    public LatLng location;
    public POITYPE type;
    private PoiDetailInfo poiDetailInfo;

    public POITYPE getType() {
        return type;
    }

    public PoiDetailInfo getPoiDetailInfo() {
        return poiDetailInfo;
    }

    public enum POITYPE {
        POINT,
        BUS_STATION,
        BUS_LINE,
        SUBWAY_STATION,
        SUBWAY_LINE
    }
}
