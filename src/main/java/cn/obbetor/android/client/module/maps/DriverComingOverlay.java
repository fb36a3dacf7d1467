/*
 * Location marker overlay that draws the map_driver_coming drawable at the position given through
 * LocationMarkerOverlay.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.R;

import com.baidu.mapapi.map.BaiduMap;

public class DriverComingOverlay extends LocationMarkerOverlay {
    public DriverComingOverlay(BaiduMap map) {
        super(map);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.map_driver_coming;
    }
}
