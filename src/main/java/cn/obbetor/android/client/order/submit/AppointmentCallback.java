/*
 * Takes the four-value response of an appointment submit and passes it to
 * SubmitOrderManager.handleSubmitResult, with no JSON and an empty order tag. It keeps the
 * manager, request and caller callback so that the AppointmentRetryTask built for each response
 * can repeat the same submit, using the same request object that a result dialog may have changed.
 */
package cn.obbetor.android.client.order.submit;

import app.art.android.eplus.callback.functional.Consumer4;

import cn.obbetor.android.client.order.booking.OrderInfo;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;

import java.util.ArrayList;

class AppointmentCallback implements Consumer4<Integer, String, OrderInfo, String> {

    final SubmitOrderManager manager;
    final SubmitAppointmentReqModel model;
    final SubmitOrderManager.SubmitCallback callback;

    AppointmentCallback(SubmitOrderManager manager, SubmitAppointmentReqModel model, SubmitOrderManager.SubmitCallback callback) {
        this.manager = manager;
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void accept(Integer code, String orderId, OrderInfo order, String message) {
        ArrayList<Integer> excludeCodes = new ArrayList<>();
        Runnable submitRetry = new AppointmentRetryTask(this);
        manager.handleSubmitResult(model, null, code, excludeCodes, orderId, "", order, message, callback, submitRetry);
    }

}
