// Stand-in for the map SDK's MapLayer (no registry serves it): the drawing layers whose order BaiduMap.switchLayerOrder swaps.
package com.baidu.mapapi.map;

public enum MapLayer {
    MAP_LAYER_OVERLAY,
    MAP_LAYER_LOCATION
}
