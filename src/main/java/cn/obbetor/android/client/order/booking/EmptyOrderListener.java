/*
 * Implements every OrderManager.OrderObserver callback with an empty body, so a subclass can
 * extend it and override only the notices it needs. Any callback that is not overridden just
 * returns and drops its booking id, match id and order or trace arguments.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;

/**
 * An order observer that ignores every notice; subclasses override only the ones they need.
 */
public class EmptyOrderListener implements OrderManager.OrderObserver {

    /**
     * Every method here must stay empty, because a subclass that overrides one of them relies on
     * all the others doing nothing.
     */
    @Override
    public void onUpdated(String bookingId) {
    }

    @Override
    public void onTimeout(String bookingId) {
    }

    @Override
    public void onDriverChanged(String bookingId, String matchId, String orderId) {
    }

    @Override
    public void onCanceled(String bookingId) {
    }

    @Override
    public void onFinished(String bookingId) {
    }

    @Override
    public void onItemChanged(String bookingId, String matchId, Order order) {
    }

    @Override
    public void onStatusChanged(String bookingId, String matchId, Order order) {
    }

    @Override
    public void onTraceChanged(String bookingId, String matchId, OrderTraceInfo trace) {
    }

    @Override
    public void onDispatchChanged(String bookingId, String matchId, OrderDetail order) {
    }
}
