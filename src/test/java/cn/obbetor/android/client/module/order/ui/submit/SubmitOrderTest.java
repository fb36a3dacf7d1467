package cn.obbetor.android.client.module.order.ui.submit;

import static cn.obbetor.android.client.order.booking.OrderCancelerTest.shownCancel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.beans.VerifyInfo;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.CancelOrderDialog;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.obbetor.android.client.config2.AddressSelectionState;

import stubserver.AppServer;

/**
 * Jobs 4, 5 and 6 from the home panel, logged in with the stand-in's issued code: picking the end
 * address on the home panel shows the fee estimate the server computes from the trip; tapping
 * submit sends the order and opens the order screen, which shows the driver once one accepts.
 * Several drivers are picked on the panel's start row before the end address; a booked-ahead
 * order (the 预约 tab) asks for its day first; with no idle driver near the start the order
 * screen says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubmitOrderTest {
    /** The screens a test opened, closed after it as the user leaving the app would. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @org.junit.After
    public void closeScreens() throws Exception {
        System.clearProperty("stub.accept_after_polls");
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPENED.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    @Test
    public void endAddressOnHomePanelShowsEstimateAndSubmitReachesTheAcceptedOrder() throws Exception {
        logIn("13800001111");
        ActivityController<HomeActivity> home = openHome();
        pickEnd(home, "北京站");

        // The estimate: a trip under 10 km costs the start price (39, or 59 at night).
        assertTrue("estimate among " + texts(home.get()), StandIn.idleUntil(
                () -> texts(home.get()).stream().anyMatch(t -> t.matches("约(39|59)\\.0元")), 8000));

        // No driver takes the order until the stand-in is told to let one accept: the order
        // screen keeps polling and shows no driver, then shows the one who accepted.
        System.setProperty("stub.accept_after_polls", "1000");
        try {
            ActivityController<OrdersActivity> orders = submit(home);
            String bookingId = orders.get().getIntent().getStringExtra("booking_id");
            assertTrue("polled", StandIn.idleUntil(() -> (int) AppServer.recorded(bookingId).get("polls") >= 3, 30000));
            assertTrue(texts(orders.get()).stream().noneMatch(t -> t.endsWith("师傅")));
            assertTrue("waiting text among " + texts(orders.get()), texts(orders.get()).contains("正在为您联络司机..."));
            System.clearProperty("stub.accept_after_polls");
            assertTrue("driver among " + texts(orders.get()), StandIn.idleUntil(
                    () -> texts(orders.get()).stream().anyMatch(t -> t.endsWith("师傅")), 30000));
            // A plain order has no booked time: its panel shows the addresses with no row above them.
            assertTrue(orders.get().findViewById(R.id.id_tv_start_addr).isShown());
            assertEquals(View.GONE, orders.get().findViewById(R.id.id_tv_start_time).getVisibility());
        } finally {
            System.clearProperty("stub.accept_after_polls");
        }
    }

    @Test
    public void backFromTheOrderCardReturnsToTheAddressRowsForANewTrip() throws Exception {
        logIn("13800006666");
        ActivityController<HomeActivity> home = openHome();
        pickEnd(home, "北京站");
        assertTrue(StandIn.idleUntil(() -> texts(home.get()).stream().anyMatch(t -> t.matches("约[\\d.]+元")), 8000));
        View nav = home.get().findViewById(R.id.view_nav_container);
        assertTrue("返回 bar", nav.isShown());
        // The person reads the card (the route and estimate settle), then goes back.
        StandIn.idleUntil(() -> false, 2000);
        home.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue("after back: " + texts(home.get()), StandIn.idleUntil(() -> texts(home.get()).stream().noneMatch(t -> t.matches("约[\\d.]+元")), 3000));
        assertFalse(home.get().findViewById(R.id.view_nav_container).isShown());
        assertTrue(home.get().findViewById(R.id.end_place).isShown());
        // The panel's coupon row keeps its full width.
        assertEquals(home.get().findViewById(R.id.end_place).getWidth(), home.get().findViewById(R.id.coupon_view).getWidth());
        pickEnd(home, "故宫");
        assertNotNull(submit(home));
    }

    @Test
    public void theRemarkTypedOnItsPageComesBackAfterTheScreenTurns() throws Exception {
        StandIn.start();
        ActivityController<HomeActivity> home = openHome();
        String[] remark = {null};
        AppointmentRemarksActivity.launch(new cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem(),
                "0", "", r -> remark[0] = r);
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<AppointmentRemarksActivity> page = Robolectric.buildActivity(AppointmentRemarksActivity.class, open).setup();
        OPENED.add(page);
        cn.obbetor.android.client.Screens.find(page.get().getWindow().getDecorView(), android.widget.EditText.class).setText("后备箱有行李");
        // The device turns: the page is made anew before 完成 is tapped.
        page.recreate();
        page.get().findViewById(R.id.btnRight).performClick();
        assertEquals("后备箱有行李", remark[0]);
    }

    @Test
    public void aWaitingOrderIsOfferedARaiseThatTheServerTakes() throws Exception {
        logIn("13800005555");
        ActivityController<HomeActivity> home = openHome();
        pickEnd(home, "北京站");
        // No driver near enough takes the order on its own; the raised one is taken from farther away.
        System.setProperty("stub.accept_after_polls", "1000");
        try {
            ActivityController<OrdersActivity> orders = submit(home);
            String bookingId = orders.get().getIntent().getStringExtra("booking_id");
            String[] raise = {null};
            assertTrue("raise offered among " + texts(orders.get()), StandIn.idleUntil(() ->
                    (raise[0] = texts(orders.get()).stream().filter(t -> t.matches("加价\\d+元")).findFirst().orElse(null)) != null, 30000));
            assertEquals(0.0, (double) AppServer.recorded(bookingId).get("tip"), 0);
            // At rest the card leaves the map and the timer to the eye: no title bar over them.
            assertFalse(orders.get().findViewById(R.id.id_title_layer).isShown());
            tapText(orders.get(), raise[0]);
            double money = Double.parseDouble(raise[0].replaceAll("\\D", ""));
            assertTrue("raise taken", StandIn.idleUntil(() -> (double) AppServer.recorded(bookingId).get("tip") == money, 10000));
            assertTrue("driver among " + texts(orders.get()), StandIn.idleUntil(
                    () -> texts(orders.get()).stream().anyMatch(t -> t.endsWith("师傅")), 30000));
        } finally {
            System.clearProperty("stub.accept_after_polls");
        }
    }

    @Test
    public void severalDriversArePickedOnThePanelAndSubmitted() throws Exception {
        logIn("13800002222");
        ActivityController<HomeActivity> home = openHome();
        pickTwoDrivers(home);
        // The card is left by the back key, back to home for one driver.
        assertTrue("返回 bar", home.get().findViewById(R.id.view_nav_container).isShown());
        home.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue("1名司机 among " + texts(home.get()), StandIn.idleUntil(() -> texts(home.get()).contains("1名司机"), 3000));
        assertFalse(home.get().isFinishing());
        StandIn.idleUntil(() -> false, 600);
        pickTwoDrivers(home);
        // Its start-only estimate has no card, so the estimate row takes no room.
        StandIn.idleUntil(() -> false, 2000);
        assertEquals(0, AddressSelectionState.configViews.get(R.id.estimate_price_view).getHeight());

        System.setProperty("stub.accept_after_polls", "1000");
        ActivityController<OrdersActivity> orders = submit(home);
        String booking = orders.get().getIntent().getStringExtra("booking_id");
        int[] number = {0};
        cn.obbetor.android.client.api.OrderApi.requestMyDrivers(new ResponseCallback<cn.obbetor.android.client.api.model.DriverBookingList>() {
            public void onSuccess(ApiRequest r, cn.obbetor.android.client.api.model.DriverBookingList list) {
                list.getDriversAndBookings().stream().filter(b -> booking.equals(b.bookingId)).forEach(b -> number[0] = b.number);
            }
            public void onError(ApiRequest r, VolleyError e) { }
        });
        assertTrue("the stand-in has the order for 2 drivers", StandIn.idleUntil(() -> number[0] == 2, 10000));

        // Cancelled while waiting, the order leaves home asking for one driver and a destination again.
        View[] cancel = {null};
        assertTrue("cancel", StandIn.idleUntil(() -> (cancel[0] = shownCancel(orders.get())) != null, 15000));
        cancel[0].performClick();
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CancelOrderDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        // Cancelling costs nothing yet, so the dialog has no fee line.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_cancel_tip).getVisibility());
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消订单");
        assertTrue("closed", StandIn.idleUntil(orders.get()::isFinishing, 30000));
        orders.pause().stop().destroy();
        home.restart().resume();
        assertTrue("1名司机 among " + texts(home.get()), StandIn.idleUntil(() -> texts(home.get()).contains("1名司机"), 5000));
        assertTrue(home.get().findViewById(R.id.end_place).findViewById(R.id.view_end_address).isShown());
    }

    @Test
    public void noIdleDriverNearTheStartShowsNoDriverDialog() throws Exception {
        // Miyun, 60 km out of Beijing, lies beyond the area the stand-in's Beijing drivers serve.
        System.setProperty("stub.location", "40.376,116.843");
        try {
            logIn("13800003333");
            ActivityController<HomeActivity> home = openHome();
            pickEnd(home, "北京站");
            ActivityController<OrdersActivity> orders = submit(home);
            assertTrue("no-driver dialog", StandIn.idleUntil(() -> {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("暂无空闲司机");
            }, 20000));
            assertTrue(texts(orders.get()).stream().noneMatch(t -> t.endsWith("师傅")));
        } finally {
            System.clearProperty("stub.location");
        }
    }

    @Test
    public void bookedAheadOrderAsksForTheTimeAndIsBookedForIt() throws Exception {
        // Signed in from the home screen: the driver count asks a signed-out user to log in.
        StandIn.start();
        AccountManager.logout();
        ActivityController<HomeActivity> home = logInFromHome(openHome(), "13800004444");
        assertTrue("预约 tab", StandIn.idleUntil(() -> texts(home.get()).contains("预约"), 10000));
        // A booking card left unplaced, then two drivers on 代驾: their card calls a driver.
        tapText(home.get(), "预约");
        pickEnd(home, "北京站");
        assertTrue(texts(home.get().findViewById(R.id.btn_submit)).contains("确认预约"));
        StandIn.idleUntil(() -> false, 1000);
        tapText(home.get(), "代驾");
        StandIn.idleUntil(() -> false, 1000);
        home.get().findViewById(R.id.view_call_multi_driver).performClick();
        StandIn.idleUntil(() -> false, 500);
        SelectItemDialog count = (SelectItemDialog) ShadowDialog.getLatestDialog();
        ListView counts = count.findViewById(R.id.lv_numbers);
        counts.performItemClick(counts.getAdapter().getView(0, null, counts), 0, 0);
        count.findViewById(R.id.tv_sure).performClick();
        StandIn.idleUntil(() -> false, 1000);
        assertTrue(texts(home.get().findViewById(R.id.btn_submit)).contains("呼叫代驾"));
        // Then 预约: the booking card is for one driver and asks for its destination.
        tapText(home.get(), "预约");
        assertTrue("1名司机 among " + texts(home.get()), texts(home.get()).contains("1名司机"));
        assertTrue(home.get().findViewById(R.id.end_place).findViewById(R.id.view_end_address).isShown());
        // Back on 代驾, the tab's clean home shows, banner included.
        tapText(home.get(), "代驾");
        assertTrue("banner", StandIn.idleUntil(() -> home.get().findViewById(R.id.order_ad_rl).isShown(), 3000));
        tapText(home.get(), "预约");
        pickEnd(home, "北京站");
        // Confirming without a departure time opens the time picker instead of booking.
        View confirm = home.get().findViewById(R.id.btn_submit);
        assertTrue(texts(confirm).contains("确认预约"));
        confirm.performClick();
        StandIn.idleUntil(() -> false, 500);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof cn.obbetor.android.client.ui.view.TimeSelectorDialog && picker.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The day wheel starts on the day of the earliest bookable time: the time it opened at,
        // rounded up to ten minutes.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.MINUTE, 10 - day.get(java.util.Calendar.MINUTE) % 10);
        // The wheels open at the current time; the user turns them to the next day at 9:30 and confirms.
        turn(picker, R.id.date_pv, 1);
        turn(picker, R.id.hour_pv, 9);
        turn(picker, R.id.minute_pv, 3);
        picker.findViewById(R.id.date_confirm).performClick();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        day.set(java.util.Calendar.HOUR_OF_DAY, 9);
        day.set(java.util.Calendar.MINUTE, 30);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        String picked = new java.text.SimpleDateFormat("MM月dd日 HH:mm").format(day.getTime());
        // The departure row of the booking card names the picked time.
        assertEquals(picked, ((TextView) AddressSelectionState.configViews.get(R.id.submit_order_top_view).findViewById(R.id.tv_value)).getText().toString());

        // Until a driver takes it, the booking's screen shows it waiting, the time it has waited and 取消订单.
        System.setProperty("stub.accept_after_polls", "1000");
        ActivityController<OrdersActivity> orders = submit(home);
        java.util.Map<String, Object> kept = AppServer.recorded(orders.get().getIntent().getStringExtra("booking_id"));
        assertEquals(true, kept.get("appointment"));
        assertEquals(day.getTimeInMillis(), kept.get("booking_time"));
        // Booked, home is back to its address rows for the next trip.
        assertTrue("address rows among " + texts(home.get()), StandIn.idleUntil(() -> home.get().findViewById(R.id.end_place) != null
                && home.get().findViewById(R.id.end_place).findViewById(R.id.view_end_address).isShown(), 5000));
        assertTrue("waiting booking among " + texts(orders.get()), StandIn.idleUntil(() -> texts(orders.get()).contains("正在为您联络司机...")
                && texts(orders.get()).contains("取消订单") && texts(orders.get()).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")), 15000));
        System.clearProperty("stub.accept_after_polls");
        assertTrue("driver among " + texts(orders.get()), StandIn.idleUntil(
                () -> texts(orders.get()).stream().anyMatch(t -> t.endsWith("师傅")), 30000));
        assertFalse(texts(orders.get()).contains("正在为您联络司机..."));
        // Accepted, the booking keeps its screen with its state and booked time; 取消订单 names the fee.
        assertFalse(orders.get().isFinishing());
        assertEquals("司机正努力赶来", ((TextView) orders.get().findViewById(R.id.id_tv_order_state_title)).getText().toString());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime()),
                ((TextView) orders.get().findViewById(R.id.id_tv_start_time)).getText().toString());
        orders.get().onRightButtonClick();
        assertTrue("fee asked", StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CancelOrderDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals("现在取消订单需支付取消费10.00元",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_cancel_tip)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Back on 代驾 with a destination, the card's button reads its own text, not 确认预约.
        orders.pause();
        home.restart().resume();
        tapText(home.get(), "代驾");
        pickEnd(home, "故宫");
        assertTrue("button text " + texts(home.get().findViewById(R.id.btn_submit)),
                texts(home.get().findViewById(R.id.btn_submit)).contains("呼叫代驾"));
        // Switching tab, once the card is read, leaves it for that tab's clean home, with no 返回.
        StandIn.idleUntil(() -> false, 1000);
        tapText(home.get(), "预约");
        assertTrue("address rows among " + texts(home.get()), StandIn.idleUntil(() -> home.get().findViewById(R.id.end_place) != null
                && home.get().findViewById(R.id.end_place).findViewById(R.id.view_end_address).isShown(), 3000));
        assertFalse(home.get().findViewById(R.id.view_nav_container).isShown());
    }

    /** Picks two drivers on the panel's start row; an order for several needs no end address. */
    private static void pickTwoDrivers(ActivityController<HomeActivity> home) {
        home.get().findViewById(R.id.view_call_multi_driver).performClick();
        StandIn.idleUntil(() -> false, 500);
        SelectItemDialog picker = (SelectItemDialog) ShadowDialog.getLatestDialog();
        ListView counts = picker.findViewById(R.id.lv_numbers);
        // The user's max_driver_count of 5 offers 2 to 5 drivers.
        assertEquals(4, counts.getAdapter().getCount());
        counts.performItemClick(counts.getAdapter().getView(0, null, counts), 0, 0);
        picker.findViewById(R.id.tv_sure).performClick();
        // The panel goes on to its submit button.
        assertTrue("submit button among " + texts(home.get()), StandIn.idleUntil(
                () -> home.get().findViewById(R.id.btn_submit).isShown(), 3000));
    }

    /** Turns a wheel of the dialog to the row at index and lets it settle, as a finger does. */
    static void turn(android.app.Dialog dialog, int wheel, int index) {
        ((cn.obbetor.android.client.ui.view.PickerView) dialog.findViewById(wheel)).selectItem(index);
        StandIn.idleUntil(() -> false, 300);
        cn.obbetor.android.client.ui.view.PickerViewListview list = dialog.findViewById(wheel).findViewById(R.id.listview);
        if (list.settleListener != null) {
            list.settleListener.onSettled();
        }
    }

    /** Taps the shown text view that reads exactly the given text. */
    static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    static void tapText(View root, String text) {
        View[] found = {null};
        find(root, text, found);
        assertNotNull(text + " among " + texts(root), found[0]);
        found[0].performClick();
        StandIn.idleUntil(() -> false, 500);
    }

    private static void find(View v, String text, View[] found) {
        if (found[0] != null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found[0] = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    /** Picks the end address on the address screen the panel opens, as the user does. */
    public static void pickEnd(ActivityController<HomeActivity> home, String keyword) {
        home.get().findViewById(R.id.end_place).findViewById(R.id.view_end_address).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectAddressActivity.class.getName(), pick.getComponent().getClassName());
        home.pause();
        ActivityController<SelectAddressActivity> select = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup();
        home.stop();
        ((CanClearEditText) select.get().findViewById(R.id.edt_address_input)).getEditText().setText(keyword);
        ListView list = select.get().findViewById(R.id.lv_addresses);
        assertTrue("search result", StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(select.get().isFinishing());
        select.pause();
        home.restart().resume();
        select.stop().destroy();
        // The app ignores a tap within 500 ms of the last (ScreenUtil.isFastClick), as no person taps that fast.
        StandIn.idleUntil(() -> false, 600);
    }

    /** Taps submit once the estimate is in and opens the order screen the app starts. */
    static ActivityController<OrdersActivity> submit(ActivityController<HomeActivity> home) {
        View submit = home.get().findViewById(R.id.btn_submit);
        StandIn.idleUntil(() -> !texts(home.get()).stream().noneMatch(t -> t.matches("约[\\d.]+元")), 8000);
        assertTrue(submit.isEnabled());
        submit.performClick();
        Intent[] order = {null};
        StandIn.idleUntil(() -> (order[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        assertNotNull("order screen opened; shown: " + texts(home.get()) + " toast: "
                + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog: " + ShadowDialog.getLatestDialog(), order[0]);
        assertEquals(OrdersActivity.class.getName(), order[0].getComponent().getClassName());
        assertTrue("booking id", order[0].getStringExtra("booking_id").length() > 0);
        home.pause();
        ActivityController<OrdersActivity> orders = Robolectric.buildActivity(OrdersActivity.class, order[0]).setup();
        OPENED.add(orders);
        home.stop();
        return orders;
    }

    /**
     * Logs in on the login screen the home screen's driver count opens, as a person does, and
     * brings the home screen back with the intent the app then starts, as the phone does for the
     * launch mode the manifest gives it.
     */
    static ActivityController<HomeActivity> logInFromHome(ActivityController<HomeActivity> home, String phone) throws Exception {
        home.get().findViewById(R.id.view_call_multi_driver).performClick();
        Intent intent = cn.obbetor.android.client.Screens.nextStarted(home.get(), LoginActivity.class);
        assertNotNull("login asked", intent);
        home.pause();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        home.stop();
        ((CanClearEditText) login.get().findViewById(R.id.edt_phone)).getEditText().setText(phone);
        tapLater(login.get().findViewById(R.id.btn_get_verifycode));
        assertTrue("code sent", StandIn.idleUntil(() -> AppServer.issuedCode(phone) != null, 10000));
        ((CanClearEditText) login.get().findViewById(R.id.edt_verifycode)).getEditText().setText(AppServer.issuedCode(phone));
        tapLater(login.get().findViewById(R.id.iv_login_secret_switch));
        tapLater(login.get().findViewById(R.id.btn_login));
        assertTrue("logged in", StandIn.idleUntil(login.get()::isFinishing, 10000));
        Intent back = cn.obbetor.android.client.Screens.nextStarted(home.get(), HomeActivity.class);
        assertNotNull("home again", back);
        login.pause();
        if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode
                == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
            home.newIntent(back).restart().resume();
        } else {
            home.destroy();
            home = Robolectric.buildActivity(HomeActivity.class, back).setup();
            OPENED.add(home);
        }
        login.stop().destroy();
        StandIn.idleUntil(() -> false, 600);
        return home;
    }

    /** A person's taps are more than the app's fast-click interval apart. */
    private static void tapLater(View view) {
        StandIn.idleUntil(() -> false, 600);
        view.performClick();
    }

    /** Logs in as a user with no order yet (each test its own phone). */
    static void logIn(String phone) {
        StandIn.start();
        boolean[] sent = {false};
        ServiceRequests.preLogin(phone, new ResponseCallback<VerifyInfo>() {
            public void onSuccess(ApiRequest r, VerifyInfo v) { sent[0] = true; }
            public void onError(ApiRequest r, VolleyError e) { sent[0] = true; }
        });
        StandIn.idleUntil(() -> sent[0], 10000);
        String[] token = {null};
        ServiceRequests.login(phone, AppServer.issuedCode(phone), 0, new ResponseCallback<String>() {
            public void onSuccess(ApiRequest r, String v) { token[0] = v; }
            public void onError(ApiRequest r, VolleyError e) { token[0] = ""; }
        });
        StandIn.idleUntil(() -> token[0] != null, 10000);
        AccountManager.setToken(token[0]);
        boolean[] user = {false};
        AccountManager.fetchUserInfo(token[0], (ok, e) -> user[0] = true);
        StandIn.idleUntil(() -> user[0], 10000);
        assertTrue(AccountManager.isLoggedIn());
    }

    /** The home screen with location allowed, once the panel shows the start address. */
    public static ActivityController<HomeActivity> openHome() {
        // A new process: the panel's static widgets and choices of an earlier test are gone.
        cn.obbetor.android.client.config2.AddressSelectionState.configViews.clear();
        SubmitPresenter.configItem = null;
        SubmitPresenter.contactInfo = null;
        SubmitPresenter.number = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        OPENED.add(home);
        TextView start = home.get().findViewById(R.id.start_place).findViewById(R.id.tv_start_address);
        List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
        StandIn.idleUntil(() -> {
            ShadowActivity.PermissionsRequest req = shadowOf(home.get()).getLastRequestedPermission();
            if (req != null && !answered.contains(req)) {
                answered.add(req);
                home.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
            }
            return start.getText().length() > 0 && !start.getText().toString().startsWith("正在");
        }, 10000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
