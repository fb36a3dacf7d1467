/*
 * Fee estimate for one order option, filled either by Gson from the annotated keys or by
 * parserJson from an org.json object. parserJson also builds start and end LocationInfo values
 * from the from/to names and gps strings, collects fee detail pairs and reads coupon data. The
 * helper methods then read the parsed fee, deduction, channel and seq.
 */
package cn.obbetor.android.client.model.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 预估费用信息
 */
public class EstimateCost implements Serializable {

    /** 实际收费 */
    @SerializedName("fee")
    public double fee;
    /** 真实金额 */
    @SerializedName("real_fee")
    public double realFee;
    /** 随机立减 */
    @SerializedName("deduct_money")
    public double deductMoney;
    /** 价格类型 */
    @SerializedName("channel")
    public String channel;
    /** 标准价 */
    @SerializedName("normal_price")
    public double normalPrice;
    /** 代驾类型 */
    @SerializedName("title")
    public String title;
    @SerializedName("seq")
    public String seq;
    /** 红包id */
    @SerializedName("bonus_id")
    public String bouns_id;
    /** 红包码 */
    @SerializedName("bonus_sn")
    public String bonus_sn;

    @SerializedName("estimate_distance")
    public String estimate_distance;

    /** 代驾里程 */
    @SerializedName("distance")
    public String distance;

    @SerializedName("to")
    public String to;

    @SerializedName("from")
    public String from;
    @SerializedName("coupon_title")
    public String couponTitle;
    @SerializedName("coupon_fee")
    public double couponFee;


    /**
     * Not set by the annotated keys; parserJson builds both from the from/to names and the
     * gps_from/gps_to strings.
     */
    public LocationInfo endAddress;
    public LocationInfo startAddress;
    @SerializedName("gps_from")
    public String gps_from;
    @SerializedName("gps_to")
    public String gps_to;

    /** 费用详情 */
    @SerializedName("fee_detail")
    public ArrayList<FeeDetail> feeDetailList = new ArrayList<EstimateCost.FeeDetail>();
    /**
     * Holds the full JSON text of the object last passed to parserJson.
     */
    public String originalJsonString;
    /** 远程奖励 */
    @SerializedName("long_distance_amount")
    public double longDistanceAmount;

    /** 来源 **/
    @SerializedName("source")
    public String source;

    @SerializedName("fee_enable")
    public int fee_enable;
    @SerializedName("fee_toast")
    public String fee_toast;

    // 权益id
    @SerializedName("equity_id")
    public String equity_id;


    /** 是否特价订单 */
    public boolean isSpecialCost(){
        // Compares channel with the special-price order type code; a null channel gives false.
        return OrderType.SpecialPrice.getCode().equals(channel);
    }

    /**
     * An estimate counts as valid only when seq is non-null and non-empty.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(seq);
    }

    public void parserJson(JSONObject jsonObject) {
        if(jsonObject == null) {
            return ;
        }
        try {
            // Each scalar field below is overwritten on every call, but feeDetailList is only
            // appended to, so parsing twice repeats its entries.
            bonus_sn = jsonObject.optString("bonus_sn", "");
            originalJsonString = jsonObject.toString();
            fee = jsonObject.optDouble("fee", 0);
            realFee = jsonObject.optDouble("real_fee", 0);
            deductMoney = jsonObject.optDouble("deduct_money", 0);
            normalPrice = jsonObject.optDouble("normal_price", 0);
            bouns_id = jsonObject.optString("bonus_id", "");
            seq = jsonObject.optString("seq");

            estimate_distance = jsonObject.optString("estimate_distance");
            distance = jsonObject.optString("distance");
            to = jsonObject.optString("to");
            from = jsonObject.optString("from");
            gps_from = jsonObject.optString("gps_from");
            gps_to = jsonObject.optString("gps_to");

            LocationInfo mStartAddrss = new LocationInfo();
            mStartAddrss.name = from;
            LocationInfo mEndAddress = new LocationInfo();
            mEndAddress.name = to;
            try {
                // The gps strings are split as "lng,lat": "116.4,39.9" gives lng 116.4 and lat
                // 39.9. Any other number of parts, such as an empty string, leaves that address's
                // lng and lat unset.
                String[] gpsStart = gps_from.split(",");
                if (gpsStart.length == 2) {
                    mStartAddrss.lng = Double.parseDouble(gpsStart[0]);
                    mStartAddrss.lat = Double.parseDouble(gpsStart[1]);
                }
                String[] gpsEnd = gps_to.split(",");
                if (gpsEnd.length == 2) {
                    mEndAddress.lng = Double.parseDouble(gpsEnd[0]);
                    mEndAddress.lat = Double.parseDouble(gpsEnd[1]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            startAddress = mStartAddrss;
            endAddress = mEndAddress;

            // optJSONArray returns null when "fee_detail" is missing, so the loop is skipped and
            // remote_dispatch_fee and the coupon fields are still read.
            JSONArray jsonArray = jsonObject.optJSONArray("fee_detail");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                FeeDetail feeDetail = new FeeDetail();
                // Each array element is cast to JSONObject; a missing key or value becomes an
                // empty string through optString.
                feeDetail.key = ((JSONObject) jsonArray.get(i)).optString("key");
                feeDetail.value = ((JSONObject) jsonArray.get(i)).optString("value");
                feeDetailList.add(feeDetail);
            }
            // The value comes from "remote_dispatch_fee", not the "long_distance_amount" key used
            // by Gson. A missing key yields 0.
            longDistanceAmount = jsonObject.optDouble("remote_dispatch_fee", 0);

            // getJSONObject throws JSONException when the key is missing; the catch below then
            // leaves couponTitle and couponFee unchanged, with all earlier fields already set.
            JSONObject coupon_fee_detail = jsonObject.getJSONObject("coupon_fee_detail");
            if(coupon_fee_detail != null) {
                couponTitle = coupon_fee_detail.optString("title");
                // A missing money key gives NaN, since optDouble without a fallback returns NaN.
                couponFee = coupon_fee_detail.optDouble("money");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeductMoneyStr() {
        // Formats with two decimals in the default locale, e.g. 3.5 gives "3.50".
        return String.format("%.2f", deductMoney);
    }
    public double getFee(){
        return fee;
    }
    public double getDeductMoney(){
        return deductMoney;
    }

    /**
     * True only when the fee is exactly 0, the deduction is positive and a bonus code is set, e.g.
     * fee 0, deductMoney 5 and a non-empty bonus_sn.
     */
    public boolean needNotPay() {
        return fee == 0 && deductMoney > 0 && !TextUtils.isEmpty(bonus_sn);
    }

    public static class FeeDetail implements Serializable {
        public String key;
        public String value;
    }

    @Override
    public String toString() {
        return "seq = " + seq + ", fee = " + fee;
    }
}
