package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.config.model.DynamicConfig;

/**
 * Posted to the main thread when the dynamic config arrives: the baidu_sync_enable flag decides
 * whether the order path map follows the synced driver route.
 */
class MapPathUpdater implements Runnable {
    private final EDJOrderPathMapView mapView;
    private final DynamicConfig dynamicConfig;

    MapPathUpdater(EDJOrderPathMapView mapView, DynamicConfig dynamicConfig) {
        this.mapView = mapView;
        this.dynamicConfig = dynamicConfig;
    }

    @Override
    public void run() {
        // A failed config request delivers null; the view then keeps its current setting.
        if (dynamicConfig != null) {
            mapView.routeEnabled = dynamicConfig.baiduSyncEnable;
        }
    }
}
