/*
 * Walks the whole feedback flow from route 10. First a blank feedback is refused and a written one
 * is sent. The list is then refreshed to show it, and the feedback's thread is opened and
 * answered. Last, the thread is rebuilt from the same intent to prove the server kept the reply.
 * The list screen's controller is kept so that it can be paused and resumed after the write screen
 * finishes. adapterCount counts only data rows, so the header and footer views of both lists do
 * not disturb the expected counts.
 */
package cn.obbetor.android.client.module.feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.model.complaint.ComplainItem;
import cn.obbetor.android.client.model.complaint.OrderStatusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback, opened by route 10: an empty feedback is refused, a written one is sent and listed,
 * and its thread opens and takes a reply that the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {

    @Test
    public void feedbackIsSentListedOpenedAndAnswered() throws Exception {
        SignedIn.as("13900000010");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(app, 10));
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackListActivity.class.getName(), route.getComponent().getClassName());
        // The controller is kept, not only the activity, because the list is later paused and
        // resumed to reload it.
        ActivityController<FeedbackListActivity> listScreen =
                Robolectric.buildActivity(FeedbackListActivity.class, route).setup();
        FeedbackListActivity list = listScreen.get();
        ListView rows = list.findViewById(R.id.lv_feedbacks);

        list.findViewById(R.id.edt_feedback).performClick();
        FeedBackActivity write = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) write.findViewById(R.id.edt_suggestion)).setText("   ");
        write.findViewById(R.id.btnRight).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // Thread.sleep blocks the test thread for 600 ms of real time without running the main
        // looper, before the same send button is tapped again.
        Thread.sleep(600);
        ((EditText) write.findViewById(R.id.edt_suggestion)).setText("司机很准时");
        write.findViewById(R.id.btnRight).performClick();
        // If the screen never finishes, the latest toast text becomes the failure message and
        // shows why the send did not go through.
        assertTrue(ShadowToast.getTextOfLatestToast(), StandIn.idleUntil(write::isFinishing, 10000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The list shows the new feedback only after this pause and resume; the test then waits
        // for exactly one data row.
        listScreen.pause().resume();
        assertTrue(StandIn.idleUntil(() -> adapterCount(rows) == 1, 10000));
        // The first data row sits after the header views. The sent text is read back through
        // getPickupAddress on the row's OrderStatusInfo.
        OrderStatusInfo sent = (OrderStatusInfo) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals("司机很准时", sent.getPickupAddress());

        Thread.sleep(600);
        // The click passes a null view, so the click listener must not depend on the clicked row
        // view.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(FeedbackDetailActivity.class.getName(), open.getComponent().getClassName());
        FeedbackDetailActivity thread = Robolectric.buildActivity(FeedbackDetailActivity.class, open).setup().get();
        ListView messages = thread.findViewById(R.id.lv_details);
        // Before any reply, the thread holds one message: the feedback itself.
        assertTrue(StandIn.idleUntil(() -> adapterCount(messages) == 1, 10000));

        // send shows its word and takes a tap once there is a reply
        Button send = thread.findViewById(R.id.btn_send);
        assertEquals("发送", send.getText().toString());
        // The send button stays disabled while the reply box is empty and turns enabled as soon as
        // text is set.
        assertFalse(send.isEnabled());
        ((EditText) thread.findViewById(R.id.edt_content)).setText("谢谢");
        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue(StandIn.idleUntil(() -> adapterCount(messages) == 2, 10000));

        // A second detail screen is built from the same intent, so the two messages it shows must
        // come from the server, not from the first screen's memory.
        FeedbackDetailActivity again = Robolectric.buildActivity(FeedbackDetailActivity.class, open).setup().get();
        ListView reloaded = again.findViewById(R.id.lv_details);
        assertTrue(StandIn.idleUntil(() -> adapterCount(reloaded) == 2, 10000));
        // The reply is the second data row, one past the headers; its level of 0 is what the
        // server kept for it.
        ComplainItem reply = (ComplainItem) reloaded.getAdapter().getItem(reloaded.getHeaderViewsCount() + 1);
        assertEquals("谢谢", reply.getLabel());
        assertEquals(0, reply.getLevel());
    }

    /**
     * Counts the data rows of a list, or 0 before any adapter is set. For example, an adapter
     * count of 3 with one header and no footer gives 2.
     */
    private static int adapterCount(ListView view) {
        ListAdapter a = view.getAdapter();
        return a == null ? 0 : a.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }
}
