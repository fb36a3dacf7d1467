// Stand-in for the map SDK's RoleOptions (no registry serves it): the order, people and positions of one synchronised trip.
package com.baidu.mapapi.synchronization;

import com.baidu.mapapi.model.LatLng;

public class RoleOptions {
    private String orderId;
    private String userId;
    private String driverId;
    private int roleType;
    /**
     * coordType is only stored and no stub code reads it, so positions are drawn exactly as given,
     * whereas the SDK converts positions of another coordinate type before drawing.
     */
    private SyncCoordinateConverter.CoordType coordType = SyncCoordinateConverter.CoordType.BD09LL;
    private LatLng startPosition;
    private String startPositionName;
    private LatLng endPosition;
    private String endPositionName;
    private LatLng driverPosition;

    public String getOrderId() {
        return orderId;
    }

    public RoleOptions setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public RoleOptions setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public RoleOptions setDriverId(String driverId) {
        this.driverId = driverId;
        return this;
    }

    public RoleOptions setRoleType(int roleType) {
        this.roleType = roleType;
        return this;
    }

    public RoleOptions setCoordType(SyncCoordinateConverter.CoordType coordType) {
        this.coordType = coordType;
        return this;
    }

    LatLng getStartPosition() {
        return startPosition;
    }

    public RoleOptions setStartPosition(LatLng startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public RoleOptions setStartPositionName(String startPositionName) {
        this.startPositionName = startPositionName;
        return this;
    }

    LatLng getEndPosition() {
        return endPosition;
    }

    public RoleOptions setEndPosition(LatLng endPosition) {
        this.endPosition = endPosition;
        return this;
    }

    public RoleOptions setEndPositionName(String endPositionName) {
        this.endPositionName = endPositionName;
        return this;
    }

    LatLng getDriverPosition() {
        return driverPosition;
    }

    public RoleOptions setDriverPosition(LatLng driverPosition) {
        this.driverPosition = driverPosition;
        return this;
    }
}
