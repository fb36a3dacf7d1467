/*
 * Gson model for a reward-claim activity popup, with nested trigger content and award details.
 * Most accessors check whether triggerContent or awardInfo is null and return an empty string, an
 * empty list, false or a fixed default text instead. That check covers only the nested object: a
 * field inside a non-null nested object can still come back null. The string constants name the
 * points at which the popup can be triggered.
 */
package cn.obbetor.android.client.route.home.homeview;

import android.text.TextUtils;

import cn.obbetor.android.client.api.net.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ActivityInfo2 extends BaseResponse {
    /**
     * 打开 app 时弹出领取有礼
     **/
    public static final String OPEN_INDEX = "openIndex";
    /**
     * 预估价后弹出领取有礼
     **/
    public static final String PREDICT = "predict";

    /**
     * 评价后弹出领取有礼
     **/
    public static final String EVALUATE_SUCCESS = "evaluateSuccess";
    /**
     * 在线支付成功弹出领取有礼
     **/
    public static final String ONLINE_PAY_SUCCESS = "onlinePaySuccess";
    /**
     * 行程内部推送弹出领取有礼
     **/
    public static final String INSIDE_PUSH = "insidePush";
    /**
     * 落地页领取有礼
     **/
    public static final String LANDING_AWARD = "landingAward";
    public static final String POPUP_MANUAL = "popupManual";
    public static final String POPUP_DIRECT = "popupDirect";
    @SerializedName("activityId")
    public String activityId;
    @SerializedName("activityName")
    public String activityName;
    @SerializedName("activityDesc")
    public String activityDesc;
    @SerializedName("triggerWay")
    public String triggerWay;
    @SerializedName("triggerContent")
    public TriggerContent triggerContent;
    @SerializedName("awardInfo")
    public AwardInfo awardInfo;
    /**
     * Only the value 1 counts as shown in isShown(); 0, 2 or any other value does not.
     */
    @SerializedName("isShow")
    public int isShow;
    /**
     * 回执
     **/
    @SerializedName("receiptType")
    public String receiptType;


    /**
     * Returns "" when awardInfo is missing, but returns null when awardInfo exists without an
     * awardId.
     */
    public String getAwardId() {
        return awardInfo != null?awardInfo.awardId:"";
    }

    /**
     * Returns the trimmed backgroundColor when it is non-empty, so " abc " gives "abc". A null or
     * empty colour falls back to the fixed default string.
     */
    public String getBlackGoldText() {
        String result = "123123";
        if(triggerContent != null && !TextUtils.isEmpty(triggerContent.backgroundColor)){
            result = triggerContent.backgroundColor.trim();
        }
        return result;
    }

    /**
     * Returns Collections.emptyList() when awardInfo or its couponList is null. That list is
     * immutable, so callers must not add to it.
     */
    public List<CouponInfo> getCoupons() {
        return awardInfo != null && awardInfo.couponList != null?awardInfo.couponList:Collections.<CouponInfo>emptyList();
    }

    /**
     * Despite its name, this reads drawAwardUrl from triggerContent.
     */
    public String getContentDesc() {
        return triggerContent != null?triggerContent.drawAwardUrl:"";
    }

    /**
     * Despite its name, this reads popupManualUrl, not a trigger-way value. The same name-to-field
     * mismatch holds for the getters below.
     */
    public String getTriggerType() {
        return triggerContent != null?triggerContent.popupManualUrl:"";
    }

    public String getTriggerUrl() {
        return triggerContent != null?triggerContent.popupDirectUrl:"";
    }

    public String getTriggerLink() {
        return triggerContent != null?triggerContent.insidePushContent:"";
    }

    public String getTriggerTitle() {
        return triggerContent != null?triggerContent.insidePushTitle:"";
    }

    public String getTriggerImage() {
        return triggerContent != null?triggerContent.insidePushUrl:"";
    }

    /**
     * Checks only that the blackGold block is present; its discount value is never looked at.
     */
    public boolean hasBlackGold() {
        return awardInfo != null && awardInfo.blackGold != null;
    }

    /**
     * False for both null and "" receiptType.
     */
    public boolean hasReceipt() {
        return !TextUtils.isEmpty(receiptType);
    }

    public boolean isShown() {
        return isShow == 1;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing ActivityInfo2. Amounts,
     * dates and counts are kept as strings.
     */
    public class CouponInfo implements Serializable{
        @SerializedName("bonusSn")
        public String bonusSn;
        @SerializedName("name")
        public String name;
        @SerializedName("money")
        public String money;
        @SerializedName("endDate")
        public String endDate;
        @SerializedName("numberForShow")
        public String numberForShow;
        @SerializedName("maxAmount")
        public String maxAmount;
        @SerializedName("unitForShow")
        public String unitForShow;
    }

    /**
     * discount is package-private and has no accessor here. In this class only its presence is
     * tested, through hasBlackGold().
     */
    public class BlackGoldInfo {
        @SerializedName("discount")
        double discount;
    }

    public class AwardInfo {
        @SerializedName("awardName")
        public String awardName;
        @SerializedName("awardId")
        public String awardId;
        @SerializedName("awardDesc")
        public String awardDesc;
        @SerializedName("deliverAwardNum")
        public String deliverAwardNum;
        @SerializedName("awardType")
        public String awardType;
        @SerializedName("blackGold")
        public BlackGoldInfo blackGold;
        @SerializedName("couponList")
        public List<CouponInfo> couponList;
    }

    public class TriggerContent {
        @SerializedName("insidePushUrl")
        public String insidePushUrl;
        @SerializedName("insidePushContent")
        public String insidePushContent;
        @SerializedName("insidePushTitle")
        public String insidePushTitle;
        @SerializedName("popupManualUrl")
        public String popupManualUrl;
        @SerializedName("drawAwardUrl")
        public String drawAwardUrl;
        @SerializedName("popupDirectUrl")
        public String popupDirectUrl;
        @SerializedName("backgroundColor")
        public String backgroundColor;
    }
}
