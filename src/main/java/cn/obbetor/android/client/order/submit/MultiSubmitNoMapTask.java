/*
 * Runnable that stores a multi-order submit request, its estimate cost and a callback, and when
 * run calls submitMultiOrderAsync with a null cost map.
 */
package cn.obbetor.android.client.order.submit;

import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;

class MultiSubmitNoMapTask implements Runnable {

    final SubmitOrderManager owner;

    final SubmitMultiReqModel request;

    final EstimateCost cost;

    final SubmitOrderManager.SubmitCallback listener;

    MultiSubmitNoMapTask(final SubmitOrderManager owner, final SubmitMultiReqModel request,
                         final EstimateCost cost, final SubmitOrderManager.SubmitCallback listener) {
        this.owner = owner;
        this.request = request;
        this.cost = cost;
        this.listener = listener;

    }

    @Override
    public void run() {
        // The null map is the only difference from the tasks that carry a cost map.
        owner.submitMultiOrderAsync(request, cost, null, listener);
    }

}
