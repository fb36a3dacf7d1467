/*
 * Lists order states, each with an integer status code, and converts a code back to a constant
 * through fromCode. Several constants' codes are absent from fromCode, so it is not the inverse of
 * getCode for every value.
 */
package cn.obbetor.android.client.api.model;

import java.io.Serializable;

public enum OrderStatus implements Serializable {

    // 未知
    Unknown(-1),

    // 订单事务开始
    Booking(11),

    // 正在呼叫，通知司机，没有司机接单
    Calling1(101),

    // 正在通知下一个司机
    Calling2(201),

    // 接受状态，司机还未到达指定地点
    Accepted(301),

    // 开始计时，司机正在等待
    Waiting(302),

    // 开始上车，计费，司机正向目的地开车
    Driving(303),

    // 到达目的地
    Destination(304),

    // 未有人接单
    NoDriverResponse(401),

    // 乘客取消
    CanceledByUser(403),

    // 司机取消
    CanceledByDriver(404),

    Completed1(500),

    Completed(501),

    ServerCancelByUser(502),

    ServerCancelByUser1(503),

    Canceled(504),

    CanceledByDriverNew(505),

    ServerForceCompleted(511),

    ServerForceClose(512),

    ServerOptionServiceCancel(513),
    Settled(600),

    // 预约订单开始，向司机发出呼叫
    AppointmentCalling(0),

    // 预生成订单，还未支付
    SubmitSucessNoPay(5),

    // 预约订单已被司机接受
    AppointmentAccepted(2001),

    AppointmentTimeout(7001),

    // 预约订单待开始
    AppointmentWaiting(3),

    // 用户取消
    AppointmentCancelledCauseUser(5002),

    // 由于司机取消导致预约订单取消
    AppointmentCancelledCauseDriver(5001),

    // 用户取消自己订单
    AppointmentCancelledSelf(4001),

    /**
     * These three use codes 100, 200 and 400, and fromCode never returns any of them.
     */
    Matching(100), MatchSuccess(200), MatchingCancel(400);

    /**
     * The constructor always replaces the 0 default, so each constant holds the code given in its
     * declaration.
     */
    private int code = 0;

    OrderStatus(int code) {
        this.code = code;
    }


    public int getCode() {
        return code;
    }


    // Booking 和 Matching 系列状态码不参与映射，返回 Unknown
    public static OrderStatus fromCode(int code) {

        // Unlisted codes fall through to default. For example, fromCode(11) gives Unknown even
        // though Booking.getCode() is 11, and the same holds for 100, 200 and 400. fromCode(-1)
        // also gives Unknown. A code of 0 maps to AppointmentCalling rather than Unknown.
        switch (code) {
            case 101:
                return Calling1;
            case 201:
                return Calling2;
            case 301:
                return Accepted;
            case 302:
                return Waiting;
            case 303:
                return Driving;
            case 304:
                return Destination;
            case 401:
                return NoDriverResponse;
            case 403:
                return CanceledByUser;
            case 404:
                return CanceledByDriver;
            case 500:
                return Completed1;
            case 501:
                return Completed;
            case 502:
                return ServerCancelByUser;
            case 503:
                return ServerCancelByUser1;
            case 504:
                return Canceled;
            case 505:
                return CanceledByDriverNew;
            case 511:
                return ServerForceCompleted;
            case 512:
                return ServerForceClose;
            case 513:
                return ServerOptionServiceCancel;
            case 600:
                return Settled;
            case 0:
                return AppointmentCalling;
            case 5:
                return SubmitSucessNoPay;
            case 2001:
                return AppointmentAccepted;
            case 7001:
                return AppointmentTimeout;
            case 3:
                return AppointmentWaiting;
            case 5002:
                return AppointmentCancelledCauseUser;
            case 5001:
                return AppointmentCancelledCauseDriver;
            case 4001:
                return AppointmentCancelledSelf;
            default:
                return Unknown;
        }
    }
}
