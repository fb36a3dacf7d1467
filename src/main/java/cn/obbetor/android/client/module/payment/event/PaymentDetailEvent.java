/*
 * Event whose BaseEvent data is a String, plus a PayMode status that starts as PayMode.Unknown and
 * a text that starts empty; both are set through setters after construction.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.payment.PayMode;

public class PaymentDetailEvent extends BaseEvent<String> {

    public PaymentDetailEvent(String data) {
        super(data);
    }

    PayMode status = PayMode.Unknown;


    public void setStatus(PayMode status) {
        this.status = status;
    }

    public PayMode getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    String text = "";




}
