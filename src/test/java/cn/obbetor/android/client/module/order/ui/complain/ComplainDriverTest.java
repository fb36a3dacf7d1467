/*
 * Checks that a driver complaint is refused without text and recorded once it has some.
 * ComplainDriverActivity is opened on a finished trip with both of its ids. Sending empty gives
 * 投诉内容不能为空! and leaves the server's complaint list empty. Sending typed text gives the submitted
 * toast and exactly one complaint of type "0" with that text. It reads the records through
 * ComplainTest.complaints.
 */
package cn.obbetor.android.client.module.order.ui.complain;

import static cn.obbetor.android.client.module.order.ui.complain.ComplainTest.complaints;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * A driver complaint needs its text and is then recorded by the server for the order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComplainDriverTest {

    @Test
    public void aDriverComplaintNeedsContentAndIsRecorded() {
        SignedIn.as("13800006667");
        String[] ids = Trips.finished("13800006667", "崇文门", 39.95, 116.45);
        // The order id is ids[1] and the booking id is ids[0]; the records checked below are kept
        // under ids[1].
        Intent open = new Intent(EDJApp.getInstance(), ComplainDriverActivity.class);
        open.putExtra("order_id", ids[1]);
        open.putExtra("booking_id", ids[0]);
        Activity screen = Robolectric.buildActivity(ComplainDriverActivity.class, open).setup().get();

        screen.findViewById(R.id.btnRight).performClick();
        assertEquals("投诉内容不能为空!", ShadowToast.getTextOfLatestToast());
        // The complaint list exists but is empty, so a refused send stored nothing.
        assertTrue(complaints(ids[1]).isEmpty());

        ((EditText) screen.findViewById(R.id.edt_suggestion)).setText("司机态度差");
        screen.findViewById(R.id.btnRight).performClick();
        // The confirmation toast comes after the server's reply, hence the wait.
        assertTrue(StandIn.idleUntil(() -> "您的投诉已提交至客服，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<Map<String, Object>> kept = complaints(ids[1]);
        assertEquals(1, kept.size());
        // A driver complaint is stored with type "0", whereas the fee complaint in ComplainTest is
        // stored with "1".
        assertEquals("0", kept.get(0).get("type"));
        assertEquals("司机态度差", kept.get(0).get("content"));
    }
}
