/*
 * Draws an order's driving route as one textured polyline built from an OrderTraceInfo.
 * setTraceInfo only stores the data; a later redraw runs buildOptions, which assembles the point
 * list and hands the line to the map. Clicks on markers and lines are left unhandled.
 */
package cn.obbetor.android.client.module.maps;

import android.graphics.Color;

import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.ui.view.DebugView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单流，标注在地图上的覆盖物
 *
 */
public class OrderTraceOverlay extends BaseOverlay {
    private OrderTraceInfo traceInfo;

    public OrderTraceOverlay(BaiduMap mBaiduMap) {
        super(mBaiduMap);
    }

    /**
     * 设置轨迹信息，不会重绘
     */
    public void setTraceInfo(OrderTraceInfo info, boolean isRealtime) {
        this.traceInfo = info;
    }

    @Override
    public List<OverlayOptions> buildOptions() {
        // Missing trace or state info yields null, so redraw leaves nothing from this overlay on
        // the map.
        if (traceInfo == null || traceInfo.orderStatesInfo == null) {
            DebugView.log("+--add trace" + (traceInfo == null ? " mTraceInfo=null" : " mTraceInfo.orderStatesInfo=null")
                    + " ,return ");
            return null;
        }
        // Fewer than two recorded drive points draw nothing, so at least two points are needed for
        // a line.
        if (traceInfo.getDrivePoints().size() < 2) {
            return null;
        }
        OrderStatesInfo states = traceInfo.orderStatesInfo;
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();

        if (traceInfo.getDrivePoints().size() > 0) {
            // 司机实时行驶轨迹
            List<LatLng> latlngs = traceInfo.getDriveLatLngs();

            // 添加司机开车的位置
            Coordinate posDrive = states.drivePos;
            // The order of points is: drive start, recorded points, then either the finish point
            // or a newer live position. With points A and B, drivePos D and a currentPos C later
            // than B, the line runs D, A, B, C; if C is not later than B it is left off.
            if (posDrive != null) {
                latlngs.add(0, posDrive.toLatLng()); // 从0开始填充
            }

            // 如果订单已经执行完成，填最后的订单完成点
            Coordinate posFinish = states.finishPos;
            if (posFinish != null) {
                latlngs.add(posFinish.toLatLng());
            } else {
                // 如果订单没有执行完成，并且有实时的司机位置上传，则把实时位置插入到轨迹中
                if (states.currentPos != null) {
                    // Only the newest recorded point is compared, so a live position older than it
                    // is not drawn.
                    List<Coordinate> points = traceInfo.getDrivePoints();
                    int size = points.size();
                    // 实时点的时间 大于 最后一个轨迹点，才插入到轨迹
                    if (size > 0 && states.currentPos.after(points.get(size - 1))) {
                        latlngs.add(states.currentPos.toLatLng());
                    }
                }
            }

            OverlayOptions opDriveTrace = new PolylineOptions().points(latlngs).width(16)
                    .dottedLine(true).color(Color.argb(0xb2, 0x0c, 0xc2, 0x97)).focus(true).zIndex(0).points(latlngs)
                    .customTexture(BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png"));
            // Every point is logged at error level on each redraw.
            EdjLogger.error("订单流", "真实点 >>> " + latlngs.size());
            for (LatLng ln : latlngs) {
                EdjLogger.error("订单流", "真实点item >>> " + ln.latitude + "," + ln.longitude);
            }
            options.add(opDriveTrace);
        }
        return options;
    }

    public OrderTraceInfo getTraceInfo() {
        return traceInfo;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
