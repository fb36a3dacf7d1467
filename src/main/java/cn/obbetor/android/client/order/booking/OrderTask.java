package cn.obbetor.android.client.order.booking;

import android.content.Context;

import java.util.List;

import app.art.android.eplus.callback.functional.Task;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;

/**
 * A notice about one order of the order list (a dialog), shown by execute(). The callback runs
 * once the user has confirmed it.
 */
public abstract class OrderTask {

    protected Context context;
    protected String bookingId;
    protected String title;
    protected String message;
    protected boolean created;
    protected Order order;
    /** Position of the order in rows. */
    protected int index;
    protected List<OrdersActivity.OrderRow> rows;
    protected Task callback;

    public OrderTask(Context context, String bookingId, boolean created, Order order, int index,
                     List<OrdersActivity.OrderRow> rows, Task callback) {
        this(context, bookingId, null, null, created, order, index, rows, callback);
    }

    public OrderTask(Context context, String bookingId, String title, String message, boolean created,
                     Order order, int index, List<OrdersActivity.OrderRow> rows, Task callback) {
        this.context = context;
        this.bookingId = bookingId;
        this.title = title;
        this.message = message;
        this.created = created;
        this.order = order;
        this.index = index;
        this.rows = rows;
        this.callback = callback;
    }

    public abstract void execute();
}
