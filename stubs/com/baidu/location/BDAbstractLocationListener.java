// Stand-in for the map SDK's BDAbstractLocationListener (no registry serves it): the callback LocationClient reports positions to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
