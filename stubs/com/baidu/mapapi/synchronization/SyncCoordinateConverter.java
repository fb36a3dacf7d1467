// Stand-in for the map SDK's SyncCoordinateConverter (no registry serves it): names the coordinate systems trip-sync positions come in.
package com.baidu.mapapi.synchronization;

public class SyncCoordinateConverter {

    public enum CoordType {
        BD09LL
    }
}
