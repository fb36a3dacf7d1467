/*
 * Event holding a String passed to BaseEvent, plus a boolean flag, an int code and a PayMode
 * status, all set through setters after construction.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.payment.PayMode;

/**
 * 支付状态事件
 */
public class PaymentStatusEvent extends BaseEvent<String> {

    boolean flag;
    int code;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public PayMode getStatus() {
        return status;
    }

    public boolean isFlag() {
        return flag;
    }


    /**
     * Starts as PayMode.Unknown; flag and code keep the Java defaults false and 0 until set.
     */
    PayMode status = PayMode.Unknown;

    public PaymentStatusEvent(String data) {
        super(data);
    }

    public void setStatus(PayMode status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
