/*
 * Shows one selectable marker for a searched address and reports taps on it through
 * OnAddressSelectedListener. show stores the address, registers this object as the map's marker
 * click listener and redraws. buildOptions packs the address into the marker's extras, which
 * onMarkerClick reads back. release removes the marker, recycles the icon and unregisters the
 * listener; a later show creates the icon again.
 */
package cn.obbetor.android.client.module.maps;

import android.os.Bundle;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.location.model.LocationInfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

public class SearchLbsOverlay extends BaseOverlay {
    private LocationInfo      order;
    private BitmapDescriptor  icon;
    private BaiduMap          baiduMap;
    private OnAddressSelectedListener listener;

    public SearchLbsOverlay(BaiduMap baiduMap, OnAddressSelectedListener listener) {
        super(baiduMap);
        this.listener = listener;
        this.baiduMap = baiduMap;
    }

    public void show(LocationInfo address) {
        // The descriptor is created once and reused until release recycles it.
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.searchlbs);
        }
        this.order = address;
        baiduMap.setOnMarkerClickListener(this);
        redraw();
    }


    @Override
    public List<OverlayOptions> buildOptions() {
        // Without an address, its coordinates or an icon nothing is drawn, so a redraw before show
        // adds nothing.
        if (order != null && order.getLatLng() != null && icon != null) {
            List<OverlayOptions> options = new ArrayList<OverlayOptions>();
            Bundle bundle = new Bundle();
            // The "address" key must match the one read in onMarkerClick.
            bundle.putSerializable("address", order);
            options.add(new MarkerOptions().position(order.getLatLng()).icon(icon).zIndex(5).extraInfo(bundle));
            return options;
        } else {
            return null;
        }
    }

    public void release() {
        remove();
        if (icon != null) {
            icon.recycle();
            icon = null;
        }
        this.listener = null;
        baiduMap.removeMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without extras are not consumed. Any marker with extras returns true even when
        // no listener is set, as after release.
        if (marker == null || marker.getExtraInfo() == null) {
            return false;
        }
        if (listener != null) {
            LocationInfo address = (LocationInfo) marker.getExtraInfo().get("address");
            listener.onSelected(address);
        }

        return true;

    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    public interface OnAddressSelectedListener {
        public void onSelected(LocationInfo address);
    }


}
