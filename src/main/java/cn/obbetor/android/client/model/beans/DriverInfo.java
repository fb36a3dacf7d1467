package cn.obbetor.android.client.model.beans;

import android.text.TextUtils;

import cn.obbetor.android.client.util.ScreenUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * 描述：司机信息.
 */
public class DriverInfo implements Serializable {
    /**
     * Fixed serialVersionUID; adding or removing fields changes the stored form, which this id
     * will not flag.
     */
    private static final long serialVersionUID = -5545243091666973019L;
    /**
     * 司机代码
     */
    private String driver_id;

    /**
     * 司机小头像
     */

    private String picture_small;

    /**
     * 司机名字
     */
    private String name;

    /**
     * 司机年龄
     */
    private String year;
    /**
     * 司机状态
     */
    private String state;

    /**
     * 订单状态
     */
    private String order_state;

    /**
     * 订单状态码
     */
    private String order_state_code;


    /**
     * 司机大头像
     */

    private String pic_large;

    /**
     * 司机居住地
     */
    private String domicile;

    /**
     * 司机等级
     */
    private String level;

    /**
     * Stored as int but set from a string through ScreenUtil.parseInt.
     */
    private int recommand;

    private String service_times;

    /**
     * 距离
     */
    private String distance;

    /**
     * 纬度
     */
    private double latitude;

    /**
     * 经度
     */
    private double longtitude;

    /**
     * 排序时间开始
     */
    private String recommand_begin_time;

    /**
     * 排序时间结束
     */
    private String recommand_end_time;

    /**
     * 司机电话（下单完成）
     */
    private String phone;

    /**
     * 身份证号
     */
    private String idCard;

    private String order_id;

    private String booking_id;
    private String cancel_type;
    private String goback;
    private String ready_time;
    private int is_remote;

    /**
     * 标记司机角色
     */
    private int role = 1;

    /**
     * 司机选择的备注
     */
    private int select;

    /**
     * Neither delay nor timeout is filled by parse; both are set only through their setters.
     */
    private int delay;                // 接单延迟

    private int timeout;            // 接单超时

    private double customer_lng;

    private double customer_lat;

    public DriverInfo() {

    }

