package cn.obbetor.android.client.order.booking;

import static cn.obbetor.android.client.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.AppStart;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.PayApi2;
import cn.obbetor.android.client.api.model.OrderDetail;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.CancelOrderDialog;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.order.ui.submit.SubmitPresenter;
import cn.obbetor.android.client.order.submit.LocationCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import stubserver.AppServer;

/**
 * Cancelling from the current-order screen: while the booking still waits for a driver the
 * confirmation asks nothing of the fee and the order goes at once; after a driver accepted, the
 * confirmation names the cancel fee the server asks. Either way the order leaves the current list
 * and, being the last one, the screen closes; the fee charged stays listed to pay and its order's
 * history detail shows it, a free cancel's shows 0 to pay and no driver. Once paid, the fee
 * leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderCancelerTest {
    private static final String PHONE = "13800003333";

    @After
    public void tearDown() {
        System.clearProperty("stub.accept_after_polls");
    }

    @Test
    public void cancellingBeforeAndAfterTheDriverAcceptsTakesTheOrderOffTheList() {
        SignedIn.as(PHONE);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        System.setProperty("stub.accept_after_polls", "1000");
        String waiting = submit(PHONE);
        ActivityController<OrdersActivity> screen = open(home, waiting);
        OrdersActivity orders = screen.get();
        final View[] cancel = new View[1];
        final OrdersActivity calling = orders;
        assertTrue("cancel while calling", StandIn.idleUntil(() -> (cancel[0] = shownCancel(calling)) != null, 15000));
        assertEquals("取消订单", ((TextView) cancel[0]).getText().toString());
        // While calling, the safety bar shows and no driver row does.
        View safety = orders.findViewById(R.id.id_scev_safe);
        assertTrue("safety bar", StandIn.idleUntil(() -> safety.isShown() && find(safety, "行程安全保障中") != null, 10000));
        assertTrue(!orders.findViewById(R.id.id_odv_driver_info).isShown());
        cancel[0].performClick();
        CancelOrderDialog dialog = confirmation();
        assertEquals("", tip(dialog));
        tap(dialog, "取消订单");
        assertTrue("screen closes", StandIn.idleUntil(orders::isFinishing, 30000));
        screen.pause().stop().destroy();
        assertTrue("off the current list", StandIn.idleUntil(() -> current().noneMatch(o -> waiting.equals(o.getOrderId())), 20000));

        System.setProperty("stub.accept_after_polls", "1");
        String accepted = submit(PHONE);
        screen = open(home, accepted);
        orders = screen.get();
        final TextView title = screen.get().findViewById(R.id.id_tv_order_state_title);
        assertTrue("driver accepted", StandIn.idleUntil(() -> "司机正努力赶来".contentEquals(title.getText()), 30000));
        // The panel shows the loaded order's addresses and its driver.
        assertEquals("天安门", ((TextView) orders.findViewById(R.id.id_tv_start_addr)).getText().toString());
        assertEquals("望京", ((TextView) orders.findViewById(R.id.id_tv_end_addr)).getText().toString());
        assertTrue(((TextView) orders.findViewById(R.id.id_tv_driver_desc)).getText().toString().startsWith("代驾"));
        // Dragged up over the map by a finger (again while the panel still grows), the panel gives
        // way to the title bar and its 取消订单.
        View cancelTitle = orders.findViewById(R.id.id_btn_right);
        assertTrue(!cancelTitle.isShown());
        View panel = orders.findViewById(R.id.id_bottom_scroll);
        assertTrue("title bar", StandIn.idleUntil(() -> {
            AppStart.dragUp(panel);
            return cancelTitle.isShown();
        }, 8000));
        // 返回 has slid into the bar; the collapse icon stays below it.
        int[] bar = new int[2];
        int[] back = new int[2];
        int[] collapse = new int[2];
        orders.findViewById(R.id.id_title_layer).getLocationOnScreen(bar);
        View backButton = orders.findViewById(R.id.id_btn_back);
        StandIn.idleUntil(() -> backButton.getTranslationY() <= -backButton.getHeight(), 2000);
        backButton.getLocationOnScreen(back);
        orders.findViewById(R.id.id_iv_go_bottom).getLocationOnScreen(collapse);
        int barBottom = bar[1] + orders.findViewById(R.id.id_title_layer).getHeight();
        assertTrue("back in the bar: " + back[1] + " in " + bar[1] + ".." + barBottom, back[1] >= bar[1] && back[1] < barBottom);
        assertTrue("collapse below the bar: " + collapse[1], collapse[1] >= barBottom);
        cancelTitle.performClick();
        dialog = confirmation();
        assertEquals("现在取消订单需支付取消费10.00元", tip(dialog));
        tap(dialog, "取消订单");
        assertTrue("screen closes", StandIn.idleUntil(orders::isFinishing, 30000));
        screen.pause().stop().destroy();
        assertTrue("off the current list", StandIn.idleUntil(() -> current().noneMatch(o -> accepted.equals(o.getOrderId())), 20000));

        assertTrue("fee listed", StandIn.idleUntil(() -> fee(accepted) != null, 20000));
        assertEquals(10.0, fee(accepted).getTotalCost(), 0.001);
        assertEquals(1, fee(accepted).payStatus);
        // Opened again by its trip to pay it, as home's 去支付 does, the cancelled order's title bar
        // offers no second cancel.
        OrdersActivity.launch(home, "", "", fee(accepted).orderId);
        OrdersActivity paying = Robolectric.buildActivity(OrdersActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View payingPanel = paying.findViewById(R.id.id_bottom_scroll);
        assertTrue("title bar to pay", StandIn.idleUntil(() -> {
            AppStart.dragUp(payingPanel);
            return paying.findViewById(R.id.id_title_layer).isShown();
        }, 8000));
        assertTrue(!paying.findViewById(R.id.id_btn_right).isShown());
        assertNotNull("fee in the detail", detailShows(accepted, R.id.id_tv_cancel_fee, "10.0元"));
        Activity free = detailShows(waiting, R.id.id_tv_need_pay_momey, "0.0");
        assertNotNull("nothing to pay in the free cancel's detail", free);
        // no driver came, so the detail shows none
        assertFalse(free.findViewById(R.id.id_odv_driver_info).isShown());

        // Paid from the balance, the fee leaves the server's list, and so the app's.
        HashMap<String, String> fees = new HashMap<>();
        fees.put(accepted, "1000");
        PayApi2.submitPayment(true, 5, "1000", CommonKeys.PayType.PAY, "", "", "", fees, null, null, null, accepted,
                response -> { }, error -> { });
        assertTrue("paid", StandIn.idleUntil(() -> Boolean.TRUE.equals(AppServer.recorded(accepted).get("paid")), 10000));
        assertTrue("fee off the list", StandIn.idleUntil(() -> fee(accepted) == null, 20000));
    }

    /** The cancel fee of the booking the app keeps to pay, or null. */
    private static OrderDetail fee(String bookingId) {
        return EDJApp.getInstance().getMainModule().getDispatches().stream().filter(d -> bookingId.equals(d.bookingId)).findFirst().orElse(null);
    }

    /** The booking's history detail once it shows the text in the view, or null if it does not come to. */
    private static Activity detailShows(String bookingId, int id, String text) {
        Intent open = new Intent(EDJApp.getInstance(), OrderHistoryDetailActivityNew.class).putExtra("order_id", bookingId);
        Activity detail = Robolectric.buildActivity(OrderHistoryDetailActivityNew.class, open).setup().get();
        return StandIn.idleUntil(() -> detail.findViewById(id) != null && detail.findViewById(id).isShown()
                && text.contentEquals(((TextView) detail.findViewById(id)).getText()), 15000) ? detail : null;
    }

    private static java.util.stream.Stream<OrderBookingInfo> current() {
        return EDJApp.getInstance().getMainModule().getOrders().stream();
    }

    /** Submits an order for the signed-in user through the order API, as the submit screen does. */
    public static String submit(String phone) {
        // as a person orders from home once it shows where they are: the order screen asks its
        // banners (c.order.banner) for that address
        assertTrue("located", StandIn.idleUntil(() -> LocationCache.getInstance().getCurrentAddress() != null, 20000));
        LocationInfo start = new LocationInfo();
        start.lat = 39.908722;
        start.lng = 116.397496;
        start.name = "天安门";
        LocationInfo end = new LocationInfo();
        end.lat = 39.95;
        end.lng = 116.45;
        end.name = "望京";
        SubmitPresenter.presetStartAddress = start;
        SubmitMultiReqModel order = new SubmitMultiReqModel();
        order.number = 1;
        order.phone = phone;
        order.phoneName = "";
        order.startAddress = start;
        order.endAddress = end;
        order.bookingType = OrderType.OneKey;
        final String[] booking = {null};
        OrderApi.submitMultiOrder(order, null, null, (code, bookingId, matchId, info, message, json) -> {
            EDJApp.getInstance().getMainModule().addOrder(bookingId, info);
            booking[0] = bookingId;
        });
        assertTrue("submitted", StandIn.idleUntil(() -> booking[0] != null, 10000));
        return booking[0];
    }

    public static ActivityController<OrdersActivity> open(Activity from, String bookingId) {
        OrdersActivity.launch(from, bookingId, null, null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(OrdersActivity.class, intent).setup();
    }

    /** The cancel button of whichever calling layout the tip shows. */
    public static View shownCancel(Activity orders) {
        for (int id : new int[]{R.id.id_tv_cancel, R.id.id_tv_recommend_cancel, R.id.id_tv_recommend_calling_cancel,
                R.id.id_tv_single_cancel}) {
            View view = orders.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static CancelOrderDialog confirmation() {
        assertTrue("confirmation", StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CancelOrderDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (CancelOrderDialog) ShadowDialog.getLatestDialog();
    }

    private static String tip(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.id_tv_cancel_tip)).getText().toString();
    }

    private static void tap(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }
}
