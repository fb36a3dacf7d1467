/*
 * Holds a user's account as bound by Gson, with helpers that turn raw codes into answers: a masked
 * phone, gender checks, VIP and verification flags, a level type and display names for the
 * personal and enterprise accounts. Promotions come from the nested grade info and labels from
 * RechargeText, and each helper falls back to null or a fixed Chinese label when its source is
 * missing. The int flags are compared with fixed values such as 1 or 2, so an absent key, read as
 * 0, yields false.
 */
package cn.obbetor.android.client.module.account.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import cn.obbetor.android.client.location.model.LocationInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserAccount implements Serializable {

    @SerializedName("id")
    public String userId;

    @SerializedName("phone")
    public String phone;

    @SerializedName("phoneMd5")
    public String phoneMd5;

    @SerializedName("backup_phone")
    public String backupPhone;

    @SerializedName("name")
    public String name;

    @SerializedName("sex")
    public int sex;

    @SerializedName("gender")
    public int gender;

    @SerializedName("msg")
    public String msg;

    @SerializedName("vip")
    public int vip;

    @SerializedName("ecoins")
    public long ecoins;

    @SerializedName("balance")
    public String balance;

    @SerializedName("balance_vip")
    public String balanceVip;

    @SerializedName("balance_normal")
    public String balanceNormal;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("can_update_birthday")
    public int canUpdateBirthday;

    @SerializedName("car_info")
    public String carInfo;

    @SerializedName("common_address")
    public List<LocationInfo> commonAddress;

    @SerializedName("is_verified")
    public int isVerified;

    @SerializedName("balance_pay")
    public String balancePay;

    @SerializedName("recharge_banner")
    public String rechargeBanner;

    @SerializedName("recharge_type")
    public RechargeText rechargeType;

    @SerializedName("id_card")
    public String idCard;

    @SerializedName("company")
    public String company;

    @SerializedName("viptype")
    public String viptype;

    @SerializedName("level_rules")
    public LevelRules levelRules;

    @SerializedName("customer_level")
    public int customerLevel;

    /**
     * Gson reads the JSON object's keys as Integer, so each pay type name is looked up by its
     * numeric code.
     */
    @SerializedName("pay_type")
    public HashMap<Integer, String> payTypeNames;

    @SerializedName("pay_type_sub_title")
    public SubscriptionFlags payTypeSubTitle;

    @SerializedName("trip_recording_status")
    public String tripRecordingStatus;

    @SerializedName("call_orders")
    public int callOrders;

    @SerializedName("max_driver_count")
    public int maxDriverCount;

    @SerializedName("blocked")
    public int blocked;

    @SerializedName("customer_grade_info")
    public CustomerGradeInfo customerGradeInfo;

    /**
     * The three extra fields carry no SerializedName, and no shown method reads them.
     */
    public String extraInfo;

    public int extraType;

    public int extraCount;

    /**
     * Replaces a null list with an empty one before reading, so getCommonAddresses returns an
     * empty list rather than null once this has run. An index at or past the end gives null (size
     * 2 and index 2, for example), and the index must not be negative.
     */
    public LocationInfo commonAddressAt(int location) {
        if (commonAddress == null) {
            commonAddress = new ArrayList<>();
        }
        return (location >= commonAddress.size()) ? null : commonAddress.get(location);
    }

    public List<LocationInfo> getCommonAddresses() {
        return commonAddress;
    }

    public LevelType getLevelType() {
        return levelTypeOf(customerLevel);
    }

    /**
     * Stars every character that has at least three characters before it and four after it, so
     * "12345678901" becomes "123****8901". Strings of seven characters or fewer come back
     * unchanged, and null or empty gives an empty string.
     */
    public String getMaskedPhone() {
        if (!TextUtils.isEmpty(phone)) {
            return phone.replaceAll("(?<=.{3}).(?=.{4})", "*");
        }

        return "";
    }


    public Promotion getEcologyPromotion(){
        return customerGradeInfo != null ? customerGradeInfo.ecology : null;
    }

    public Promotion getEnterprisePromotion(){
        return customerGradeInfo != null ? customerGradeInfo.enterprise : null;
    }

    /**
     * Uses textMe only when rechargeType exists and its text is non-empty, otherwise a fixed
     * Chinese label; getEnterpriseAccountName does the same with textVip.
     */
    public String getPersonalAccountName(){
        return rechargeType != null && !TextUtils.isEmpty(rechargeType.textMe) ? rechargeType.textMe : "个人账户";
    }

    public Promotion getRecommendPromotion(){
        return customerGradeInfo != null ? customerGradeInfo.recommend : null;
    }

    public Promotion getSvipPromotion(){
        return customerGradeInfo != null ? customerGradeInfo.svipOrTemporary : null;
    }

    public String getEnterpriseAccountName(){
        return rechargeType != null && !TextUtils.isEmpty(rechargeType.textVip) ? rechargeType.textVip : "企业账户";
    }

    /**
     * Either field equal to 2 counts, and isMale checks for 1 separately, so sex 1 with gender 2
     * makes both methods true.
     */
    public boolean isFemale() {
        return sex == 2 || gender == 2;
    }

    public boolean isMale() {
        // Either field set to 1 means male, as isFemale reads 2 for female.
        return sex == 1 || gender == 1;
    }

    public boolean isVerified() {
        return isVerified == 1;
    }

    public boolean isBlocked() {
        return blocked == 1;
    }

    public boolean isVip() {
        return vip > 0;
    }

    public boolean isFormalVip() {
        // Returns false when vip > 0 and viptype is null.
        return vip > 0 && "0".equals(viptype);
    }

    /**
     * Codes 4, 5 and 6 all map to NORMAL, and 1 to 3 map to the named tiers; 0 or any other value,
     * negatives included, ends in DO_NOT_EXIT.
     */
    private LevelType levelTypeOf(int alias) {
        if (alias == 4 || alias == 5 || alias == 6) {
            return LevelType.NORMAL;
        } else {
            if (alias == 1) {
                return LevelType.WHITE_GOLDEN;
            } else if (alias == 2) {
                return LevelType.GOLDEN;
            } else if (alias == 3) {
                return LevelType.SILVER;
            } else if (alias == 0) {
                return LevelType.DO_NOT_EXIT;
            } else {
                return LevelType.DO_NOT_EXIT;
            }
        }
    }

    public boolean canUpdateBirthday() {
        return canUpdateBirthday == 1;
    }


    /**
     * Not static, so each instance is tied to an enclosing UserAccount; the four promotion getters
     * return null whenever this object is missing.
     */
    class CustomerGradeInfo implements  Serializable{
        @SerializedName("ecology")
        public Promotion ecology;
        @SerializedName("enterprise")
        public Promotion enterprise;
        @SerializedName("svipOrTemporary")
        public Promotion svipOrTemporary;
        @SerializedName("recommend")
        public Promotion recommend;
    }



    public enum LevelType {
        WHITE_GOLDEN, GOLDEN, SILVER, NORMAL, DO_NOT_EXIT
    }

}
