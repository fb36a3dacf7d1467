/*
 * Shows and runs a "looking for a driver" panel that lives in a ViewStub and is inflated on first
 * use. showSearching inflates and binds the views, then starts the animation. startTimer schedules
 * a task once per second, and that task posts the time elapsed since a start string to the UI
 * thread. showNoResponse, hide and destroy stop the animation and cancel the active timer. Timers
 * are stored per key, and starting a new one cancels the timer stored under the previous key.
 * showSearching must run before showNoResponse or startTimer, because those methods touch the
 * views without checking for null.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

class FindDriverController {
    private ViewStub stub;
    private View rootView;
    private FindDriverAnimView animView;
    private TextView timeView;
    private TextView tipView;
    /**
     * The active timer; it is null after showNoResponse, hide or destroy, so later calls skip
     * cancelling it again.
     */
    private Timer timer;
    private TimerTask ticker;
    /**
     * Holds every timer ever started, keyed by the key passed to startTimer; only the entry for
     * currentKey is cancelled when a new timer starts.
     */
    private HashMap<String, Timer> timers = new HashMap<>();
    private String currentKey;
    private boolean inflated = false;

    FindDriverController(ViewStub stub) {
        this.stub = stub;
        timer = new Timer();
    }

    private void inflateView() {
        // A ViewStub can be inflated only once, so the flag stops a second inflate call after the
        // first success.
        if (inflated) return;
        if (stub != null) {
            rootView = stub.inflate();
            inflated = true;
        }
        // Views are bound only when inflation produced a root; with a null stub and no earlier
        // inflation the fields stay null.
        if (rootView != null) {
            bindViews(rootView);
        }
    }

    /*
     * 显示正在找车
     */
    void showSearching() {
        inflateView();
        rootView.setVisibility(View.VISIBLE);
        animView.startAnim();
        timeView.setVisibility(View.VISIBLE);
        tipView.setText("正在为您联络司机...");
    }

    /*
     * 显示无车应答
     */
    void showNoResponse() {
        rootView.setVisibility(View.VISIBLE);
        animView.stopAnim();
        timeView.setVisibility(View.GONE);
        tipView.setText("附近暂无司机应答");
        // cancel drops all scheduled ticks, and nulling the field lets hide and destroy skip this
        // timer later.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void bindViews(View v) {
        animView = v.findViewById(R.id.view_find_driver_anim);
        timeView = v.findViewById(R.id.tv_time);
        tipView = v.findViewById(R.id.tv_tip);
    }

    public void destroy() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            ticker = null;
        }
        // Clearing the view references makes later ElapsedTimeTask runs skip posting, and any
        // already-posted update sees a null timeView and does nothing.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            animView.stopAnim();
            animView = null;
            rootView = null;
            timeView = null;
            tipView = null;
            stub = null;
        }
    }

    void hide() {
        // The views are only touched when the panel is showing; the timer is still cancelled
        // either way.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            animView.stopAnim();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    void startTimer(String startTime, String key) {
        Timer timer;
        // The previous timer is looked up by the key of the last call, not the new key; on the
        // first call currentKey is null and the map returns null.
        if ((timer = timers.get(currentKey)) != null) {
            timer.cancel();
        }
        timer = new Timer();
        ticker = new ElapsedTimeTask(startTime);
        timers.put(key, timer);
        this.timer = timer;
        // A zero delay and a 1000 ms period make the label appear at once and then refresh every
        // second.
        timer.schedule(ticker, 0, 1000);
        currentKey = key;
        timeView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the Timer's background thread, so it posts each update to rootView to change the
     * label on the UI thread.
     */
    private class ElapsedTimeTask extends TimerTask {
        public ElapsedTimeTask(String startTime) {
            this.startTime = startTime;
        }

        String startTime;

        @Override
        public void run() {
            if (rootView != null) {
                rootView.post(() -> {
                    // Example: a start time of 10:00:00 with a current time of 10:01:05 gives
                    // 65000 ms, and 65 seconds are passed to formatHms.
                    long elapsed = System.currentTimeMillis() - TimeFormatter.parseMillis(TimeFormatter.dateTimeFormat, startTime);
                    if (timeView != null) {
                        timeView.setText(TimeFormatter.formatHms(elapsed / 1000));
                    }
                });
            }
        }
    }
}
