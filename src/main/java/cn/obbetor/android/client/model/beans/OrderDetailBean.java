/*
 * Holds the full detail of one order: times, locations, driver, amounts, fee lists and attached
 * share, bonus and cancellation objects. Fields are public and are set either directly or through
 * the all-arguments constructor, and the display getters turn numeric amounts into strings. The
 * nested FeeItem key-value pair is also the element type of the fee lists in H5TraceParams and
 * OrderFee, and CouponDetail holds a coupon's money and name.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.route.home.homeview.RedPacketText;
import cn.obbetor.android.client.route.home.homeview.StatusResult;
import cn.obbetor.android.client.route.home.homeview.ShareActivityInfo;
import cn.obbetor.android.client.route.home.homeview.ShareContent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object also requires every non-null referenced object, including list
 * elements, to be Serializable.
 */
public class OrderDetailBean implements Serializable {

    public String order_id; // 订单id
    public String start_time; // 代驾开始时间
    public String create_time; // 代驾预约时间
    public String serve_time; // 代驾预约时间
    public String income; // 代驾收入
    public String distance; // 代驾里程
    public String driver_id; // 代驾司机id
    public String location_start; // 代驾开始位置
    public String location_end; // 代驾结束位置
    public double vip; // 会员折扣
    public CouponDetail coupon_detail;
    public String is_comment; // 是否评价
    public String level;
    public boolean is_jinpai;

    public double user_money; // 抵用卡金额
    /**
     * price is an int, so getDisplayPrice shows it without a decimal part.
     */
    public int price; // 代驾价格
    public double cash_card_balance; // 汽车保养券余额
    public String end_time; // 代驾结束时间
    public String waiting_time; // 等待时间
    public String time_cost; // 代驾服务时间
    public String subsidy_back; // 系统补贴
    public String kilo_fee; // 超公里费
    public String waiting_fee; // 等待费
    public String tip; // 小费

    // 统计字段
    public String source;
    public String channel;

    public String subsidy;//系统补贴
    /**
     * 是否为包月卡
     */
    public String castType;

    public String contactPhone;

    public ShareActivityInfo shareActivityInfo;

    /**
     * The constructor stores both lists by reference, so a caller that later edits its list also
     * changes this object's list.
     */
    public List<FeeItem> collectionFeeList;//收费明细
    public List<FeeItem> settleFeeList;//结算

    public RedPacketText mBonusInfo;
    public ShareContent mShareInfo;
    public StatusResult mCancelInfo;

    /**
     * Unlike the JSONObject in HistoryOrderInfo, this class keeps cancellation fees as a typed
     * OrderDetail.
     */
    public OrderDetail cancelFeeDetail;

    /**
     * 优惠券费用信息
     */
    public static class CouponDetail implements Serializable {
        public int money;
        public String name;

