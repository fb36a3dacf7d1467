package cn.obbetor.android.client.module.order.ui.submit;

import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.logIn;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.openHome;
import static cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import cn.obbetor.android.client.Screens;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A code redeemed on the coupon screen is offered on the home panel after going back. Its own
 * class: the order screen of OrderCouponTest leaves polls on the main looper that a following case
 * in the same JVM would run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RedeemedCouponTest {

    @Test
    public void aCodeRedeemedOnTheCouponScreenIsOfferedOnHomeAfterGoingBack() {
        logIn("13800007878");
        ActivityController<HomeActivity> home = openHome();
        assertTrue(texts(home.get()).toString(), StandIn.idleUntil(() -> texts(home.get()).contains("无可用代驾券"), 10000));
        home.pause().stop();
        ActivityController<CouponsListActivity> coupons = Robolectric.buildActivity(CouponsListActivity.class).setup();
        View screen = coupons.get().getWindow().getDecorView();
        Screens.find(screen, EditText.class).setText("DJ20OFF");
        Screens.find(screen, "兑换").performClick();
        assertTrue(StandIn.idleUntil(() -> texts(coupons.get()).contains("20元代驾券"), 10000));

        // Back, as a phone runs it: home resumes before the coupon screen is destroyed.
        coupons.get().finish();
        coupons.pause();
        home.restart().resume();
        coupons.stop().destroy();
        assertTrue("coupon among " + texts(home.get()), StandIn.idleUntil(() -> texts(home.get()).contains("20元代驾券"), 10000));
    }
}
