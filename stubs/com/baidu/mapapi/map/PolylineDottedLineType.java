// Stand-in for the map SDK's PolylineDottedLineType (no registry serves it): the dash style of a dotted Polyline.
package com.baidu.mapapi.map;

public enum PolylineDottedLineType {
    DOTTED_LINE_SQUARE
}
