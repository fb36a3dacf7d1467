// Stand-in for the map SDK's OnHistoryTraceListener (no registry serves it): receives a history-trace query answer and the result of drawing it.
package com.baidu.mapapi.synchronization.histroytrace;

public interface OnHistoryTraceListener {
    void onQueryHistroyTraceData(int rspCode, String msg, HistoryTraceData historyTraceData);

    void onRenderHistroyTrace(int rspCode, String msg);
}
