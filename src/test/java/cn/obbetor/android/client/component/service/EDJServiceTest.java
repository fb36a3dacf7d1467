package cn.obbetor.android.client.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.module.launcher.LoadingActivity;
import cn.obbetor.android.client.module.launcher.SplashActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.order.event.VoidRefreshEvent;
import cn.obbetor.android.client.order.submit.LocationCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A start of the app that already knows where the user is: the launcher's start steps start the
 * statistics and EDJService, which fetches the driver images of the user's city from the server,
 * keeps them and loads the pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class EDJServiceTest {

    @Test
    public void startFetchesTheDriverImagesOfTheCity() {
        StandIn.start();
        AppConfig.setSecretAgreed(true);
        // an earlier visit to the home screen located the user; the app keeps the resolved address
        LocationCache cache = LocationCache.getInstance();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue("located", StandIn.idleUntil(() -> cache.getCurrentAddress() != null, 15000));
        assertNull(AddressSelectionState.getDriverBackground());

        Robolectric.buildActivity(LoadingActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = {null};
        assertTrue("EDJService started", StandIn.idleUntil(() -> {
            // with a splash ad of the server the launcher hands the start steps to SplashActivity
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && SplashActivity.class.getName().equals(i.getComponent().getClassName())) {
                    Robolectric.buildActivity(SplashActivity.class, i).setup();
                }
            }
            for (Intent i; started[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (EDJService.class.getName().equals(i.getComponent().getClassName())
                        && EDJService.ACTION_UPDATE_BACKGROUND.equals(i.getAction())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        }, 10000));
        assertNotNull("statistics started", EDJApp.getInstance().getStatistics());
        ImagesLoaded loaded = new ImagesLoaded();
        AppConstants.GLOBAL_EVENT_BUS.register(loaded);
        Robolectric.buildService(EDJService.class, started[0]).create().startCommand(0, 1);

        assertTrue("driver images fetched", StandIn.idleUntil(() -> AddressSelectionState.getDriverBackground() != null, 15000));
        assertEquals("#333333", AddressSelectionState.getDriverBackground().font_color);
        // Both sets, the card's background and stars and the markers of idle, busy and remote drivers, load.
        assertTrue("images loaded", StandIn.idleUntil(() -> loaded.sets == 2, 15000));
    }

    /** Counts the refreshes EDJService posts once a set of the city's images has loaded. */
    public static class ImagesLoaded {
        int sets;

        @Event(runOn = ThreadType.MAIN)
        public void onLoaded(VoidRefreshEvent event) {
            sets++;
        }
    }
}
