package cn.obbetor.android.client.map.detail;

/**
 * Order detail handed to EDJOrderPathMapView.updateOrderDetail; no caller reads any of its fields.
 */
public class OrderDetailInfo {
}
