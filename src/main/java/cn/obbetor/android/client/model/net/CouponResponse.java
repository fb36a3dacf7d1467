/*
 * One coupon as sent by the server, plus helpers that work out its value against a price and build
 * the styled label shown for it. Gson fills the fields from snake_case keys, and the int constants
 * give the meanings of couponType, useStatus, disableStatus and the channel codes. getText joins
 * getTextName with a bold coloured amount, while getCouponMoney turns a discount rate into money
 * capped at maxAmount.
 */
package cn.obbetor.android.client.model.net;

import android.text.Html;
import android.text.Spanned;

import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.util.ScreenUtil;

import com.google.gson.annotations.SerializedName;

public class CouponResponse extends BaseResponse {

    public static final int    COUPON_TYPE_AMOUNT   = 1;
    public static final int    COUPON_TYPE_DISCOUNT = 2;
    public static final int    COUPON_TYPE_RANDOM   = 3;

    /**
     * These String codes form a separate scheme from the int COUPON_TYPE constants above and
     * cannot be compared with couponType.
     */
    public static final String COUPON_TYPE_COMMON = "0";
    public static final String COUPON_TYPE_APPOINTMENT = "1";
    public static final String COUPON_TYPE_LONGDISTANCE = "2";
    public static final String COUPON_TYPE_FEMALE = "3";
    public static final String COUPON_TYPE_ALL = "all";

    public static final int USE_STATUS_AVALIABLE = 1;
    public static final int USE_STATUS_USED = 2;
    public static final int USE_STATUS_EXPIRED = 3;

    public static final int DISABLE_STATUS_REGION_DISABLE = 1;
    public static final int DISABLE_STATUS_TIME_DISABLE = 2;

    /**
     * These constants are ints while limitChannelId is a String, so checking one against the other
     * needs a conversion first.
     */
    public static final int CHANNEL_NO_AVALIABLE_FOR400 = 1;
    public static final int CHANNEL_NO_LIMITED = 2;
    public static final int CHANNEL_LIMITED_ONLY_H5 = 3;
    public static final int CHANNEL_LIMITED_ONLY_APP = 4;
    @SerializedName("id")
    public String couponId;

    @SerializedName("status")
    public int useStatus;  //1 可用， 2 已使用, 3过期
    
    @SerializedName("is_disable")
    public int disableStatus;  // 优惠券不可用时传递此字段   1 区域不可用 2时间不可用
    
    @SerializedName("sn")
     public String couponSN;
    
    @SerializedName("name")
     public String couponName;
    
    @SerializedName("money")
     public String couponMoney;
    
    @SerializedName("remark")
     public String couponDetail;
    
    @SerializedName("effective_date")
     public String useTimeStart;
    
    @SerializedName("limit_time")
     public String useTimeEnd;
    
    @SerializedName("city_id")
     public String cityId;
    
    @SerializedName("rmb")
     public String rmb;
    
    @SerializedName("bonus_type")
     public int    couponType; //coupon_type 1 全额 2百分比  3随机
    
    @SerializedName("discount")
     public float  discountRate;   //折扣
    
    @SerializedName("max_amount")
     public float  maxAmount;      //最大优惠金额
    
    @SerializedName("valid_time")
     public String validTime;
    
    
    @SerializedName("number_for_show")
    public String numberForShow;
    
    @SerializedName("unit_for_show")//单位：元
    public String  unitForShow;
    
    @SerializedName("unit_for_show_new")//单位:折or元
    public String  unitForShowNew;
    
    @SerializedName("left_image")
    public String leftImage;
    
    @SerializedName("channel_limited")
    public String  limitChannelId;// 使用渠道 1：400不可用 2：不限制 3:限H5 4：限app
    
    public boolean isVisible = false;

    public boolean isCouponChanged;//默认为false:没有变化，true 更换了新的优惠券
    
    /**
     * Two coupons are equal when their couponId Strings are equal, whatever the other fields hold;
     * this coupon's couponId must be non-null, or the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CouponResponse)) return false;
        else {
            CouponResponse br = (CouponResponse) obj;
            return this.couponId.equals(br.couponId);
        }
    }
    
    
    /**
     * 获取优惠券的能抵消的金钱数
     * @param price 价格
     * @return 抵消的金额
     */
    public int getCouponMoney(int price) {
        // For discount coupons, discountRate is on a ten-point scale: price 100 with rate 8.5
        // gives floor(100 × 1.5 / 10) = 15, which is then capped at (int) maxAmount, so a
        // maxAmount of 10 returns 10. Other coupon types ignore price and return couponMoney as
        // parsed by ScreenUtil.parseInt.
        if (couponType == COUPON_TYPE_DISCOUNT) {
            int money = (int) Math.floor(price * (double) ((10.0F - discountRate) / 10.0F));
            return money > (int) maxAmount ? (int) maxAmount : money;
        } else {
            return ScreenUtil.parseInt(couponMoney);
        }
    }
    
    /**
     * 获取优惠信息
     * @param ishuiyuan  是否是会员
     * @return
     */
    public Spanned getText(boolean ishuiyuan){
        // Members get #56c076 and others #ff6113. Discount coupons show their cap (maxAmount 20.0
        // becomes 20元), other types show numberForShow then unitForShow, all in bold font tags
        // that Html.fromHtml renders as styled text.
        String color = ishuiyuan ? "#56c076" : "#ff6113";
        String unit = couponType == COUPON_TYPE_DISCOUNT ? "<b><font color='" + color + "'>" + (int)maxAmount + "元" + "</font></b>" :
            ("<b><font color='" +  color + "'>" +numberForShow + unitForShow + "</font></b>");
        return Html.fromHtml(getTextName(ishuiyuan) + unit);
    }
    
    
    /**
     * Discount coupons get a ceiling label, which is shorter for members; every other type gets
     * the same 立减 label.
     */
    public String getTextName(boolean ishuiyuan) {
        return couponType == COUPON_TYPE_DISCOUNT ? (ishuiyuan?"最高抵扣" : "优惠券最高抵扣") : "立减";
    }
    
    public Spanned getTextValue(boolean ishuiyuan) {
        // The text depends on couponType alone: the cap in 元 for discounts, otherwise
        // numberForShow plus unitForShow, with no colour or bold.
        String unit = ishuiyuan ? 
                couponType == COUPON_TYPE_DISCOUNT ? (int)maxAmount + "元" : numberForShow + unitForShow :
                couponType == COUPON_TYPE_DISCOUNT ? (int)maxAmount + "元" : numberForShow + unitForShow;
        return Html.fromHtml(unit);
    }
}
