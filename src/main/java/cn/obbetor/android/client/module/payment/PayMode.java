package cn.obbetor.android.client.module.payment;

/**
 * The kind of a payment: the "scene" sent to the pay server and carried by the payment events.
 */
public enum PayMode {
    Unknown(0),
    PayOrder(1), // 支付订单
    PrePay(2), // 预付
    PayAnother(3), // 代付
    PayRecharge(4); // 充值

    private final int code;

    PayMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
