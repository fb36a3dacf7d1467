/*
 * Accumulates an order's driver trajectory and fee state across repeated polls. Each
 * OrderTraceResponse given to copyTrace is merged into two ordered Coordinate histories (arrival
 * leg and drive leg) and into matching LatLng lists. Merging sorts the incoming points, appends
 * only those after the last stored point, and folds neighbours at the same position into one. A
 * flag then records whether anything was appended, and the newest stored point is weighed against
 * the reported current position to pick the driver location. copyFee copies only the fee part, and
 * both copy methods store the next polling interval and a start time one second past the server's
 * last time.
 */
package cn.obbetor.android.client.model.beans;

import androidx.annotation.NonNull;

import cn.obbetor.android.client.ui.view.DebugView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderTraceInfo implements Serializable {
    /**
     * Fallback polling interval in seconds, assigned when copyFee or copyTrace receives a null
     * response.
     */
    public static final int POLLING_NEXT = 10;
    private static final int DISPLAY_TYPE_NONE = 0; // 不显示轨迹
    private static final int DISPLAY_TYPE_ALL = 1; // 显示轨迹

    /**
     * transient, so both Gson and Java serialization skip these lists; after a round trip they are
     * null until getArrivalLatLngs or getDriveLatLngs rebuilds them from the Coordinate histories.
     */
    public transient List<LatLng> arrivalPs;
    public transient List<LatLng> drivePs;
    /**
     * 0: 不展示轨迹
     * 1: 展示所有轨迹
     */
    @SerializedName("display_type")
    public int displayType;

    @SerializedName("accept_time")
    public long acceptTimeSeconds;
    @SerializedName("arrive_time")
    public long arriveTimeSeconds;
    @SerializedName("finish_time")
    public long finishTimeSeconds;
    @SerializedName("order_states_info")
    public OrderStatesInfo orderStatesInfo;
    /**
     * Full merged histories in order; the last element of each is the cut-off that new points must
     * come after.
     */
    public List<Coordinate> oldArrivalPoints;
    public List<Coordinate> oldDrivePoints;
    /**
     * Seconds until the next fee or trace poll, taken from the response or POLLING_NEXT.
     */
    public int feePollingNext;
    public int trajectPollingNext;
    /**
     * Start times for the next fee and trace requests, each set to the response's lastTimeSeconds
     * plus one.
     */
    public int feeTime;
    public int trajectTime;
    @SerializedName("right_corner")
    public String rightCorner;
    /**
     * 渠道标识
     */
    @SerializedName("source")
    public String source;
    @SerializedName("order_fee")
    public OrderFee orderFee;

    /**
     * Written only by updateDriverLocation and left unchanged while both histories are empty.
     */
    private Coordinate driverLocation;

    /**
     * 是否需要更新轨迹
     */
    private boolean mNeedUpdateTrace = false;

    /**
     * 渠道
     */
    @SerializedName("channel")
    public String channel;

    /**
     * Merges coordinates into lst and its LatLng twin and returns true only if something was
     * appended. Collections.sort reorders the response's own list in place, so out-of-order input
     * still lands in order. Points that are not after the last stored one are dropped, so a poll
     * that resends old points adds nothing.
     */
    private boolean addNewPoints(@NonNull List<Coordinate> lst, List<Coordinate> coordinates,
            @NonNull List<LatLng> latLngQueue)
    {
        if (coordinates == null || coordinates.size() == 0)
        {
            return false;
        }

        Collections.sort(coordinates);

        boolean added = false;
        Coordinate lastPoint = null;
        // Both public paths create these lists before calling, so this branch is normally taken.
        if (lst != null && latLngQueue != null)
        {
            int size = lst.size();
            if (size > 0)
            {
                lastPoint = lst.get(size - 1);
            }

            for (Coordinate point : coordinates)
            {
                if (point.after(lastPoint))
                {
                    // 处理相邻轨迹点相同的问题
                    // 位置相同时只更新时间，不重复添加
                    if (lastPoint != null && point.equalsLatLng(lastPoint)) {
                        // Mutates the Coordinate object already in the history, so that entry
                        // carries the newest time for that position. No duplicate is appended, and
                        // the LatLng list is left untouched.
                        lastPoint.time = point.time;
                    } else {
                        lst.add(point);
                        latLngQueue.add(point.toLatLng());
                        // Moving lastPoint forward makes the next sorted point compare against the
                        // one just added, so duplicates inside one batch are caught too.
                        lastPoint = point;
                        added = true;
                    }
                }
            }
        }
        return added;
    }

    /**
     * Creates both lists on demand so addNewPoints never receives null.
     */
    private boolean addArrivalPoints(@NonNull OrderTraceResponse response)
    {
        // 到客点
        if (oldArrivalPoints == null)
        {
            oldArrivalPoints = new ArrayList<>();
        }
        if (arrivalPs == null)
        {
            arrivalPs = new ArrayList<>();
        }
        return addNewPoints(oldArrivalPoints, response.arrivalPoints, arrivalPs);
    }

    private boolean addDrivePoints(@NonNull OrderTraceResponse response)
    {
        if (oldDrivePoints == null)
        {
            oldDrivePoints = new ArrayList<>();
        }
        if (drivePs == null)
        {
            drivePs = new ArrayList<>();
        }
        // 送驾
        return addNewPoints(oldDrivePoints, response.drivePoints, drivePs);
    }

    /**
     * Empties both lists but keeps them allocated, whereas clearDriverPoints also sets drivePs to
     * null.
     */
    private void clearArrivalPoints()
    {
        if (oldArrivalPoints != null)
        {
            oldArrivalPoints.clear();
        }

        if (arrivalPs != null)
        {
            arrivalPs.clear();
        }
    }

    private void clearDrivePoints()
    {
        if (oldDrivePoints != null)
        {
            oldDrivePoints.clear();
        }

        if (drivePs != null)
        {
            drivePs.clear();
        }
    }

    /**
     * Prefers the last drive point and falls back to the last arrival point. When called from
     * copyTrace, orderStatesInfo still holds the previous response's value, because copyTrace
     * assigns it only after merging. With no state info, the comparison is against the previous
     * driverLocation.
     */
    private void updateDriverLocation()
    {
        Coordinate lastPoint = null;
        if (oldDrivePoints != null && oldDrivePoints.size() > 0)
        {
            lastPoint = oldDrivePoints.get(oldDrivePoints.size() - 1);
        }
        else if (oldArrivalPoints != null && oldArrivalPoints.size() > 0)
        {
            lastPoint = oldArrivalPoints.get(oldArrivalPoints.size() - 1);
        }

        Coordinate currentPos = null;
        if (orderStatesInfo != null)
        {
            currentPos = orderStatesInfo.currentPos;
        }
        else
        {
            currentPos = driverLocation;
        }

        if (lastPoint != null)
        {
            // Keeps whichever of the newest stored point and the reported position
            // Coordinate.after ranks later; a null currentPos is handled by Coordinate.after.
            driverLocation = lastPoint.after(currentPos) ? lastPoint : currentPos;
        }
    }

    /**
     * Synchronized on this instance. mNeedUpdateTrace is overwritten on every call, so it reflects
     * only the latest response and not changes from earlier polls.
     */
    public synchronized void addNewPoints(OrderTraceResponse response)
    {
        boolean addArrival = addArrivalPoints(response);
        boolean addDrive = addDrivePoints(response);
        this.mNeedUpdateTrace = addArrival || addDrive;
        updateDriverLocation();
    }

    /**
     * Nulling drivePs makes the next getDriveLatLngs call rebuild it from the now-empty
     * oldDrivePoints, giving an empty list.
     */
    public void clearDriverPoints() {
        if (oldDrivePoints != null) {
            oldDrivePoints.clear();
        }
        if (drivePs != null) {
            drivePs.clear();
            drivePs = null;
        }
    }

    /**
     * feePollingNext is set before the null check, so a null response still schedules the next
     * poll at 10 seconds. With last_time 1700, feeTime becomes 1701. Trace points are not touched
     * here.
     */
    public void copyFee(@NonNull OrderTraceResponse response)
    {
        feePollingNext = response != null ? response.pollingNextSeconds : POLLING_NEXT;
        if (response == null)
        {
            return;
        }
        orderFee = response.orderFee;
        feeTime = response.lastTimeSeconds + 1;
        rightCorner = response.rightCorner;
        source = response.source;
        channel = response.channel;
    }

    public void copyTrace(@NonNull OrderTraceResponse response)
    {
        trajectPollingNext = response != null ? response.pollingNextSeconds : POLLING_NEXT;;
        if (response == null)
        {
            return;
        }

        // Merging runs before the fields below are copied; updateDriverLocation therefore sees the
        // old orderStatesInfo.
        addNewPoints(response);

        orderStatesInfo = response.orderStatesInfo;
        displayType = response.displayType;
        finishTimeSeconds = response.finishTimeSeconds;
        acceptTimeSeconds = response.acceptTimeSeconds;
        arriveTimeSeconds = response.arriveTimeSeconds;
        trajectTime = response.lastTimeSeconds + 1;
        rightCorner = response.rightCorner;
        source = response.source;
        channel = response.channel;

        // Both history lists are non-null here because addNewPoints created them.
        DebugView.log("+--response trace "+oldArrivalPoints.size()+","+oldDrivePoints.size()+" "+this.needUpdateTrace());
    }

    /**
     * A displayType other than 0 or 1 makes both displayAllTrace and displayNull return false.
     */
    public boolean displayAllTrace()
    {
        return displayType == DISPLAY_TYPE_ALL;
    }

    public boolean displayNull()
    {
        return displayType == DISPLAY_TYPE_NONE;
    }

    /**
     * Converts seconds to milliseconds: 1500 becomes 1500000, and a missing time gives 0.
     */
    public long getAcceptTime()
    {
        return acceptTimeSeconds * 1000;
    }

    /**
     * Returns null when there is no state info or no accept position.
     */
    public LatLng getAcceptedLocation()
    {
        if (orderStatesInfo != null)
        {
            Coordinate coordinate = orderStatesInfo.acceptPos;
            if (coordinate != null)
            {
                return coordinate.toLatLng();
            }
        }
        return null;
    }

    public String getAcceptedName()
    {
        if (orderStatesInfo != null)
        {
            Coordinate coordinate = orderStatesInfo.acceptPos;
            if (coordinate != null)
            {
                return coordinate.name;
            }
        }
        return null;
    }

    /**
     * Returns 0 when no fee has been copied yet.
     */
    public int getAdjustmentFee()
    {
        return this.orderFee == null?0:orderFee.adjustmentFee;
    }

    /**
     * Rebuilds the LatLng list from the Coordinate history only when it is null, for example after
     * deserialization or clearDriverPoints.
     */
    public List<LatLng> getArrivalLatLngs() {
        if (arrivalPs == null) {
            arrivalPs = new ArrayList<>();
            if (oldArrivalPoints != null){
                for (Coordinate coordinate : oldArrivalPoints) {
                    arrivalPs.add(coordinate.toLatLng());
                }
            }
        }
        return arrivalPs;
    }

    /**
     * Returns the live history list, so a caller's changes alter the cut-off for the next merge.
     */
    public List<Coordinate> getArrivalPoints() {
        if (oldArrivalPoints == null) {
            oldArrivalPoints = new ArrayList<>();
        }
        return oldArrivalPoints;
    }

    public long getArriveTime()
    {
        return arriveTimeSeconds * 1000;
    }

    public long getCompleteTime()
    {
        return finishTimeSeconds * 1000;
    }

    /**
     * Null until a merge has stored at least one point, or when the position chosen was itself
     * null.
     */
    public LatLng getCurrentLocation()
    {
        return driverLocation != null?driverLocation.toLatLng():null;
    }

    public List<LatLng> getDriveLatLngs()
    {
        if (drivePs == null)
        {
            drivePs = new ArrayList<>();
            if (oldDrivePoints != null)
            {
                for (Coordinate coordinate : oldDrivePoints)
                {
                    drivePs.add(coordinate.toLatLng());
                }
            }
        }
        return drivePs;
    }

    public List<Coordinate> getDrivePoints()
    {
        if (oldDrivePoints == null)
        {
            oldDrivePoints = new ArrayList<>();
        }
        return oldDrivePoints;
    }

    public LatLng getFinishLocation()
    {
        if (orderStatesInfo != null)
        {
            Coordinate coordinate = orderStatesInfo.finishPos;
            if (coordinate != null)
            {
                return coordinate.toLatLng();
            }
        }
        return null;
    }

    public String getFinishName()
    {
        if (orderStatesInfo != null)
        {
            Coordinate coordinate = orderStatesInfo.finishPos;
            if (coordinate != null)
            {
                return coordinate.name;
            }
        }
        return null;

    }

    /**
     * True only if the most recent addNewPoints call appended an arrival or drive point.
     */
    public boolean needUpdateTrace()
    {
        return mNeedUpdateTrace;
    }

    /**
     * Prints both the Coordinate and the LatLng lists, so the output grows with the whole trace.
     */
    @Override
    public String toString() {
        return "OrderTraceInfo{" +
                ", displayType=" + displayType +
                ", orderFee=" + orderFee +
                ", acceptTime=" + acceptTimeSeconds +
                ", arriveTime=" + arriveTimeSeconds +
                ", finishTime=" + finishTimeSeconds +
                ", orderStatesInfo=" + orderStatesInfo +
                ", arrivalPoints=" + oldArrivalPoints +
                ", drivePoints=" + oldDrivePoints +
                ", arrivalPs=" + arrivalPs +
                ", drivePs=" + drivePs +
                '}';
    }
}
