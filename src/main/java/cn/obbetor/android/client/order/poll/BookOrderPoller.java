/*
 * Polls the server for the match state of each tracked order and reports it to a single
 * PollListener. addOrder creates a PollTask whose first pollOrderMatch request seeds two
 * countdowns, after which a background thread passes a tick to EDJApp.postToMainThread once a
 * second. Each tick decrements both countdowns and sends another request when either is at zero;
 * every response goes through dispatchStatus, where states 102, 103 and 104 stop the task and
 * notify the listener. addOrder, removeOrder and stopAll keep tasks and orderIds in step.
 */
package cn.obbetor.android.client.order.poll;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.OrderPolling;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.order.ui.specialorder.EstimateEvent;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public class BookOrderPoller {

    private static EdjLogger LOG = EdjLogger.forTag("BookOrderPoller");

    /**
     * Single receiver for every task's callbacks; each dispatch checks it for null, so leaving it
     * unset just drops the notifications.
     */
    private PollListener listener;

    public void setListener(PollListener listener) {
        this.listener = listener;
    }

    public PollListener getListener() {
        return listener;
    }

    /**
     * Called from dispatchStatus: onStatusChanged for state 101 with the full result, and
     * onAccepted, onFinished or onCancelled for 102, 103 or 104, each after the task has already
     * stopped.
     */
    public static interface PollListener {
        void onStatusChanged(final String orderId, final OrderPolling result);

        void onFinished(final String orderId);

        void onCancelled(final String orderId);

        void onAccepted(final String orderId);
    }

    /**
     * Polling state for one order: the identifiers sent with each request, the two tick countdowns
     * and the thread that drives the ticks.
     */
    private class PollTask {

        String orderId, sessionKey, orderNo;

        /**
         * Set by stop, so an initial response that arrives afterwards is ignored by handleInit
         * instead of starting a new thread.
         */
        boolean stopped;

        PollTask() {
        }

        int pollInterval;

        /**
         * 总共的定时剩下多少次
         */
        int timeoutLeft;

        /**
         * 第一次开始Poll，返回的next间隔次数，多少次请求一次
         */
        int retriesLeft;

        private class PollThread extends Thread {

            /**
             * Cleared by stopThread and checked both by the loop and inside each posted tick, so a
             * tick already queued before the stop does nothing.
             */
            private boolean running = true;

            public boolean isRunning() {
                return running;
            }

            @Override
            public void run() {
                final Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if (PollThread.this.isRunning()) {
                            onTick();
                        }
                    }
                };
                // Ends on interrupt or when running is cleared; the sleep comes before the post,
                // so the first tick arrives about one second after start.
                while (!this.isInterrupted()) {
                    if (isRunning()) {
                        try {
                            Thread.sleep(1000);
                            EDJApp.getInstance().postToMainThread(task);
                        } catch (InterruptedException e) {
                            // Keep the interrupt flag set so the loop exits.
                            interrupt();
                        }
                    } else {
                        break;
                    }
                }
            }

            public void setRunning(boolean running) {
                this.running = running;
            }
        }

        PollThread pollThread;

        /**
         * Clears running before interrupting so that queued ticks are skipped, while the interrupt
         * wakes the sleep so the loop ends promptly; dropping the reference lets startThread
         * create a fresh thread.
         */
        private void stopThread() {
            if (pollThread != null) {
                pollThread.setRunning(false);
                pollThread.interrupt();
                pollThread = null;
            }
        }

        /**
         * Sends at most one request per tick even when both countdowns are zero, then decrements
         * both. Example: with nextPolling 3, ticks 1 to 3 see 3, 2 and 1 and send nothing, and
         * tick 4 sees 0 and polls; its response resets retriesLeft. timeoutLeft is set only in
         * handleInit, so it matches zero once and then goes negative.
         */
        private void onTick() {
            if (timeoutLeft == 0) {
                pollOnce();
            } else if (retriesLeft == 0) {
                pollOnce();
            }
            retriesLeft--;
            timeoutLeft--;
        }

        /**
         * Both outcomes go to handleInit, with null standing for an error so that fixed counts are
         * used instead.
         */
        private void startInit() {
            LOG.debug("pollInit");
            OrderApi.pollOrderMatch(orderNo, orderId, sessionKey, 1,
                    new ResponseCallback<OrderPolling>() {
                        @Override
                        public void onSuccess(ApiRequest request, OrderPolling result) {
                            handleInit(result);
                        }

                        @Override
                        public void onError(ApiRequest request, VolleyError error) {
                            handleInit(null);
                        }
                    });
        }

        /**
         * Stops any existing thread first so that one task never drives two tickers.
         */
        private void startThread() {
            stopThread();
            pollThread = new PollThread();
            pollThread.start();
        }

        /**
         * handleInit checks the stopped flag, but the callbacks in pollOnce do not, so a request
         * already in flight can still dispatch a state.
         */
        public void stop() {
            stopped = true;
            stopThread();
        }

        /**
         * Sends only the initial request; the ticker starts from handleInit once that request
         * answers.
         */
        public void start() {
            startInit();
        }

        /**
         * The thread starts before dispatchStatus so that a terminal first state stops the thread
         * that was just started. On error the fixed counts mean the first poll is sent on tick 11
         * and another when timeoutLeft reaches zero on tick 91.
         */
        private void handleInit(OrderPolling result) {
            if (stopped) {
                return;
            }
            if (result != null) {
                LOG.debug("pollInit finished:" + result.toString());
                this.pollInterval = result.pollingCount;
                this.retriesLeft = result.nextPolling;
                this.timeoutLeft = result.timeout;
                startThread();
                dispatchStatus(result);
            } else {
                LOG.debug("pollInit failed");
                this.pollInterval = 1;
                this.retriesLeft = 10;
                this.timeoutLeft = 90;
                startThread();
            }
        }

        /**
         * Also called directly by triggerPoll. On failure retriesLeft becomes 5, so the retry
         * comes about six ticks later; on success it takes the server's nextPolling.
         */
        void pollOnce() {
            OrderApi.pollOrderMatch(orderNo, orderId, sessionKey, 1,
                    new ResponseCallback<OrderPolling>() {
                        @Override
                        public void onSuccess(ApiRequest request, OrderPolling result) {
                            PollTask.this.retriesLeft = result.nextPolling;
                            PollTask.this.pollInterval = result.pollingCount;
                            dispatchStatus(result);
                        }

                        @Override
                        public void onError(ApiRequest request, VolleyError error) {
                            PollTask.this.retriesLeft = 5;
                        }
                    });
        }

        /**
         * Any other pollingState is ignored and polling continues. State 103 posts an
         * EstimateEvent on the global bus even when no listener is set. A stopped task stays in
         * tasks until removeOrder or stopAll removes it.
         */
        private void dispatchStatus(final OrderPolling result) {
            final int status = result.pollingState;
            if (status == 101) {
                if (BookOrderPoller.this.getListener() != null) {
                    BookOrderPoller.this.getListener().onStatusChanged(this.orderId, result);
                }
            } else if (status == 102) {
                stop();
                if (BookOrderPoller.this.getListener() != null) {
                    LOG.debug("notify accept, " + this.orderId);
                    BookOrderPoller.this.getListener().onAccepted(this.orderId);
                }
            } else if (status == 103) {
                stop();
                if (BookOrderPoller.this.getListener() != null) {
                    BookOrderPoller.this.getListener()
                            .onFinished(this.orderId);
                }
                AppConstants.GLOBAL_EVENT_BUS.post(new EstimateEvent(result));
            } else if (status == 104) {
                stop();
                if (BookOrderPoller.this.getListener() != null) {
                    BookOrderPoller.this.getListener().onCancelled(
                            this.orderId);
                }
            }
        }
    }

    /**
     * addOrder does not look for an existing task for the id; isNewOrder performs that check.
     */
    public ArrayList<PollTask> tasks = new ArrayList<PollTask>();

    /**
     * orderIds.remove matches exactly and removes one occurrence, while the task lookup ignores
     * case, so the two lists can diverge for ids that differ only in case.
     */
    public void removeOrder(final String orderId) {
        this.orderIds.remove(orderId);
        PollTask task = findTask(orderId);
        if (task != null) {
            task.stop();
            tasks.remove(task);
        }
    }

    /**
     * Returns the first task whose id matches ignoring case; unlike isNewOrder, this lookup does
     * not guard against a null task.orderId.
     */
    private PollTask findTask(final String orderId) {
        for (PollTask task : tasks) {
            if (task.orderId.equalsIgnoreCase(orderId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Ids in the order they were added; getOrderIds returns this live list rather than a copy.
     */
    private ArrayList<String> orderIds = new ArrayList<String>();

    public ArrayList<String> getOrderIds() {
        return orderIds;
    }

    /**
     * Sends an immediate request for every task whose orderNo equals the argument exactly; the
     * argument must not be null, and the countdowns are updated only when the response arrives.
     */
    public void triggerPoll(final String orderNo) {
        for (PollTask task : tasks) {
            if (orderNo.equals(task.orderNo)) {
                task.pollOnce();
            }
        }
    }

    /**
     * The initial request is sent before the task is added to tasks.
     */
    public void addOrder(final String orderId, final String sessionKey) {
        this.orderIds.add(orderId);
        PollTask task = new PollTask();
        task.orderId = orderId;
        task.sessionKey = sessionKey;
        task.start();
        this.tasks.add(task);
    }

    public void stopAll() {
        for (PollTask task : tasks) {
            task.stop();
        }
        tasks.clear();
        orderIds.clear();
    }

    /**
     * Returns false if any task, stopped or not, has a non-empty orderId equal to the argument
     * ignoring case.
     */
    public boolean isNewOrder(final String orderId) {
        for (PollTask task : tasks) {
            if (!TextUtils.isEmpty(task.orderId) && task.orderId.equalsIgnoreCase(orderId)) {
                return false;
            }
        }
        return true;
    }
}
