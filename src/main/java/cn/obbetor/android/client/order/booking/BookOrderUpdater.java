/*
 * Polls the status of several booking orders, one poller per bookingId and driverId pair, and
 * hands each response to a single UpdateListener. Each UpdateItem sends a request at once on start
 * and owns a thread that wakes every second. While the screen is on and the app is in the
 * foreground, that thread posts a tick to the main thread. Each tick counts down and sends the
 * next request when the count reaches zero, and the server sets the count for the following round.
 * addOrder, removeOrder and clearAll keep items and itemsByKey in step.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.OrderStatusResponse;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.util.AppState;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BookOrderUpdater 主要用于：
 * 周期性轮询多个订单的状态，订单用bookingId和driverId区分。
 */
public class BookOrderUpdater {
    private static EdjLogger logger = EdjLogger.forTag("BookOrderOrderDetailUpdater");

    public interface UpdateListener {
        void onOrderUpdated(String bookingId, String orderRef, String driverId, OrderStatusResponse response);
    }

    /**
     * items keeps insertion order for stopping and restarting all items. itemsByKey maps
     * "bookingId-driverId" to the same objects for lookup and duplicate checks.
     */
    private ArrayList<UpdateItem> items = new ArrayList<UpdateItem>();
    private HashMap<String, UpdateItem> itemsByKey = new HashMap<String, UpdateItem>();

    private UpdateListener listener;

    public UpdateListener getListener() {
        return listener;
    }

    /**
     * Looks the item up by its "bookingId-driverId" key. If the key is absent, it falls back to
     * the first item whose non-empty tag equals tag. The item's thread is stopped before the item
     * leaves both collections.
     */
    public void removeOrder(String bookingId, String driverId, String tag, String orderRef) {
        EdjLogger.error("订单流", " >>> BookOrderChangeInfoUpdater.removeOrder <<< bookingId:" + bookingId + ",driverId:" + driverId);
        String key = bookingId + "-" + driverId;
        if (!itemsByKey.containsKey(key)) {
            for (UpdateItem item : items) {
                if (!TextUtils.isEmpty(item.tag) && item.tag.equals(tag)) {
                    item.stop();
                    items.remove(item);
                    itemsByKey.remove(item.bookingId + "-" + item.driverId);
                    // Returning right after the removal keeps the loop from going on over the list
                    // it just changed.
                    return;
                }
            }
        } else {
            UpdateItem item = itemsByKey.get(key);
            item.stop();
            items.remove(item);
            itemsByKey.remove(key);
        }
    }

