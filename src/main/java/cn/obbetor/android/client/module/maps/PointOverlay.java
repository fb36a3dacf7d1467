/*
 * Places two fixed-icon markers at a start and an end coordinate, using the same start and end
 * pointer drawables as the point views. Callers set both points with setPoints, and buildOptions
 * turns them into marker options.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 开始点和结束点
 *
 */
public class PointOverlay extends BaseOverlay {
    private LatLng startPoint;
    private LatLng endPoint;

    public PointOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setPoints(LatLng startPoint, LatLng endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @Override
    public List<OverlayOptions> buildOptions() {
        // Both points are required; if either is null the method returns null rather than an empty
        // list.
        if (startPoint == null || endPoint == null) {
            return null;
        }
        List<OverlayOptions> options = new ArrayList<>();
        // zIndex 0, one below the view-based markers of AddressOverlay.
        options.add(new MarkerOptions().position(startPoint)
          .icon(BitmapDescriptorFactory
            .fromResource(R.drawable.map_sign_start))
          .zIndex(0));
        options.add(new MarkerOptions().position(endPoint)
          .icon(BitmapDescriptorFactory
            .fromResource(R.drawable.map_sign_down))
          .zIndex(0));
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
