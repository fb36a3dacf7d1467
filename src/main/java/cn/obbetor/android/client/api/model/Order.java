/*
 * Gson-mapped model of one order as the client shows it: driver details, locations, fees, payment
 * and bonus flags, wait-time info and the history of state changes. Server flags arrive as ints or
 * strings and are exposed through small boolean getters. State is kept as orderStateCode and
 * turned into OrderStatus on each read; getOrderStateDate and getAcceptedDate find the matching
 * entry in orderAllStates and turn its seconds into a Date. Booking.markAccepted writes
 * orderNumber and Booking.getBonusSns reads bonusSn.
 */
package cn.obbetor.android.client.api.model;

import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.order.booking.OrderManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Order implements Serializable {

    /**
     * Changing this value makes Order objects serialized with the old value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -6443586410721377740L;

    /**
     * 电话
     */
    @SerializedName("phone")
    public String phone;

    @SerializedName("activity_common")
    public ActivityInfo2 activityCommon;

    @SerializedName("detailInfo")
    public Booking detailInfo;

    @SerializedName("location_end")
    public String locationEnd;

    @SerializedName("location_start")
    public String locationStart;

    /**
     * 0 – 非进牌订单
     * 1 – 进牌订单
     */
    @SerializedName("is_jinpai")
    public boolean isJinpai;

    @SerializedName("service_times")
    public String serviceTimes;

    @SerializedName("new_level")
    public String newLevel;

    /**
     * 司机推荐信息
     */
    @SerializedName("recommand")
    public String recommended;

    /**
     * 是否显示实时距离及司机所在城市 0：城市不显示，实时距离显示为一个跟司机手机通话时一样的固定字符串。 1：城市显示，实时距离显示为一个跟司机手机通话时一样的固定字符串。
     * 2：城市不显示，实时距离需显示为一个能计算出来的真实距离
     */
    @SerializedName("realtime_distance")
    public String realtimeDistance;

    @SerializedName("pay_fee")
    public String payFee;

    /**
     * 司机所在城市
     */
    @SerializedName("city_id")
    public int cityId;

    @SerializedName("domicile")
    public String driverDomicile;

    @SerializedName("state")
    public String driverState;

    /**
     * 司机年份，如 2013
     */
    @SerializedName("year")
    public String driverYear;

    @SerializedName("name")
    public String driverName;

    @SerializedName("driver_id")
    public String driverId;

    /**
     * 等待时间
     */
    @SerializedName("wait_time")
    public WaitTimeInfo waitTime;

    /**
     * Starts as an empty string rather than null, so an absent order_id key leaves it empty.
     */
    @SerializedName("order_id")
    public String orderIdText = "";

    /**
     * 终点地址
     */
    public String displayText;

    @SerializedName("latitude")
    public String latitude;
    @SerializedName("longitude")
    public String longitude;

    /**
     * 头像
     */
    @SerializedName("picture_small")
    public String pictureSmall;

    /**
     * 额外信息
     */
    public String extraInfo;

    public String summary;

    @SerializedName("role")
    public String role;

    @SerializedName("number")
    public int orderCount;

    // 订单费用
    @SerializedName("fee")
    public String fee;

    @SerializedName("is_from_h5")
    public String isFromH5;

    /**
     * 代驾订单完成的时间点(例如接车时间、送达终点时间)
     */
    public String remark;

    @SerializedName("subsidy")
    public String subsidy;

    public String orderNumber;
    public String remarkText;

    @SerializedName("order_state")
    public String orderState;

    @SerializedName("SQstatus")
    public String sqStatus;

    @SerializedName("owner_phone")
    public String ownerPhone;

    public CostBreakdown costBreakdown;

    @SerializedName("order_state_code")
    public int orderStateCode;

    @SerializedName("is_remote")
    public int remote = 0; // 服务模式：0标准，1网约代驾


    @SerializedName("ready_intime")
    public int readyInTime = 0;

    @SerializedName("ready_dist")
    public String readyDist;


    @SerializedName("order_all_states")
    public List<OrderState> orderAllStates;

    @SerializedName("pay_status")
    public int payStatus = 0;

    @SerializedName("cash_only")
    public int cashOnly = 0;

    /**
     * Starts at -1, the same value as PayChannelType.UNKNOWN, so an absent pay_channel reads as
     * unknown rather than TYPE_0.
     */
    @SerializedName("pay_channel")
    public int payChannel = -1;

    @SerializedName("online_pay_status")
    public int onlinePayStatus = -1;

    @SerializedName("select_driver_id")
    public String selectDriverId;

    @SerializedName("select_driver_name")
    public String selectDriverName;

    @SerializedName("recommand_begin_time")
    public int recommandBeginTime = 0;

    @SerializedName("recommand_end_time")
    public int recommandEndTime = 0;

    @SerializedName("bonus_sn")
    public String bonusSn;

    @SerializedName("bonus_money")
    public String bonusMoney;

    @SerializedName("goback")
    public int goback = 0;

    @SerializedName("source")
    public String source;

    @SerializedName("channel")
    public String channel;

    @SerializedName("cancel_type")
    public String cancelType;


    @SerializedName("virtual_phone")
    public int virtualPhone = 0;

    /**
     * Boxed Boolean that starts at true, so an absent key leaves it true.
     */
    @SerializedName("bonus_change")
    public Boolean bonusChange = true;

    public boolean cancelled = false;
    public OrderDetail cancelFee;

    @SerializedName("matchId")
    public String matchId;


    @SerializedName("prePayStatus")
    public int prePayStatus;


    public long timestamp;

    @SerializedName("coupon_info")
    public CouponResponse couponInfo;


    public cn.obbetor.android.client.order.booking.OrderInfo imSession;

    public boolean marked;

    /**
     * Returns "" instead of null, so callers can compare or concatenate without a null check.
     */
    public String getSafeDriverId() {
        return driverId == null ? "" : driverId;
    }

    public boolean hasGoback() {
        return goback > 0;
    }

    /**
     * 是否已经选择
     */
    public boolean selected = false;

    /**
     * freeWaitTime, totalFreeWaitTime and waitFee are boxed, so a missing key stays null and can
     * be told apart from 0.
     */
    public class WaitTimeInfo implements Serializable {
        @SerializedName("wait_time")
        public long waitTime;

        @SerializedName("arrive_time")
        public String arriveTime;

        @SerializedName("free_wait_time")
        public Integer freeWaitTime;

        @SerializedName("total_free_wait_time")
        public Integer totalFreeWaitTime;

        @SerializedName("wait_fee")
        public Double waitFee;
    }

    /**
     * Holds only int constants; UNKNOWN is the -1 that payChannel starts with.
     */
    public final class PayChannelType implements Serializable {
        public static final int UNKNOWN = -1;
        /**
         * 未支付
         */
        public static final int TYPE_0 = 0;
        /**
         * 微信
         */
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
    }

    public final class DriverTypeCode implements Serializable {

        /**
         * 优质司机
         */
        public static final int CODE_0 = 0;
        /**
         * 专车司机
         */
        public static final int CODE_1 = 1;
        /**
         * 金牌司机
         */
        public static final int CODE_2 = 2;
    }

    /**
     * Holds only int constants; UNKNOWN equals the -1 that onlinePayStatus starts with.
     */
    public final class OrderPayStatus implements Serializable {

        public static final int UNKNOWN = -1;

        public static final int STATUS_0 = 0;
        public static final int STATUS_1 = 1;
        public static final int STATUS_2 = 2;
        public static final int STATUS_3 = 3;
    }

    public class ActivityInfo2 implements Serializable {

        /**
         * 0不超时
         * 1超时
         */
        @SerializedName("is_timeout")
        public Boolean isTimeout;
        @SerializedName("critical_time")
        public int criticalTime;
        @SerializedName("pic_url")
        public String picUrl;

        @SerializedName("banner_content")
        public String bannerContent;
    }

    public cn.obbetor.android.client.order.booking.OrderInfo getImSession() {
        return imSession;
    }

    public void setImSession(cn.obbetor.android.client.order.booking.OrderInfo imSession) {
        this.imSession = imSession;
    }

    /**
     * Stores only the enum's code; getOrderState rebuilds the OrderStatus from it with
     * OrderStatus.fromCode on every call.
     */
    public void setOrderState(OrderStatus orderState) {
        orderStateCode = orderState.getCode();
    }

    /**
     * Never returns null: a missing list is replaced with an empty ArrayList kept in the field, so
     * appended states persist.
     */
    public List<OrderState> getOrderStates() {
        if (orderAllStates == null) {
            orderAllStates = new ArrayList<>();
        }
        return orderAllStates;
    }

    /**
     * Only the value 1 counts; 0, 2 or any other number gives false.
     */
    public boolean isCashOnly() {
        return cashOnly == 1;
    }

    public boolean hasVirtualPhone() {
        return virtualPhone > 0;
    }

    /**
     * True only when the string is "true" in any letter case; null or "1" give false.
     */
    public boolean isFromH5() {
        return Boolean.parseBoolean(isFromH5);
    }

    /**
     * Only 1 counts; any other value, including 2, gives false.
     */
    public boolean isRemote() {
        return remote == 1;
    }

    /**
     * Only 1 counts; 0 and any other value give false.
     */
    public boolean isReadyInTime() {
        return readyInTime == 1;
    }

    /**
     * newLevel must parse as a double or this throws; "4.96" formats to "5.0" with the one-decimal
     * pattern.
     */
    public String getFormattedLevel() {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(Double.valueOf(newLevel));
    }

    public String getEndLocation() {
        return locationEnd;
    }

    public String getStartLocation() {
        return locationStart;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public OrderStatus getOrderState() {
        return OrderStatus.fromCode(orderStateCode);
    }

    /**
     * Returns the time of the first history entry whose state equals the current state, with its
     * seconds turned into milliseconds (60 becomes 60000). Without such an entry, a Destination or
     * completed order gets the current time and any other order gets null.
     */
    public Date getOrderStateDate() {
        for (OrderState state : getOrderStates()) {

            if (state.getOrderState() == this.getOrderState()) {
                Date date = new Date();
                // orderStateTimestamp is a long, so the product is computed in long arithmetic and
                // large second values don't overflow.
                date.setTime(state.orderStateTimestamp * 1000);
                return date;
            }
        }

        // OrderManager.isCompleted is given this order; the fallback date is the moment of the
        // call, not a recorded state time.
        if (getOrderState() == OrderStatus.Destination || OrderManager.isCompleted(this)) {
            Date date = new Date();
            return date;
        }

        return null;
    }

    /**
     * Same lookup as getOrderStateDate but fixed to the Accepted state and with no fallback: null
     * when no Accepted entry exists.
     */
    public Date getAcceptedDate() {
        for (OrderState state : getOrderStates()) {
            if (state.getOrderState() == OrderStatus.Accepted) {
                Date date = new Date();
                date.setTime(state.orderStateTimestamp * 1000);
                return date;
            }
        }
        return null;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns 0 only when role exactly equals the literal below, otherwise 1; role must not be
     * null, since equals is called on it.
     */
    public int getRoleType() {
        if (role.equals("组长")) {
            return 0;
        }
        return 1;
    }


}
