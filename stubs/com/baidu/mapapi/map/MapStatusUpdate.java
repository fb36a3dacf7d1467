// Stand-in for the map SDK's MapStatusUpdate (no registry serves it): a change to the camera, applied to the current MapStatus by BaiduMap.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    interface Change {
        MapStatus apply(MapStatus current, int mapWidth, int mapHeight);
    }

    final Change change;

    MapStatusUpdate(Change change) {
        this.change = change;
    }
}
