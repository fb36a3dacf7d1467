// Stand-in for the map SDK's PoiDetailInfo (no registry serves it): extra details of a place, here its child places.
package com.baidu.mapapi.search.core;

import java.util.List;

public class PoiDetailInfo {
    private List<PoiChildrenInfo> poiChildrenInfoList;

    public List<PoiChildrenInfo> getPoiChildrenInfoList() {
        return poiChildrenInfoList;
    }
}
