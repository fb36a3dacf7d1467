/*
 * Event whose Boolean payload marks success, with public fields for drivers, distance and nearby
 * info that the constructor leaves unset.
 */
package cn.obbetor.android.client.d.events;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.NearbyInfo;

import java.util.List;

public class NearbyDriversEvent extends BaseEvent<Boolean> {

    public List<DriverInfo> drivers;
    public double distance;
    public NearbyInfo nearbyInfo;


    public NearbyDriversEvent(Boolean success) {
        super(success);
    }

    /**
     * A null payload counts as failure instead of throwing on unboxing.
     */
    public boolean isSuccessful() {
        if(getData()==null){
            return false;
        }
        return getData();
    }
}
