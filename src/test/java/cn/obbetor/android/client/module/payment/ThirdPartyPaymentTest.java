package cn.obbetor.android.client.module.payment;

import static cn.obbetor.android.client.Screens.clickable;
import static cn.obbetor.android.client.Screens.find;
import static cn.obbetor.android.client.Screens.nextStarted;
import static cn.obbetor.android.client.Screens.texts;
import static cn.obbetor.android.client.module.payment.PaymentTest.openOrder;
import static cn.obbetor.android.client.module.payment.PaymentTest.pause;
import static cn.obbetor.android.client.module.payment.PaymentTest.payButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.UnpaidOrderDialog;
import cn.obbetor.android.client.module.order.ui.submit.SelectItemDialog;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

import stubserver.AppServer;

/**
 * What the balance doesn't cover goes to a third-party channel, which can't pay here; the order
 * stays unpaid, and at the app's next start the home screen asks to pay it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThirdPartyPaymentTest {

    @Test
    public void aThirdPartyChannelLeavesTheOrderUnpaidAndHomeAsksToPay() {
        SignedIn.as("13800004444");
        String[] ids = Trips.finished("13800004444", "西单", 40.15, 116.60);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Activity orders = openOrder(ids);

        assertTrue("pay button among " + texts(orders), StandIn.idleUntil(() -> payButton(orders) != null, 20000));
        TextView pay = payButton(orders);
        assertFalse(pay.getText().toString().equals("在线支付0.0元"));
        pause();
        pay.performClick();
        Intent started = nextStarted(orders, EDJPaymentActivity.class);
        assertNotNull("payment dialog opened", started);
        EDJPaymentActivity dialog = Robolectric.buildActivity(EDJPaymentActivity.class, started).setup().get();
        pause();
        dialog.findViewById(R.id.id_tv_sure).performClick();
        assertTrue("alipay outcome, toast " + ShadowToast.getTextOfLatestToast(),
                StandIn.idleUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()), 10000));

        dialog.findViewById(R.id.radio_wx).performClick();
        pause();
        dialog.findViewById(R.id.id_tv_sure).performClick();
        String needWx = dialog.getString(R.string.wx_need_install);
        assertTrue("wechat outcome, toast " + ShadowToast.getTextOfLatestToast(),
                StandIn.idleUntil(() -> needWx.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(false, AppServer.recorded(ids[1]).get("paid"));

        // As at the app's next start: the launcher's load of the orders, then home asks to pay.
        Trips.loadOrdersAsAtStart();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue("unpaid prompt", StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UnpaidOrderDialog, 15000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
    }

    @Test
    public void thePaymentScreenOfTheUnpaidPromptShowsTheFeeAndAChosenChannelAnswersUnpaid() throws Exception {
        StandIn.restartNetwork();
        SignedIn.as("13800006666");
        String[] ids = Trips.finished("13800006666", "西单", 40.15, 116.60);
        Trips.loadOrdersAsAtStart();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The prompt a refused submit shows for an unpaid order; 去支付 opens its payment.
        SubmitOrderManager.getInstance().showUnpaidDialog(EDJApp.getInstance().getMainModule().findAlternateItem(null));
        clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去支付")).performClick();
        Intent started = nextStarted(home, OrderPaymentActivity.class);
        assertNotNull("payment screen opened", started);
        OrderPaymentActivity pay = Robolectric.buildActivity(OrderPaymentActivity.class, started).setup().get();

        Map<String, Object> kept = AppServer.recorded(ids[1]);
        double fee = Double.parseDouble((String) kept.get("fee"));
        String needPay = String.format(Locale.US, "%.2f", fee - Math.min(fee, (double) kept.get("balance")));
        assertTrue("fee among " + texts(pay), StandIn.idleUntil(() -> texts(pay).contains("[在线支付" + needPay + "元]"), 10000));
        assertTrue(texts(pay), texts(pay).contains("[起步价]") && texts(pay).contains("[余额支付]"));
        pay.findViewById(R.id.view_coupon_container).performClick();
        assertNotNull("coupon chooser", nextStarted(pay, CouponChoiceActivity.class));
        pause();
        pay.findViewById(R.id.btn_pay).performClick();
        // The channel list opens on 支付宝.
        ((SelectItemDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_sure).performClick();
        assertTrue("alipay outcome, toast " + ShadowToast.getTextOfLatestToast(),
                StandIn.idleUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(false, AppServer.recorded(ids[1]).get("paid"));
    }
}
