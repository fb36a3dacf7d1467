/*
 * Builds a driver route as LatLng points from trace responses and keeps the finish position.
 * dealPoints appends to the list, clearDriverPoints drops it, and getDriveLatLngs recreates it on
 * demand. The list is transient, so after Java deserialization it stays null until one of these
 * methods runs.
 */
package cn.obbetor.android.client.model.beans;

import androidx.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EDJOrderTraceInfo implements Serializable {
    public transient List<LatLng> drivePs;
    public LatLng endPs;

    /**
     * 将轨迹中的司机点追加到路线中，相邻的重复坐标只保留一个
     *
     * @param tracePb OrderTraceResponse
     */
    public synchronized void dealPoints(@NonNull OrderTraceResponse tracePb) {
        if (drivePs == null) {
            drivePs = new ArrayList<>();
        }

        if(tracePb == null || tracePb.drivePoints == null || tracePb.drivePoints.size() == 0) {
            return;
        }

        Coordinate item = null;
        for (Coordinate coordinate : tracePb.drivePoints) {
            // item starts as null and equalsLatLng(null) is false, so the first non-null point is
            // added; after that only consecutive repeats are dropped, e.g. A, A, B, A gives A, B,
            // A. A null entry keeps the previous item, so A, null, A adds A once.
            if(coordinate == null || coordinate.equalsLatLng(item)) {
                continue;
            }
            drivePs.add(coordinate.toLatLng());
            item = coordinate;
        }

        if (tracePb.orderStatesInfo != null && tracePb.orderStatesInfo.getCompletePos() != null) {
            endPs = tracePb.orderStatesInfo.getCompletePos().toLatLng();
        }
    }

    /**
     * Counts two traces equal when both have non-empty point lists of the same size; the
     * coordinates themselves are not compared.
     */
    protected boolean equals(EDJOrderTraceInfo orderTrace) {
        if (orderTrace == null || orderTrace.getDriveLatLngs() == null || orderTrace.getDriveLatLngs().size() == 0) {
            return false;
        }
        if (getDriveLatLngs() == null || getDriveLatLngs().size() == 0) {
            return false;
        }
        return orderTrace.getDriveLatLngs().size() == getDriveLatLngs().size();
    }

    /**
     * 清空所有drive点
     */
    public synchronized void clearDriverPoints() {
        if (drivePs != null) {
            drivePs.clear();
            drivePs = null;
        }
    }


    public List<LatLng> getDriveLatLngs() {
        if (drivePs == null) {
            drivePs = new ArrayList<LatLng>();
        }
        return drivePs;
    }

    public LatLng getFinishPostion() {
        return endPs;
    }

    @Override
    public String toString() {

        return "OrderTraceInfo{" +
                ", drivePs=" + drivePs +
                '}';
    }
}
