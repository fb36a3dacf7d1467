/*
 * Plain holder for a start and end location, reachable either through the public fields or the
 * matching getters and setters, which only read and assign.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.location.model.LocationInfo;

public class SQSubmitAddressModel {
    public LocationInfo startAddress;
    public LocationInfo endAddress;

    public LocationInfo getEndAddress() {
        return endAddress;
    }

    public LocationInfo getStartAddress() {
        return startAddress;
    }

    public void setEndAddress(LocationInfo endAddress) {
        this.endAddress = endAddress;
    }

    public void setStartAddress(LocationInfo startAddress) {
        this.startAddress = startAddress;
    }
}
