/*
 * Represents one history order as a mutable Serializable object, built either through the long
 * constructor or empty through the no-arg one. Identity is the pair order_id and id: equals and
 * hashCode read only these two fields, so instances can act as set or map keys while other fields
 * change. The private status is read through getOrderStatus and can be compared with the
 * ORDER_STATUS constants.
 */
package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 历史订单
 */
public class HistoryOrderInfo implements Serializable {

    /**
     * Java serialization checks this value on read, and changing it makes earlier serialized
     * instances fail to load.
     */
    private static final long serialVersionUID = -2226653918161843441L;

    public final static int ORDER_STATUS_CLOSED = 2;
    public final static int ORDER_STATUS_FINISH = 1;
    public final static String SQ = "0000001051582";
    /**
     * 是否评价 '0'未评价 '1'已评价
     */
    public String location_start, location_end, is_comment, order_number, desc, begin, end;

    /**
     * Deletion selection flag, which both constructors reset to false.
     */
    public Boolean is_select_delete = false;
    public boolean can_comment = true;

    public String id, channel, source, title, state, type;

    public JSONObject cancelFeeDetail;

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public String booking_id;

    /**
     * 订单
     */
    public String order_id;

    public String historyId;

    /**
     * 收入
     */
    public String income;

    /**
     * 订单开始时间
     */
    public String start_time;

    /**
     * 创建时间
     */
    public String create_time;

    /**
     * 订单状态
     */
    private int status;


    /**
     * Two instances are equal only when order_id and id both match; every other field, including
     * status, is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HistoryOrderInfo)) {
            return false;
        }
        HistoryOrderInfo info = (HistoryOrderInfo) o;
        if (info.order_id.equals(this.order_id) && info.id.equals(this.id)) {
            return true;
        }
        return false;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields and treats null as 0, so an order_id with hash h and a null
        // id give 31*h.
        int result = order_id != null ? order_id.hashCode() : 0;
        return 31 * result + (id != null ? id.hashCode() : 0);
    }

    /**
     * The parameter order is not the field order (order_number comes after end), so positional
     * callers must follow this signature.
     */
    public HistoryOrderInfo(String id, String order_id, String historyId, String income, String start_time, String create_time, String location_start, String location_end, String is_comment, boolean can_comment, int status, String channel, String source, String title, String state, String desc, String begin, String end, String order_number, String type, JSONObject cancelFeeDetail) {
        this.id = id;
        this.order_id = order_id;
        this.historyId = historyId;
        this.income = income;
        this.start_time = start_time;
        this.create_time = create_time;
        this.location_start = location_start;
        this.location_end = location_end;
        this.is_comment = is_comment;
        this.can_comment = can_comment;
        this.order_number = order_number;
        this.channel = channel;
        this.source = source;
        this.title = title;
        this.state = state;
        this.desc = desc;
        this.begin = begin;
        this.end = end;
        this.type = type;
        this.is_select_delete = false;
        this.status = status;
        this.cancelFeeDetail = cancelFeeDetail;
    }

    public HistoryOrderInfo() {
        this.is_select_delete = false;
    }

    public int getOrderStatus() {
        return status;
    }
}
