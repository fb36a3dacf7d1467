/*
 * Statistics strategy that sends events to TalkingData through TCAgent. The constructor
 * initialises the agent only in the app's main process, found by matching the current pid against
 * the running process list. onEvent routes by event id: the resume and pause ids call the agent's
 * lifecycle hooks, the login and custom ids are not reported, the pay id has its own branch, and
 * events with any other id are sent with their label and params.
 */
package cn.obbetor.android.client.statistics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import cn.obbetor.android.base.statistics.StatisticsData;
import cn.obbetor.android.base.statistics.StatisticsEvent;
import cn.obbetor.android.base.statistics.StatisticsStrategy;

import com.tendcloud.tenddata.TCAgent;

import java.util.List;
import java.util.Map;

public class TalkingDataStrategy implements StatisticsStrategy {
    
    /**
     * Initialises the agent, turns off its log and turns on uncaught-exception reporting, all only
     * in the main process.
     */
    public TalkingDataStrategy(Context context) {
        if (this.isMainProcess(context)) {
            TCAgent.init(context);
            TCAgent.LOG_ON = false;
            TCAgent.setReportUncaughtExceptions(true);
        }
    }
    
    /**
     * True only when the process with this pid is named exactly like the package; secondary
     * processes, whose names usually add a colon suffix, give false, as do a missing
     * ActivityManager or no matching pid.
     */
    private boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.pid == pid) {
                    return processInfo.processName.equals(context.getPackageName());
                }
            }
        }
        return false;
    }
    
    @Override
    public void onEvent(StatisticsEvent event) {
        StatisticsData data = event.getData();
        
        // For these two ids the context must be an Activity, because it is cast before being
        // passed to TCAgent.
        if ("id.activity.resumed".equals(data.getId())) {
            TCAgent.onResume((Activity)data.getContext());
        } else if ("id.activity.paused".equals(data.getId())) {
            TCAgent.onPause((Activity)data.getContext());
        } else if (StatisticsEventIds.LOGIN_ID.equals(data.getId()) || StatisticsEventIds.CUSTOM_EVENT_ID.equals(data.getId())) {
            // 登录和自定义事件不上报
        } else if (StatisticsEventIds.PAY_ID.equals(data.getId())) {
            Map<String, Object> map = data.getParams();
            String amount = (String) map.get("phoneNumber");
            String currencyType = (String) map.get("currentTimes");
            int currencyAmount = 0;
            if (null != map.get("money")) {
                currencyAmount = (Integer) map.get("money");
            }
            String paymentType = (String) map.get("unit");
        } else {
            // Passes the id, label and params through unchanged, so event ids serve directly as
            // TalkingData event names.
            TCAgent.onEvent(data.getContext(), data.getId(), data.getLabel(), data.getParams());
        }
    }
}
