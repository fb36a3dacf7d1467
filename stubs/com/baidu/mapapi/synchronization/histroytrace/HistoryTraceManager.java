// Stand-in for the map SDK's HistoryTraceManager (no registry serves it): with no trace server, a query answers code 0 with an empty trace; rendering draws the trace's points as a polyline when it has two or more.
package com.baidu.mapapi.synchronization.histroytrace;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;

public class HistoryTraceManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnHistoryTraceListener listener;
    private Overlay traceLine;

    public void setOnHistoryTraceListener(OnHistoryTraceListener listener) {
        this.listener = listener;
    }

    public void queryHistoryTraceData(HistoryTraceQueryOptions options) {
        final OnHistoryTraceListener l = listener;
        if (l == null || options == null) return;
        final HistoryTraceData data = new HistoryTraceData(options.getOrderId());
        // The answer always has code 0 and no points, so passing this data to renderHistoryTrace
        // gives code 1, whereas the SDK fetches the order's recorded trace from its server.
        mainHandler.post(() -> l.onQueryHistroyTraceData(0, "success", data));
    }

    public void renderHistoryTrace(BaiduMap baiduMap, HistoryTraceData data, HistoryTraceDisplayOptions options, int mapPadding) {
        final OnHistoryTraceListener l = listener;
        int code;
        String msg;
        if (baiduMap == null || data == null || data.getPoints().size() < 2) {
            code = 1;
            msg = "no trace to render";
        } else {
            if (traceLine != null) traceLine.remove();
            HistoryTraceDisplayOptions o = options == null ? new HistoryTraceDisplayOptions() : options;
            traceLine = baiduMap.addOverlay(new PolylineOptions().points(data.getPoints())
                    .width(o.routeLineWidth).color(o.routeLineColor));
            code = 0;
            msg = "success";
        }
        if (l != null) {
            final int c = code;
            final String m = msg;
            mainHandler.post(() -> l.onRenderHistroyTrace(c, m));
        }
    }

    public void release() {
        if (traceLine != null) traceLine.remove();
        traceLine = null;
        listener = null;
    }
}
