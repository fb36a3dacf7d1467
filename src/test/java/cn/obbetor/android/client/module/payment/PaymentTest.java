package cn.obbetor.android.client.module.payment;

import static cn.obbetor.android.client.Screens.clickable;
import static cn.obbetor.android.client.Screens.find;
import static cn.obbetor.android.client.Screens.nextStarted;
import static cn.obbetor.android.client.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.AppServer;

/**
 * After a trip ends the order screen shows the fee; what the balance covers is paid by the
 * server call. (Each class runs in a JVM of its own: the app's request queue outlives a test.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentTest {

    private static final String PHONE = "13800003333";

    @org.junit.After
    public void freshNetwork() throws Exception {
        StandIn.restartNetwork();
    }

    @Test
    public void aTripCoveredByTheBalanceIsPaidFromIt() {
        SignedIn.as(PHONE);
        String[] ids = Trips.finished(PHONE, "天安门", 39.95, 116.45);
        double before = (double) AppServer.recorded(ids[1]).get("balance");
        Robolectric.buildActivity(HomeActivity.class).setup();
        Activity orders = openOrder(ids);

        assertTrue("pay button among " + texts(orders), StandIn.idleUntil(() -> payButton(orders) != null, 20000));
        TextView pay = payButton(orders);
        double fee = Double.parseDouble((String) AppServer.recorded(ids[1]).get("fee"));
        assertTrue("fee " + fee + " among " + texts(orders), texts(orders).contains("[" + fee + "元]"));
        assertEquals("在线支付0.0元", pay.getText().toString());
        pause();
        pay.performClick();
        assertTrue(StandIn.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, Object> kept = AppServer.recorded(ids[1]);
        assertEquals(true, kept.get("paid"));
        assertEquals(before - fee, (double) kept.get("balance"), 0.001);
    }

    @Test
    public void thePaymentScreenPaysFromTheBalanceWhenItCoversTheFee() {
        SignedIn.as("13800007777");
        String[] ids = Trips.finished("13800007777", "天安门", 39.95, 116.45);
        double before = (double) AppServer.recorded(ids[1]).get("balance");
        Trips.loadOrdersAsAtStart();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SubmitOrderManager.getInstance().showUnpaidDialog(EDJApp.getInstance().getMainModule().findAlternateItem(null));
        clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去支付")).performClick();
        Activity pay = Robolectric.buildActivity(OrderPaymentActivity.class, nextStarted(home, OrderPaymentActivity.class)).setup().get();

        assertTrue("fee among " + texts(pay), StandIn.idleUntil(() -> texts(pay).contains("[在线支付0.00元]"), 10000));
        pause();
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(StandIn.idleUntil(() -> "您的订单支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(StandIn.idleUntil(() -> Boolean.TRUE.equals(AppServer.recorded(ids[1]).get("paid")), 10000));
        double fee = Double.parseDouble((String) AppServer.recorded(ids[1]).get("fee"));
        assertEquals(before - fee, (double) AppServer.recorded(ids[1]).get("balance"), 0.001);
    }

    @Test
    public void theOrderScreenTakesTheAccountsCouponOffTheFee() {
        SignedIn.as("13800003334");
        boolean[] bound = {false};
        cn.obbetor.android.client.api.CouponApi.bindCoupon("DJ20OFF", "13800003334", r -> bound[0] = true, e -> { });
        assertTrue(StandIn.idleUntil(() -> bound[0], 10000));
        String[] ids = Trips.finished("13800003334", "天坛", 39.95, 116.45);
        double before = (double) AppServer.recorded(ids[1]).get("balance");
        Robolectric.buildActivity(HomeActivity.class).setup();
        Activity orders = openOrder(ids);

        // Nothing chosen for the trip yet: the screen takes the account's coupon and the server applies it.
        assertTrue("coupon applied", StandIn.idleUntil(() -> "DJ20OFF".equals(AppServer.recorded(ids[1]).get("coupon")), 20000));
        assertTrue("pay button among " + texts(orders), StandIn.idleUntil(() -> payButton(orders) != null, 20000));
        pause();
        payButton(orders).performClick();
        assertTrue(StandIn.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, Object> kept = AppServer.recorded(ids[1]);
        assertEquals(before - (Double.parseDouble((String) kept.get("fee")) - 20), (double) kept.get("balance"), 0.001);
    }

    static Activity openOrder(String[] ids) {
        Intent i = new Intent(EDJApp.getInstance(), OrdersActivity.class);
        i.putExtra("booking_id", ids[0]);
        i.putExtra("order_id", ids[1]);
        return Robolectric.buildActivity(OrdersActivity.class, i).setup().get();
    }

    /** Lets the app's guard against double taps pass. */
    static void pause() {
        StandIn.idleUntil(() -> false, 1200);
    }

    static TextView payButton(Activity orders) {
        TextView pay = orders.findViewById(R.id.id_tv_goto_pay);
        return pay != null && pay.isShown() ? pay : null;
    }
}
