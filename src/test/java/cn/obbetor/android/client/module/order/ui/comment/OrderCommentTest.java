/*
 * Checks ratings of finished orders on two detail screens. On OrderHistoryDetailActivityNew, a tap
 * on the fourth star opens OrderCommentDialog with two tags for that level. Sending without a tag
 * is refused and leaves the server's stars at 0. Sending with one tag records 4 stars and the tag
 * "40". Reopened, the order shows four filled, disabled stars. On HistoryOrderDetailActivity, the
 * five stars lie in one row and five stars are sent. If the server is stopped, a failed send
 * brings the submit button back fully opaque and enabled, and after a restart a retry records the
 * stars. Each test signs in its own phone number, so the orders and records do not mix.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.AppServer;

/**
 * On a finished order's detail a tap on a star opens the rating with the driver tags of that
 * level; a rating below five stars without a tag or text is refused, one with a tag is sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderCommentTest {

    /**
     * Phone number of the first test; the other two tests use their own numbers so that their
     * orders stay apart.
     */
    private static final String PHONE = "13800007777";

    @Test
    public void aFinishedOrderIsRatedWithStarsAndTags() {
        SignedIn.as(PHONE);
        String[] ids = Trips.finished(PHONE, "鼓楼", 39.95, 116.45);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent open = new Intent(EDJApp.getInstance(), OrderHistoryDetailActivityNew.class);
        // This screen takes ids[0] under order_id, while the server's records are read under
        // ids[1].
        open.putExtra("order_id", ids[0]);
        Activity detail = Robolectric.buildActivity(OrderHistoryDetailActivityNew.class, open).setup().get();
        View star = detail.findViewById(R.id.level4);
        // The stars appear only once the order detail has loaded, hence the wait of up to 15000.
        assertTrue("stars shown", StandIn.idleUntil(() -> star.isShown(), 15000));
        star.performClick();
        // ShadowDialog.getLatestDialog is read right after the click, so the dialog must open
        // synchronously on the tap.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OrderCommentDialog);
        Dialog rating = ShadowDialog.getLatestDialog();
        GridView tags = rating.findViewById(R.id.id_gfv_comment_reason);
        // This first wait ignores its result; the assertion below repeats it, and on failure
        // reports the tag count, or "none", and the latest toast.
        StandIn.idleUntil(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2, 10000);
        assertTrue("tags of four stars: " + (tags.getAdapter() == null ? "none" : tags.getAdapter().getCount())
                + ", toast " + ShadowToast.getTextOfLatestToast(), StandIn.idleUntil(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2, 10000));

        rating.findViewById(R.id.id_btn_submit_comment).performClick();
        // A rating below five stars with neither a tag nor text is refused with please_comment and
        // nothing reaches the server.
        assertEquals(detail.getString(R.string.please_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppServer.recorded(ids[1]).get("stars"));

        // Picks the first tag, which the server then keeps as "40".
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        rating.findViewById(R.id.id_btn_submit_comment).performClick();
        String thanks = detail.getString(R.string.comment_success);
        assertTrue(StandIn.idleUntil(() -> thanks.equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, Object> kept = AppServer.recorded(ids[1]);
        assertEquals(4, kept.get("stars"));
        assertEquals("40", kept.get("tags"));

        // Reopened, the rated order shows its four stars, locked.
        Activity reopened = Robolectric.buildActivity(OrderHistoryDetailActivityNew.class, open).setup().get();
        assertTrue("rating shown", StandIn.idleUntil(() -> reopened.findViewById(R.id.level4) != null
                && reopened.findViewById(R.id.level4).isShown(), 15000));
        // Stars 1 to 4 must show stars_big_pre and star 5 stars_big, the drawable being matched by
        // the resource it was created from. All five must be disabled.
        int[] stars = {R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5};
        for (int i = 0; i < stars.length; i++) {
            ImageView shown = reopened.findViewById(stars[i]);
            assertEquals(i < 4 ? R.drawable.stars_big_pre : R.drawable.stars_big, shadowOf(shown.getDrawable()).getCreatedFromResId());
            assertTrue("locked", !shown.isEnabled());
        }
    }

    @Test
    public void thePaidDetailsStarsStandInARowAndFiveStarsAreSent() {
        SignedIn.as("13800007778");
        String[] ids = Trips.finished("13800007778", "鼓楼", 39.95, 116.45);
        Intent open = new Intent(EDJApp.getInstance(), HistoryOrderDetailActivity.class).putExtra("order_id", ids[1]);
        Activity detail = Robolectric.buildActivity(HistoryOrderDetailActivity.class, open).setup().get();
        View first = detail.findViewById(R.id.level1);
        View fifth = detail.findViewById(R.id.level5);
        assertTrue("stars shown", StandIn.idleUntil(() -> first.isShown(), 15000));
        // getLocationOnScreen writes x into index 0 and y into index 1.
        int[] a = new int[2];
        int[] b = new int[2];
        first.getLocationOnScreen(a);
        fifth.getLocationOnScreen(b);
        // The same y and a greater x for the fifth star mean that the stars run left to right on
        // one line.
        assertTrue("in a row: " + a[0] + "," + a[1] + " / " + b[0] + "," + b[1], a[1] == b[1] && b[0] > a[0]);
        fifth.performClick();
        // Tapping the fifth star also checks the first, so a tap fills every star up to the one
        // tapped.
        assertTrue(((android.widget.CheckBox) first).isChecked());
        detail.findViewById(R.id.btn_sumit_comment).performClick();
        // The server keeps stars as an Integer, so the check compares with Integer.valueOf(5).
        assertTrue("sent", StandIn.idleUntil(() -> Integer.valueOf(5).equals(AppServer.recorded(ids[1]).get("stars")), 10000));
    }

    @Test
    public void aRatingThatCouldNotBeSentCanBeSentAgain() {
        SignedIn.as("13800007779");
        String[] ids = Trips.finished("13800007779", "鼓楼", 39.95, 116.45);
        Intent open = new Intent(EDJApp.getInstance(), HistoryOrderDetailActivity.class).putExtra("order_id", ids[1]);
        Activity detail = Robolectric.buildActivity(HistoryOrderDetailActivity.class, open).setup().get();
        View fifth = detail.findViewById(R.id.level5);
        assertTrue("stars shown", StandIn.idleUntil(() -> fifth.isShown(), 15000));
        fifth.performClick();
        View submit = detail.findViewById(R.id.btn_sumit_comment);

        // The server can't be reached, so the rating fails; the button comes back for another try.
        AppServer.stop();
        submit.performClick();
        // The button is back at an alpha of 1 once the failure is handled; the test waits for that
        // before checking that it is enabled again.
        assertTrue("failure shown", StandIn.idleUntil(() -> submit.getAlpha() == 1f, 10000));
        assertTrue("submit enabled again after the failure", submit.isEnabled());
        assertEquals(0, AppServer.recorded(ids[1]).get("stars"));

        // The server is restarted with the same records, so the retry is stored under the same
        // order id.
        StandIn.start();
        submit.performClick();
        assertTrue("sent on retry", StandIn.idleUntil(() -> Integer.valueOf(5).equals(AppServer.recorded(ids[1]).get("stars")), 10000));
    }
}
