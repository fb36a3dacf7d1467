/*
 * Mutable holder of a position, a distance and an index, starting as null, 0 and -1.
 */
package cn.obbetor.android.client.module.maps.newmap;

import com.baidu.mapapi.model.LatLng;

public class LocationRecord {

    public LatLng position = null;
    public double distance = 0;
    public int index = -1;
}
