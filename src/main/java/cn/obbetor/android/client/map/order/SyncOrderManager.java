/*
 * Keeps one DriverSyncOverlay per order ID in a process-wide singleton and forwards map lifecycle
 * and update calls to it. init must come before createOrder. init first calls reset, which
 * releases and drops every overlay and clears the stored context, map and view, so calling init
 * again discards all existing orders. Per-order methods look the overlay up by ID and do nothing
 * when none is stored. The pause, resume and destroy-all methods act on every stored overlay,
 * skipping null values.
 */
package cn.obbetor.android.client.map.order;

import android.content.Context;

import cn.obbetor.android.client.api.model.OrderStatus;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.synchronization.SynchronizationUtil;

import java.util.HashMap;
import java.util.Map;

public class SyncOrderManager {

    /**
     * Created eagerly, so getInstance never returns null and all callers share the same order map
     * and context.
     */
    private static SyncOrderManager INSTANCE = new SyncOrderManager();

    private MapView mapView;
    /**
     * Keyed by order ID; createOrder adds an entry only after the overlay's init call returns.
     */
    private Map<String, DriverSyncOverlay> orders = new HashMap<String, DriverSyncOverlay>();
    private BaiduMap baiduMap;
    private Context context;
    private boolean initialized = false;

    public static SyncOrderManager getInstance() {
        return INSTANCE;
    }

    private void removeOrder(String orderId) {
        orders.remove(orderId);
    }

    public void init(Context context, BaiduMap baiduMap, MapView mapView) {
        // Resetting first releases overlays bound to any previous map before the new references
        // are stored.
        reset();
        this.context = context;
        this.baiduMap = baiduMap;
        this.mapView = mapView;
        initialized = true;

        // 关闭同步调试输出
        SynchronizationUtil.setDebugEnable(false);
    }

    public void pauseAll() {
        for (DriverSyncOverlay order : orders.values()) {
            if (order != null) {
                order.pause();
            }
        }
    }

    public void resumeAll() {
        for (DriverSyncOverlay order : orders.values()) {
            if (order != null) {
                order.resume();
            }
        }
    }

    public void destroyAll() {
        for (DriverSyncOverlay order : orders.values()) {
            if (order != null) {
                order.release();
            }
        }
        // Cleared only after every overlay is released, so no released overlay stays reachable by
        // ID.
        orders.clear();
    }


    private DriverSyncOverlay getOrder(String orderId) {
        return orders.get(orderId);
    }

    public LatLng getDriverPosition(String orderID) {
        DriverSyncOverlay syncClientOrder = getOrder(orderID);
        // 该订单在Map中存在
        if (syncClientOrder != null) {
            return syncClientOrder.getCarPosition();
        }
        return null;
    }

    public boolean hasOrder(String orderId) {
        DriverSyncOverlay sco = getOrder(orderId);
        return sco != null;
    }

    public void destroyOrder(String orderId) {
        DriverSyncOverlay sco = getOrder(orderId);
        if (sco != null) {
            sco.release();
        }
        // Runs even when no overlay was found; removing an absent key from a HashMap changes
        // nothing.
        removeOrder(orderId);
    }


    public void reset() {
        // Releases overlays while the old context and map are still set, then clears them. After
        // this, createOrder throws until init runs again.
        destroyAll();
        this.context = null;
        this.baiduMap = null;
        this.mapView = null;
        initialized = false;
    }


    public void updateStatus(String orderId, OrderStatus orderStatus) {
        DriverSyncOverlay sco = getOrder(orderId);
        if (sco != null) {
            sco.updateOrderState(orderStatus);
        }
    }

    /**
     * 更新距离
     */
    public void updateDistance(String orderId, float distance, String distanceText) {
        DriverSyncOverlay sco = getOrder(orderId);
        if (sco != null) {
            sco.updateFee(distance, distanceText);
        }
    }

    /**
     * 更新司机位置
     */
    public void updatePosition(String orderId, LatLng position, String distanceText) {
        DriverSyncOverlay sco = getOrder(orderId);
        if (sco != null) {
            sco.updateEndPosition(position, distanceText);
        }
    }

    public void updateTimes(String orderId, int pt, int at, int etat, int copAtodTime) {
        DriverSyncOverlay sco = getOrder(orderId);
        if (sco != null) {
            sco.setMapViewPadding(pt, at, etat, copAtodTime);
        }
    }

    public void updateCountdown(String orderId, boolean isCountdown, long orderStartTime, long driverArrivalTime) {
    }

    public void cancelOrder(String orderId) {
        DriverSyncOverlay sco = getOrder(orderId);
        if (sco != null) {
            // Only readjusts the overlay's visible span. The order stays stored until destroyOrder
            // or destroyAll removes it.
            sco.adjustVisibleSpan();
        }
    }

    public void createOrder(String oid, String did,
                            final double asLat, final double asLng,
                            final double aeLat, final double aeLng,
                            final double sdLat, final double sdLng,
                            String startName, String endName) {
        // A repeated ID returns before the init checks, keeping the first overlay and ignoring the
        // new coordinates.
        if (getOrder(oid) != null) {
            return;
        }
        // Before init, or after reset, createOrder throws instead of building an overlay without a
        // map.
        if (!initialized) {
            throw new IllegalArgumentException("请先调用init进行初始化");
        }
        if (context == null) {
            throw new IllegalArgumentException("SyncClientOrderManager's mContext is null");
        }

        final DriverSyncOverlay sclo = DriverSyncOverlay.create(oid, did,
                new LatLng(asLat, asLng), new LatLng(aeLat, aeLng), new LatLng(sdLat, sdLng), startName, endName);
        // The overlay is initialised before it is stored, so if init throws, the ID stays free and
        // createOrder can be retried.
        sclo.init(context, baiduMap, mapView);
        orders.put(oid, sclo);
    }
}
