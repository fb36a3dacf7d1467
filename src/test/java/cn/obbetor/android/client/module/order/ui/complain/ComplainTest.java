package cn.obbetor.android.client.module.order.ui.complain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.driver.UnpaidOrderDialog;
import cn.obbetor.android.client.module.payment.MultiPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.AppServer;

/**
 * A fee complaint from the payment of the unpaid orders, and a driver complaint; both are
 * recorded by the server for the order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComplainTest {

    private static final String PHONE = "13800006666";

    @Test
    public void aFeeComplaintFromTheUnpaidOrderIsRecorded() {
        SignedIn.as(PHONE);
        String[] ids = Trips.finished(PHONE, "前门", 40.15, 116.60);
        // As after a login, the home screen checks for unpaid orders.
        Trips.loadOrdersAsAtStart();
        HomeActivity.created = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue("unpaid prompt", StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UnpaidOrderDialog, 15000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        StandIn.idleUntil(() -> false, 1200);
        prompt.findViewById(R.id.id_tv_sure).performClick();
        Intent pay = nextStarted(home, MultiPaymentActivity.class);
        assertNotNull("payment of the unpaid orders", pay);

        Activity multi = Robolectric.buildActivity(MultiPaymentActivity.class, pay).setup().get();
        StandIn.idleUntil(() -> false, 1200);
        multi.findViewById(R.id.tv_complain).performClick();
        Intent complain = nextStarted(multi, ComplainFeeActivity.class);
        assertNotNull("fee complaint opened", complain);
        assertEquals(ids[1], complain.getStringExtra("order_id"));

        Activity fee = Robolectric.buildActivity(ComplainFeeActivity.class, complain).setup().get();
        ((EditText) fee.findViewById(R.id.edt_suggestion)).setText("多收了里程费");
        StandIn.idleUntil(() -> false, 1200);
        fee.findViewById(R.id.btnRight).performClick();
        String done = fee.getString(R.string.complain_success);
        assertTrue(StandIn.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<Map<String, Object>> kept = complaints(ids[1]);
        assertEquals(1, kept.size());
        assertEquals("1", kept.get(0).get("type"));
        assertEquals("多收了里程费", kept.get(0).get("content"));
    }

    @Test
    public void aDriverComplaintNeedsContentAndIsRecorded() {
        SignedIn.as(PHONE);
        String[] ids = Trips.finished(PHONE, "崇文门", 39.95, 116.45);
        Intent open = new Intent(EDJApp.getInstance(), ComplainDriverActivity.class);
        open.putExtra("order_id", ids[1]);
        open.putExtra("booking_id", ids[0]);
        Activity screen = Robolectric.buildActivity(ComplainDriverActivity.class, open).setup().get();

        screen.findViewById(R.id.btnRight).performClick();
        assertEquals("投诉内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertTrue(complaints(ids[1]).isEmpty());

        ((EditText) screen.findViewById(R.id.edt_suggestion)).setText("司机态度差");
        screen.findViewById(R.id.btnRight).performClick();
        assertTrue(StandIn.idleUntil(() -> "您的投诉已提交至客服，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<Map<String, Object>> kept = complaints(ids[1]);
        assertEquals(1, kept.size());
        assertEquals("0", kept.get(0).get("type"));
        assertEquals("司机态度差", kept.get(0).get("content"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> complaints(String orderId) {
        return (List<Map<String, Object>>) AppServer.recorded(orderId).get("complaints");
    }

    static Intent nextStarted(Activity a, Class<?> type) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
