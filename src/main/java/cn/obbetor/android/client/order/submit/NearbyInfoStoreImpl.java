/*
 * Keeps the latest NearbyInfo in one field and logs every get and set at debug level.
 */
package cn.obbetor.android.client.order.submit;

import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.NearbyInfo;

public class NearbyInfoStoreImpl implements NearbyInfoStore {

    private NearbyInfo nearbyInfo;

    @Override
    public void setNearbyInfo(NearbyInfo nearbyInfo) {
        EdjLogger.debug("mNearbyInfo", "setNearbyInfo:" + nearbyInfo);
        this.nearbyInfo = nearbyInfo;
    }

    @Override
    public NearbyInfo getNearbyInfo() {
        EdjLogger.debug("mNearbyInfo", "getNearbyInfo:" + this.nearbyInfo);
        return nearbyInfo;
    }

    /**
     * Reports false while no NearbyInfo is set; otherwise it defers to the info's own flag.
     */
    @Override
    public boolean isLongDistance() {
        return null != nearbyInfo && nearbyInfo.isLongDistance();
    }
}
