/*
 * Holds a fee payload read through Gson's SerializedName keys: a cancel flag, a driver record, the
 * fee breakdown, an order summary, the user's coupon selection and a cancel fee detail. The
 * top-level accessors walk into the nested objects, checking each step for null and falling back
 * to 0 or an empty string. applyCouponSelect writes a coupon into couponUserSelect, creating it on
 * first use, and isNoCoupon reads back the same couponId and couponName fields. getCancelFeeType
 * and isCancelFeeFree both read cancelFeeDetail.payStatus and agree: the fee is free exactly when
 * the type is 0.
 */
package cn.obbetor.android.client.api.model;

import android.text.TextUtils;

import cn.obbetor.android.client.map.coupons.Coupon;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeeResponse {
    public static final int DEFAULT_FLAG = 1;

    /**
     * Kept as an int, just as the server sends it; toString prints it under the label
     * isCancelOrder.
     */
    @SerializedName("is_cancel_order")
    public int cancelOrderFlag;

    @SerializedName("driver")
    public DriverInfo2 driver;

    @SerializedName("order_fee")
    public OrderFee2 orderFee;

    @SerializedName("order")
    public OrderSummary order;

    @SerializedName("coupon_user_select")
    public CouponUserSelect couponUserSelect;

    @SerializedName("cancel_fee_detail")
    public OrderDetail cancelFeeDetail;

    /**
     * Returns 0 when orderFee or its cashCardDetail is absent, so a caller cannot tell a missing
     * cash card detail from a zero amount.
     */
    public double getCashCardMoney() {
        if (orderFee != null && orderFee.cashCardDetail != null) {
            return orderFee.cashCardDetail.money;
        } else {
            return 0;
        }
    }

    /**
     * The empty string comes back only when order itself is null; an order whose channel is null
     * still returns null.
     */
    public String getChannel() {
        return order == null ? "" : order.channel;
    }

    /**
     * Same fallback as getCashCardMoney, but reads couponFeeDetail: a missing orderFee or a
     * missing coupon detail both give 0.
     */
    public double getCouponFeeMoney() {
        if (orderFee != null && orderFee.couponFeeDetail != null) {
            return orderFee.couponFeeDetail.money;
        } else {
            return 0;
        }
    }

    /**
     * Tries three holders in order (order, then cancelFeeDetail, then couponUserSelect) and stops
     * at the first one that is non-null, even if its orderId is null. For example, an order
     * present with a null orderId returns null without consulting cancelFeeDetail.
     */
    public String getOrderId() {
        if (order != null) {
            return order.orderId;
        } else if (cancelFeeDetail != null) {
            return cancelFeeDetail.orderId;
        } else {
            return couponUserSelect != null ? couponUserSelect.orderId : "";
        }
    }

    /**
     * 0 stands for both a missing cancelFeeDetail and a payStatus of 0, matching the case
     * isCancelFeeFree treats as free.
     */
    public int getCancelFeeType() {
        return cancelFeeDetail != null ? cancelFeeDetail.payStatus : 0;
    }

    /**
     * Any non-zero payStatus, such as 1 or 2, makes this false; no cancel detail at all counts as
     * free.
     */
    public boolean isCancelFeeFree() {
        return cancelFeeDetail == null || cancelFeeDetail.payStatus == 0;
    }

    /**
     * Only couponId, couponName and couponType are overwritten; selectId, orderId and the other
     * fields keep whatever was parsed before. The coupon's showName goes into couponName, not into
     * couponUserSelect.showName.
     */
    public void applyCouponSelect(Coupon coupon) {
        if (coupon == null) {
            return;
        }
        // This is the same test isNoCoupon applies, so a coupon that would read as no coupon is
        // not applied and any earlier selection survives. A coupon with couponNo "" and showName
        // "X" passes, sets couponId to "" and couponName to "X", and isNoCoupon then returns
        // false.
        if (TextUtils.isEmpty(coupon.couponNo) && TextUtils.isEmpty(coupon.showName)) {
            return;
        }
        // Created lazily, so a response without coupon_user_select still accepts a selection.
        if (couponUserSelect == null) {
            couponUserSelect = new CouponUserSelect();
        }
        couponUserSelect.couponId = coupon.couponNo;
        couponUserSelect.couponName = coupon.showName;
        couponUserSelect.couponType = coupon.couponType;
    }

    @Override
    public String toString() {
        // driver has no toString override, so it prints in the default Object form; the other
        // nested objects print through their own toString.
        return "V2FeeResponse{" +
                "isCancelOrder=" + cancelOrderFlag +
                ", driver=" + driver +
                ", orderFee=" + orderFee +
                ", order=" + order +
                ", couponUserSelect=" + couponUserSelect +
                ", cancelFeeDetail=" + cancelFeeDetail +
                '}';
    }

    // 订单支付明细金额
    public static class OrderFee2 {

        /**
         * A single object here, unlike feeDetail, which is a list.
         */
        @SerializedName("amount_fee_detail")
        public AmountFeeDetail amountFeeDetail;


        @SerializedName("coupon_fee_detail")
        public CouponFeeDetail couponFeeDetail;

        /**
         * Each entry carries its amount as a String value rather than a number.
         */
        @SerializedName("fee_detail")
        public List<FeeDetailItem> feeDetail;

        @SerializedName("cash_card_detail")
        public CashCardDetail cashCardDetail;

        @SerializedName("charge_type")
        public int chargeType;


        /**
         * The JSON key "distince" differs from the field name, and the annotation must match the
         * server's key exactly or the value stays 0.
         */
        @SerializedName("distince")
        public long distance;


        @SerializedName("mileage_fee")
        public double mileageFee;

        /**
         * Mapped from "next_distince"; the same exact-key rule as distance applies.
         */
        @SerializedName("next_distince")
        public long nextDistance;

        @SerializedName("next_price")
        public double nextPrice;

        @SerializedName("need_pay")
        public double needPay; // 待支付

        /**
         * An int, unlike the double fee fields around it, so Gson needs a whole number under this
         * key to parse it.
         */
        @SerializedName("return_fee")
        public int returnFee;

        @SerializedName("start_price")
        public double startPrice;

        @SerializedName("start_price_description")
        public String startPriceDescription;

        @SerializedName("template_type")
        public int templateType;

        /**
         * Its key is camelCase "timePrice", unlike the snake_case keys of its neighbours.
         */
        @SerializedName("timePrice")
        public double timePrice;

        @SerializedName("total")
        public double total;


        /**
         * Mileage and time arrive as text, not as numbers.
         */
        @SerializedName("total_mileage")
        public String totalMileage;

        @SerializedName("total_time")
        public String totalTime;

        @SerializedName("wait_fee")
        public double waitFee; //等待费


        /**
         * Has the same title, data_id, money and item_type shape as CashCardDetail and
         * CouponFeeDetail, but is a separate type with no shared parent.
         */
        public static class AmountFeeDetail {
            @SerializedName("title")
            public String title; // 标题
            @SerializedName("data_id")
            public String dataId; // 唯一标识符
            @SerializedName("money")
            public double money; // 金额
            @SerializedName("item_type")
            public int itemType;

            @Override
            public String toString() {
                return "AmountFeeDetail{" +
                        "title='" + title + '\'' +
                        ", dataId='" + dataId + '\'' +
                        ", money=" + money +
                        ", itemType=" + itemType +
                        '}';
            }
        }

        /**
         * Its money field is what FeeResponse.getCashCardMoney returns.
         */
        public static class CashCardDetail {
            @SerializedName("title")
            public String title; // 标题
            @SerializedName("data_id")
            public String dataId; // 唯一标识符
            @SerializedName("money")
            public double money; // 金额
            @SerializedName("item_type")
            public int itemType;
            @SerializedName("content")
            public String content;
            @SerializedName("card")
            public String card; //代驾卡卡号
            /**
             * An int flag, not a boolean, as sent by the server.
             */
            @SerializedName("is_support")
            public int isSupport;

        }

        /**
         * Its money field is what FeeResponse.getCouponFeeMoney returns; children hold the
         * per-item breakdown.
         */
        public static class CouponFeeDetail {
            @SerializedName("title")
            public String title; // 标题
            @SerializedName("data_id")
            public String dataId; // 唯一标识符
            @SerializedName("money")
            public double money; // 金额
            @SerializedName("item_type")
            public int itemType;
            @SerializedName("content")
            public String content;
            @SerializedName("children")
            public List<ChildFeeItem> children;

            public static class ChildFeeItem {
                @SerializedName("title")
                public String title; // 标题
                @SerializedName("data_id")
                public String dataId; //唯一标识符
                @SerializedName("money")
                public double money; //费用
                @SerializedName("desc")
                public String desc; // 描述
                @SerializedName("item_id")
                public String itemId;//数据源的ID
                @SerializedName("item_type")
                public int itemType;
                /**
                 * Its key is camelCase "costDetail", unlike the snake_case keys of the sibling
                 * fields.
                 */
                @SerializedName("costDetail")
                public CostDetail costDetail;//分账金额

                @Override
                public String toString() {
                    return "ChildrenDTO{" +
                            "title='" + title + '\'' +
                            ", dataId='" + dataId + '\'' +
                            ", money=" + money +
                            ", desc='" + desc + '\'' +
                            ", itemId='" + itemId + '\'' +
                            ", itemType=" + itemType +
                            ", costDetail=" + costDetail +
                            '}';
                }

                /**
                 * Both shares are doubles, so a fractional share from the server fits either.
                 */
                public static class CostDetail {
                    @SerializedName("company")
                    public double company;//公司分担
                    @SerializedName("driver")
                    public double driver;//司机分担

                    @Override
                    public String toString() {
                        return "CostDetailDTO{" +
                                "company=" + company +
                                ", driver=" + driver +
                                '}';
                    }
                }
            }
        }

        /**
         * key and value are both Strings, so any amount arrives already as text.
         */
        public static class FeeDetailItem {
            @SerializedName("key")
            public String key; // 标题
            @SerializedName("value")
            public String value; //金额
            @SerializedName("data_id")
            public String dataId; // 唯一标识符

            @Override
            public String toString() {
                return "FeeDetail{" +
                        "key='" + key + '\'' +
                        ", value='" + value + '\'' +
                        ", dataId='" + dataId + '\'' +
                        '}';
            }
        }

        /**
         * The distance fields print under the labels distince and nextDistince, the same spelling
         * as their JSON keys.
         */
        @Override
        public String toString() {
            return "OrderFee{" +
                    "startPrice=" + startPrice +
                    ", distince=" + distance +
                    ", nextPrice=" + nextPrice +
                    ", nextDistince=" + nextDistance +
                    ", waitFee=" + waitFee +
                    ", mileageFee=" + mileageFee +
                    ", timePrice=" + timePrice +
                    ", total=" + total +
                    ", returnFee=" + returnFee +
                    ", feeDetail=" + feeDetail +
                    ", couponFeeDetail=" + couponFeeDetail +
                    ", cashCardDetail=" + cashCardDetail +
                    ", amountFeeDetail=" + amountFeeDetail +
                    ", startPriceDescription='" + startPriceDescription + '\'' +
                    ", templateType=" + templateType +
                    ", chargeType=" + chargeType +
                    ", needPay=" + needPay +
                    ", totalMileage='" + totalMileage + '\'' +
                    ", totalTime='" + totalTime + '\'' +
                    '}';
        }
    }

    /**
     * channel feeds FeeResponse.getChannel, and orderId is the first source that
     * FeeResponse.getOrderId tries.
     */
    public static class OrderSummary {
        @SerializedName("booking_time")
        public String bookingTime;

        @SerializedName("channel")
        public String channel;

        @SerializedName("destination")
        public String destination;

        @SerializedName("no_select_coupon")
        public int noSelectCoupon;

        @SerializedName("order_id")
        public String orderId;

        @SerializedName("start")
        public String start;

        @Override
        public String toString() {
            return "Order{" +
                    "orderId='" + orderId + '\'' +
                    ", bookingTime='" + bookingTime + '\'' +
                    ", channel='" + channel + '\'' +
                    ", start='" + start + '\'' +
                    ", destination='" + destination + '\'' +
                    ", noSelectCoupon=" + noSelectCoupon +
                    '}';
        }
    }

    /**
     * applyCouponSelect writes couponId, couponName and couponType here, and isNoCoupon reads
     * couponId and couponName back.
     */
    public static class CouponUserSelect {

        @SerializedName("id")
        public String selectId;

        @SerializedName("order_id")
        public String orderId;

        @SerializedName("coupon_id")
        public String couponId;

        @SerializedName("coupon_name")
        public String couponName;

        @SerializedName("coupon_type")
        public int couponType;

        /**
         * Mapped from the JSON key "type", not from "select_type"; that key goes to selectMode.
         */
        @SerializedName("type")
        public String selectType;

        @SerializedName("coupon_deduct_mileage")
        public String couponDeductMileage;

        /**
         * toString prints this field under the label selectType, while the field named selectType
         * prints as type.
         */
        @SerializedName("select_type")
        public String selectMode;

        @SerializedName("create_time")
        public String createTime;

        /**
         * Kept apart from couponName; applyCouponSelect never changes it.
         */
        @SerializedName("show_name")
        public String showName;

        @SerializedName("is_expired")
        public int isExpired;

        /**
         * TextUtils.isEmpty treats null and "" alike, and both fields must be empty, so a
         * selection with only an id or only a name counts as a coupon.
         */
        public boolean isNoCoupon() {
            return TextUtils.isEmpty(couponId) && TextUtils.isEmpty(couponName);
        }

        @Override
        public String toString() {
            return "CouponUserSelect{" +
                    "id='" + selectId + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", couponId='" + couponId + '\'' +
                    ", couponName='" + couponName + '\'' +
                    ", couponType=" + couponType +
                    ", type='" + selectType + '\'' +
                    ", couponDeductMileage='" + couponDeductMileage + '\'' +
                    ", selectType='" + selectMode + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", showName='" + showName + '\'' +
                    ", isExpired=" + isExpired +
                    '}';
        }
    }

    /**
     * A nested type separate from the map package's DriverInfo2 that OrderDetailResponse imports.
     * It has no toString, which is why FeeResponse.toString prints it in the default form.
     */
    public static class DriverInfo2 {
        /**
         * An int, while distance just below is a String.
         */
        @SerializedName("dispatch_order_filter_distance")
        public int dispatchFilterDistance;

        @SerializedName("distance")
        public String distance;

        @SerializedName("domicile")
        public String domicile;

        @SerializedName("driver_id")
        public String driverId;

        @SerializedName("gender")
        public String gender;

        @SerializedName("goback")
        public String goback;

        @SerializedName("idCard")
        public String idCard;

        /**
         * Coordinates arrive as Strings and must be parsed before any numeric use.
         */
        @SerializedName("latitude")
        public String latitude;

        @SerializedName("longitude")
        public String longitude;

        @SerializedName("name")
        public String name;

        @SerializedName("new_level")
        public String newLevel;

        @SerializedName("phone")
        public String phone;

        @SerializedName("picture_large")
        public String pictureLarge;

        @SerializedName("picture_middle")
        public String pictureMiddle;

        @SerializedName("picture_small")
        public String pictureSmall;

        /**
         * Read from the key "recommand" into an int.
         */
        @SerializedName("recommand")
        public int recommend;

        @SerializedName("service_times")
        public String serviceTimes;

        @SerializedName("service_type")
        public String serviceType;

        @SerializedName("state")
        public String state;

        @SerializedName("city_id")
        public int cityId;

        @SerializedName("year")
        public String year;
    }
}
