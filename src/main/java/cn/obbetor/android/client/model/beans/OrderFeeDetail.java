/*
 * Holds the parsed reply for an order's fee details. Gson fills the top-level code, message and
 * data fields from the JSON keys named in each @SerializedName, and data nests the driver, order,
 * coupon-selection and fee objects. Every nested type is a static field holder with no logic, so
 * reading code walks the tree down from data and must null-check each level, because an absent key
 * leaves that field null. Most numeric-looking values stay strings; only item types, the support
 * flag and money in the coupon and cash-card details parse into int or double.
 */
package cn.obbetor.android.client.model.beans;

import cn.obbetor.android.client.api.model.OrderBill;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * code and message stay raw strings, so any status check on this envelope compares text, not
 * numbers.
 */
public class OrderFeeDetail implements Serializable {

    @SerializedName("code")
    public String code;
    /**
     * Null when the reply has no "data" key; every nested read starts from here.
     */
    @SerializedName("data")
    public DataDTO data;
    @SerializedName("message")
    public String message;

    public static class DataDTO implements Serializable {
        @SerializedName("couponUserSelect")
        public CouponUserSelectDTO couponUserSelect;
        @SerializedName("driver")
        public DriverDTO driver;
        @SerializedName("order")
        public OrderDTO order;
        @SerializedName("orderFee")
        public OrderFeeDTO orderFee;

        /**
         * Declares no fields, so Gson drops whatever the couponUserSelect object contains and only
         * its presence (non-null versus null) survives.
         */
        public static class CouponUserSelectDTO implements Serializable {
        }

        /**
         * Every driver value, including counts, distances and coordinates, is a String and has to
         * be parsed before any arithmetic.
         */
        public static class DriverDTO implements Serializable {
            @SerializedName("cityId")
            public String cityId;
            @SerializedName("dispatchOrderFilterDistance")
            public String dispatchOrderFilterDistance;
            @SerializedName("distance")
            public String distance;
            @SerializedName("domicile")
            public String domicile;
            @SerializedName("driverId")
            public String driverId;
            @SerializedName("gender")
            public String gender;
            @SerializedName("goback")
            public String goback;
            @SerializedName("idCard")
            public String idCard;
            /**
             * latitude and longitude are strings here, so they need parsing before numeric use; a
             * blank or missing value leaves a blank string or null, not zero.
             */
            @SerializedName("latitude")
            public String latitude;
            @SerializedName("longitude")
            public String longitude;
            @SerializedName("name")
            public String name;
            @SerializedName("newLevel")
            public String newLevel;
            @SerializedName("phone")
            public String phone;
            @SerializedName("pictureLarge")
            public String pictureLarge;
            @SerializedName("pictureMiddle")
            public String pictureMiddle;
            @SerializedName("pictureSmall")
            public String pictureSmall;
            @SerializedName("recommand")
            public String recommand;
            @SerializedName("serviceTimes")
            public String serviceTimes;
            @SerializedName("serviceType")
            public String serviceType;
            @SerializedName("state")
            public String state;
            @SerializedName("year")
            public String year;
        }

        /**
         * Order identity and route text, all kept as strings exactly as received.
         */
        public static class OrderDTO implements Serializable {
            @SerializedName("bookingTime")
            public String bookingTime;
            @SerializedName("channel")
            public String channel;
            @SerializedName("destination")
            public String destination;
            @SerializedName("noSelectCoupon")
            public String noSelectCoupon;
            @SerializedName("orderId")
            public String orderId;
            @SerializedName("start")
            public String start;

        }

