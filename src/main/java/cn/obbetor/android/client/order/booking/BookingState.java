package cn.obbetor.android.client.order.booking;

/**
 * Local booking states; the Appointment values apply only to scheduled orders.
 */
public enum BookingState {
    Booking,//订单正在预定
    Calling,//订单正在呼叫
    Timeout,//订单召唤超时
    Accept,//订单被接单
    Refuse,//订单被拒单
    Settled,//订单已结算
    Cancelled,//订单已取消
    AppointmentCancelled,//预约单已取消
    SubmitSuccessNoPay,//已提交未支付
    AppointmentAccepted,//预约单已被接单
    AppointmentWaiting,//预约单等待接单
}
