/*
 * Holds an order's submission data as plain fields behind getters and setters, and is serializable
 * so it can be passed as a whole. Several accessors are aliases of one field. The start and end
 * locations are public fields and are also reached through the Location, Address and Finish
 * getters and setters, and the source is read through two getters, so a change made through one is
 * seen by all. The pick-up point is kept twice, as lat/lng and as startLat/startLng, and
 * getLatitude/getLongitude choose between them.
 */
package cn.obbetor.android.client.order.booking;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.map.ActivityBanner;
import cn.obbetor.android.client.model.beans.EstimateCost;

/**
 * The details of an order as it is submitted: addresses, contact, coupons, driver choice and
 * booking type. It is built locally when an order is sent, or from a booking the server lists.
 */
public class OrderInfo implements Serializable {

    /**
     * Read and written directly as well; getStartLocation, getStartAddress and their setters all
     * share this one field.
     */
    public LocationInfo startLocation;
    /**
     * Shared by the End, EndAddress and Finish accessors; while it is null, getEndLatitude and
     * getEndLongitude report 0.
     */
    public LocationInfo finishLocation;
    public int contactMode;
    public int contactType;

    private String orderId;
    private String userId;
    private OrderType orderType;
    private String source;
    private String channel;
    private String phone;
    private String contactPhone;
    private String address;
    private String startName;
    /**
     * Separate from startLocation: setting one never updates the other, so both must be set if
     * both are read.
     */
    private double startLat;
    private double startLng;
    /**
     * The booking's own pick-up point; 0 means unset, and getLatitude/getLongitude then fall back
     * to startLat/startLng.
     */
    private double lat;
    private double lng;
    private double customerLat;
    private double customerLng;
    private String driverId;
    private String driverName;
    private String selectDriverId;
    private String selectDriverName;
    private List<ActivityBanner> drivers;
    private String bonusSn;
    private String bonusSns;
    private String inviteNo;
    private String couponNos;
    private String couponNames;
    private boolean hasCoupon;
    private boolean autoCoupon;
    private boolean multi;
    private boolean cashPay;
    private boolean useIncService;
    private boolean selected;
    private int number;
    private int timeout;
    private long bookingTime;
    private double fee;
    private String remark;
    /**
     * Read back through getOrderTime.
     */
    private Date createTime;
    private EstimateCost estimateCost;

    public String getOrderId() {
        return orderId;
    }

    public String getUserId() {
        return userId;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns the same field as getSource, so the two always agree.
     */
    public String getOrderSource() {
        return source;
    }

    public String getChannel() {
        return channel;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public LocationInfo getStartLocation() {
        return startLocation;
    }

    /**
     * Writes the public field, so the change shows through every start accessor.
     */
    public void setStartLocation(LocationInfo startLocation) {
        this.startLocation = startLocation;
    }

    /**
     * Alias of getStartLocation; setStartAddress below writes the same field as setStartLocation.
     */
    public LocationInfo getStartAddress() {
        return startLocation;
    }

    public void setStartAddress(LocationInfo startAddress) {
        this.startLocation = startAddress;
    }

    public LocationInfo getEndLocation() {
        return finishLocation;
    }

    public void setEndLocation(LocationInfo endLocation) {
        this.finishLocation = endLocation;
    }

    /**
     * Alias of getEndLocation and getFinishLocation.
     */
    public LocationInfo getEndAddress() {
        return finishLocation;
    }

    public void setEndAddress(LocationInfo endAddress) {
        this.finishLocation = endAddress;
    }

    public LocationInfo getFinishLocation() {
        return finishLocation;
    }

    public double getStartLatitude() {
        return startLat;
    }

    public double getStartLongitude() {
        return startLng;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    /**
     * Taken from finishLocation rather than a separate field, unlike the start, which has
     * startLat. A missing finish location reads as 0, so callers cannot tell it apart from a real
     * 0 coordinate.
     */
    public double getEndLatitude() {
        return finishLocation == null ? 0 : finishLocation.lat;
    }

    public double getEndLongitude() {
        return finishLocation == null ? 0 : finishLocation.lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /** The pick-up latitude: the booking's own one, else the submitted start. */
    public double getLatitude() {
        // A latitude of exactly 0 counts as unset: lat 0 with startLat 31.2 gives 31.2, while lat
        // 30.5 gives 30.5 whatever startLat is.
        return lat != 0 ? lat : startLat;
    }

    /** The pick-up longitude: the booking's own one, else the submitted start. */
    public double getLongitude() {
        // Same rule as getLatitude but tested on lng alone, so a booking with lat set and lng 0
        // pairs its own latitude with the start's longitude.
        return lng != 0 ? lng : startLng;
    }

    public void setCustomerLat(double customerLat) {
        this.customerLat = customerLat;
    }

    public void setCustomerLng(double customerLng) {
        this.customerLng = customerLng;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setSelectDriverId(String selectDriverId) {
        this.selectDriverId = selectDriverId;
    }

    public void setSelectDriverName(String selectDriverName) {
        this.selectDriverName = selectDriverName;
    }

    public List<ActivityBanner> getDrivers() {
        return drivers;
    }

    public String getBonusSn() {
        return bonusSn;
    }

    public void setBonusSns(String bonusSns) {
        this.bonusSns = bonusSns;
    }

    public String getInviteNo() {
        return inviteNo;
    }

    public void setCouponNos(String couponNos) {
        this.couponNos = couponNos;
    }

    public void setCouponNames(String couponNames) {
        this.couponNames = couponNames;
    }

    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public void setAutoCoupon(boolean autoCoupon) {
        this.autoCoupon = autoCoupon;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setCashPay(boolean cashPay) {
        this.cashPay = cashPay;
    }

    public void setUseIncService(boolean useIncService) {
        this.useIncService = useIncService;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The number of drivers the order asks for: its callers count the booking's trips by it. */
    public int getSeconds() {
        // Reads the number field set by setNumber; no time value is involved.
        return number;
    }

    public long getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(long bookingTime) {
        this.bookingTime = bookingTime;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getOrderTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setEstimateCost(EstimateCost estimateCost) {
        this.estimateCost = estimateCost;
    }
}
