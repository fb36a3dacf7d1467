/*
 * Polls the list of the user's drivers and bookings from OrderApi and hands each result to one
 * DispatchListListener. start sends a request at once and launches a thread. Every second, while
 * the screen is on and the app is in the foreground, that thread posts a countdown tick to the
 * main thread, and a request goes out when the count reaches zero. Each response sets the next
 * count from nextPolling, and a failed request resets it to 10.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;
import android.os.PowerManager;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.Booking;
import cn.obbetor.android.client.api.model.DriverBookingList;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.util.AppState;

import com.android.volley.VolleyError;

import java.util.List;

public class DispatchPoller {
    interface DispatchListListener {
        void onListUpdated(List<Booking> bookings, List<OrderDetail> orders);
    }

    private DispatchPollingThread thread;

    private int retryCount = 10;
    /**
     * Reports whether start was called more recently than stop; this flag is separate from the
     * polling thread's own running flag.
     */
    private boolean running = false;
    private DispatchListListener listener;

    private void requestList() {
        OrderApi.requestMyDrivers(new ResponseCallback<DriverBookingList>() {
            @Override
            public void onSuccess(ApiRequest request, DriverBookingList response) {
                handleResult(response);
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                handleResult(null);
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
     * The request goes out on the tick that finds the count at zero, so a count of n means n+1
     * ticks. Below zero the count never meets zero again until handleResult refills it.
     */
    private void tickRetry() {
        if (retryCount == 0) {
            requestList();
        }

        retryCount--;
    }

    private void startThread() {
        stopThread();
        thread = new DispatchPollingThread();
        thread.start();
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        retryCount = 10;
        requestList();
        startThread();
    }

    public void stop() {
        running = false;
        stopThread();
    }

    public DispatchListListener getListener() {
        return listener;
    }

    public void setListener(DispatchListListener listener) {
        this.listener = listener;
    }

    /**
     * For example, nextPolling of 2 sends the next request on the third tick. The listener gets
     * the drivers-and-bookings list and cancelFees; on error or a null response it is not called.
     */
    private void handleResult(DriverBookingList response) {
        if (response != null) {
            retryCount = response.nextPolling;

            if (getListener() != null) {
                getListener().onListUpdated(response.getDriversAndBookings(), response.cancelFees);
            }
        } else {
            retryCount = 10;
        }
    }

    private class DispatchPollingThread extends Thread {
        private boolean running = true;

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // isRunning is read on the main thread when the tick runs, so ticks queued before stop
            // do nothing.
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

                    // Without a PowerManager no tick is posted at all.
                    if (powerManager != null && powerManager.isScreenOn() && AppState.getInstance().isForeground()) {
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
