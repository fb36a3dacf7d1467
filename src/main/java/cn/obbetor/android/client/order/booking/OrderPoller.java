/*
 * Checks the pay state of bills on the main-looper handler, with one self-rescheduling Runnable
 * per bill id kept in polls. startPolling posts the first check at once. Each reply then ends the
 * poll as paid, schedules another check, or gives up after MAX_TRIES. stopPolling drops the entry
 * and any queued check, and any reply that arrives later is ignored.
 */
package cn.obbetor.android.client.order.booking;

import android.os.Handler;
import android.os.Looper;

import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Polls the pay state of bills, one countdown per bill id, and tells the listener when a bill is
 * paid (status 2, as EDJPaymentActivity reads common.pay.check) or when its tries run out.
 */
public class OrderPoller {

    public interface PollListener {
        void onPollSuccess(String billId);

        void onPollEnd(String billId);
    }

    /**
     * Milliseconds between an unpaid or failed reply and the next check.
     */
    private static final long INTERVAL = 3000;
    /**
     * Counts requests, not replies: a bill is checked at most 20 times, each about 3 s after the
     * previous reply, before onPollEnd.
     */
    private static final int MAX_TRIES = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Runnable> polls = new HashMap<>();
    private PollListener listener;

    public void setListener(PollListener listener) {
        this.listener = listener;
    }

    public boolean isPolling(String billId) {
        return polls.containsKey(billId);
    }

    public void startPolling(final String billId) {
        // A second start for the same bill is ignored, so its tries counter is not reset.
        if (isPolling(billId)) {
            return;
        }
        Runnable poll = new Runnable() {
            int tries = 0;

            @Override
            public void run() {
                tries++;
                final Runnable self = this;
                PayApi.checkPayOrder(billId, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(ApiRequest request, JSONObject data) {
                        // The identity check drops replies for a bill that was stopped, or stopped
                        // and started again with a new Runnable.
                        if (polls.get(billId) != self) {
                            return;
                        }
                        if (data != null && data.optInt("status") == 2) {
                            polls.remove(billId);
                            if (listener != null) {
                                listener.onPollSuccess(billId);
                            }
                        } else {
                            next();
                        }
                    }

                    @Override
                    public void onError(ApiRequest request, VolleyError error) {
                        if (polls.get(billId) == self) {
                            next();
                        }
                    }
                });
            }

            private void next() {
                // tries is raised before each request, so the 20th unpaid or failed reply ends the
                // poll here.
                if (tries >= MAX_TRIES) {
                    polls.remove(billId);
                    if (listener != null) {
                        listener.onPollEnd(billId);
                    }
                } else {
                    handler.postDelayed(this, INTERVAL);
                }
            }
        };
        polls.put(billId, poll);
        handler.post(poll);
    }

    public void stopPolling(String billId) {
        Runnable poll = polls.remove(billId);
        if (poll != null) {
            handler.removeCallbacks(poll);
        }
    }
}
