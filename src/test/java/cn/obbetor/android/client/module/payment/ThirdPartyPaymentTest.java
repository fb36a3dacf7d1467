/*
 * Drives a trip whose fee the balance does not fully cover, on a different account from
 * PaymentTest, reusing that class's helpers to open the order, wait out the double-tap guard and
 * find the pay button. Tapping pay starts EDJPaymentActivity, which the test builds itself from
 * the queued intent. Neither channel completes here, so the server still holds the order unpaid. A
 * fresh order load followed by a new home screen must then bring up UnpaidOrderDialog.
 */
package cn.obbetor.android.client.module.payment;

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

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.UnpaidOrderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // A label other than the zero amount shows that part of the fee is left for an online
        // channel.
        assertFalse(pay.getText().toString().equals("在线支付0.0元"));
        pause();
        pay.performClick();
        // Robolectric only records the start request, so the intent is taken from the queue and
        // the activity is built from it on the next line.
        Intent started = nextStarted(orders, EDJPaymentActivity.class);
        assertNotNull("payment dialog opened", started);
        EDJPaymentActivity dialog = Robolectric.buildActivity(EDJPaymentActivity.class, started).setup().get();
        pause();
        // The first tap uses the channel already selected, which the message calls alipay; here it
        // ends in the 用户取消 toast.
        dialog.findViewById(R.id.id_tv_sure).performClick();
        assertTrue("alipay outcome, toast " + ShadowToast.getTextOfLatestToast(),
                StandIn.idleUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // With WeChat chosen, the expected toast is the app's wx_need_install string.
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
        // The prompt arrives asynchronously, so the test polls up to 15 s for the latest dialog to
        // be the unpaid-order one.
        assertTrue("unpaid prompt", StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UnpaidOrderDialog, 15000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
    }

}
