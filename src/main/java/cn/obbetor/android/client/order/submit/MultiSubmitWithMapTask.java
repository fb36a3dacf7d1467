/*
 * Runnable that forwards a multi-order request, its estimate cost, a cost map and a callback to
 * submitMultiOrderAsync when run, just as MultiSubmitCopyTask does. The map is held by reference,
 * so the submission uses its contents as they are at run time.
 */
package cn.obbetor.android.client.order.submit;

import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;

import java.util.HashMap;

class MultiSubmitWithMapTask implements Runnable {

    final SubmitOrderManager owner;

    final SubmitMultiReqModel request;

    final EstimateCost cost;

    final HashMap costMap;

    final SubmitOrderManager.SubmitCallback listener;

    MultiSubmitWithMapTask(final SubmitOrderManager owner, final SubmitMultiReqModel request,
                           final EstimateCost cost, final HashMap map, final SubmitOrderManager.SubmitCallback listener) {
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
