package cn.obbetor.android.client.module.order.ui.editaddress;

import static cn.obbetor.android.client.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.module.account.EditCommonAddressTextActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.submit.CityChoiceActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Picking the start and end addresses from the home panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddressPickTest {
    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SignedIn.as("13800001234");
    }

    @Test
    public void pickStartEndCityAndSavedAddressFromTheHomePanel() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        StandIn.idleUntil(() -> false, 3000);
        View startPlace = home.get().findViewById(R.id.start_place);
        View endPlace = home.get().findViewById(R.id.end_place);
        // the panel picks through its own rows; the layout's address view, unbound here, is not shown
        assertFalse(home.get().findViewById(R.id.address_view).isShown());

        // a searched place as the start: it stays after the home screen comes back
        ActivityController<SelectAddressActivity> picker = openPicker(home, startPlace, R.id.view_start_address);
        choose(picker, "天安门", "天安门广场");
        close(home, picker);
        assertEquals("天安门广场", text(startPlace, R.id.tv_start_address));

        // a saved address: the picker's empty first slot saves a place under a name, then it is
        // picked (before the end: once an end is picked, the confirm panel holds no address rows)
        ActivityController<SelectAddressActivity> startPicker = openPicker(home, startPlace, R.id.view_start_address);
        StandIn.idleUntil(() -> false, 600);
        startPicker.get().findViewById(R.id.layout_addr1).performClick();
        ShadowActivity.IntentForResult editing = shadowOf(startPicker.get()).getNextStartedActivityForResult();
        assertEquals(EditCommonAddressTextActivity.class.getName(), editing.intent.getComponent().getClassName());
        ActivityController<EditCommonAddressTextActivity> edit =
                Robolectric.buildActivity(EditCommonAddressTextActivity.class, editing.intent).setup();
        edit.get().findViewById(R.id.ll_address).performClick();
        ActivityController<SelectAddressActivity> place = open(edit.get());
        choose(place, "北京站", "北京站");
        place.pause().stop().destroy();
        ((EditText) edit.get().findViewById(R.id.et_input)).setText("公司");
        // filled in, its save button shows in the full colour
        assertEquals(0xFF646566, ((TextView) edit.get().findViewById(R.id.btnRight)).getCurrentTextColor());
        edit.get().findViewById(R.id.btnRight).performClick();
        assertTrue(StandIn.idleUntil(() -> edit.get().isFinishing(), 5000));
        shadowOf(startPicker.get()).receiveResult(editing.intent, shadowOf(edit.get()).getResultCode(),
                shadowOf(edit.get()).getResultIntent());
        edit.pause().stop().destroy();
        assertEquals("公司", text(startPicker.get().getWindow().getDecorView(), R.id.tv_addr1_name));
        StandIn.idleUntil(() -> false, 600);
        startPicker.get().findViewById(R.id.layout_addr1).performClick();
        assertTrue(startPicker.get().isFinishing());
        close(home, startPicker);
        assertEquals("北京站", text(startPlace, R.id.tv_start_address));

        // the end in a chosen city: in 上海 the Beijing museum is not found, the Bund is
        ActivityController<SelectAddressActivity> endPicker = openPicker(home, endPlace, R.id.view_end_address);
        chooseCity(endPicker, "上海");
        assertEquals("上海", text(endPicker.get().getWindow().getDecorView(), R.id.tv_city_name));
        input(endPicker).setText("故宫");
        assertTrue(StandIn.idleUntil(() -> endPicker.get().findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE, 5000));
        choose(endPicker, "外滩", "外滩");
        close(home, endPicker);
        assertEquals("外滩", text(endPlace, R.id.tv_end_address));
        home.pause().stop().destroy();
    }

    @Test
    public void emptyAndUnknownQueriesInTheStartPicker() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        StandIn.idleUntil(() -> false, 3000);
        ActivityController<SelectAddressActivity> picker =
                openPicker(home, home.get().findViewById(R.id.start_place), R.id.view_start_address);
        ListView list = picker.get().findViewById(R.id.lv_addresses);
        View noData = picker.get().findViewById(R.id.view_no_data);
        // the start picker first lists the places the server names around the position
        assertTrue(StandIn.idleUntil(() -> position(list, "天安门广场") >= 0, 5000));
        // a query nothing matches shows the no-result notice
        input(picker).setText("没有这个地方");
        assertTrue(StandIn.idleUntil(() -> noData.getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, list.getAdapter().getCount());
        // an emptied query brings the nearby places back, without the notice
        input(picker).setText("");
        StandIn.idleUntil(() -> false, 300);
        assertTrue(position(list, "天安门广场") >= 0);
        assertEquals(View.GONE, noData.getVisibility());
        picker.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /** Taps the row of the home panel and follows it to the picker it opens. */
    private static ActivityController<SelectAddressActivity> openPicker(ActivityController<HomeActivity> home,
                                                                        View place, int row) {
        StandIn.idleUntil(() -> false, 600);
        place.findViewById(row).performClick();
        ActivityController<SelectAddressActivity> picker = open(home.get());
        home.pause().stop();
        // the start picker's nearby places replace the list when they come: a query waits for them
        ListView list = picker.get().findViewById(R.id.lv_addresses);
        assertTrue(row != R.id.view_start_address || StandIn.idleUntil(() -> list.getAdapter().getCount() > 0, 5000));
        return picker;
    }

    /** In the picker: types the query and taps the result with that name. */
    private static void choose(ActivityController<SelectAddressActivity> picker, String query, String name) {
        input(picker).setText(query);
        ListView list = picker.get().findViewById(R.id.lv_addresses);
        assertTrue("results for " + query, StandIn.idleUntil(() -> position(list, name) >= 0, 5000));
        int at = position(list, name);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertTrue(picker.get().isFinishing());
    }

    /** The picker has finished: it goes away and the home screen comes back. */
    private static void close(ActivityController<HomeActivity> home, ActivityController<SelectAddressActivity> picker) {
        picker.pause().stop().destroy();
        home.restart().resume();
        StandIn.idleUntil(() -> false, 500);
    }

    /** Taps the picker's city, chooses the city in the list it opens and hands the choice back. */
    private static void chooseCity(ActivityController<SelectAddressActivity> picker, String city) {
        StandIn.idleUntil(() -> false, 600);
        picker.get().findViewById(R.id.tv_city_name).performClick();
        ShadowActivity.IntentForResult choice = shadowOf(picker.get()).getNextStartedActivityForResult();
        ActivityController<CityChoiceActivity> cities = Robolectric.buildActivity(CityChoiceActivity.class, choice.intent).setup();
        ListView list = cities.get().findViewById(R.id.country_lvcountry);
        assertTrue(StandIn.idleUntil(() -> list.getAdapter() != null && position(list, city) >= 0, 5000));
        int at = position(list, city);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertTrue(cities.get().isFinishing());
        shadowOf(picker.get()).receiveResult(choice.intent, shadowOf(cities.get()).getResultCode(),
                shadowOf(cities.get()).getResultIntent());
        cities.pause().stop().destroy();
    }

    private static EditText input(ActivityController<SelectAddressActivity> picker) {
        return ((CanClearEditText) picker.get().findViewById(R.id.edt_address_input)).getEditText();
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), name) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The activity the screen started, created and resumed as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Activity from) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("a started screen", next);
        try {
            return (ActivityController<T>) Robolectric.buildActivity(
                    (Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

}
