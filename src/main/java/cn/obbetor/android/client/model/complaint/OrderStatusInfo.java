/*
 * Serializable order snapshot holding pickup address, driver phone, order number, remark and three
 * integer codes, filled and read through setters and getters. Every field starts as null or 0
 * until its setter is called, and no setter validates or converts its value.
 */
package cn.obbetor.android.client.model.complaint;

import java.io.Serializable;

public class OrderStatusInfo implements Serializable {

    private static final long serialVersionUID = 997130070625721265L;

    /**
     * The same default value 1 in string and in int form, for code that holds the order type as
     * text or as a number.
     */
    public static final String TYPE_DEFAULT_CODE = "1";
    // 移动订单
    public static final int TYPE_DEFAULT = 1;

    private String pickupAddress;
    private String driverPhone;
    private String orderNo;
    private String remark;
    private int status;
    private int serviceLevel;
    /**
     * orderType starts at 0, not TYPE_DEFAULT, so an object whose setter was never called does not
     * report the default type.
     */
    private int orderType;

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getRemark() {
        return remark;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setServiceLevel(int serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public int getStatus() {
        return status;
    }

}
