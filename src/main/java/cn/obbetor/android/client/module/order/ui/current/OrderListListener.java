package cn.obbetor.android.client.module.order.ui.current;

import cn.obbetor.android.client.map.ServiceExtraItem;

import java.util.List;

/**
 * Every callback has an empty default, so a subclass overrides only the events it needs.
 */
public abstract class OrderListListener {

    // a pull refresh operation is initiated
    public void onRefresh() {
    }

    // new orders arrived
    public void onOrdersUpdated(List<ServiceExtraItem> orderItems) {
    }

    // new order status  arrived
    public void onOrderUpdated(ServiceExtraItem orderItem) {
    }

    // one order succeeded
    public void onOrderAccepted(ServiceExtraItem orderItem) {
    }

    // one order is completed
    public void onOrderCompleted(ServiceExtraItem orderItem) {
    }

    // one order is cancelled
    public void onOrderCancelled(ServiceExtraItem orderItem) {
    }

    public void onStart() {
    }

    public void onResume() {
    }


}
