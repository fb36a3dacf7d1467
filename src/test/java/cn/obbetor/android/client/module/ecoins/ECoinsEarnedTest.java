/*
 * Checks that paying a finished trip on the order screen earns e-coins that the e-coin list then
 * shows. The test signs an account in, makes a finished trip for it, and opens the order screen
 * with that trip's booking and order ids. It waits for the pay button and taps it. It then opens
 * route 16 from the order screen and expects a reward row naming the order, the earned amount with
 * a plus sign, and the same amount as the account's total.
 */
package cn.obbetor.android.client.module.ecoins;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.Screens;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/**
 * A trip paid on the order screen earns e-coins, which route 16's list shows beside the account's
 * total (its own class: the order screen leaves work on the main looper that a following case
 * would run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ECoinsEarnedTest {

    @Test
    public void aTripPaidOnTheOrderScreenEarnsEcoinsThatTheListShows() {
        SignedIn.as("13900000116");
        // ids[0] goes out as the booking id and ids[1] as the order id; the server's records are
        // read back under ids[1].
        String[] ids = Trips.finished("13900000116", "国贸", 39.95, 116.45);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent order = new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class);
        order.putExtra("booking_id", ids[0]);
        order.putExtra("order_id", ids[1]);
        Activity orders = Robolectric.buildActivity(OrdersActivity.class, order).setup().get();
        // The null check must come first, because the pay button may not be in the layout yet
        // while the order loads.
        assertTrue("pay button", StandIn.idleUntil(() -> orders.findViewById(R.id.id_tv_goto_pay) != null
                && orders.findViewById(R.id.id_tv_goto_pay).isShown(), 20000));
        // The condition never holds, so this only lets the looper run for its whole 1200 budget
        // before the tap.
        StandIn.idleUntil(() -> false, 1200);
        orders.findViewById(R.id.id_tv_goto_pay).performClick();
        // The payment counts as done once the latest toast reads 支付成功.
        assertTrue(StandIn.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // One e-coin per whole yuan paid.
        int earned = (int) Double.parseDouble((String) AppServer.recorded(ids[1]).get("fee"));
        // The route returns true and starts its screen from the order screen; nextStarted takes
        // that intent and hands it to the built ECoinsActivity.
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(orders, 16));
        ECoinsActivity screen = Robolectric.buildActivity(ECoinsActivity.class, Screens.nextStarted(orders, ECoinsActivity.class)).setup().get();
        // Each bracketed text is one whole view text, so "[39]" does not match inside "[+39]". For
        // example, a recorded fee of "39.8" truncates to 39, which gives "[+39]" for the row and
        // "[39]" for the total, since this account earned nothing else.
        assertTrue("movement among " + Screens.texts(screen), StandIn.idleUntil(() -> Screens.texts(screen)
                .contains("[订单" + ids[1] + "支付奖励]") && Screens.texts(screen).contains("[+" + earned + "]")
                && Screens.texts(screen).contains("[" + earned + "]"), 10000));
    }
}
