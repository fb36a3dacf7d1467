/*
 * Gson-mapped order bill that extends ActivityBanner with the amount due, the bill total, a detail
 * link and a list of FeeDetailItem lines. Each lookup getter scans feeDetails in order and returns
 * data from the first item whose dataId equals the key, skipping null items and items without a
 * dataId. The key constants name the dataId values callers pass, and the coupon getters fix the
 * key to coupon_fee. On a null or empty list, an empty key or no match, the getters return null,
 * 0, 0.0f or an empty string.
 */
package cn.obbetor.android.client.map;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderFee2 extends ActivityBanner {

    /**
     * These are the dataId values matched by the lookups below; getFeeAmount(TOTAL_KEY) reads the
     * line whose dataId is total, which is separate from the total field.
     */
    public static final String TOTAL_KEY = "total";

    public static final String COUPON_FEE_KEY = "coupon_fee";

    public static final String ONLINE_TIP_KEY = "online_tip";

    public static final String INTEGRAL_KEY = "integral";

    public static final String PREPAY_KEY = "prepay";
    /**
     * 待支付费用
     */
    @SerializedName("need_pay")
    public float needPay;
    
    /**
     * 账单金额
     */
    @SerializedName("total")
    public float total;
    
    @SerializedName("detail_url")
    public String detailUrl;
    
    /**
     * 费用详情
     */
    @SerializedName("fee_detail")
    public List<FeeDetailItem> feeDetails;
    
    /**
     * The only lookup that returns the whole item; it gives null instead of a default, so callers
     * must check the result before reading its fields.
     */
    public FeeDetailItem getFeeDetailItem(String key) {
        if (feeDetails == null || feeDetails.size() == 0 || TextUtils.isEmpty(key)) {
            return null;
        }
        
        for (FeeDetailItem item : feeDetails) {
            if (item == null || TextUtils.isEmpty(item.dataId)) {
                continue;
            }
            
            if (key.equals(item.dataId)) {
                return item;
            }
        }
        
        return null;
    }
    
    /**
     * Example: with lines online_tip at 5.0 and coupon_fee at 10.0, getFeeAmount("coupon_fee")
     * returns 10.0, while a missing key returns 0.0f, the same as a line worth zero.
     */
    public float getFeeAmount(String key) {
        if (feeDetails == null || feeDetails.size() == 0 || TextUtils.isEmpty(key)) {
            return 0.0f;
        }
        
        for (FeeDetailItem item : feeDetails) {
            if (item == null || TextUtils.isEmpty(item.dataId)) {
                continue;
            }
            
            if (key.equals(item.dataId)) {
                return item.money;
            }
        }
        
        return 0.0f;
    }
    
    /**
     * Returns the matched item's url as stored, which is null if that line had no url key; the
     * empty string covers only a missing list, key or line.
     */
    public String getFeeUrl(String key) {
        if (feeDetails == null || feeDetails.size() == 0 || TextUtils.isEmpty(key)) {
            return "";
        }
        
        for (FeeDetailItem item : feeDetails) {
            if (item == null || TextUtils.isEmpty(item.dataId)) {
                continue;
            }

            if (key.equals(item.dataId)) {
                return item.url;
            }
        }
        
        return "";
    }
    
    /**
     * Same scan as getFeeUrl, returning the title, which passes through as null if the matched
     * line has none.
     */
    public String getFeeTitle(String key) {
        if (feeDetails == null || feeDetails.size() == 0 || TextUtils.isEmpty(key)) {
            return "";
        }

        for (FeeDetailItem item : feeDetails) {
            if (item == null || TextUtils.isEmpty(item.dataId)) {
                continue;
            }

            if (key.equals(item.dataId)) {
                return item.title;
            }
        }

        return "";
    }
    
    /**
     * Same scan, returning the unit string of the first matching line.
     */
    public String getFeeUnit(String key) {
        if (feeDetails == null || feeDetails.size() == 0 || TextUtils.isEmpty(key)) {
            return "";
        }

        for (FeeDetailItem item : feeDetails) {
            if (item == null || TextUtils.isEmpty(item.dataId)) {
                continue;
            }

            if (key.equals(item.dataId)) {
                return item.unit;
            }
        }

        return "";
    }

    /**
     * Reads state from the coupon_fee line; 0 comes back both when no such line exists and when
     * its state is 0.
     */
    public int getCouponState() {
        if (feeDetails == null || feeDetails.size() == 0 || TextUtils.isEmpty(COUPON_FEE_KEY)) {
            return 0;
        }

        for (FeeDetailItem item : feeDetails) {
            if (item == null || TextUtils.isEmpty(item.dataId)) {
                continue;
            }

            if (COUPON_FEE_KEY.equals(item.dataId)) {
                return item.state;
            }
        }

        return 0;
    }
    
    /**
     * Gives the coupon line's bonusId, which is null when that line lacks bonus_id; the empty
     * string appears only when there is no coupon line.
     */
    public String getCouponBonusId() {
        if (feeDetails == null || feeDetails.size() == 0 || TextUtils.isEmpty(COUPON_FEE_KEY)) {
            return "";
        }

        for (FeeDetailItem item : feeDetails) {
            if (item == null || TextUtils.isEmpty(item.dataId)) {
                continue;
            }

            if (COUPON_FEE_KEY.equals(item.dataId)) {
                return item.bonusId;
            }
        }

        return "";
    }
    
    /**
     * Counterpart of getCouponBonusId for the serial read from bonus_sn.
     */
    public String getCouponBonusSn() {
        if (feeDetails == null || feeDetails.size() == 0 || TextUtils.isEmpty(COUPON_FEE_KEY)) {
            return "";
        }

        for (FeeDetailItem item : feeDetails) {
            if (item == null || TextUtils.isEmpty(item.dataId)) {
                continue;
            }

            if (COUPON_FEE_KEY.equals(item.dataId)) {
                return item.bonusSn;
            }
        }

        return "";
    }
}
