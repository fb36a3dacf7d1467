/*
 * Base for overlays that show one fixed-icon marker at a latitude and longitude; subclasses supply
 * only the drawable through getIconResId. setPosition controls the marker: null removes it, and
 * the first non-null position stores it and draws it.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.logging.EdjLogger;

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
 * 需要经纬度展示标注的Overlay基类。
 */
public abstract class LocationMarkerOverlay extends BaseOverlay {
    /**
     * Null whenever no marker should be shown; buildOptions will not build without it.
     */
    private LatLng position;

    /**
     * 返回当前标注需要显示的图标资源
     */
    protected abstract int getIconResId();

    public LocationMarkerOverlay(BaiduMap map) {
        super(map);
    }

    /**
     * 设置需要显示的位置，如果需要将Overlay从地图清除，则传null即可。
     * @param pos 位置
     */
    public void setPosition(LatLng pos) {
        if (pos == null) {
            remove();
            position = null;
            return;
        }

        if (position == null) {
            position = pos;
            redraw();
            return;
        }

        if (!isPositionDifferent(pos, position)) {
            Marker m = getFirstMarker();
            if (m != null) {
                position = pos;
                m.setPosition(position);
            }
        }
    }

    @Override
    public List<OverlayOptions> buildOptions() {
        if (position == null) {
            EdjLogger.error("订单流", "司机位置经纬度为空");
            // Null signals nothing to draw, so callers of buildOptions must handle null here,
            // unlike DriverOverlay, which returns an empty list.
            return null;
        }

        List<OverlayOptions> overlayList = new ArrayList<>();
        // Flat and anchored at its center, so the icon lies on the map centered on the coordinate.
        // zIndex 12 keeps it above driver markers, route lines and trace lines at 0.
        MarkerOptions overlayOptions = new MarkerOptions()
                .flat(true)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(getIconResId()))
                .position(position)
                .zIndex(12);

        overlayList.add(overlayOptions);
        return overlayList;
    }

    public LatLng getPosition() {
        return position;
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
