/*
 * Integer status codes for the order map, grouped by thousands: 1000s for order events, 2000s for
 * driver events, 3000s for system events, and 0 as the default. The driver group's base is 2001,
 * so its members start at 2002.
 */
package cn.obbetor.android.client.map.order;

public interface MapStatusCodes {

    /**
     * 默认
     */
    public final static int DEFAULT = 0;

    /**
     * 订单相关的状态
     */
    public final static int ORDER_BASE = 1000;

    /**
     * 开始服务
     */
    public final static int ORDER_STARTED = 1001;

    /**
     * 司机到达
     */
    public final static int ORDER_ARRIVED = 1002;



    /**
     * 司机相关的状态
     */
    public final static int DRIVER_BASE = 2001;

    /**
     * 司机等待
     */
    public final static int DRIVER_WAITING = 2002;

    /**
     * 司机取消
     */
    public final static int DRIVER_CANCELLED = 2003;

    /**
     * 系统相关的状态
     */
    public final static int SYSTEM_BASE = 3000;

    /**
     * 系统通知
     */
    public final static int SYSTEM_NOTICE = 3001;

}
