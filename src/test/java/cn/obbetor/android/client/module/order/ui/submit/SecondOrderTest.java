/*
 * One case cancels a first order while it is still waiting for a driver, then places a second
 * order from home. Setting stub.accept_after_polls keeps the first order waiting long enough for
 * its cancel to appear. The property is cleared in finally, so later cases in the same JVM run
 * without it. The final check compares booking ids to show the second submit created a new order.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.logIn;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.openHome;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.pickEnd;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.submit;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.tapText;
import static cn.obbetor.android.client.order.booking.OrderCancelerTest.shownCancel;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * After a first order is cancelled from its waiting panel, the end row of the home panel places a
 * second order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SecondOrderTest {

    @Test
    public void aSecondOrderIsPlacedFromTheEndRowAfterTheFirstIsCancelled() throws Exception {
        logIn("13800005555");
        ActivityController<HomeActivity> home = openHome();
        // While this property is set, no driver accepts the order, so the order screen stays in
        // its waiting state with cancel offered.
        System.setProperty("stub.accept_after_polls", "1000");
        try {
            pickEnd(home, "北京站");
            // A person reads the fee before submitting (the panel takes a reset within 800 ms of
            // the pick for a double tap and skips it).
            StandIn.idleUntil(() -> false, 1000);
            ActivityController<OrdersActivity> first = submit(home);
            // The waiting order's cancel, then 取消订单 in its confirmation: the screen closes.
            View[] cancel = {null};
            // The lambda stores the cancel view in the array as it polls, so the view found is the
            // one clicked next.
            assertTrue("cancel", StandIn.idleUntil(() -> (cancel[0] = shownCancel(first.get())) != null, 15000));
            cancel[0].performClick();
            assertTrue("confirmation", StandIn.idleUntil(() -> ShadowDialog.getLatestDialog()
                    instanceof cn.obbetor.android.client.module.order.ui.driver.CancelOrderDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 10000));
            // The text is searched in the dialog's own window, because the dialog is not part of
            // the activity's view tree.
            tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消订单");
            assertTrue("closed", StandIn.idleUntil(first.get()::isFinishing, 30000));
            // The cancelled screen is torn down, and home is restarted and resumed, as returning
            // from it would do.
            first.pause().stop().destroy();
            home.restart().resume();
            StandIn.idleUntil(() -> false, 1000);

            pickEnd(home, "故宫");
            String second = submit(home).get().getIntent().getStringExtra("booking_id");
            // The first controller still returns its activity after destroy, so its intent's
            // booking id can be compared with the second.
            assertTrue(!second.equals(first.get().getIntent().getStringExtra("booking_id")));
        } finally {
            System.clearProperty("stub.accept_after_polls");
        }
    }
}
