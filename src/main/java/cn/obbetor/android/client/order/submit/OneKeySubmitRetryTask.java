/*
 * Holds the arguments of a one-key submit so that handleSubmitResult can repeat it after a dialog
 * choice. Running it calls submitOneKeyOrder again with the same request, cost, map and callback,
 * so any flags set on the request before the run are sent with the resend.
 */
package cn.obbetor.android.client.order.submit;

import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;

import java.util.HashMap;

class OneKeySubmitRetryTask implements Runnable {

    //bound arguments
    private final SubmitOrderManager manager;
    private final SubmitOneKeyReqModel model;
    private final EstimateCost cost;
    private final HashMap map;
    private final SubmitOrderManager.SubmitCallback callback;

    OneKeySubmitRetryTask(SubmitOrderManager manager, SubmitOneKeyReqModel model, EstimateCost cost, HashMap map, SubmitOrderManager.SubmitCallback callback) {
        this.manager = manager;
        this.model = model;
        this.cost = cost;
        this.map = map;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.submitOneKeyOrder(model, cost, map, callback);
    }

}
