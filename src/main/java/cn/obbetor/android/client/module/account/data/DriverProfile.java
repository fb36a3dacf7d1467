/*
 * Carries a driver's profile as bound by Gson from JSON keys: contact data, city, car details,
 * emergency contact, level and enterprise status. It defines no behaviour, so callers interpret
 * the raw values; gender, level and enterpriseType read 0 when their keys are absent, and string
 * flags such as levelSwitch and isEnterpriseUser stay unparsed.
 */
package cn.obbetor.android.client.module.account.data;

import com.google.gson.annotations.SerializedName;

public class DriverProfile {
    @SerializedName("phone")
    public String phone;
    @SerializedName("name")
    public String name;
    @SerializedName("city_id")
    public String cityId;
    @SerializedName("gender")
    public int gender;
    @SerializedName("car_num")
    public String carNum;
    @SerializedName("level")
    public int level;
    @SerializedName("car_model")
    public String carModel;
    @SerializedName("age_str")
    public String ageStr;
    @SerializedName("em_contact")
    public String emContact;
    @SerializedName("em_phone")
    public String emPhone;
    @SerializedName("level_switch")
    public String levelSwitch;
    @SerializedName("gender_desc")
    public String genderDesc;
    @SerializedName("level_desc")
    public String levelDesc;
    @SerializedName("city_name")
    public String cityName;
    @SerializedName("is_enterprise_user")
    public String isEnterpriseUser;
    @SerializedName("enterprise_type")
    public int enterpriseType;
}
