/*
 * Location marker overlay that draws the icon_map_edj_car drawable at the position given through
 * LocationMarkerOverlay.
 */
package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.R;

import com.baidu.mapapi.map.BaiduMap;

public class EdjCarOverlay extends LocationMarkerOverlay {

    public EdjCarOverlay(BaiduMap map) {
        super(map);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.icon_map_edj_car;
    }

}
