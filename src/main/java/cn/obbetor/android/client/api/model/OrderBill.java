/*
 * Gson-mapped bill for one order: price parts, payment and comment flags, driver details,
 * cancellation data and several fee breakdowns, each breakdown as a nested class. It holds data
 * only, with no methods, so every value stays as sent. Amounts come in mixed types: startPrice,
 * timePrice, returnFee, userMoney and coupon are ints, total and needPay doubles, and waitFee,
 * mileageFee, kiloFee and price strings that need parsing before arithmetic. Only the nested
 * CouponSubItem and CostDetail implement Serializable; OrderBill does not.
 */
package cn.obbetor.android.client.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderBill {
    @SerializedName("order_id")
    public String orderId;


    @SerializedName("start_price")
    public int startPrice;//起步费

    @SerializedName("wait_fee")
    public String waitFee;//等待费

    @SerializedName("total_time")
    public String totalTime;//时长费

    @SerializedName("timePrice")
    public int timePrice;//时长费起步费

    @SerializedName("total")
    public double total;//合计

    @SerializedName("mileage_fee")
    public String mileageFee;//里程费

    @SerializedName("return_fee")
    public int returnFee;//返回费

    @SerializedName("total_mileage")
    public String totalMileage;//行程/公里

    @SerializedName("need_pay")
    public double needPay;//实际需要支付金额

    @SerializedName("kilo_fee")
    public String kiloFee;

    /**
     * 模版类型，0：原始计费模版，1：T币模版，2：定值模版
     */
    @SerializedName("template_type")
    public int templateType;

    /**
     * 收费类型，1：免费，2：扣T币，3：扣钱包，4：扣卡券
     */
    @SerializedName("charge_type")
    public int chargeType;

    @SerializedName("start_price_description")
    public String startPriceDescription;

    @SerializedName("payment")
    public String payment;

    /**
     * canComment is an int while isComment is a string, so the two flags have to be checked in
     * different ways.
     */
    @SerializedName("can_comment")
    public int canComment;

    @SerializedName("is_comment")
    public String isComment;

    @SerializedName("order_no")
    public String orderNo;

    @SerializedName("in_comment_time")
    public int inCommentTime;

    @SerializedName("level")
    public int level;

    @SerializedName("channel")
    public String channel;

    @SerializedName("location_start")
    public String locationStart;

    @SerializedName("location_end")
    public String locationEnd;

    @SerializedName("booking_time")
    public String bookingTime;

    @SerializedName("create_time")
    public String createTime;

    @SerializedName("driver_id")
    public String driverId;

    @SerializedName("phone")
    public String phone;

    @SerializedName("status")
    public int status;

    @SerializedName("source")
    public String source;

    /**
     * Nested DriverInfo2; its year is an int, unlike the string year fields on Order and Booking.
     */
    @SerializedName("driver")
    public DriverInfo2 driver;

    /**
     * A single OrderDetail, whereas DriverBookingList.cancelFees holds a list of them.
     */
    @SerializedName("cancel_fee_detail")
    public OrderDetail cancelFeeDetail;

    @SerializedName("right_corner")
    public String rightCorner;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("is_jinpai")
    public boolean isJinpai;

    @SerializedName("income")
    public String income;

    @SerializedName("price")
    public String price;

    @SerializedName("distance")
    public int distance;

    @SerializedName("vip")
    public int vip;

    @SerializedName("user_money")
    public int userMoney;

    @SerializedName("coupon")
    public int coupon;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("online_pay_order_id")
    public String onlinePayOrderId;

    @SerializedName("pay_time")
    public String payTime;

    @SerializedName("female_prepay_mark")
    public String femalePrepayMark;

    @SerializedName("city_id")
    public String cityId;

    @SerializedName("cash_card_balance")
    public String cashCardBalance;

    @SerializedName("cast_type")
    public String castType;

    //订单推荐字段
    @SerializedName("next_distince")
    public int nextDistance;

    //订单推荐字段
    @SerializedName("next_price")
    public int nextPrice;

    //订单推荐字段
    @SerializedName("distince")
    public int startDistance;

    @SerializedName("settle_fee")
    public List<FeeItem> settleFees;

    @SerializedName("collection_fee")
    public List<FeeItem> collectionFees;

    @SerializedName("cancel_desc")
    public String cancelDesc;

    @SerializedName("cancel_code")
    public String cancelCode;

    @SerializedName("cancel_type")
    public String cancelType;

    /**
     * Each entry is a key/value string pair like FeeItem, plus a dataId string.
     */
    @SerializedName("fee_detail")
    public List<FeeDetailItem> feeDetail;

    /**
     * A coupon group with a double money total and child items, each of which may carry a
     * CostDetail.
     */
    @SerializedName("coupon_fee_detail")
    public CouponFeeDetail couponFeeDetail;

    @SerializedName("cash_card_detail")
    public CashCardDetail cashCardDetail;

    /**
     * Despite the json in its key name, Gson maps this as a nested object holding reason and
     * status strings.
     */
    @SerializedName("cancel_order_json")
    public CancelOrderInfo cancelOrderJson;

    /**
     * A single item, not a list like settleFees or feeDetail.
     */
    @SerializedName("amount_fee_detail")
    public AmountFeeItem amountFeeDetail;

    public static class CancelOrderInfo{
        @SerializedName("reason")
        public String reason;
        @SerializedName("status")
        public String status;

    }


    public static class FeeDetailItem {

        @SerializedName("key")
        public String key;

        @SerializedName("value")
        public String value;

        @SerializedName("data_id")
        public String dataId;
    }

    /**
     * Driver profile in which longitude, latitude and distance stay strings while year,
     * serviceTimes and cityId are ints.
     */
    public static class DriverInfo2 {
        @SerializedName("name")
        public String name;

        @SerializedName("gender")
        public String gender;

        @SerializedName("year")
        public int year;

        @SerializedName("state")
        public String state;

        @SerializedName("domicile")
        public String domicile;

        @SerializedName("new_level")
        public String newLevel;

        @SerializedName("driver_level")
        public String driverLevel;

        /**
         * The key is recommand as spelled; Gson matches the annotation text, so the annotation
         * must keep it even if the field is renamed, as with next_distince and distince above.
         */
        @SerializedName("recommand")
        public int recommand;

        @SerializedName("goback")
        public String goback;

        @SerializedName("service_times")
        public int serviceTimes;

        @SerializedName("city_id")
        public int cityId;

        @SerializedName("driver_id")
        public String driverId;

        @SerializedName("longitude")
        public String longitude;

        @SerializedName("latitude")
        public String latitude;

        @SerializedName("distance")
        public String distance;

        @SerializedName("picture_small")
        public String pictureSmall;

        @SerializedName("picture_middle")
        public String pictureMiddle;

        @SerializedName("picture_large")
        public String pictureLarge;

        @SerializedName("service_type")
        public String serviceType;
        @SerializedName("dispatch_order_filter_distance")
        public int dispatchOrderFilterDistance;
        @SerializedName("idCard")
        public String idCard;
    }

    /**
     * money is a string here, while CashCardDetail.money and CouponFeeDetail.money are doubles.
     */
    public static class AmountFeeItem {
        @SerializedName("itemType")
        public int itemType;

        @SerializedName("title")
        public String title;

        @SerializedName("money")
        public String money;
    }

    public static class CashCardDetail {

        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;

        @SerializedName("data_id")
        public String dataId;

        @SerializedName("card")
        public String card;

        @SerializedName("money")
        public double money;

        @SerializedName("item_type")
        public int itemType;

        @SerializedName("is_support")
        public int isSupport;

    }

    /**
     * totalValue is a string beside the double money; children stays null when the key is absent.
     */
    public static class CouponFeeDetail {

        @SerializedName("title")
        public String title;

        @SerializedName("total_value")
        public String totalValue;

        @SerializedName("money")
        public double money;

        @SerializedName("data_id")
        public String dataId;

        @SerializedName("item_type")
        public int itemType;

        @SerializedName("children")
        public List<CouponSubItem> children;

        /**
         * Unlike the outer classes it implements Serializable, as does CostDetail, so it can be
         * written with Java serialization apart from OrderBill.
         */
        public static class CouponSubItem implements Serializable {
            @SerializedName("title")
            public String title;

            @SerializedName("desc")
            public String desc;

            @SerializedName("money")
            public double money;

            @SerializedName("item_id")
            public String itemId;

            @SerializedName("item_type")
            public int itemType;

            @SerializedName("data_id")
            public String dataId;

            @SerializedName("costDetail")
            public CostDetail costDetail;
            /**
             * Splits a cost into company and driver parts as two int values.
             */
            public static class CostDetail implements Serializable {
                @SerializedName("company")
                public int company;

                @SerializedName("driver")
                public int driver;
            }
        }
    }

    /**
     * Plain key/value string pair shared by settleFees and collectionFees.
     */
    public static class FeeItem {
        @SerializedName("key")
        public String key;
        @SerializedName("value")
        public String value;
    }

}
