// Stand-in for the map SDK's HistoryTraceQueryOptions (no registry serves it): which order's driven trace to ask for.
package com.baidu.mapapi.synchronization.histroytrace;

public class HistoryTraceQueryOptions {
    /**
     * Only orderId is read here, whereas the SDK sends all these fields with its trace query.
     */
    private int roleType;
    private String orderId;
    private String userId;
    private int queryOrderState;
    private int currentOrderState;

    public HistoryTraceQueryOptions setRoleType(int roleType) {
        this.roleType = roleType;
        return this;
    }

    public HistoryTraceQueryOptions setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    String getOrderId() {
        return orderId;
    }

    public HistoryTraceQueryOptions setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public HistoryTraceQueryOptions setQueryOrderState(int queryOrderState) {
        this.queryOrderState = queryOrderState;
        return this;
    }

    public HistoryTraceQueryOptions setCurrentOrderState(int currentOrderState) {
        this.currentOrderState = currentOrderState;
        return this;
    }
}
