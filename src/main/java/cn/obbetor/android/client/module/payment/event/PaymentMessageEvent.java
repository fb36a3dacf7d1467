/*
 * Event whose BaseEvent data is a PayMode, with an optional message string that stays null until
 * setMessage is called after construction.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;
import cn.obbetor.android.client.module.payment.PayMode;

public class PaymentMessageEvent extends BaseEvent<PayMode>{


    /**消息内容
     *
     */
    String message;

    public PaymentMessageEvent(PayMode payMode) {
        super(payMode);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
