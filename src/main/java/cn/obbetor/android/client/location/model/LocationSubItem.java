/*
 * A serializable holder of a title, an address and a Baidu LatLng, used as the element type of
 * LocationInfo.subItems.
 */
package cn.obbetor.android.client.location.model;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class LocationSubItem implements Serializable {

    private static final long serialVersionUID = 6173336281422967313L;

    public String title;

    public String address;

    public LatLng latLng;

}
