package cn.obbetor.android.client.core.manager;

import cn.obbetor.android.client.api.model.Order;

/**
 * Holds the state of the payment in progress: the order being paid, its pay status ("0" when
 * cleared) and whether a payment is running.
 */
public class PaymentSession {

    private static final PaymentSession INSTANCE = new PaymentSession();

    private String payStatus;
    private Order order;
    private Boolean paying;

    public static PaymentSession getInstance() {
        return INSTANCE;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPaying(Boolean paying) {
        this.paying = paying;
    }
}
