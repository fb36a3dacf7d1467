/*
 * Follows a fee complaint from a finished, unpaid trip through to feedback. After the orders are
 * loaded as at a start, the home screen shows UnpaidOrderDialog, and confirming it opens
 * MultiPaymentActivity. Its complain link opens ComplainFeeActivity for the order. There a reason
 * and text enable the submit button, and the server records one complaint of type "1" whose
 * content is the reason text, a comma and the typed text. Route 10 then lists the complaint, and
 * its detail first shows the submitted step; after a pause and resume it shows the step naming the
 * order. complaints is shared with ComplainDriverTest.
 */
package cn.obbetor.android.client.module.order.ui.complain;

import static cn.obbetor.android.client.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.Screens;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.feedback.ui.ComplainDetailActivity;
import cn.obbetor.android.client.module.feedback.ui.FeedbackListActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.AppServer;

/**
 * A fee complaint from the payment of the unpaid orders is recorded by the server for the order,
 * and feedback shows it with the steps of its handling.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComplainTest {

    /**
     * The phone number of this test's account; ComplainDriverTest uses another, so their
     * complaints do not mix.
     */
    private static final String PHONE = "13800006666";

    @Test
    public void aFeeComplaintFromTheUnpaidOrderIsRecorded() {
        SignedIn.as(PHONE);
        String[] ids = Trips.finished(PHONE, "前门", 40.15, 116.60);
        // As at the app's next start: the launcher's load of the orders, then home finds the unpaid one.
        Trips.loadOrdersAsAtStart();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The unpaid prompt appears only after home has loaded the orders, hence the wait of up to
        // 15000.
        assertTrue("unpaid prompt", StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UnpaidOrderDialog, 15000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The condition never holds, so this only runs the looper for its whole 1200 before the
        // tap.
        StandIn.idleUntil(() -> false, 1200);
        prompt.findViewById(R.id.id_tv_sure).performClick();
        // nextStarted picks the started intent for MultiPaymentActivity from the home screen, or
        // null, which the assertion below reports.
        Intent pay = nextStarted(home, MultiPaymentActivity.class);
        assertNotNull("payment of the unpaid orders", pay);

        Activity multi = Robolectric.buildActivity(MultiPaymentActivity.class, pay).setup().get();
        StandIn.idleUntil(() -> false, 1200);
        multi.findViewById(R.id.tv_complain).performClick();
        Intent complain = nextStarted(multi, ComplainFeeActivity.class);
        assertNotNull("fee complaint opened", complain);
        // The fee complaint must carry the unpaid trip's order id, ids[1].
        assertEquals(ids[1], complain.getStringExtra("order_id"));

        Activity fee = Robolectric.buildActivity(ComplainFeeActivity.class, complain).setup().get();
        View submit = fee.findViewById(R.id.btnRight);
        // Submit stays disabled until a reason is chosen or text is typed.
        assertFalse("nothing chosen or typed yet", submit.isEnabled());
        GridView reasons = fee.findViewById(R.id.gv_reasons);
        // The first reason's text is complainfee_driver_wrong_click, which reappears at the head
        // of the stored content.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        ((EditText) fee.findViewById(R.id.edt_suggestion)).setText("多收了里程费");
        StandIn.idleUntil(() -> false, 1200);
        submit.performClick();
        String done = fee.getString(R.string.complain_success);
        assertTrue(StandIn.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<Map<String, Object>> kept = complaints(ids[1]);
        assertEquals(1, kept.size());
        assertEquals("1", kept.get(0).get("type"));
        // The stored content is the chosen reason, a comma and the typed text, for example the
        // reason text followed by ",多收了里程费".
        assertEquals(fee.getString(R.string.complainfee_driver_wrong_click) + ",多收了里程费", kept.get(0).get("content"));

        // Feedback lists the complaint; opened, it shows how far its handling has got, one step more each visit.
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(fee, 10));
        ActivityController<FeedbackListActivity> feedback = Robolectric.buildActivity(FeedbackListActivity.class,
                nextStarted(fee, FeedbackListActivity.class)).setup();
        ListView rows = feedback.get().findViewById(R.id.lv_feedbacks);
        // Waits until the adapter holds more items than its headers and footers, that is, at least
        // one data row.
        assertTrue("complaint listed", StandIn.idleUntil(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount(), 10000));
        // Screens.texts renders each text in brackets, so this needs a view whose whole text is
        // the complaint type label.
        assertTrue(Screens.texts(feedback.get()), Screens.texts(feedback.get()).contains("[" + fee.getString(R.string.complain_type) + "]"));
        // The condition never holds, so this runs the looper for 600 before the row tap.
        StandIn.idleUntil(() -> false, 600);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent open = nextStarted(feedback.get(), ComplainDetailActivity.class);
        assertNotNull("complaint opened", open);
        ActivityController<ComplainDetailActivity> detail = Robolectric.buildActivity(ComplainDetailActivity.class, open).setup();
        assertTrue("first step among " + Screens.texts(detail.get()), StandIn.idleUntil(
                () -> Screens.texts(detail.get()).contains("[您的投诉已提交，等待客服受理]"), 10000));
        // The detail also shows the whole stored content as one text.
        assertTrue(Screens.texts(detail.get()).contains("[" + kept.get(0).get("content") + "]"));
        // Each visit moves the handling one step on, so after this pause and resume the detail
        // must show the next step, naming the order.
        detail.pause().resume();
        assertTrue("next step among " + Screens.texts(detail.get()), StandIn.idleUntil(
                () -> Screens.texts(detail.get()).contains("[客服已受理，正在核实订单" + ids[1] + "]"), 10000));
    }

    /**
     * Returns the complaints the server recorded for an order. The unchecked cast assumes the
     * "complaints" entry is a list of maps. ComplainDriverTest calls isEmpty on it before any
     * complaint, so it expects a list, not null, for a finished order.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> complaints(String orderId) {
        return (List<Map<String, Object>>) AppServer.recorded(orderId).get("complaints");
    }
}
