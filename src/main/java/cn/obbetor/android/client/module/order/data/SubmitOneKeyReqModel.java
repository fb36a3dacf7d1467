/*
 * One-key order request: after the parent constructor runs it switches the type to OneKey with one
 * copy and empty contact fields.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.order.booking.OrderType;

public class SubmitOneKeyReqModel extends SubmitMultiReqModel {

    public SubmitOneKeyReqModel() {
        bookingType = OrderType.OneKey;
        number = 1;
        contactMode = 0;
        customerPhones = "";
        phoneName = "";
        isCashPay = false;

    }
}
