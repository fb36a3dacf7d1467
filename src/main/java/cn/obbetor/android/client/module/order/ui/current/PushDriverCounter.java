/*
 * Produces a rising count of drivers an order has been pushed to, estimated from the time elapsed
 * since dispatch rather than read from data. updateCountByTimeInterval seeds the count from the
 * seconds since dispatch, emits it, and starts a background thread that advances it every five
 * seconds through updatePushDriverCount. Both methods are synchronized on the counter and share
 * its index, count and skip state. Each value travels as a Message to a Handler, which passes it
 * with the push key to CountCallback, and cancelCountThread ends the loop.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.util.ScreenUtil;

/**
 * 推送司机数量计数
 */
public class PushDriverCounter {
    private CountCallback callback;
    private String pushKey;

    private final String logTag = "abcdef";
    private final int baseStep = 1;
    /**
     * Multiplier for the next emitted count: each step aims the count at notifyIndex times 4.
     */
    private int notifyIndex = 1;
    /**
     * Never decreases, because every update takes the max with the previous value.
     */
    private int notifyCount = 0;
    /**
     * Counts ticks skipped in the slower bands; reset to 1 whenever a value is emitted.
     */
    private int skipCounter = 1;
    /**
     * Band threshold: counts up to baseCount rise every tick, counts up to twice baseCount every
     * second tick, and larger counts every fourth tick.
     */
    private int baseCount = 360;
    private long dispatchTimeMillis = 0;
    private CountThread countThread;

    public PushDriverCounter(String pushKey, CountCallback callback) {
        this.callback = callback;
        this.pushKey = pushKey;
    }

