/*
 * Event pairing a message String, handed to BaseEvent, with a success boolean given in the
 * constructor and changeable later through setSuccess.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentSuccessEvent extends BaseEvent<String>{

    boolean success;

    public PaymentSuccessEvent(String message, boolean success) {
        super(message);
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
