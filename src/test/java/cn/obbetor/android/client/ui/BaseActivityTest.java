package cn.obbetor.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ReportApi;
import cn.obbetor.android.client.module.setting.SettingActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The base layer as the screens use it: a screen declared with @ViewMapping shows its layout
 * under the title bar with its fields bound to those views, and the event the network layer posts
 * from any thread when there is no network reaches the registered screen on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void aMappedScreenShowsItsViewsAndHearsTheOfflineNetworkLayerOnTheMainThread() throws Exception {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = controller.get();
        TextView version = screen.findViewById(R.id.id_tv_version);
        assertTrue(version.isShown());
        assertEquals("1.0.0", version.getText().toString());
        assertEquals(screen.getString(R.string.menu_more), ((TextView) screen.findViewById(R.id.title)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.showLoading(screen.getString(R.string.checkversion_waiting));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // a report sent from a worker thread: the network layer refuses it and posts CountEvent(-1024)
        Thread worker = new Thread(() -> ReportApi.readActivity("1", ReportApi.ActionType.VALUE_1, "2", "read"));
        worker.start();
        worker.join();
        assertFalse("the screen is not called on the worker thread", screen.handler.hasMessages(0));
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertTrue(loading.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse("the waiting dialog closes a second after the toast", loading.isShowing());

        // a closed screen is no longer registered
        controller.pause().stop().destroy();
        ShadowToast.reset();
        ReportApi.readActivity("1", ReportApi.ActionType.VALUE_1, "2", "read");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
