package cn.obbetor.android.client;

import static cn.obbetor.android.client.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.obbetor.android.client.module.launcher.LoadingActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start path, played by the same host as the README's start command: on a first start the
 * launcher shows the privacy notice; after agreeing (past the splash ad when the server offers one,
 * allowing the permissions asked for) the home screen opens, its map centred on the position from
 * the location setting, with the nearest driver's arrival time from the server stand-in's nearby
 * drivers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    private static final double LAT = 31.230416;
    private static final double LNG = 121.473701;

    @Test
    public void agreeingToThePrivacyNoticeOpensHomeAtThePositionWithNearbyDrivers() throws Exception {
        System.setProperty("stub.location", LAT + "," + LNG);
        try {
            AppStart host = new AppStart();
            host.serve();
            Intent main = host.launcher();
            assertNotNull("launcher activity in the manifest", main);
            assertEquals(LoadingActivity.class.getName(), main.getComponent().getClassName());
            host.open(main);
            host.settle();
            assertTrue("privacy notice with 同意", host.tap("同意"));
            host.settle();
            // the app may show its splash ad and ask for permissions on the way; allow each request
            for (int i = 0; i < 6 && !(host.current() instanceof HomeActivity); i++) {
                if (host.permissionRequest() != null) {
                    host.tap(AppStart.ALLOW);
                }
                host.settle();
            }
            for (int i = 0; i < 3 && host.permissionRequest() != null; i++) {
                host.tap(AppStart.ALLOW);
                host.settle();
            }

            Activity home = host.current();
            assertEquals(HomeActivity.class, home.getClass());
            MapView map = find(home.getWindow().getDecorView(), MapView.class);
            assertNotNull("home map", map);
            LatLng centre = map.getMap().getMapStatus().target;
            assertEquals(LAT, centre.latitude, 1e-3);
            assertEquals(LNG, centre.longitude, 1e-3);
            assertTrue("nearest driver's arrival time among " + host.texts(),
                    host.texts().stream().anyMatch(t -> t.matches("(?s).*\\d+分钟.*")));
        } finally {
            System.clearProperty("stub.location");
        }
    }
}
