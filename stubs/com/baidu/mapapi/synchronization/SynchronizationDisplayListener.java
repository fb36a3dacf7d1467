// Stand-in for the map SDK's SynchronizationDisplayListener (no registry serves it): trip-sync callbacks (process result, driver position, route ETA).
package com.baidu.mapapi.synchronization;

import com.baidu.mapapi.model.LatLng;

public interface SynchronizationDisplayListener {
    void onSynchronizationProcessResult(int rspCode, String msg);

    void onDriverPositionUpdated(LatLng position, long locationTime);

    void onRoutePlanInfoFreshFinished(float distance, long duration);
}
