/*
 * Contract for holding one NearbyInfo and telling whether it is long distance; implementers also
 * act as a ShareListener.
 */
package cn.obbetor.android.client.order.submit;

import cn.obbetor.android.client.share.ShareListener;
import cn.obbetor.android.client.model.beans.NearbyInfo;

public interface NearbyInfoStore extends ShareListener {

    void setNearbyInfo(NearbyInfo nearby_info);

    NearbyInfo getNearbyInfo();

    boolean isLongDistance();
}
