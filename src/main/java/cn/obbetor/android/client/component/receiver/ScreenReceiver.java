/*
 * Reacts to the system screen-off and screen-on broadcasts. Screen-off sets
 * AddressSelectionState.screenOff, logs a background analytics event, cancels location through the
 * API service and posts EnabledEvent(false). Screen-on posts EnabledEvent(true) and logs a
 * foreground event.
 */
package cn.obbetor.android.client.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.EnabledEvent;
import cn.obbetor.android.client.config2.AddressSelectionState;

/**
 * 监听锁屏、亮屏(亮屏算作返回前台)
 */
public class ScreenReceiver extends BroadcastReceiver {
    EdjLogger                   logger                             = EdjLogger
            .forTag(ScreenReceiver.class.getSimpleName());
    @Override
    public void onReceive(Context context, Intent intent) {

        // Only these two actions are handled; any other action reaching this receiver is ignored.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            logger.debug("ACTION_SCREEN_OFF");
            AddressSelectionState.screenOff = true;
            // 统计
            EventUploader.logEvent(AnalyticsEvent.AppEnterBackGround.getCode(),
                    ViewAction.Visit.getValue());

            // Location is cancelled before the bus event is posted, so subscribers see the
            // disabled state after the cancel call has been made.
            AppConstants.API_SERVICE.cancelLocation(null);
            AppConstants.GLOBAL_EVENT_BUS.post(new EnabledEvent(false));
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Subscribers to the global bus get true here and false on screen-off, so one event
            // type carries both states.
            AppConstants.GLOBAL_EVENT_BUS.post(new EnabledEvent(true));

            // 统计
            EventUploader
                    .logEvent(AnalyticsEvent.AppEnterForeGround.getCode(),
                            ViewAction.Visit.getValue());

            logger.debug("ACTION_SCREEN_ON");
        }
    }

}
