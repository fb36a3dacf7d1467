package cn.obbetor.android.client.module.payment;

/**
 * The business a payment belongs to, as sent to the pay server.
 */
public enum PaymentBiz {
    DaijiaOrderPayment(1), // 代驾订单支付
    CompanyRechargePayment(2), // 账户充值
    SQOrderPayment(3); // 社区订单支付

    private final int code;

    PaymentBiz(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
