/*
 * Maps the integer codes of push messages to named message types, with Unknown as the fallback for
 * codes that match no constant.
 */
package cn.obbetor.android.client.push;

public enum PushMessageType {
    /**
     * Unknown message type
     */
    Unknown(-1),
    /**
     * 提示信息
     */
    MessagePrompt(0),
    /**
     * 订单状态变化
     */
    OrderStateChanged(1),
    /**
     * 评价订单
     */
    CommentOrder(2),
    /**
     * 司机接单
     */
    DriverAcceptOrder(3),
    /**
     * 司机拒绝接单
     */
    DriverRefuseOrder(4),
    /**
     * 司机取消订单
     */
    DriverCancelOrder(5),
    /**
     * 司机等待
     */
    DriverWaiting(6),
    /**
     * 优惠券
     */
    CouponMessage(7),
    /**
     * 活动消息
     */
    ActivityMessage(8),
    /**
     * 反馈
     */
    Feedback(9),
    /**
     * 发票
     */
    Invoice(10),
    /**
     * 分享活动
     */
    ShareActive(11),

    PreCommitOrder(12),

    Common(13),
    /**
     * 司机开始行驶
     */
    DriveStart(15),

    CashPayChosen(16),

    OnlinePayChosen(17),

    /**
     * 当前订单跟踪
     */
    CurrentOrderTrace(20),
    /**
     * 预约单已安排司机
     */
    AppointmentAccepted(30),
    /**
     * 预约单超时
     */
    AppointmentTimeout(31),
    /**
     * 预约时间到点
     */
    AppointmentStart(32),
    /**
     * 预约单被司机取消
     */
    AppointmentDriverCancel(33),

    /**
     * Declared before TakeCareMessage (34), so declaration order does not follow code order, and
     * ordinal() must not be used as the code.
     */
    DispatchTimeout(35),

    TakeCareMessage(34),

    /**
     * 升级
     */
    LevelUp(40),

    /**
     * 上传日志
     */
    UploadLog(50),

    /**
     * 弹出Window
     */
    PopWindow(60),

    /**
     * SQ订单状态
     */
    SQOrderStateChanged(100);


    private int code;

    private PushMessageType(int code) {
        this.code = code;
    }

    /**
     * Scans values() in order and returns the first constant with an equal code; codes are unique,
     * so at most one matches. Gaps such as 14, 18 or 99 fall through to Unknown, as does -1, which
     * is Unknown's own code.
     */
    public static PushMessageType fromCode(int code) {
        for (PushMessageType e : PushMessageType.values()) {
            if (e.code == code) {
                return e;
            }
        }
        return Unknown;
    }

    public int getCode() {
        return code;
    }
}
