/*
 * Holds a nearby point's name, address and coordinates, extending BaseResponse.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.net.BaseResponse;

public class NearbyPoi extends BaseResponse {

    public String name;
    public String address;
    public double lat;
    public double lng;
}