        /**
         * Produces text like CouponDetail{money=5, name='x'}; money is an int, so the amount has
         * no decimals.
         */
        @Override
        public String toString() {
            return "CouponDetail{" +
                    "money=" + money +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * The int cast drops the fraction toward zero, so a balance of 12.8 shows as "12"; the
     * user_money and vip getters below work the same way.
     */
    public String getDisplayCashCardBalance() {
        return String.valueOf((int) cash_card_balance);
    }

    /**
     * Returns income as stored, so a null stays null rather than becoming "null".
     */
    public String getDisplayIncome() {
        return income;
    }

    public String getDisplayPrice() {
        return String.valueOf(price);
    }

    public String getDisplayUseMoney() {
        return String.valueOf((int) user_money);
    }

    public String getDisplayVip() {
        return String.valueOf((int) vip);
    }

    @Override
    public String toString() {
        // Leaves out create_time, is_jinpai, contactPhone, mBonusInfo, mShareInfo, mCancelInfo and
        // cancelFeeDetail; nested objects and lists print through their own toString.
        return "OrderDetailBean{" +
                "order_id='" + order_id + '\'' +
                ", start_time='" + start_time + '\'' +
                ", serve_time='" + serve_time + '\'' +
                ", income=" + income +
                ", distance='" + distance + '\'' +
                ", driver_id='" + driver_id + '\'' +
                ", location_start='" + location_start + '\'' +
                ", location_end='" + location_end + '\'' +
                ", vip=" + vip +
                ", is_comment='" + is_comment + '\'' +
                ", level='" + level + '\'' +
                ", user_money=" + user_money +
                ", price=" + price +
                ", cash_card_balance=" + cash_card_balance +
                ", end_time='" + end_time + '\'' +
                ", waiting_time='" + waiting_time + '\'' +
                ", time_cost='" + time_cost + '\'' +
                ", subsidy_back='" + subsidy_back + '\'' +
                ", kilo_fee='" + kilo_fee + '\'' +
                ", waiting_fee='" + waiting_fee + '\'' +
                ", tip='" + tip + '\'' +
                ", source='" + source + '\'' +
                ", channel='" + channel + '\'' +
                ", coupon_detail=" + coupon_detail +
                ", subsidy='" + subsidy + '\'' +
                ", castType='" + castType + '\'' +
                ", shareActivityInfo=" + shareActivityInfo +
                ", settleFeeList=" + settleFeeList +
                ", collectionFeeList=" + collectionFeeList +
                '}';
    }

    /**
     * Leaves every field at its default: null objects, 0 numbers and false for is_jinpai.
     */
    public OrderDetailBean() {
    }

    /**
     * The parameters follow their own order, not the field order: create_time comes second and
     * subsidy comes before subsidy_back, so positional callers must match this list exactly.
     */
    public OrderDetailBean(String order_id, String start_time, String create_time, String serve_time, String income, String distance, String driver_id, String location_start, String location_end, double vip, CouponDetail coupon_detail, String is_comment, String level, boolean is_jinpai, double user_money, int price, double cash_card_balance, String end_time, String waiting_time, String time_cost, String subsidy, String subsidy_back, String kilo_fee, String waiting_fee, String tip, String source, String channel, String castType, String contactPhone, ShareActivityInfo shareActivityInfo, List<FeeItem> collectionFeeList, List<FeeItem> settleFeeList, RedPacketText mBonusInfo, ShareContent mShareInfo, StatusResult mCancelInfo, OrderDetail cancelFeeDetail) {
        this.order_id = order_id;
        this.start_time = start_time;
        this.create_time = create_time;
        this.serve_time = serve_time;
        this.income = income;
        this.distance = distance;
        this.driver_id = driver_id;
        this.location_start = location_start;
        this.location_end = location_end;
        this.vip = vip;
        this.coupon_detail = coupon_detail;
        this.is_comment = is_comment;
        this.level = level;
        this.is_jinpai = is_jinpai;
        this.user_money = user_money;
        this.price = price;
        this.cash_card_balance = cash_card_balance;
        this.end_time = end_time;
        this.waiting_time = waiting_time;
        this.time_cost = time_cost;
        this.subsidy = subsidy;
        this.subsidy_back = subsidy_back;
        this.kilo_fee = kilo_fee;
        this.waiting_fee = waiting_fee;
        this.tip = tip;
        this.source = source;
        this.channel = channel;
        this.castType = castType;
        this.contactPhone = contactPhone;
        this.shareActivityInfo = shareActivityInfo;
        this.collectionFeeList = collectionFeeList;
        this.settleFeeList = settleFeeList;
        this.mBonusInfo = mBonusInfo;
        this.mShareInfo = mShareInfo;
        this.mCancelInfo = mCancelInfo;
        this.cancelFeeDetail = cancelFeeDetail;
    }

    /**
     * One label and amount pair written under the JSON keys key and value; both are strings, so
     * amounts keep whatever formatting the source gave.
     */
    public static class FeeItem implements Serializable {
        @SerializedName("key")
        public String key;
        @SerializedName("value")
        public String value;

        public FeeItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Leaves key and value null until they are assigned.
         */
        public FeeItem() {

        }
    }
}
