/*
 * Robolectric tests drive the payment screen opened from the unpaid-order prompt, checking both
 * its shown texts and the order state AppServer records. Each test signs in a number, makes a
 * finished trip with Trips.finished, loads orders and opens HomeActivity. It then raises the
 * prompt and builds OrderPaymentActivity from the intent the previous screen started. The first
 * test pays wholly from the balance and follows on to the order detail and its share dialog. The
 * second binds two coupons, switches coupon through CouponChoiceActivity and picks a channel that
 * leaves the order unpaid.
 */
package cn.obbetor.android.client.module.payment;

import static cn.obbetor.android.client.Screens.clickable;
import static cn.obbetor.android.client.Screens.find;
import static cn.obbetor.android.client.Screens.nextStarted;
import static cn.obbetor.android.client.Screens.texts;
import static cn.obbetor.android.client.module.payment.PaymentTest.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.order.ui.submit.SelectItemDialog;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTest;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stubserver.AppServer;

/**
 * The payment screen that the unpaid-order prompt opens (去支付), which a new order refused while one is
 * unpaid shows: it shows the fee, pays from the balance what it covers, and sends the rest to the channel
 * the person picks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderPaymentActivityTest {

    @Test
    public void thePaymentScreenPaysFromTheBalanceWhenItCoversTheFee() {
        SignedIn.as("13800007777");
        String[] ids = Trips.finished("13800007777", "天安门", 39.95, 116.45);
        // The balance is read before anything is paid, so the last assertion can check that
        // exactly the fee came off it.
        double before = (double) AppServer.recorded(ids[1]).get("balance");
        Trips.loadOrdersAsAtStart();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The prompt is raised directly rather than by submitting a new order; the second test
        // reaches it through submission instead.
        SubmitOrderManager.getInstance().showUnpaidDialog(EDJApp.getInstance().getMainModule().findAlternateItem(null));
        clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去支付")).performClick();
        // nextStarted yields the intent home started for the payment class, so the screen is built
        // with the same extras the app passed.
        Activity pay = Robolectric.buildActivity(OrderPaymentActivity.class, nextStarted(home, OrderPaymentActivity.class)).setup().get();

        // Entries from texts appear in brackets; an online part of 0.00 means the balance covers
        // the whole fee.
        assertTrue("fee among " + texts(pay), StandIn.idleUntil(() -> texts(pay).contains("[在线支付0.00元]"), 10000));
        pause();
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(StandIn.idleUntil(() -> "您的订单支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(StandIn.idleUntil(() -> Boolean.TRUE.equals(AppServer.recorded(ids[1]).get("paid")), 10000));
        double fee = Double.parseDouble((String) AppServer.recorded(ids[1]).get("fee"));
        // For example, a balance of 200 and a fee of 45.5 must leave 154.5, within 0.001.
        assertEquals(before - fee, (double) AppServer.recorded(ids[1]).get("balance"), 0.001);

        // paid, the order's detail opens with its date and time and the distance driven
        Activity detail = Robolectric.buildActivity(HistoryOrderDetailActivity.class,
                nextStarted(pay, HistoryOrderDetailActivity.class)).setup().get();
        // Only the first ten characters, the yyyy-MM-dd date of now, are matched. The leading
        // bracket ties the date to the start of an entry, so the trip must carry today's date.
        assertTrue("order time among " + texts(detail), StandIn.idleUntil(() -> texts(detail).contains(
                "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()).substring(0, 10)), 10000));
        // (?s) lets the dots span line breaks; the number must be whole and start with 1 to 9, so
        // 0公里 or a decimal distance fails.
        assertTrue("distance among " + texts(detail), texts(detail).matches("(?s).*\\[[1-9][0-9]*公里\\].*"));
        // The paid order's share entry opens the share dialog on the detail, titled with that trip.
        assertTrue("share entry among " + texts(detail), texts(detail).contains("[邀请好友]"));
        detail.findViewById(R.id.red_packet).performClick();
        Context owner = ShadowDialog.getLatestDialog().getContext();
        // Dialog contexts may be wrapped; unwrapping stops at the first Activity or at a context
        // that is not a wrapper, so assertSame checks the real owner.
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame("the share dialog opens on the detail", detail, owner);
        // The trip began and is expected to end at 天安门, so both places in the title read 天安门.
        assertEquals("我叫了代驾：天安门到终点天安门",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void thePaymentScreenOfTheUnpaidPromptShowsTheFeeAndAChosenChannelAnswersUnpaid() throws Exception {
        SignedIn.as("13800006666");
        // Each bind waits for its success callback; the error callback does nothing, so a failed
        // bind shows up as a timed-out wait.
        for (String code : new String[]{"DJ20OFF", "DJ50OFF"}) {
            boolean[] bound = {false};
            cn.obbetor.android.client.api.CouponApi.bindCoupon(code, "13800006666", r -> bound[0] = true, e -> { });
            assertTrue(StandIn.idleUntil(() -> bound[0], 10000));
        }
        String[] ids = Trips.finished("13800006666", "西单", 40.15, 116.60);
        Trips.loadOrdersAsAtStart();
        // A new order while this one is unpaid: the server refuses it (code 11), the app prompts to pay first
        // and 去支付 opens the unpaid order's payment.
        org.robolectric.android.controller.ActivityController<HomeActivity> shown = SubmitOrderTest.openHome();
        Activity home = shown.get();
        SubmitOrderTest.pickEnd(shown, "故宫");
        // With a condition that is always false, idleUntil simply lets a second pass so the picked
        // end settles before submitting.
        StandIn.idleUntil(() -> false, 1000);
        home.findViewById(R.id.btn_submit).performClick();
        // The prompt counts only once a showing dialog holds this exact text, so an earlier dialog
        // cannot satisfy the wait.
        assertTrue("prompt", StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前有待支付的订单，请先完成支付！") != null, 10000));
        clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去支付")).performClick();
        Intent started = nextStarted(home, OrderPaymentActivity.class);
        assertNotNull("payment screen opened", started);
        Activity pay = Robolectric.buildActivity(OrderPaymentActivity.class, started).setup().get();

        Map<String, Object> kept = AppServer.recorded(ids[1]);
        double fee = Double.parseDouble((String) kept.get("fee"));
        // The account's newest coupon (50 yuan) is taken by itself; the balance pays what it can of the rest.
        String needPay = String.format(Locale.US, "%.2f", fee - 50 - Math.min(fee - 50, (double) kept.get("balance")));
        assertTrue("fee among " + texts(pay), StandIn.idleUntil(() -> texts(pay).contains("[在线支付" + needPay + "元]"), 10000));
        assertTrue(texts(pay), texts(pay).contains("[起步价]") && texts(pay).contains("[余额支付]") && texts(pay).contains("[50元代驾券]"));
        // The coupon row opens the chooser; the other coupon taken there comes off the fee instead and names the row.
        pay.findViewById(R.id.view_coupon_container).performClick();
        Intent choose = nextStarted(pay, CouponChoiceActivity.class);
        assertNotNull("coupon chooser", choose);
        org.robolectric.android.controller.ActivityController<CouponChoiceActivity> picking = Robolectric.buildActivity(CouponChoiceActivity.class, choose).setup();
        Activity chooser = picking.get();
        android.widget.ListView coupons = chooser.findViewById(R.id.lv_coupon_choice);
        assertTrue("coupon listed", StandIn.idleUntil(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() > 0, 10000));
        // The other coupon's index follows from the first item only: if item 0 is DJ20OFF it is
        // picked, otherwise item 1 is assumed to be.
        int other = "DJ20OFF".equals(((cn.obbetor.android.client.model.net.CouponResponse) coupons.getAdapter().getItem(0)).couponSN) ? 0 : 1;
        // The row view comes from the adapter, so the click reaches the list's item handler as a
        // tap on that row would.
        coupons.performItemClick(coupons.getAdapter().getView(other, null, coupons), other, other);
        View sure = chooser.findViewById(R.id.tv_sure);
        assertTrue("确定 shown", sure.isShown());
        sure.performClick();
        // Finished, the chooser is destroyed, as the system does.
        picking.pause().stop().destroy();
        // With the same numbers, fee 80 less 20 is 60, the balance covers 10, so 50.00 remains
        // online.
        String more = String.format(Locale.US, "%.2f", fee - 20 - Math.min(fee - 20, (double) kept.get("balance")));
        assertTrue("less the other coupon among " + texts(pay), StandIn.idleUntil(() -> texts(pay).contains("[在线支付" + more + "元]"), 10000));
        assertTrue(texts(pay), texts(pay).contains("[20元代驾券]") && texts(pay).contains("[-20.00元]"));
        // Opened again, the chooser has the applied coupon chosen, so 确定 keeps it.
        pay.findViewById(R.id.view_coupon_container).performClick();
        // The controller variable is reused, since the first chooser has already been destroyed.
        picking = Robolectric.buildActivity(CouponChoiceActivity.class, nextStarted(pay, CouponChoiceActivity.class)).setup();
        Activity again = picking.get();
        android.widget.ListView listed = again.findViewById(R.id.lv_coupon_choice);
        assertTrue("coupon listed", StandIn.idleUntil(() -> listed.getAdapter() != null && listed.getAdapter().getCount() > 0, 10000));
        again.findViewById(R.id.tv_sure).performClick();
        picking.pause().stop().destroy();
        // No change is expected here, so a fixed two-second idle stands in for a condition before
        // checking that the amount and coupon stayed.
        StandIn.idleUntil(() -> false, 2000);
        assertTrue(texts(pay), texts(pay).contains("[在线支付" + more + "元]") && texts(pay).contains("[20元代驾券]"));
        pause();
        pay.findViewById(R.id.btn_pay).performClick();
        // The channel list opens on the payment screen, on 支付宝.
        SelectItemDialog channels = (SelectItemDialog) ShadowDialog.getLatestDialog();
        Context owner = channels.getContext();
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame("the list opens on the payment screen", pay, owner);
        // Confirming without choosing keeps the preselected channel, 支付宝.
        channels.findViewById(R.id.tv_sure).performClick();
        assertTrue("alipay outcome, toast " + ShadowToast.getTextOfLatestToast(),
                StandIn.idleUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // assertEquals compares against a boxed false, so a missing paid entry (null) would fail
        // as surely as true.
        assertEquals(false, AppServer.recorded(ids[1]).get("paid"));
    }
}
