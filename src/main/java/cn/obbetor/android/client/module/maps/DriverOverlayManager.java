/*
 * Keeps one DriverOverlay per driver on the Baidu map and connects them to the map's marker taps.
 * addDrivers creates and draws the overlays. Each overlay reports a finished bitmap through
 * onOverlayUpdated, which redraws it only if the manager still holds it. Marker taps are turned
 * back into DriverInfo from the marker's bundle and passed to the DriverClickListener.
 * clearDrivers removes every marker and the click registration.
 */
package cn.obbetor.android.client.module.maps;

import android.content.Context;

import cn.obbetor.android.client.model.beans.DriverInfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DriverOverlayManager implements BaiduMap.OnMarkerClickListener, DriverOverlay.OverlayListener {
    private List<DriverOverlay> overlays;
    private BaiduMap baiduMap;
    private Context context;

    private DriverClickListener driverClickListener;

    public DriverOverlayManager(Context context, BaiduMap baiduMap) {
        this.context = context;
        this.baiduMap = baiduMap;
        overlays = Collections.synchronizedList(new ArrayList<DriverOverlay>());
    }

    public void addDrivers(List<DriverInfo> driverList) {
        if (driverList != null && driverList.size() > 0) {
            for (DriverInfo info : driverList) {
                DriverOverlay driverOverlay = new DriverOverlay(context, baiduMap, info, this);
                overlays.add(driverOverlay);
                // A new overlay has no bitmap yet, so its marker appears only after
                // onOverlayUpdated redraws it; loadPicture starts the photo download in parallel.
                driverOverlay.redraw();
                driverOverlay.loadPicture();
            }
            // Registered once per non-empty batch; a null or empty list changes nothing.
            baiduMap.setOnMarkerClickListener(this);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without extra info are left unconsumed.
        if (marker == null || marker.getExtraInfo() == null) {
            return false;
        }

        if (driverClickListener != null) {
            DriverInfo driver = (DriverInfo) marker.getExtraInfo().get("driver_info");
            if (driver != null) {
                driverClickListener.onDriverClick(driver);
            }
        }

        // Any marker carrying extra info is consumed, even with no listener set or no driver_info
        // entry.
        return true;
    }

    public void clearDrivers() {
        if (overlays != null && overlays.size() > 0) {
            for (DriverOverlay overlay : overlays) {
                overlay.clearOverlay();
            }
            // Unregistered only when drivers exist, matching addDrivers, which registers only for
            // a non-empty list.
            baiduMap.removeMarkerClickListener(this);
            overlays.clear();
        }
    }

    public void setDriverClickListener(DriverClickListener driverClickListener) {
        this.driverClickListener = driverClickListener;
    }

    @Override
    public void onOverlayUpdated(DriverOverlay driverOverlay) {
        // Ignores overlays already cleared, so image callbacks that finish later cannot put a
        // removed driver back on the map.
        if (overlays != null && overlays.size() > 0 && overlays.contains(driverOverlay)) {
            driverOverlay.redraw();
        }
    }
}