    /**
     * Shallow copy by reflection over every declared field, including the static serialVersionUID
     * and the comparator. A field that fails to copy is logged and left at its default, so the
     * copy can be partial without any error.
     */
    public DriverInfo copy() {
        DriverInfo info = new DriverInfo();
        Field[] fields = DriverInfo.class.getDeclaredFields();
        for (Field field : fields) {
            // Needed because every instance field is private.
            field.setAccessible(true);
            try {
                field.set(info, field.get(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 构造函数
     *
     * @param jsonObject 司机Json
     */
    public DriverInfo(JSONObject jsonObject) {
        parse(jsonObject);
    }


    /**
     * 判断是否是远程司机.
     */
    public boolean isRemote() {
        if (is_remote == 1) {
            return true;
        }
        return false;
    }

    /**
     * 判断司机是否可用
     *
     * @return 可用标记
     */
    public boolean isAvaliable() {
        // Available only when state is exactly "0"; a null or empty state is not available.
        return !TextUtils.isEmpty(state) && "0".equals(state);
    }

    /**
     * Busy only when state is exactly "1"; any other value is neither busy nor, unless "0",
     * available.
     */
    public boolean isBusy() {
        return "1".equals(getState());
    }

    /**
     * Some keys differ from the field names: "picture_large" fills pic_large, "new_level" fills
     * level, and "longitude" fills longtitude. Missing keys leave strings empty or null, depending
     * on the helper used.
     */
    private void parse(JSONObject jsonObject) {
        setDriver_id(ScreenUtil.optString(jsonObject, "driver_id"));
        setPicture_small(ScreenUtil.optString(jsonObject, "picture_small"));
        setName(ScreenUtil.optString(jsonObject, "name"));
        setYear(ScreenUtil.optString(jsonObject, "year"));
        setState(ScreenUtil.optString(jsonObject, "state"));
        setOrder_state(jsonObject.optString("order_state"));
        setOrder_state_code(jsonObject.optString("order_state_code"));
        setPic_large(jsonObject.optString("picture_large"));
        setDomicile(ScreenUtil.optString(jsonObject, "domicile"));
        // Reads "new_level", not "level".
        setLevel(ScreenUtil.optString(jsonObject, "new_level"));
        setRecommand(ScreenUtil.optString(jsonObject, "recommand"));
        setService_times(ScreenUtil.optString(jsonObject, "service_times"));
        setDistance(ScreenUtil.optString(jsonObject, "distance"));
        // Coordinates go through the string setters; a value that cannot be parsed leaves the
        // previous value in place, 0.0 on a new object.
        setLongtitude(ScreenUtil.optString(jsonObject, "longitude"));
        setLatitude(ScreenUtil.optString(jsonObject, "latitude"));
        setIs_remote(jsonObject.optInt("is_remote"));
        setGoback(jsonObject.optString("goback"));
        setReadyTime(jsonObject.optString("ready_time"));
    }

    /**
     * Identity is driver_id alone. A driver without an id never equals anyone, not even itself.
     */
    public boolean equalsDriver(DriverInfo another) {
        if (another == null) {
            return false;
        }
        if (TextUtils.isEmpty(driver_id)) {
            return false;
        }
        return driver_id.equals(another.getDriverId());
    }

    /**
     * Gets the value of role
     *
     * @return Returns the role.
     */
    public int getRole() {
        return role;
    }

    /**
     * Sets the value of role
     *
     * @param role The role to set.
     */
    public void setIs_remote(int is_remote) {
        this.is_remote = is_remote;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Gets the value of driver
     *
     * @return Returns the driver.
     */
    public String getDriverId() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    /**
     * Gets the value of picture
     *
     * @return Returns the picture.
     */

    public String getPicture_small() {
        return picture_small;
    }

    public void setPicture_small(String picture_small) {
        this.picture_small = picture_small;
    }

    /**
     * Gets the value of name
     *
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of name
     *
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the value of year
     *
     * @return Returns the year.
     */
    public String getYear() {
        return year;
    }

    /**
     * Sets the value of year
     *
     * @param year The year to set.
     */
    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Gets the value of state
     *
     * @return Returns the state.
     */
    public String getState() {
        return state;
    }

    public String getPic_large() {
        return pic_large;
    }

    public void setPic_large(String pic_large) {
        this.pic_large = pic_large;
    }

    public String getOrder_state() {
        return order_state;
    }

    public String getOrderStateCode() {
        return order_state_code;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }

    public void setOrder_state_code(String order_state_code) {
        this.order_state_code = order_state_code;
    }

    /**
     * Sets the value of state
     *
     * @param state The state to set.
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Gets the value of domicile
     *
     * @return Returns the domicile.
     */
    public String getDomicile() {
        return domicile;
    }

    /**
     * Sets the value of domicile
     *
     * @param domicile The domicile to set.
     */
    public void setDomicile(String domicile) {
        this.domicile = domicile;
    }

    /**
     * Gets the value of level
     *
     * @return Returns the level.
     */
    public String getLevel() {
        // Never returns null; a missing level becomes "".
        return TextUtils.isEmpty(level) ? "" : level;
    }

    /**
     * Sets the value of level
     *
     * @param level The level to set.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Gets the value of recommand
     *
     * @return Returns the recommand.
     */
    public int getRecommand() {
        return recommand;
    }

    /**
     * Sets the value of recommand
     *
     * @param recommand The recommand to set.
     */
    public void setRecommand(String recommand) {
        // Conversion is delegated to ScreenUtil.parseInt; this class does not handle bad input
        // itself.
        this.recommand = ScreenUtil.parseInt(recommand);
    }

    /**
     * Gets the value of service_times
     *
     * @return Returns the service_times.
     */
    public String getService_times() {
        return service_times;
    }

    /**
     * Sets the value of service_times
     *
     * @param service_times The service_times to set.
     */
    public void setService_times(String service_times) {
        this.service_times = service_times;
    }

    /**
     * Gets the value of distance
     *
     * @return Returns the distance.
     */
    public String getDistance() {
        return distance;
    }

    /**
     * Sets the value of distance
     *
     * @param distance The distance to set.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Gets the value of latitude
     *
     * @return Returns the latitude.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Sets the value of latitude
     *
     * @param latitude The latitude to set.
     */
    public void setLatitude(String latitude) {
        try {
            // A null or non-numeric string throws inside the try block; the exception is logged
            // and the field keeps its old value.
            this.latitude = Double.valueOf(latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the value of longtitude
     *
     * @return Returns the longtitude.
     */
    public double getLongtitude() {
        return longtitude;
    }

    /**
     * Sets the value of longtitude
     *
     * @param longtitude The longtitude to set.
     */
    public void setLongtitude(String longtitude) {
        try {
            // Same rule as setLatitude: on a parse failure the old value is kept.
            this.longtitude = Double.valueOf(longtitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the value of recommand_begin_time
     *
     * @return Returns the recommand_begin_time.
     */
    public String getRecommand_begin_time() {
        return recommand_begin_time;
    }

    /**
     * Sets the value of recommand_begin_time
     *
     * @param recommand_begin_time The recommand_begin_time to set.
     */
    public void setRecommand_begin_time(String recommand_begin_time) {
        this.recommand_begin_time = recommand_begin_time;
    }

    /**
     * Gets the value of recommand_end_time
     *
     * @return Returns the recommand_end_time.
     */
    public String getRecommand_end_time() {
        return recommand_end_time;
    }

    /**
     * Sets the value of recommand_end_time
     *
     * @param recommand_end_time The recommand_end_time to set.
     */
    public void setRecommand_end_time(String recommand_end_time) {
        this.recommand_end_time = recommand_end_time;
    }

    /**
     * Gets the value of phone
     *
     * @return Returns the phone.
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Sets the value of phone
     *
     * @param phone The phone to set.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Gets the value of idCard
     *
     * @return Returns the idCard.
     */
    public String getIdCard() {
        return idCard;
    }

    /**
     * Sets the value of idCard
     *
     * @param idCard The idCard to set.
     */
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * Gets the value of select
     *
     * @return Returns the select.
     */
    public int getSelect() {
        return select;
    }

    /**
     * Sets the value of select
     *
     * @param select The select to set.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    /**
     * Gets the value of delay
     *
     * @return Returns the delay.
     */
    public int getDelay() {
        return delay;
    }

    /**
     * Sets the value of delay
     *
     * @param delay The delay to set.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Gets the value of order_id
     *
     * @return Returns the order_id.
     */
    public String getOrder_id() {
        return order_id;
    }

    /**
     * Sets the value of order_id
     *
     * @param order_id The order_id to set.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * Gets the value of customer_lng
     *
     * @return Returns the customer_lng.
     */
    public double getCustomer_lng() {
        return customer_lng;
    }

    /**
     * Sets the value of customer_lng
     *
     * @param customer_lng The customer_lng to set.
     */
    public void setCustomer_lng(double customer_lng) {
        this.customer_lng = customer_lng;
    }

    /**
     * Gets the value of customer_lat
     *
     * @return Returns the customer_lat.
     */
    public double getCustomer_lat() {
        return customer_lat;
    }

    /**
     * Sets the value of customer_lat
     *
     * @param customer_lat The customer_lat to set.
     */
    public void setCustomer_lat(double customer_lat) {
        this.customer_lat = customer_lat;
    }

    /**
     * Gets the value of timeout
     *
     * @return Returns the timeout.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the value of timeout
     *
     * @param timeout The timeout to set.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Gets the value of cancel_type
     *
     * @return Returns the cancel_type.
     */
    public String getCancel_type() {
        return cancel_type;
    }

    /**
     * Sets the value of cancel_type
     *
     * @param cancel_type The cancel_type to set.
     */
    public void setCancel_type(String cancel_type) {
        this.cancel_type = cancel_type;
    }

    /**
     * 设置当前司机是否忙碌
     *
     * @param busy
     */
    public void setBusy(boolean busy) {
        // Writes the same codes that isBusy and isAvaliable read: "1" for busy, "0" for free.
        state = (busy) ? "1" : "0";
    }

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public String getGoback() {
        return goback;
    }

    public void setGoback(String goback) {
        this.goback = goback;
    }

    /**
     * 获取预计到达时间
     *
     * @return 预计到达时间
     */
    public String getReadyTime() {
        return ready_time;
    }

    public void setReadyTime(String ready_time) {
        this.ready_time = ready_time;
    }

    @Override
    public String toString() {
        return "DriverInfo [" +
                "driver_id=" + driver_id +
                ", picture_small=" + picture_small +
                ", name=" + name + ", year=" + year +
                ", state=" + state +
                ", domicile=" + domicile +
                ", level=" + level +
                ", recommand=" + recommand +
                ", service_times=" + service_times +
                ", distance=" + distance +
                ", latitude=" + latitude +
                ", longtitude=" + longtitude +
                ", recommand_begin_time=" + recommand_begin_time +
                ", recommand_end_time=" + recommand_end_time +
                ", phone=" + phone +
                ", idCard=" + idCard +
                ", role=" + role +
                ", customer_lng=" + customer_lng +
                ", customer_lat=" + customer_lat +
                ", order_state=" + order_state +
                ", order_state_code=" + order_state_code +
                ", booking_id=" + booking_id +
                ", delay=" + delay +
                ", timeout=" + timeout +
                ", cancel_type=" + cancel_type +
                ", order_id=" + order_id +
                ", pic_large=" + pic_large +
                ']';
    }


    /**
     * Compares distances as numbers when both parse, otherwise as lower-cased strings. A null
     * distance on either driver throws a NullPointerException.
     */
    public static Comparator<DriverInfo> DriverDistanceAscendComparator = new Comparator<DriverInfo>() {
        public int compare(DriverInfo info1, DriverInfo info2) {
            String distance1 = info1.getDistance().toLowerCase();
            String distance2 = info2.getDistance().toLowerCase();
            try {
                return Double.compare(Double.parseDouble(distance1), Double.parseDouble(distance2));
            } catch (NumberFormatException e) {
                return distance1.compareTo(distance2);
            }
        }
    };
}
