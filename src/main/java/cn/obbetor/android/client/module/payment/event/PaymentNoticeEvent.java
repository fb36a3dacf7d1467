/*
 * Event that hands an arbitrary Object to BaseEvent and adds nothing else.
 */
package cn.obbetor.android.client.module.payment.event;

import cn.obbetor.android.base.eventbus.BaseEvent;

public class PaymentNoticeEvent extends BaseEvent<Object> {

    public PaymentNoticeEvent(Object data) {
        super(data);
    }
}