        /**
         * The annotation strings such as "distince" and "nextDistince" must match the JSON keys
         * exactly. Renaming the Java field is harmless while the annotation stays, but editing the
         * annotation string leaves the field null.
         */
        public static class OrderFeeDTO implements Serializable {
            @SerializedName("amountFeeDetail")
            public AmountFeeDetailDTO amountFeeDetail;
            @SerializedName("cashCardDetail")
            public CashCardDetailDTO cashCardDetail;
            @SerializedName("chargeType")
            public String chargeType;
            @SerializedName("couponFeeDetail")
            public CouponFeeDetailDTO couponFeeDetail;
            @SerializedName("distince")
            public String distince;
            /**
             * Rows of key and value text in the order the JSON array gives them; null, not empty,
             * when the key is absent.
             */
            @SerializedName("feeDetail")
            public List<FeeDetailDTO> feeDetail;
            @SerializedName("mileageFee")
            public String mileageFee;
            @SerializedName("needPay")
            public String needPay;
            @SerializedName("nextDistince")
            public String nextDistince;
            @SerializedName("nextPrice")
            public String nextPrice;
            @SerializedName("returnFee")
            public String returnFee;
            @SerializedName("startPrice")
            public String startPrice;
            @SerializedName("startPriceDescription")
            public String startPriceDescription;
            @SerializedName("templateType")
            public String templateType;
            @SerializedName("timePrice")
            public String timePrice;
            @SerializedName("total")
            public String total;
            @SerializedName("totalMileage")
            public String totalMileage;
            @SerializedName("totalTime")
            public String totalTime;
            @SerializedName("waitFee")
            public String waitFee;

            /**
             * itemType is a primitive int, so a missing "itemType" key reads as 0 and cannot be
             * told apart from a real 0.
             */
            public static class AmountFeeDetailDTO implements Serializable {
                @SerializedName("itemType")
                public int itemType;
                @SerializedName("money")
                public String money;
                @SerializedName("title")
                public String title;
            }

            /**
             * Uses snake_case keys (data_id, is_support, item_type), unlike the camelCase keys one
             * level up; the annotations map them onto camelCase fields. money is a double, so a
             * value like 12.5 parses directly, and a missing key gives 0.0.
             */
            public static class CashCardDetailDTO implements Serializable {
                @SerializedName("card")
                public String card;
                @SerializedName("content")
                public String content;
                @SerializedName("data_id")
                public String dataId;
                /**
                 * Raw int flag; nothing in this class interprets its values.
                 */
                @SerializedName("is_support")
                public int isSupport;
                @SerializedName("item_type")
                public int itemType;
                @SerializedName("money")
                public double money;
                @SerializedName("title")
                public String title;
            }

            /**
             * money is a double while totalValue is a String, so the two amounts need different
             * handling before they can be compared or summed.
             */
            public static class CouponFeeDetailDTO implements Serializable {
                /**
                 * Elements are OrderBill's CouponSubItem type, not the nested Children class declared
                 * below, so that nested class is not used by this field.
                 */
                @SerializedName("children")
                public List<OrderBill.CouponFeeDetail.CouponSubItem> children;
                @SerializedName("data_id")
                public String dataId;
                @SerializedName("item_type")
                public int itemType;
                @SerializedName("money")
                public double money;
                @SerializedName("title")
                public String title;
                @SerializedName("total_value")
                public String totalValue;

                /**
                 * Mirrors the shape of OrderBill.CouponFeeDetail.CouponSubItem, but its costDetail
                 * field also points at OrderBill's type rather than the local CostDetail.
                 */
                public static class Children {

                    @SerializedName("costDetail")
                    public OrderBill.CouponFeeDetail.CouponSubItem.CostDetail costDetail;
                    @SerializedName("data_id")
                    public String dataId;
                    @SerializedName("desc")
                    public String desc;
                    @SerializedName("item_id")
                    public String itemId;
                    @SerializedName("item_type")
                    public int itemType;
                    @SerializedName("money")
                    public double money;
                    @SerializedName("title")
                    public String title;

                    /**
                     * Holds int company and driver values. Like Children, it does not implement
                     * Serializable, unlike the other nested types here.
                     */
                    public static class CostDetail {
                        @SerializedName("company")
                        public int company;
                        @SerializedName("driver")
                        public int driver;
                    }
                }
            }

            /**
             * Keyed by the camelCase "dataId", while the sibling detail types use "data_id";
             * changing either spelling would leave the field null.
             */
            public static class FeeDetailDTO implements Serializable {
                @SerializedName("dataId")
                public String dataId;
                @SerializedName("key")
                public String key;
                @SerializedName("value")
                public String value;
            }
        }
    }
}
