package cn.obbetor.android.client.component.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/**
 * While the home screen is open the app hears the screen go off and on: off marks the app as in
 * the background and reports it, on reports the return to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenReceiverTest {

    @Test
    public void homeHearsTheScreenGoOffAndOn() {
        StandIn.start();
        AppConfig.setSecretAgreed(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // the phone's task list: the app's task with the home screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue("background reported", StandIn.idleUntil(() -> sent(AnalyticsEvent.AppEnterBackGround) == 1, 10000));
        assertTrue(AddressSelectionState.screenOff);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue("foreground reported", StandIn.idleUntil(() -> sent(AnalyticsEvent.AppEnterForeGround) == 1, 10000));
        assertEquals(1, sent(AnalyticsEvent.AppEnterBackGround));
    }

    private static long sent(AnalyticsEvent event) {
        return AppServer.trackedEvents().stream().filter(e -> event.getCode().equals(e.get("type"))).count();
    }
}
