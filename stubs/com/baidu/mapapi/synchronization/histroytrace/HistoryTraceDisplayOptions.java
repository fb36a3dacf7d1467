// Stand-in for the map SDK's HistoryTraceDisplayOptions (no registry serves it): how a history trace is drawn (line width and colour).
package com.baidu.mapapi.synchronization.histroytrace;

public class HistoryTraceDisplayOptions {
    int routeLineWidth = 10;
    int routeLineColor = 0xFF3385FF;
}
