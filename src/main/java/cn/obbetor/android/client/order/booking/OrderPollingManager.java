/*
 * Polls the fee for several orders, one PollingItem per order id, and publishes changes on the
 * global event bus. Each item requests at once on start, and its thread then posts a tick to the
 * main thread every second while the screen is on and the app is in the foreground. The count
 * restarts at 5 after every result, so requests recur about every six visible seconds. A result
 * stores the fee in the main module, posts a FlagEvent for the order, and stops the item when the
 * cancel fee is free.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.api.model.FeeResponse;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.order.event.FlagEvent;
import cn.obbetor.android.client.order.event.TextEvent;
import cn.obbetor.android.client.util.AppState;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * OrderPollingManager 主要用于：
 * 周期性轮询多个订单，以订单id区分。
 */
public class OrderPollingManager {
    public interface OrderUpdateListener {
        void onOrderUpdated(FeeResponse response);
    }

    private class PollingItem {
        String orderId;
        int retryCount;
        OrderPollingThread thread;

        public void stop() {
            stopThread();
        }

        public void start() {
            retryCount = 5;
            requestOrder();
            startThread();
        }

        private void handleResult(FeeResponse response) {
            // The count is reset before anything else, so success, failure and an empty body all
            // wait the same 5 ticks. Counting 5, 4, 3, 2, 1, 0, the sixth tick sends the request.
            retryCount = 5;

            if (response != null) {
                // 将计算到的费用存储
                EDJApp.getInstance().getMainModule().putRoute(orderId, response);
                OrderDetail orderDetail = response.cancelFeeDetail;

                // Both the FlagEvent and the free-fee check need cancelFeeDetail; without it the
                // fee is stored and nothing is posted.
                if (orderDetail != null) {
                    // 更新订单信息
                    FlagEvent fevent = new FlagEvent(orderDetail.orderId, false);
                    AppConstants.GLOBAL_EVENT_BUS.post(fevent);

                    // 判断是否免费
                    if (response.isCancelFeeFree()) {
                        // 取消费用免费，关闭轮询
                        TextEvent txtEvent = new TextEvent(response.cancelFeeDetail.orderId);
                        AppConstants.GLOBAL_EVENT_BUS.post(txtEvent);
                        // stop() halts only the thread and the item stays in items and itemsByKey.
                        // addOrder for the same id therefore returns early, while restartAll makes
                        // it poll again.
                        stop();
                    }
                }
            }
        }

        private void stopThread() {
            if (thread != null) {
                thread.setRunning(false);
                thread.interrupt();
                thread = null;
            }
        }

        private void tickRetry() {
            // Below zero the count never returns to zero by ticking, so no further request goes
            // out until handleResult refills it.
            if (retryCount == 0) {
                requestOrder();
            }
            retryCount--;
        }

        private void requestOrder() {
            ApiRequests.getFee(orderId, new BaseObserver<String>() {
                @Override
                public void onSuccess(Gson gson, JSONObject result) {
                    String data = result.optString("data");

                    // An empty or missing "data" field is handled like a failure and resets the
                    // countdown.
                    if (!TextUtils.isEmpty(data)) {
                        // The data field is itself a JSON string, parsed with the Gson instance
                        // handed to the observer.
                        FeeResponse response = gson.fromJson(data, FeeResponse.class);
                        handleResult(response);
                    } else {
                        handleResult(null);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    handleResult(null);
                }
            });
        }

        private void startThread() {
            stopThread();
            thread = new OrderPollingThread();
            thread.start();
        }

        /**
         * 在周期性轮询订单详情的Thread
         */
        private class OrderPollingThread extends Thread {
            private boolean running = true;

            public boolean isRunning() {
                return running;
            }

            public void setRunning(boolean running) {
                this.running = running;
            }

            @Override
            public void run() {
                // The tick re-checks isRunning on the main thread, so one queued before stop has
                // no effect.
                final Runnable runnable = () -> {
                    if (isRunning()) {
                        tickRetry();
                    }
                };

                while (!isInterrupted() && isRunning()) {
                    try {
                        Thread.sleep(1000);
                        PowerManager powerManager = (PowerManager) EDJApp.getInstance().getApplicationContext()
                                .getSystemService(Context.POWER_SERVICE);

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

    private ArrayList<PollingItem> items = new ArrayList<PollingItem>();
    private HashMap<String, PollingItem> itemsByKey = new HashMap<String, PollingItem>();

    private OrderUpdateListener listener;

    public OrderUpdateListener getListener() {
        return listener;
    }

    /**
     * The map lookup handles the usual case. The list scan matters only when a matching orderId is
     * in items but not in itemsByKey, and returning right after the removal avoids going on over
     * the changed list.
     */
    public void removeOrder(String orderId) {
        if (itemsByKey.containsKey(orderId)) {
            PollingItem item = itemsByKey.get(orderId);
            item.stop();

            items.remove(item);
            itemsByKey.remove(orderId);
            return;
        }

        for (PollingItem item : items) {
            if (!TextUtils.isEmpty(item.orderId) && item.orderId.equals(orderId)) {
                item.stop();
                items.remove(item);
                itemsByKey.remove(orderId);

                return;
            }
        }
    }

    public void clearAll() {
        for (PollingItem item : items) {
            item.stop();
        }

        itemsByKey.clear();
        items.clear();
    }

    public void setListener(OrderUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 添加一笔订单并开始轮询
     */
    public void addOrder(String orderId) {
        // Duplicates are refused by map key or by an equal non-empty orderId in the list. The scan
        // stops at the first null entry.
        if (itemsByKey.containsKey(orderId)) {
            return;
        }

        for (PollingItem item : items) {
            if (item == null) break;

            if (!TextUtils.isEmpty(item.orderId) && item.orderId.equals(orderId)) {
                return;
            }
        }

        PollingItem item = new PollingItem();
        item.orderId = orderId;
        item.start();

        items.add(item);
        itemsByKey.put(orderId, item);
    }

    /**
     * Also revives items stopped after a free cancel fee, since they remain in the collections.
     * Each gets a count of 5, an immediate request and a new thread.
     */
    public void restartAll() {
        for (PollingItem item : items) {
            item.stop();
            item.start();
        }
    }
}
