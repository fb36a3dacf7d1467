/*
 * Gson model of an order status poll result that extends BaseResponse with order identity, cost,
 * state code, route type, payment, navigation and sos flags, four positions and cancellation info.
 * Its getters smooth over missing data: null strings become "" and null positions become fresh
 * Coordinate objects, except acceptPos. Numeric codes are turned into meaning here: the state code
 * through OrderStatus.fromCode, the route type into a TravelMode, and the pay, navigation and sos
 * codes into booleans.
 */
package cn.obbetor.android.client.api.model;

import androidx.annotation.NonNull;

import android.text.TextUtils;

import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.map.CancelOrderInfo;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.module.maps.newmap.RoutePlanner.TravelMode;

import com.google.gson.annotations.SerializedName;

public class OrderStatusResponse extends BaseResponse {
    @SerializedName("next") public int next;
    @SerializedName("booking_id") public String bookingId;
    @SerializedName("order_id") public String orderId;
    @SerializedName("match_id") public String matchId;
    @SerializedName("order_no") public String orderNo;
    @SerializedName("order_cost") public float orderCost;
    @SerializedName("order_cost_detail_url") public String orderCostDetailUrl;
    @SerializedName("order_state_code") public int orderStateCode;
    @SerializedName("route_type") public int routeType;
    @SerializedName("order_pay_status") public int orderPayStatus;
    @SerializedName("driver_id") public String driverId;

    @SerializedName("source") public String source;

    @SerializedName("city_id")
    public String cityId;
    @SerializedName("current_pos") public Coordinate currentPos;
    @SerializedName("start_pos") public Coordinate startPos;
    @SerializedName("end_pos") public Coordinate endPos;
    @SerializedName("accept_pos") public Coordinate acceptPos;

    @SerializedName("is_update_detail") public boolean isUpdateDetail;


    @SerializedName("nav_status") public int navStatus;

    @SerializedName("cancel_order_infor") public CancelOrderInfo cancelOrderInfo;

    @SerializedName("sos") public int sos;//是否有sos求助信息， 0表示无  1表示有

    public float getOrderCost() {
        return orderCost;
    }

    /**
     * Returns "" instead of null, so callers can use the URL without a null check.
     */
    public String getOrderCostDetailUrl() {
        if (orderCostDetailUrl == null)
            return "";

        return orderCostDetailUrl;
    }

    /**
     * Falls back to "" when cancel_order_infor was absent; the reason itself can still be null if
     * the nested object lacks it.
     */
    public String getCancelReason() {

        return cancelOrderInfo != null ? cancelOrderInfo.cancelReason : "";
    }

    public String getMatchId() {
        return matchId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCancelDetail() {
        return cancelOrderInfo != null ? cancelOrderInfo.name : "";

    }

    /**
     * Paid is signalled by order_pay_status 0, which is also the value when the key is absent.
     */
    public boolean isOrderPaid() {
        return orderPayStatus == 0;
    }

    public String getSource() {
        if (!TextUtils.isEmpty(source)) {
            return source;
        }
        return "";
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getBookingId() {
        return bookingId;
    }

    /**
     * A missing end_pos yields a new Coordinate on each call rather than a stored one, so changes
     * made to it are not kept.
     */
    public Coordinate getEndPos() {

        return endPos != null ? endPos : new Coordinate();
    }

    public int getNext() {
        return next;
    }

    public Coordinate getStartPos() { return startPos != null ? startPos : new Coordinate(); }

    public Coordinate getCurrentPos() {
        return currentPos != null ? currentPos : new Coordinate();

    }

    /**
     * Unlike the other positions, this returns null when accept_pos is absent.
     */
    public Coordinate getAcceptPos(){
        return acceptPos;
    }

    public OrderStatus getOrderState() {
        return OrderStatus.fromCode(orderStateCode);
    }

    /**
     * Compares only the end position, by exact equality of lat and lng. Start and current
     * positions are ignored, and a null previous response counts as changed. For example, end
     * (30.1, 120.2) against (30.1, 120.3) returns true.
     */
    public boolean isPositionChanged(OrderStatusResponse respone) {

        if (respone == null) {
            return true;
        }

        return !(this.getEndPos().lat == respone.getEndPos().lat && this.getEndPos().lng == respone.getEndPos().lng);
    }

    /**
     * Maps route_type codes 1 to 4 to walking, driving, biking and electric biking; any other
     * value, including an absent 0, gives OTHER.
     */
    public TravelMode getRouteType() {
        TravelMode type = TravelMode.OTHER;
        switch(routeType) {
            case 1:
                type = TravelMode.WALKING;
                break;
            case 2:
                type = TravelMode.DRIVING;
                break;
            case 3:
                type = TravelMode.BIKING;
                break;
            case 4:
                type = TravelMode.ELECTRIC_BIKING;
                break;
            default:
                break;
        }
        return type;
    }

    @NonNull
    @Override
    public String toString() {

        return "DaijiaChangeInfoRespone>>>"
                +"next:"+next
                +",orderId:"+orderId
                +",orderStateCode:"+orderStateCode
                +",driverId:"+driverId
                +",currentPos:"+currentPos
                +",ordeCost"+orderCost
                +",orderSource:" + source;

    }

    /**
     * Only nav_status 1 counts as navigating; every other value, including an absent key, gives
     * false.
     */
    public boolean isNavigating() {

        return navStatus  == 1;
    }

    public boolean isUpdateDetail(){
        return isUpdateDetail;
    }

    public CancelOrderInfo getCancelOrderInfo(){
        return cancelOrderInfo;
    }

    /**
     * Only the value 1 makes this true; 0, any other code, or an absent key gives false.
     */
    public boolean isSos(){
        return sos == 1;
    }
}
