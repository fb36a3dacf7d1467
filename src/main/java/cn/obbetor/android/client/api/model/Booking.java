/*
 * Gson-mapped model of one booking: its orders, fare items, start and end coordinates, driver
 * details and state code. Helper methods derive values from the raw fields, such as lazily built
 * LocationInfo points, a comma-joined bonus list, the first order's selected driver, a one-decimal
 * level and a normalized state. Several getters write back into fields (startPoint, endPoint,
 * orders, bookingStateCode), so reading the object can change its state.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Booking implements Serializable {

    @SerializedName("booking_id")
    public String bookingId;

    @SerializedName("match_id")
    public String matchId;

    /**
     * 该字段用以表示预计下单时间距离当前时间是否5分钟以内。如果是，则返回1，不是则不返回
     */
    @SerializedName("booking_type")
    public String bookingType;

    @SerializedName("source")
    public String source;

    @SerializedName("channel")
    public String channel;

    @SerializedName("driver_count")
    public int driverCount;

    @SerializedName("fake")
    public int fake;


    @SerializedName("booking_state_desc")
    public String bookingStateDesc;

    @SerializedName("booking_time")
    public long bookingTime;

    @SerializedName("booking_timeout")
    public long bookingTimeout;

    @SerializedName("number")
    public int number;

    @SerializedName("prePayStatus")
    public int prePayStatus;

    /**
     * May be null after parsing; getOrders swaps null for an empty list, while getBonusSns,
     * getSelectDriverId and markAccepted check for null themselves.
     */
    @SerializedName("orders")
    public List<Order> orders;

    @SerializedName("dispatch_order_filter_distance")
    public int dispatchOrderFilterDistance;

    @SerializedName("created_time")
    public String createdTime;

    @SerializedName("lat")
    public double lat;

    @SerializedName("lng")
    public double lng;

    @SerializedName("des_lat")
    public double desLat;

    @SerializedName("des_lng")
    public double desLng;

    @SerializedName("address")
    public String address;

    @SerializedName("contact_phone")
    public String contactPhone;

    @SerializedName("contact_type")
    public String contactType;

    @SerializedName("city_code")
    public String cityCode;


    /**
     * Fee items in the key/name/amount shape shown below; amount is a double, so a value like
     * 1457.87 keeps its fraction.
     */
    @SerializedName("calculator")
    public List<CalculatorItem> calculator;
    /**
     * {
     * "key": "waitingTime",
     * "name": "呼叫时间",
     * "amount": 1457.87
     * }
     */
    public static class CalculatorItem implements Serializable {
        @SerializedName("key")
        public String key;

        @SerializedName("name")
        public String name;

        @SerializedName("amount")
        public double amount;
    }
    @SerializedName("location_end")
    public String locationEnd;

    @SerializedName("start_lat")
    public double startLat;

    @SerializedName("start_lng")
    public double startLng;

    @SerializedName("start_address")
    public String startAddress;

    @SerializedName("end_lat")
    public double endLat;

    @SerializedName("end_lng")
    public double endLng;

    @SerializedName("end_address")
    public String endAddress;

    @SerializedName("money")
    public double money;

    @SerializedName("bonusSn")
    public String bonusSn;

    @SerializedName("fee")
    public double fee;

    @SerializedName("service_times")
    public String serviceTimes;

    @SerializedName("name")
    public String name;

    @SerializedName("picture_small")
    public String pictureSmall;

    @SerializedName("year")
    public String year;

    @SerializedName("driver_id")
    public String driverId;

    @SerializedName("new_level")
    public String newLevel;

    @SerializedName("phone")
    public String phone;

    /**
     * Starts at 0 when the key is absent; hasVirtualPhone is true for any positive value, not just
     * 1.
     */
    @SerializedName("virtual_phone")
    public int virtualPhone = 0;


    @SerializedName("im_switch")
    public int imSwitch;

    @SerializedName("booking_state_code")
    public int bookingStateCode;

    public LocationInfo startPoint;

    public LocationInfo endPoint;

    public OrderInfo chatSession;

    @SerializedName("cancel_message")
    public String cancelMessage;

    @SerializedName("pre_pay_time")
    public String prePayTime;

    public LocationInfo getEndPoint() {
        // Built on the first call from endLat, endLng and endAddress and reused afterwards; later
        // changes to those fields don't reach it unless endPoint is set back to null.
        if (endPoint == null) {
            endPoint = LocationInfo.create();
            endPoint.lat = endLat;
            endPoint.lng = endLng;
            endPoint.name = endAddress;
        }
        return endPoint;
    }

    public double getFee() {
        return fee;
    }

    public LocationInfo getStartPoint() {
        // Same one-time build as getEndPoint, from the start fields.
        if (startPoint == null) {
            startPoint = LocationInfo.create();
            startPoint.lat = startLat;
            startPoint.lng = startLng;
            startPoint.name = startAddress;
        }
        return startPoint;
    }

    /**
     * Joins each order's non-empty bonusSn with commas, so orders with "A", "" and "B" give "A,B".
     * Returns null, never an empty string, when orders is null or empty or no order has a bonusSn.
     */
    public String getBonusSns() {
        if (orders == null || orders.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (orders != null) {
            for (Order o : orders) {
                if (o.bonusSn == null || o.bonusSn.length() == 0) {
                    continue;
                }
                sb.append(o.bonusSn);
                sb.append(",");
            }
        }
        if (sb.length() > 0) {
            // drop the trailing separator
            return sb.substring(0, sb.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * Reads only the first order; null when orders is null or empty, or when that order has no
     * selectDriverId.
     */
    public String getSelectDriverId() {
        if (orders != null && orders.size() > 0) {
            Order order = orders.get(0);
            return order.selectDriverId;
        }
        return null;
    }

    public String getSelectDriverName() {
        if (orders != null && orders.size() > 0) {
            Order order = orders.get(0);
            return order.selectDriverName;
        }
        return null;
    }

    /**
     * newLevel must be a numeric string: null throws NullPointerException and text like "abc"
     * throws NumberFormatException. The pattern keeps one decimal, so "4" gives "4.0" and "4.96"
     * gives "5.0", with the default locale's decimal separator.
     */
    public String getFormattedNewLevel() {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(Double.valueOf(newLevel));
    }

    /**
     * Never returns null: a null list is replaced by a new ArrayList kept in the field, so items
     * added to the result stay on the booking.
     */
    public List<Order> getOrders() {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        return orders;
    }

    public OrderInfo getChatSession() {
        return chatSession;
    }

    public void setChatSession(OrderInfo chatSession) {
        this.chatSession = chatSession;
    }


    /**
     * Acts only when there is at least one order: copies bookingId into each order's orderNumber,
     * then sets the Accepted code. With null or empty orders nothing changes, not even the state.
     */
    public void markAccepted() {
        if (orders != null && orders.size() != 0) {
            for (Order o : orders) {
                o.orderNumber = bookingId;
            }
            this.bookingStateCode = OrderStatus.Accepted.getCode();
        }
    }


    public boolean hasVirtualPhone() {
        return virtualPhone > 0;
    }



    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    /**
     * Rewrites bookingStateCode in place before converting, so later reads of the field see the
     * normalized code. The checks are separate ifs, so a target code that matched a later group
     * would be remapped again. Example: 6002 becomes the AppointmentCancelledCauseDriver code;
     * codes in no group pass to OrderStatus.fromCode unchanged.
     */
    public OrderStatus getNormalizedState() {
        if (bookingStateCode == 5002
                || bookingStateCode == 6001) {
            //用户约单后超时取消，已取消:用户约单后取消
            bookingStateCode = OrderStatus.AppointmentCancelledCauseUser.getCode();
        }
        if (bookingStateCode == 5001
                || bookingStateCode == 6002
                || bookingStateCode == 6003) {
            //用户约单后超时取消，已取消:司机约单被取消、司机有急事退单
            bookingStateCode = OrderStatus.AppointmentCancelledCauseDriver.getCode();
        }
        if (bookingStateCode == 4001
                || bookingStateCode == 4002) {
            //用户立刻约单快打时自行取消地址错误、用户立刻约单快打时正常下单流程自行取消
            bookingStateCode = OrderStatus.AppointmentCancelledSelf.getCode();
        }

        if (bookingStateCode == 3) {
            bookingStateCode = OrderStatus.AppointmentWaiting.getCode(); //等待约单的3的状态
        }

        return OrderStatus.fromCode(bookingStateCode);
    }
}
