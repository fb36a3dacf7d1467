package cn.obbetor.android.client.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.component.service.UpgradeService;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/**
 * Settings, opened by route 14: the version check shows the upgrade dialog when the stand-in
 * offers a newer version, and its download button starts UpgradeService with the stand-in's URL;
 * the hotline row shows and dials the service's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingUpgradeTest {

    @After
    public void noOffer() {
        // The offer is static, so clearing it keeps it from carrying into the next test in this
        // class.
        AppServer.latestVersion = null;
    }

    @Test
    public void newerVersionShowsUpgradeDialogAndDownloadsFromStandIn() {
        SettingActivity screen = openSettings();
        AppServer.latestVersion = "99.0.0";

        screen.findViewById(R.id.id_fl_version).performClick();
        // Matching is by substring, so any TextView whose text contains "版本 99.0.0" satisfies the
        // wait.
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "版本 99.0.0") != null, 10000));
        assertEquals(screen.getString(R.string.setting_new_version),
                ((TextView) screen.findViewById(R.id.id_tv_version)).getText().toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The helper returns the matching TextView itself, and the click lands on that view.
        text(dialog.getWindow().getDecorView(), screen.getString(R.string.common_download)).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
        assertEquals("99.0.0", service.getStringExtra("newVersion"));
        assertTrue(service.getStringExtra("downloadUrl").startsWith(AppServer.start() + "download/"));

        // the service downloads the package and hands it to the installer, in a task of its own
        Robolectric.buildService(UpgradeService.class, service).create().startCommand(0, 1);
        // Peeking leaves the intent queued, so the next line can still take it.
        assertTrue(StandIn.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Masking keeps only the two flags under test. For example, an extra
        // FLAG_ACTIVITY_CLEAR_TOP is dropped before the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION,
                install.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    @Test
    public void sameVersionSaysNoUpgrade() {
        SettingActivity screen = openSettings();
        // The offered version is taken as not newer, so the check ends in a toast instead of the
        // dialog.
        AppServer.latestVersion = "1.0";

        screen.findViewById(R.id.id_fl_version).performClick();
        String none = screen.getString(R.string.no_new_app);
        assertTrue(StandIn.idleUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Nothing is downloaded: no service of any kind was queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void hotlineShowsAndDialsTheServicePhone() {
        SignedIn.as("13900000014");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The predicate is never true, so this just runs queued work for the full 3 s before
        // settings open.
        StandIn.idleUntil(() -> false, 3000);
        SettingActivity screen = openSettings();
        TextView phone = screen.findViewById(R.id.text_phone);
        assertEquals("4000000000", phone.getText().toString());
        screen.findViewById(R.id.layout_hotline).performClick();
        // The dial request is read from the settings activity's own queue, not the application's.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getData().toString());
    }

    /**
     * Signs in, asks DRIVER_SERVICE to open page 14 (the call must return true) and requires the
     * queued intent to target SettingActivity. The screen is then built from that intent so it
     * receives the route's extras.
     */
    private static SettingActivity openSettings() {
        SignedIn.as("13900000014");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(app, 14));
        Intent route = shadowOf(app).getNextStartedActivity();
        assertNotNull(route);
        assertEquals(SettingActivity.class.getName(), route.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, route).setup().get();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text contains
     * wanted, or null when none does. Buttons count as TextViews, so the search also finds them.
     */
    private static View text(View v, String wanted) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(wanted)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = text(((ViewGroup) v).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
