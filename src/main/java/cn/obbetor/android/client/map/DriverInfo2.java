/*
 * Gson-mapped driver profile for an order, holding name, pictures in three sizes, level, age,
 * service count, a gold-driver flag and phone data.
 */
package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverInfo2 implements Serializable {

    private static final long SERIAL_VERSION_UID = -20200722111301L;

    
    @SerializedName("driver_id")
    public String driverId;

    @SerializedName("name")
    public String name;
    
    @SerializedName("picture_large")
    public String pictureLarge;
    
    @SerializedName("level")
    public String level;

    /**
     * The Java name is spelled differently from the JSON key recommand; only the annotation ties
     * the two together.
     */
    @SerializedName("recommand")
    public int recommend;

    /** 代驾年龄 */
    @SerializedName("driver_age")
    public String driverAge;
    
    /** 服务次数 */
    @SerializedName("service_times")
    public String serviceTimes;
    
    /**
     * The JSON key id maps to driverCode, which is separate from driverId read from driver_id.
     */
    @SerializedName("id")
    public String driverCode;
    
    /** 金牌司机 */
    @SerializedName("is_jinpai")
    public boolean isJinpai;

    @SerializedName("gold_icon")
    public String goldIcon;

    @SerializedName("driver_phone")
    public String driverPhone;

    /**
     * Stays 0 when the JSON omits virtual_phone, because the field initializer runs when the
     * object is constructed.
     */
    @SerializedName("virtual_phone")
    public int virtualPhone = 0;

    @SerializedName("picture_small")
    public String pictureSmall;

    @SerializedName("picture_middle")
    public String pictureMiddle;

    @SerializedName("booking_id")
    public String bookingId;
}
