/*
 * Robolectric tests of HomeActivity run against the stub server, with a fixed location given
 * through the stub.location system property, which setUp sets and tearDown clears, so each test
 * opens home at the same point. Each test builds the activity, waits with StandIn.idleUntil for
 * the map, card or event work to settle, and asserts on views, the map state or what AppServer
 * recorded before tearing the activity down. The static helpers read the map SDK's Marker,
 * BaiduMap and BitmapDescriptor internals by reflection. drivers feeds driverIds, and icon feeds
 * shows, to find the driver markers and check their pictures.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import static cn.obbetor.android.client.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.AppStart;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.Screens;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.ActivityInfoEvent;
import cn.obbetor.android.client.d.events.SwitchEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.map.AdLoopInfo;
import cn.obbetor.android.client.map.HomeBlock;
import cn.obbetor.android.client.map.RateDetail;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.module.launcher.LoadingActivity;
import cn.obbetor.android.client.ui.view.DaijiaContentView;
import cn.obbetor.android.client.ui.view.DrawerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/** The home map: the set position, its place, and the drivers the server stand-in places around it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeMapTest {
    /**
     * Expected map centre; the centre asserts allow 1e-3 degrees (about a hundred metres of
     * latitude), and driver markers must lie within 0.02 degrees of it.
     */
    private static final double LAT = 31.230416;
    private static final double LNG = 121.473701;

    @Before
    public void setUp() {
        // Concatenating the two doubles gives the text "31.230416,121.473701". It is set before
        // any activity is built, so home starts from this point; aDragOnTheOpenMapMovesTheStart
        // overwrites it, and tearDown clears it so no later test inherits either value.
        System.setProperty("stub.location", LAT + "," + LNG);
        // Granted up front, since every test builds its screen only after this runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SignedIn.as("13800005678");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location");
    }

    @Test
    public void homeMapShowsThePositionAndNearbyDrivers() {
        // setup() takes the activity through create, start and resume, so the map view can be
        // looked up right after it returns.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        MapView map = find(home.getWindow().getDecorView(), MapView.class);
        assertNotNull("home map", map);
        // the stand-in places six idle drivers around the sent position
        assertTrue("drivers on the map", StandIn.idleUntil(() -> driverIds(map).size() == 6, 10000));
        // Read only after the six markers arrived, once the map has settled on the located
        // position.
        LatLng centre = map.getMap().getMapStatus().target;
        assertEquals(LAT, centre.latitude, 1e-3);
        assertEquals(LNG, centre.longitude, 1e-3);
        // Each axis is checked on its own, giving a square box: a marker at latitude 31.245 is
        // about 0.0146 off and passes, while one at 31.255 is about 0.0246 off and fails.
        for (Marker driver : drivers(map)) {
            assertTrue(Math.abs(driver.getPosition().latitude - LAT) < 0.02
                    && Math.abs(driver.getPosition().longitude - LNG) < 0.02);
        }
        // the mark at the position tells the nearest idle driver's arrival time from c.nearby
        TextView tip = home.findViewById(R.id.edj_mapview).findViewById(R.id.tv_tip);
        // The text must start with digits and 分钟, e.g. "3分钟" followed by anything; the text is
        // also the failure message, so a mismatch shows what was there.
        assertTrue(tip.getText().toString(), tip.getText().toString().matches("\\d+分钟.*"));
        // the located place's city, which the requests carry
        LocationInfo located = AppConstants.API_SERVICE.getLastLocation();
        assertEquals("上海市", located.getSdkCity());
        assertEquals("289", located.getSdkCityId());
        // Pause, stop and destroy in that order, so the activity is released before the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void aStartForALinkHandsTheLinkToTheLauncherAndCloses() {
        // The page path is appended to whatever base StandIn.start() returns.
        String link = StandIn.start() + "page/rules.html";
        // Only create() runs, so the finishing state and the launcher start asserted below both
        // come from creation alone.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
        assertTrue(screen.get().isFinishing());
        assertEquals(LoadingActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // The full link, unchanged, is kept in AppConfig.
        assertEquals(link, AppConfig.getExternalSmsUrl());
        screen.destroy();
        // Reset afterwards so later tests do not start with a pending link.
        AppConfig.setExternalSmsUrl("");
    }

    @Test
    public void onlyTheBackKeyOnHomeIsTrackedAsBack() {
        StandIn.start();
        AppConfig.setSecretAgreed(true);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        String back = AnalyticsEvent.Back.getCode();
        // Baseline count, so only events sent after this point are compared.
        long before = tracked(back);
        // A volume key goes first; it must not add a Back event.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Wait for at least one new Back event, then idle another second so that a late second
        // event would also be counted before asserting exactly one more.
        assertTrue("back tracked", StandIn.idleUntil(() -> tracked(back) > before, 10000));
        StandIn.idleUntil(() -> false, 1000);
        assertEquals(before + 1, tracked(back));
        screen.pause().stop().destroy();
    }

    /**
     * Counts every event AppServer recorded whose "type" equals the given code; e.g. with 2 Back
     * events before the keys, the test expects 3 after them.
     */
    private static long tracked(String type) {
        return AppServer.trackedEvents().stream().filter(e -> type.equals(e.get("type"))).count();
    }

    @Test
    public void aDragOnTheOpenMapMovesTheStart() {
        // 景山公园 is the place nearest the position; with the map dragged 300 px up, 故宫博物院 south of it is.
        System.setProperty("stub.location", "39.9280,116.4037");
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        assertTrue(StandIn.idleUntil(() -> Screens.texts(home).contains("景山公园"), 10000));
        // the map takes a drag once two seconds have passed since it located (HomeMapView.isRelocateExpired)
        StandIn.idleUntil(() -> false, 3000);
        // the screen draws, as a phone's does, which ends the card's settling scroll
        View screenView = home.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360dp by 640dp at xhdpi's factor of 2.
        screenView.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        // README's drag, which starts just above the card, beside its locate button
        AppStart.fingerDrag(screenView, 360, 600, 360, 300);
        assertTrue(Screens.texts(home), StandIn.idleUntil(() -> Screens.texts(home).contains("故宫博物院"), 5000));
        // once the server has named the dragged place, the map still shows it, south of the position
        StandIn.idleUntil(() -> false, 3000);
        LatLng centre = find(screenView, MapView.class).getMap().getMapStatus().target;
        // The selected start and the map centre must agree to 1e-5 degrees, and the centre must
        // lie south of 39.927, below the located 39.9280.
        LatLng start = AppConstants.API_SERVICE.getSelectedLocation().getLatLng();
        assertEquals(start.latitude, centre.latitude, 1e-5);
        assertEquals(start.longitude, centre.longitude, 1e-5);
        assertTrue(String.valueOf(centre.latitude), centre.latitude < 39.927);
        screen.pause().stop().destroy();
    }

    @Test
    public void theCardsSecondPageListsTheBlocksThatOpenTheirPages() {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        // the member card of an account with no paid order, a picture and two shopping blocks
        DrawerView drawer = find(home.getWindow().getDecorView(), DrawerView.class);
        // Waits for four adapter items and for the card's texts in this order; (?s) lets .* match
        // across line breaks in the collected text.
        assertTrue(Screens.texts(home), StandIn.idleUntil(() -> drawer.newLandView.getAdapter().getItemCount() == 4
                && Screens.texts(home).matches("(?s).*\\[普通会员].*\\[成长值 0/500].*\\[代驾券].*\\[余额充值].*"), 10000));
        // a new login loads the blocks again: the member card keeps one row of its three buttons
        ViewGroup buttons = drawer.newLandView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_member);
        // Setting the token to its current value acts as a new login, which makes the blocks load
        // again.
        AccountManager.setToken(AccountManager.getToken());
        StandIn.idleUntil(() -> false, 3000);
        assertEquals(3, buttons.getChildCount());
        // Position 2 is a shopping block; tapping it must start the coupon list.
        drawer.newLandView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.shopping_layout).performClick();
        assertNotNull(Screens.nextStarted(home, CouponsListActivity.class));
        screen.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachDriversMarkerShowsTheDriversPhoto() {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        MapView map = find(screen.get().getWindow().getDecorView(), MapView.class);
        // the city has no marker images, so the app draws each driver's marker, with the photo of c.nearby (0x8D6E63)
        assertTrue("drivers on the map", StandIn.idleUntil(() -> driverIds(map).size() == 6, 10000));
        // Checked only after six distinct drivers are present, since allMatch on an empty marker
        // list would be true.
        assertTrue("the photo on every driver's marker", StandIn.idleUntil(
                () -> drivers(map).stream().allMatch(marker -> shows(icon(marker), 0x8D6E63)), 10000));
        screen.pause().stop().destroy();
    }

    @Test
    public void theOrderPanelsAdStaysHiddenWhileSwitchedOffAndThePanelsLeaveTheBusWhenHomeCloses() throws Exception {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        View decor = screen.get().getWindow().getDecorView();
        DaijiaContentView content = find(decor, DaijiaContentView.class);
        DrawerView drawer = find(decor, DrawerView.class);
        // Three seconds of idling first, so the events below are posted after the screen's own
        // start-up work.
        StandIn.idleUntil(() -> false, 3000);
        // the order panel turns the unfinished/ad area off, as the order confirm step does
        AppConstants.GLOBAL_EVENT_BUS.post(new SwitchEvent(false));
        // A one-block ad is enough content to show the area; the switch posted above must still
        // keep it GONE.
        AdLoopInfo ad = new AdLoopInfo();
        ad.loop = new RateDetail();
        ad.loop.items = new ArrayList<>();
        HomeBlock block = new HomeBlock();
        block.blockTitle = "ad";
        ad.loop.items.add(block);
        AppConstants.GLOBAL_EVENT_BUS.post(new ActivityInfoEvent(ad));
        StandIn.idleUntil(() -> false, 1000);
        assertEquals(View.GONE, content.orderAdLayout.getVisibility());

        screen.pause().stop().destroy();
        // After destroy, the bus's private subscriber list is read by reflection; the panel and
        // the drawer must be absent from it, compared by identity.
        Field field = AppConstants.GLOBAL_EVENT_BUS.getClass().getDeclaredField("mSubscribers");
        field.setAccessible(true);
        List<?> subscribers = (List<?>) field.get(AppConstants.GLOBAL_EVENT_BUS);
        assertTrue("content panel still subscribed", subscribers.stream().noneMatch(o -> o == content));
        assertTrue("drawer still subscribed", subscribers.stream().noneMatch(o -> o == drawer));
    }

    /** The markers the app put on the map stand-in for drivers (each carries its driver). */
    static List<Marker> drivers(MapView map) {
        List<Marker> found = new ArrayList<>();
        try {
            Field field = BaiduMap.class.getDeclaredField("overlays");
            field.setAccessible(true);
            for (Object o : (List<?>) field.get(map.getMap())) {
                // Only markers whose extra bundle holds a DriverInfo under "driver_info" are
                // collected.
                if (o instanceof Marker && ((Marker) o).getExtraInfo() != null
                        && ((Marker) o).getExtraInfo().getSerializable("driver_info") instanceof DriverInfo) {
                    found.add((Marker) o);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or access failure fails the test as an assertion.
            throw new AssertionError(e);
        }
        return found;
    }

    static Set<String> driverIds(MapView map) {
        // A set, so markers sharing one driver id count once; the tests wait for six distinct ids.
        Set<String> ids = new HashSet<>();
        for (Marker marker : drivers(map)) {
            ids.add(((DriverInfo) marker.getExtraInfo().getSerializable("driver_info")).getDriverId());
        }
        return ids;
    }

    /** The picture the map stand-in shows for a marker. */
    static Bitmap icon(Marker marker) {
        try {
            // The marker's icon field holds a BitmapDescriptor, and its non-public getBitmap
            // returns the picture.
            Field field = Marker.class.getDeclaredField("icon");
            field.setAccessible(true);
            java.lang.reflect.Method bitmap = BitmapDescriptor.class.getDeclaredMethod("getBitmap");
            bitmap.setAccessible(true);
            return (Bitmap) bitmap.invoke(field.get(marker));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the picture has a pixel of about that colour. */
    static boolean shows(Bitmap picture, int rgb) {
        // Scans until the first match; only fully opaque pixels count, and every channel must
        // differ by less than 8, e.g. a channel of 141 accepts 134 to 148.
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int p = picture.getPixel(x, y);
                if (Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(rgb)) < 8
                        && Math.abs(Color.green(p) - Color.green(rgb)) < 8 && Math.abs(Color.blue(p) - Color.blue(rgb)) < 8) {
                    return true;
                }
            }
        }
        return false;
    }
}
