package cn.obbetor.android.client.module.payment;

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
import cn.obbetor.android.client.api.CouponApi;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.AppServer;

/**
 * After a trip ends the order screen shows the fee less the account's coupon; what the balance
 * covers is paid by the server call. (Each class runs in a JVM of its own: the app's request queue outlives a test.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentTest {

    private static final String PHONE = "13800003333";

    @Test
    public void aTripCoveredByTheBalanceIsPaidFromItLessTheAccountsCoupon() {
        SignedIn.as(PHONE);
        boolean[] bound = {false};
        CouponApi.bindCoupon("DJ20OFF", PHONE, r -> bound[0] = true, e -> { });
        assertTrue(StandIn.idleUntil(() -> bound[0], 10000));
        String[] ids = Trips.finished(PHONE, "天安门", 39.95, 116.45);
        double before = (double) AppServer.recorded(ids[1]).get("balance");
        Robolectric.buildActivity(HomeActivity.class).setup();
        Activity orders = openOrder(ids);

        // Nothing chosen for the trip yet: the screen takes the account's coupon and the server applies it.
        assertTrue("coupon applied", StandIn.idleUntil(() -> "DJ20OFF".equals(AppServer.recorded(ids[1]).get("coupon")), 20000));
        assertTrue("pay button among " + texts(orders), StandIn.idleUntil(() -> payButton(orders) != null, 20000));
        TextView pay = payButton(orders);
        double fee = Double.parseDouble((String) AppServer.recorded(ids[1]).get("fee"));
        assertTrue("fee " + fee + " among " + texts(orders), texts(orders).contains("[" + fee + "元]"));
        assertEquals("在线支付0.0元", pay.getText().toString());
        // A finished order has no cancel fee: the panel holds no cancel links.
        assertTrue("no 取消规则 among " + texts(orders), !texts(orders).contains("[取消规则]"));
        assertTrue("coupon named among " + texts(orders), StandIn.idleUntil(() -> texts(orders).contains("[20元代驾券]"), 10000));
        pause();
        pay.performClick();
        assertTrue(StandIn.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Paid, the screen shows the order's bill: what it cost, the fee less the coupon.
        assertTrue("paid view among " + texts(orders), StandIn.idleUntil(() -> payButton(orders) == null && texts(orders).contains("[评价司机]"), 20000));
        assertEquals(String.valueOf(fee - 20), ((TextView) orders.findViewById(R.id.id_tv_need_pay_momey)).getText().toString());
        Map<String, Object> kept = AppServer.recorded(ids[1]);
        assertEquals(true, kept.get("paid"));
        assertEquals(before - (fee - 20), (double) kept.get("balance"), 0.001);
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
