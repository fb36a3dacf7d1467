// Stand-in for the map SDK's HistoryTraceData (no registry serves it): the driven trace of an order as a list of points.
package com.baidu.mapapi.synchronization.histroytrace;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class HistoryTraceData {
    private final String orderId;
    private final List<LatLng> points = new ArrayList<>();

    HistoryTraceData(String orderId) {
        this.orderId = orderId;
    }

    List<LatLng> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "HistoryTraceData{orderId=" + orderId + ", points=" + points.size() + "}";
    }
}
