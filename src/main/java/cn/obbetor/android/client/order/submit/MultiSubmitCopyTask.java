/*
 * Runnable that stores a multi-order submit request, its estimate cost, a raw cost map and a
 * callback, then forwards all four to submitMultiOrderAsync when run. The map is stored by
 * reference, so changes the caller makes before run are seen by the submission.
 */
package cn.obbetor.android.client.order.submit;

import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;

import java.util.HashMap;

class MultiSubmitCopyTask implements Runnable {

    final SubmitOrderManager owner;

    final SubmitMultiReqModel request;

    final EstimateCost cost;

    final HashMap costMap;

    final SubmitOrderManager.SubmitCallback listener;

    MultiSubmitCopyTask(final SubmitOrderManager owner, final SubmitMultiReqModel request,
                        final EstimateCost cost, final HashMap map, final SubmitOrderManager.SubmitCallback listener) {
        super();
        this.owner = owner;
        this.request = request;
        this.cost = cost;
        this.costMap = map;
        this.listener = listener;

    }

    @Override
    public void run() {
        owner.submitMultiOrderAsync(request, cost, costMap, listener);
    }

}
