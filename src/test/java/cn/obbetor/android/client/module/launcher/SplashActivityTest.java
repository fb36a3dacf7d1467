/*
 * Covers the app's start after privacy consent in two cases. In the first, the launcher screen
 * starts the splash screen and finishes itself. The splash screen then shows the server's ad
 * picture and a skip label with a one-digit countdown, and a tracking event of the launcher
 * position naming the ad's picture must reach the server. When the countdown ends, the splash
 * screen starts the home screen and finishes. In the second, the server's static SPLASH_SECONDS is
 * set to 0, so the launcher goes straight to the home screen. The field is set back to 3 in a
 * finally block, because it is static and would leak into later tests.
 */
package cn.obbetor.android.client.module.launcher;

import static cn.obbetor.android.client.Screens.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.adtrack.ClickPosition;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/**
 * A start after the privacy consent: the launcher asks the server for the splash ad, the splash
 * screen shows the ad's picture from the server with its countdown, reports that the ad was
 * shown, and when the countdown ends goes on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsTheServersAdThenGoesHome() {
        // Each test starts the server itself here before setting the consent flag and the
        // permissions.
        StandIn.start();
        AppConfig.setSecretAgreed(true);
        Application app = RuntimeEnvironment.getApplication();
        // These three permissions are granted up front so that the launcher gets past its
        // permission step without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the following
        // getNextStartedActivity can still take it.
        assertTrue("splash started", run(50, () -> shadowOf(loading).peekNextStartedActivity() != null));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        ImageView picture = splash.findViewById(R.id.welcomeImg);
        // The picture arrives while the clock stands (on a phone it comes from the disk cache at once).
        assertTrue("ad picture shown", run(0, () -> picture.getDrawable() instanceof BitmapDrawable));
        TextView skip = splash.findViewById(R.id.view_splash_jump);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The label must be 跳过 followed by exactly one digit and "s", for example 跳过3s; the actual
        // text is the failure message.
        assertTrue(skip.getText().toString(), skip.getText().toString().matches("跳过\\ds"));
        // The event must carry the launcher position's value as its type and mention
        // ads/splash.png anywhere in its fields.
        assertTrue("ad shown reported", run(50, () -> AppServer.trackedEvents().stream().anyMatch(e ->
                ClickPosition.C_LAUNCHER.getValue().equals(e.get("type")) && e.toString().contains("ads/splash.png"))));

        assertTrue("went on", run(50, () -> shadowOf(splash).peekNextStartedActivity() != null));
        // The only next screen is the home screen, and the splash screen finishes after starting
        // it.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutASplashAdTheLauncherGoesStraightHome() {
        StandIn.start();
        // With zero seconds there is no splash ad, so the launcher is expected to skip the splash
        // screen.
        AppServer.SPLASH_SECONDS = 0;
        AppConfig.setSecretAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            assertTrue("went on", run(50, () -> shadowOf(loading).peekNextStartedActivity() != null));
            Intent next = shadowOf(loading).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Restored in finally, so a failed assertion still leaves the static field at 3 for
            // the other test.
            AppServer.SPLASH_SECONDS = 3;
        }
    }
}
