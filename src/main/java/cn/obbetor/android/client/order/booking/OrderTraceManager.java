package cn.obbetor.android.client.order.booking;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.model.beans.OrderTraceResponse;

/**
 * Polls the driving trajectory of the orders being served and keeps one OrderTraceInfo per order
 * id. Each reply is merged into the order's trace and reported to the listener; the next request
 * is sent after the interval the server gives, until the trace is stopped.
 */
public class OrderTraceManager {

    public interface TraceListener {
        /** The server asked for no further polling of this order. */
        void onTraceEnded(String bookingId, String matchId, OrderTraceInfo trace);

        void onTraceUpdated(String bookingId, String matchId, OrderTraceInfo trace);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, TraceTask> tasks = new HashMap<>();
    private final HashMap<String, OrderTraceInfo> traces = new HashMap<>();
    private TraceListener listener;

    public void setListener(TraceListener listener) {
        this.listener = listener;
    }

    public OrderTraceInfo getTraceInfo(String orderId) {
        return traces.get(orderId);
    }

    /**
     * Starts polling the order's trace; an order already polled is left as it is.
     */
    public void startTrace(String bookingId, String orderId) {
        if (orderId == null || tasks.containsKey(orderId)) {
            return;
        }
        TraceTask task = new TraceTask(bookingId, orderId);
        tasks.put(orderId, task);
        task.request();
    }

    /**
     * Stops the polling of the order, or of every order of the booking, with the given id.
     */
    public void stopTrace(String id) {
        Iterator<TraceTask> iterator = tasks.values().iterator();
        while (iterator.hasNext()) {
            TraceTask task = iterator.next();
            if (task.orderId.equals(id) || (task.bookingId != null && task.bookingId.equals(id))) {
                task.cancel();
                iterator.remove();
            }
        }
    }

    public void stopAll() {
        for (TraceTask task : new ArrayList<>(tasks.values())) {
            task.cancel();
        }
        tasks.clear();
    }

    private class TraceTask implements Runnable {
        final String bookingId;
        final String orderId;
        private ApiRequest pending;
        private boolean cancelled;

        TraceTask(String bookingId, String orderId) {
            this.bookingId = bookingId;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            request();
        }

        void request() {
            if (cancelled) {
                return;
            }
            OrderTraceInfo known = traces.get(orderId);
            long start = known == null ? 0 : known.trajectTime;
            pending = OrderApi.requestOrderTrajectory(orderId, start, new ResponseCallback<OrderTraceResponse>() {
                @Override
                public void onSuccess(ApiRequest request, OrderTraceResponse response) {
                    onReply(response);
                }

                @Override
                public void onError(ApiRequest request, VolleyError error) {
                    onReply(null);
                }
            });
        }

        private void onReply(OrderTraceResponse response) {
            if (cancelled) {
                return;
            }
            OrderTraceInfo trace = traces.get(orderId);
            if (trace == null) {
                trace = new OrderTraceInfo();
                traces.put(orderId, trace);
            }
            // A failed request keeps the trace and retries after the default interval.
            trace.copyTrace(response);
            int next = trace.trajectPollingNext;
            if (response != null && next <= 0) {
                tasks.remove(orderId);
                cancelled = true;
                if (listener != null) {
                    listener.onTraceEnded(bookingId, orderId, trace);
                }
                return;
            }
            if (response != null && listener != null) {
                listener.onTraceUpdated(bookingId, orderId, trace);
            }
            if (!cancelled) {
                handler.postDelayed(this, (next > 0 ? next : OrderTraceInfo.POLLING_NEXT) * 1000L);
            }
        }

        void cancel() {
            cancelled = true;
            handler.removeCallbacks(this);
            if (pending != null) {
                pending.cancel();
            }
        }
    }
}
