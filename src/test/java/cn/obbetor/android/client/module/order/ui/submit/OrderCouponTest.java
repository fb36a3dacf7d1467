/*
 * One case binds two coupon codes to a user, logs in again from the home screen, and follows a
 * coupon through the home panel. It checks that the panel offers the newer coupon and takes it off
 * the estimate, that the chooser lists both coupons and swaps in the other, and that the swapped
 * code is recorded with the submitted order. The login, home, end-pick, submit and text helpers
 * come from SubmitOrderTest, so their waits and screen handling apply here.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.logIn;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.logInFromHome;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.openHome;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.pickEnd;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.submit;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.Screens;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AppServer;

/**
 * The coupon row of the home panel opens the order's coupon chooser; the coupon chosen there comes
 * off the estimate and goes with the order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderCouponTest {

    @Test
    public void theCouponChosenOnThePanelComesOffTheEstimateAndGoesWithTheOrder() throws Exception {
        logIn("13800006666");
        // DJ50OFF is bound last, which makes it the newest coupon, the one the panel is expected
        // to show first.
        for (String code : new String[]{"DJ20OFF", "DJ50OFF"}) {
            boolean[] bound = {false};
            cn.obbetor.android.client.api.CouponApi.bindCoupon(code, "13800006666", r -> bound[0] = true, e -> { });
            // Each bind is awaited before the next, so the binding order, and with it which coupon
            // is newest, is fixed.
            assertTrue(StandIn.idleUntil(() -> bound[0], 10000));
        }
        // Logged in again on home, as a person with coupons does.
        AccountManager.logout();
        // logInFromHome goes through the login screen that the home screen's driver count opens,
        // so home reloads the user's coupons after sign-in.
        ActivityController<HomeActivity> home = logInFromHome(openHome(), "13800006666");
        // The panel takes the newest coupon; its chooser lists both and the user takes the other.
        assertTrue("coupon among " + texts(home.get()), StandIn.idleUntil(() -> texts(home.get()).contains("50元代驾券"), 10000));
        // This 600 ms pause clears the 500 ms fast-click interval before the next tap.
        StandIn.idleUntil(() -> false, 600);
        // The first card's estimate already takes that coupon off.
        pickEnd(home, "北京站");
        assertTrue("estimate less the coupon among " + texts(home.get()), StandIn.idleUntil(
                () -> texts(home.get()).stream().anyMatch(t -> t.startsWith("代驾券抵扣")), 8000));
        StandIn.idleUntil(() -> false, 2000);
        // The back key leaves the estimate card and returns to the panel, where the coupon row
        // shows again.
        home.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue("coupon after back among " + texts(home.get()), StandIn.idleUntil(() -> texts(home.get()).contains("50元代驾券"), 3000));
        StandIn.idleUntil(() -> false, 600);
        cn.obbetor.android.client.Screens.clickable(cn.obbetor.android.client.Screens.find(
                home.get().getWindow().getDecorView(), "50元代驾券")).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("coupon chooser opened", open);
        ActivityController<cn.obbetor.android.client.module.coupon.ui.CouponChoiceNewActivity> chooser =
                Robolectric.buildActivity(cn.obbetor.android.client.module.coupon.ui.CouponChoiceNewActivity.class, open).setup();
        ListView coupons = chooser.get().findViewById(R.id.lv_coupon_choice);
        // The adapter also counts footers, so subtracting them leaves the coupon rows: 2 means
        // both bound coupons are listed.
        assertEquals(2, coupons.getAdapter().getCount() - coupons.getFooterViewsCount());
        // Position 1 is the row that leads to 20元 being shown, as the next assertion checks.
        coupons.performItemClick(coupons.getAdapter().getView(1, null, coupons), 1, 1);
        assertTrue(StandIn.idleUntil(() -> chooser.get().isFinishing(), 3000));
        assertTrue(texts(home.get()).contains("20元代驾券"));

        // The app ignores a tap within 500 ms of the last (ScreenUtil.isFastClick).
        StandIn.idleUntil(() -> false, 600);
        pickEnd(home, "北京站");
        assertTrue("estimate less the coupon among " + texts(home.get()), StandIn.idleUntil(
                () -> texts(home.get()).contains("代驾券抵扣20.0元") && texts(home.get()).stream().anyMatch(t -> t.matches("约(19|39)\\.0元")), 8000));
        ActivityController<OrdersActivity> orders = submit(home);
        // The server's record, keyed by the booking id the order screen received, must hold the
        // swapped code, not the panel's first choice.
        assertEquals("DJ20OFF", AppServer.recorded(orders.get().getIntent().getStringExtra("booking_id")).get("coupon"));
    }
}
