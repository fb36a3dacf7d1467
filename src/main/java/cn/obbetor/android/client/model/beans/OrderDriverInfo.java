/*
 * Holds one order's driver details as public fields, mostly strings, plus longitude and latitude
 * as doubles.
 */
package cn.obbetor.android.client.model.beans;

/**
 * 订单对应的代驾司机信息
 *
 */
public class OrderDriverInfo {

    public String driver_id;
    public String name;
    public String phone;
    public String picture_small;
    public String service_times;
    public String domicile;
    public String year;
    public String distance;
    public String new_level;
    public String state;
    public String recommand;
    public String recommand_begin_time;
    public String recommand_end_time;
    public String goback;
    public String idCard;
    /**
     * Only the coordinates are doubles; distance and the other number-like values stay strings.
     */
    public double longitude, latitude;

    /**
     * The parameter order is not the field order: year and state come before domicile, and
     * longitude comes before latitude, so positional arguments must follow this signature.
     */
    public OrderDriverInfo(String driver_id, String name, String year, String state,
                           String domicile, String new_level, String recommand, String recommand_begin_time,
                           String recommand_end_time, String goback, String service_times, String distance,
                           double longitude, double latitude, String picture_small, String phone, String idCard) {
        super();
        this.driver_id = driver_id;
        this.name = name;
        this.year = year;
        this.state = state;
        this.domicile = domicile;// 籍贯
        this.new_level = new_level;// 工作类型
        this.recommand = recommand;
        this.recommand_begin_time = recommand_begin_time;
        this.recommand_end_time = recommand_end_time;
        this.goback = goback;
        this.service_times = service_times;// 服务次数
        this.distance = distance;// 距离
        this.longitude = longitude;
        this.latitude = latitude;
        this.picture_small = picture_small;// 头像
        this.phone = phone;
        this.idCard = idCard;

    }

    /**
     * Leaves every string null and both coordinates 0.0 until fields are assigned.
     */
    public OrderDriverInfo() {
    }

}
