/*
 * Order screen map view: it runs the base map setup, then makes the inherited map tools visible.
 */
package cn.obbetor.android.client.module.maps.newmap;

import android.content.Context;
import android.util.AttributeSet;

import cn.obbetor.android.client.ui.view.EDJBaseMapView;

public class EOrderMapView extends EDJBaseMapView {
    public EOrderMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initMap() {
        super.initMap();
        mapTools.setVisibility(VISIBLE);
    }
}
