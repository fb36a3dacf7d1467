/*
 * Runnable that holds the arguments of an appointment submission and, when run, passes them
 * unchanged to the owning SubmitOrderManager's submitAppointmentDelayed. All fields are final, so
 * the values are fixed at construction.
 */
package cn.obbetor.android.client.order.submit;

import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;

class AppointmentSubmitTask implements Runnable {

    final SubmitOrderManager owner;

    final String orderId;

    final boolean flag;

    final SubmitAppointmentReqModel request;

    final SubmitOrderManager.SubmitCallback listener;

    AppointmentSubmitTask(final SubmitOrderManager owner, final String orderId, final boolean flag,
                          final SubmitAppointmentReqModel request, final SubmitOrderManager.SubmitCallback listener) {
        super();
        this.owner = owner;
        this.orderId = orderId;
        this.flag = flag;
        this.request = request;
        this.listener = listener;

    }

    /**
     * Runs on whichever thread executes this Runnable; this class does no scheduling of its own.
     */
    @Override
    public void run() {
        owner.submitAppointmentDelayed(orderId, flag, request, listener);
    }
}