    /**
     * Created with the no-arg constructor, so it is bound to the Looper of the thread that
     * constructs the counter, and the callback runs there rather than on the count thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int count = msg.getData().getInt("count");
                if (!TextUtils.isEmpty(pushKey) && callback != null)
                    callback.onCountUpdated(pushKey, count);
            }
        }
    };

    public interface CountCallback {
        void onCountUpdated(String pushKey, int count);
    }

    /**
     * With the 5-second sleep in CountThread, the three bands emit 4 more every 5 s, 10 s and 20
     * s. These are the same rates the time formula in updateCountByTimeInterval uses.
     */
    private synchronized void updatePushDriverCount() {
        Bundle data = new Bundle();
        if (notifyCount <= baseCount) {
            int scaleCount = notifyIndex * (4 * baseStep);
            notifyCount = Math.max(ScreenUtil.roundUp(scaleCount, baseStep * 4), notifyCount);
            EdjLogger.error(logTag, "updatePushDriverCount mCurrentNotifyCount 3 " + notifyCount);
            data.putInt("count", notifyCount);
            notifyIndex++;

            Message msg = new Message();
            msg.what = 1;
            msg.setData(data);
            handler.sendMessage(msg);
        } else if (notifyCount <= baseCount * 2 && notifyCount > baseCount) {
            // skipCounter starts at 1, so the first tick only raises it to 2; the second tick sees
            // 2, emits, and resets it to 1. The last band needs four ticks the same way.
            if (skipCounter++ >= 2) {
                int scaleCount = notifyIndex * (4 * baseStep);
                notifyCount = Math.max(ScreenUtil.roundUp(scaleCount, baseStep * 4), notifyCount);
                EdjLogger.error(logTag, "updatePushDriverCount mCurrentNotifyCount  2" + notifyCount);
                data.putInt("count", notifyCount);
                notifyIndex++;
                skipCounter = 1;

                Message msg = new Message();
                msg.what = 1;
                msg.setData(data);
                handler.sendMessage(msg);
            }

        } else {
            if (skipCounter++ >= 4) {
                int scaleCount = notifyIndex * (4 * baseStep);
                notifyCount = Math.max(ScreenUtil.roundUp(scaleCount, baseStep * 4), notifyCount);
                EdjLogger.error(logTag, "updatePushDriverCount mCurrentNotifyCount  1" + notifyCount);
                data.putInt("count", notifyCount);
                notifyIndex++;
                skipCounter = 1;

                Message msg = new Message();
                msg.what = 1;
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 根据派单时间到现在的时间差计算当前计数并发出，然后启动（或唤醒）刷新线程；
     * baseCount 小于 0 时只发出 0。
     */
    public synchronized void updateCountByTimeInterval(int baseCount, long dispatchTimeMillis) {
        this.baseCount = baseCount;
        this.dispatchTimeMillis = dispatchTimeMillis;
        EdjLogger.debug(logTag, "base  " + this.baseCount);
        EdjLogger.debug(logTag, "dispatchTimeMillis  " + this.dispatchTimeMillis);
        // A negative baseCount emits 0 and returns before any thread is started.
        if (this.baseCount < 0) {
            Bundle data = new Bundle();
            data.putInt("count", 0);
            Message msg = new Message();
            msg.what = 1;
            msg.setData(data);
            handler.sendMessage(msg);
            return;
        }
        // Example with baseCount 360: the band lines are 450 s and 1350 s. After 100 s the count
        // is 4*100/5 = 80. After 650 s it is 360 + 4*200/10 = 440. Past 1350 s it grows by 4 every
        // 20 s above 720.
        long timeInterval = (System.currentTimeMillis() - this.dispatchTimeMillis) / 1000;
        long timeWareLine1 = this.baseCount * 5L / 4L;
        long timeWareLine2 = this.baseCount * 15L / 4L;
        if (timeInterval <= timeWareLine1) {
            notifyCount = Math.max(Math.round(4 * timeInterval / 5), notifyCount);
        } else if (timeInterval <= timeWareLine2) {
            notifyCount = Math.max(Math.round(this.baseCount + 4 * ((timeInterval - timeWareLine1)) / 10), notifyCount);
        } else {
            notifyCount = Math.max(Math.round(this.baseCount * 2 + ((4 * (timeInterval - timeWareLine2)) / 20)), notifyCount);
        }

        // Continuing the 100 s example: the index is 80/4 = 20 and the count stays 80. The index
        // then becomes 21, so the next tick aims at 84.
        notifyIndex = Math.max(Math.round(notifyCount / (baseStep * 4)), baseStep);
        notifyCount = Math.max(notifyIndex * (4 * baseStep), notifyCount);

        notifyIndex++;

        EdjLogger.error(logTag, "updatePushDriverCountByTimeInterval mCurrentNotityIndex  " + notifyIndex);
        EdjLogger.error(logTag, "updatePushDriverCountByTimeInterval mCurrentNotifyCount  " + notifyCount);

        Bundle data = new Bundle();
        data.putInt("count", notifyCount);
        Message msg = new Message();
        msg.what = 1;
        msg.setData(data);
        handler.sendMessage(msg);

        // An existing thread is interrupted so its sleep ends early and it ticks again at once;
        // the InterruptedException is caught inside the loop, which keeps running.
        if (countThread != null) {
            countThread.interrupt();
        } else {
            countThread = new CountThread();
            countThread.start();
        }
    }

    class CountThread extends Thread {
        /**
         * The loop runs while this is true; stopThread sets it false.
         */
        volatile boolean stop = true;

        public void stopThread() {
            stop = false;
        }

        @Override
        public void run() {
            while (stop) {
                try {
                    updatePushDriverCount();
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止刷新线程
     */
    public void cancelCountThread() {
        EdjLogger.error(logTag, " >>> cancelDriverCountThread");
        if (countThread != null) {
            // The thread is not interrupted, so it exits the next time its loop condition is
            // checked, up to one 5-second sleep later. Clearing the field lets the next
            // updateCountByTimeInterval start a new thread.
            countThread.stopThread();
            EdjLogger.error(logTag, " >>> cancelDriverCountThread" + countThread.isAlive());
            countThread = null;
        }
    }

}
