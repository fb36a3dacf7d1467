package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderBill;

/**
 * The driver row of the order flow panel: shows the name of the order's driver, taken from the
 * bill or from the live order.
 */
public class OrderFlowDriverView extends LinearLayout {

    private final TextView nameView;

    public OrderFlowDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        addView(nameView);
    }

    public void bindBill(OrderBill orderBill) {
        nameView.setText(orderBill.driver != null ? orderBill.driver.name : "");
    }

    public void bindOrder(Order order) {
        nameView.setText(order.driverName);
    }
}