    public void clearAll() {
        logger.debug("removeAllOrder");

        for (UpdateItem item : items) {
            item.stop();
        }

        itemsByKey.clear();
        items.clear();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void addOrder(String bookingId, String orderRef, String driverId, String tag) {
        // 轮询间隔由每次轮询请求的返回结果决定
        logger.debug("addOrder," + "bookingId:" + bookingId + ",driverId:" + driverId);

        // 订单用bookingId和driverId这两个字段来区分
        String key = bookingId + "-" + driverId;

        // An order already counts as polled if its key exists or if any item carries the same
        // non-empty tag, and both cases return without a second poller. The scan stops at the
        // first null entry.
        if (itemsByKey.containsKey(key)) {
            return;
        }

        for (UpdateItem item : items) {
            if (item == null) break;

            if (!TextUtils.isEmpty(item.tag) && item.tag.equals(tag)) {
                return;
            }
        }

        UpdateItem item = new UpdateItem();
        item.bookingId = bookingId;
        item.orderRef = orderRef;
        item.driverId = driverId;
        item.tag = tag;

        item.start();

        items.add(item);
        itemsByKey.put(key, item);
    }

    /**
     * Each item's count returns to 10, a request is sent at once, and a fresh thread replaces the
     * old one.
     */
    public void restartAll() {
        for (UpdateItem item : items) {
            item.stop();
            item.start();
        }
    }

    /**
     * 对于每一笔单独的需要去请求的订单的轮询的逻辑。
     */
    private class UpdateItem {
        String bookingId;
        String orderRef;
        String driverId;
        String tag;

        /**
         * Number of ticks, each roughly one second of visible screen time, left before the next
         * request.
         */
        int retryCount;
        UpdateThread thread;

        public void stop() {
            stopThread();
        }

        public void start() {
            retryCount = 10;
            requestUpdate();
            startThread();
        }

        /**
         * A response sets the countdown to response.getNext() and is passed to the listener. A
         * null response, also used for errors, sets it to 5. For example, getNext() of 3 lets the
         * ticks go 3, 2, 1, 0, and the fourth tick sends the next request.
         */
        private void handleUpdate(OrderStatusResponse response) {
            if (response != null) {
                retryCount = response.getNext();
                EdjLogger.error("订单流", " >>> BookOrderChangeInfoUpdateItem.onUpdateFinished() " +
                        "请求订单流新轮询接口完成，通知BookOrderManager <<< pollingNext:" + retryCount);

                if (listener != null) {
                    listener.onOrderUpdated(bookingId, orderRef, driverId, response);
                }

            } else {
                EdjLogger.error("订单流", " >>> BookOrderChangeInfoUpdateItem.doUpdate() " +
                        "请求订单流新轮询接口 onSuccess,但是返回response是null <<< ");
                retryCount = 5;
            }
        }

        private void requestUpdate() {
            EdjLogger.error("订单流", " >>> BookOrderChangeInfoUpdateItem.doUpdate() " +
                    "请求订单流新轮询接口 <<< bookingId:" + bookingId + ",driverId:" + driverId);

            // The request is keyed by tag, not by bookingId or driverId. An error shows its
            // message as a toast and is then handled like an empty response.
            OrderApi.requestChangeInfo(tag, new ResponseCallback<OrderStatusResponse>() {
                @Override
                public void onSuccess(ApiRequest request, OrderStatusResponse response) {
                    EdjLogger.error("订单流", " >>> BookOrderChangeInfoUpdateItem.doUpdate() " +
                            "请求订单流新轮询接口 onSuccess <<< ");
                    handleUpdate(response);
                }

                @Override
                public void onError(ApiRequest request, VolleyError error) {
                    EdjLogger.error("订单流", " >>> BookOrderChangeInfoUpdateItem.doUpdate() " +
                            "请求订单流新轮询接口 onError <<< ");
                    ToastUtil.showMessage(error.getMessage());
                    handleUpdate(null);
                }
            });
        }

        private void stopThread() {
            if (thread != null) {
                thread.setRunning(false);
                thread.interrupt();
                thread = null;
            }
        }

        /**
         * Once the count drops below zero it never meets zero again by ticking, so ticks send no
         * further request until a response or error refills it.
         */
        private void tickRetry() {
            if (retryCount == 0) {
                requestUpdate();
            }

            retryCount--;
        }

        private void startThread() {
            // Stopping any earlier thread first leaves only one thread whose ticks take effect.
            stopThread();
            thread = new UpdateThread();
            thread.start();
        }

        /**
         * 周期性轮询订单状态的Thread
         */
        private class UpdateThread extends Thread {
            private boolean running = true;

            public boolean isRunning() {
                return running;
            }

            public void setRunning(boolean running) {
                this.running = running;
            }

            @Override
            public void run() {
                // The runnable checks isRunning when it runs on the main thread, so ticks posted
                // just before stop are dropped.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (isRunning()) {
                            tickRetry();
                        }
                    }
                };

                while (!isInterrupted() && isRunning()) {
                    try {
                        Thread.sleep(1000);

                        PowerManager powerManager = (PowerManager) EDJApp.getInstance().getApplicationContext()
                                .getSystemService(Context.POWER_SERVICE);

                        // When the screen is off or the app is in the background no tick is
                        // posted, so the countdown pauses instead of running down.
                        if (powerManager.isScreenOn() && AppState.getInstance().isForeground()) {
                            EDJApp.getInstance().postToMainThread(runnable);
                        }
                    } catch (InterruptedException e) {
                        // Keep the interrupt flag set so the loop exits.
                        interrupt();
                    }
                }
            }
        }
    }
}
