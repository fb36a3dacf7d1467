/*
 * Draws one moving labelled marker whose image is rendered from a PointMarkView holding the text
 * and the icon set by setIcon. show chooses among three paths. A changed label or a null position
 * removes the marker. An empty state rebuilds it through redraw. A new position for an existing
 * marker only moves it with setPosition, so the bitmap is not rendered again.
 */
package cn.obbetor.android.client.module.maps;

import android.content.Context;

import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.maps.syncmap.PointMarkView;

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
 * 订单流，标注在地图上的覆盖物，以单列覆盖物，因为位置一直会变
 *
 */
public class SignMarker extends BaseOverlay {
    /**
     * A null position means nothing is drawn, so show rebuilds the marker through redraw
     * instead of moving it.
     */
    private LatLng position;
    private Context context;
    private String text;
    private int markStyle;

    public SignMarker(BaiduMap mBaiduMap, Context context) {
        super(mBaiduMap);
        this.context = context;
    }

    /**
     * Takes effect on the next rebuild; returns this for chaining.
     */
    public SignMarker setIcon(int markStyle) {
        this.markStyle = markStyle;
        return this;
    }
    /*
     *  @see cn.obbetor.android.client.module.maps.BaseOverlay#buildOptions()
     */
    @Override
    public List<OverlayOptions> buildOptions() {
        if (position == null) {
            EdjLogger.error("订单流", "经纬度为空");
            return null;
        }
        // A null label is drawn as an empty string.
        if (text == null) {
            text = "";
        }
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        PointMarkView markerView = new PointMarkView(context);
        markerView.setAddress(text).setIconResId(markStyle).reset();
        MarkerOptions opCustom = new MarkerOptions();
        opCustom.position(position).icon(BitmapDescriptorFactory.fromView(markerView)).zIndex(11);
        options.add(opCustom);
        return options;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * 更新位置,有变化才更新
     *
     * @param position
     *            新位置
     * @param info
     *            消息内容
     * @return 是否改变了位置
     */
    public boolean show(LatLng position, String info) {
        boolean changed = false;
        // A non-null label different from the stored one clears the position, so the path below
        // rebuilds the marker with the new text. A null info keeps the drawn marker but stores
        // null as the text.
        if (!(info == null || info.equals(this.text))) {
            this.position = null;
            changed = true;
            remove();
        }
        this.text = info;
        // A null position always reports true, even if nothing was drawn.
        if (position == null) {
            remove();
            this.position = null;
            return true;
        }
        if (this.position == null) {
            this.position = position;
            redraw();
            return true;
        }

        // Both points are non-null here. For an unchanged position nothing moves and the result is
        // false unless the label changed; for example, show(p, "A") twice returns true, then
        // false.
        if (!isPositionDifferent(position, this.position)) {
            Marker marker = getFirstMarker();
            if (marker != null) {
                this.position = position;
                marker.setPosition(position);
            }
            // changed is true even when no marker was found to move.
            changed = true;
        }
        return changed;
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
