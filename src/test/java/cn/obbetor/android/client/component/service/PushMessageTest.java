/*
 * Tests the Getui push path end to end. The first test binds a device token to a signed-in phone.
 * It then delivers messages of several types and follows each notification's tap through its
 * handler to the screen the handler opens. Along the way it checks the web page load, the
 * push-open tracking, a foreground dialog and a coupon message that posts nothing. The second test
 * registers while logged out and expects the token stored unbound, with a type-0 prompt still
 * notifying and a type-8 message dropped. Each delivery clears notifications first, so counts
 * refer to that message alone.
 */
package cn.obbetor.android.client.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.push.ui.MessageListNotificationHandleActivity;
import cn.obbetor.android.client.module.push.ui.OrderNotificationHandleActivity;
import cn.obbetor.android.client.module.push.ui.PushMessageWithoutUrlActivity;
import cn.obbetor.android.client.module.push.ui.SystemMessageNotificationHandleActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

/**
 * The push service registers the device token with the server (bound to the logged-in user) and
 * turns each message into a notification whose tap opens the screen its type names; opening a
 * push is tracked and the tracked event reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The phone AppServer must report as bound to device-1.
     */
    private static final String PHONE = "13800002222";

    /**
     * Notifications and the started-activity queue are read from this application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tokenIsBoundAndTappedMessagesOpenTheirScreens() throws Exception {
        AppConfig.setSecretAgreed(true); // agreed to the privacy notice at the first start
        SignedIn.as(PHONE);
        // Called after SignedIn.as, so the request queue is reset once more; base is kept to build
        // the page address below.
        String base = StandIn.start();
        GetuiIntentService service = Robolectric.setupService(GetuiIntentService.class);
        // The token is handed over with a GT_ prefix, but AppServer is queried as device-1, so the
        // prefix must not reach the registration.
        service.onReceiveDeviceToken(service, "GT_device-1");
        // pushRegistration gives the phone bound to a device, which is compared with the signed-in
        // one.
        assertTrue("token bound", StandIn.idleUntil(() -> PHONE.equals(AppServer.pushRegistration("device-1")), 10000));

        // Activity message (8) with a page: the tap opens the page in the app's web view.
        String page = base + "act/spring.html";
        // Type 8 with a url: the notification's text must be the content, and the tap must lead to
        // the web view.
        deliver(service, new JSONObject().put("type", "8").put("content", "春季活动开始了")
                .put("title", "春季活动").put("url", page).put("act_id", "77"));
        Notification activity = latestNotification();
        assertEquals("春季活动开始了", activity.extras.getString(Notification.EXTRA_TEXT));
        // The handler screen receives the tap and starts the real screen; opened.get(0) is taken
        // as that screen.
        List<Intent> opened = tap(activity, MessageListNotificationHandleActivity.class);
        assertEquals(EDJBaseWebViewActivity.class.getName(), opened.get(0).getComponent().getClassName());
        EDJBaseWebViewActivity web = Robolectric.buildActivity(EDJBaseWebViewActivity.class,
                opened.get(0)).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        // The page must load with a query appended, hence the check for page plus "?".
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(page + "?"));
        // The open event travels to AppServer over the network, so this polls instead of checking
        // once.
        assertTrue("push opening tracked", StandIn.idleUntil(() -> AppServer.trackedEvents().stream()
                .anyMatch(e -> AnalyticsEvent.PushOpenEvent.getCode().equals(e.get("type"))), 10000));

        // Activity message (8) without a page: the tap shows its title and content; 返回 closes it.
        deliver(service, new JSONObject().put("type", "8").put("title", "系统维护").put("content", "今晚零点至一点暂停下单"));
        // The same handler now starts PushMessageWithoutUrlActivity, because this message has no
        // url.
        opened = tap(latestNotification(), MessageListNotificationHandleActivity.class);
        assertEquals(PushMessageWithoutUrlActivity.class.getName(), opened.get(0).getComponent().getClassName());
        PushMessageWithoutUrlActivity message = Robolectric.buildActivity(PushMessageWithoutUrlActivity.class,
                opened.get(0)).setup().get();
        assertEquals("系统维护", ((TextView) message.findViewById(R.id.title)).getText().toString());
        assertEquals("今晚零点至一点暂停下单", ((TextView) message.findViewById(R.id.tv_content)).getText().toString());
        // A common push (13) in the foreground shows a dialog: its title and message, then a
        // labelled button under them that closes it.
        deliver(service, new JSONObject().put("type", "13").put("title", "服务升级").put("content", "代驾服务已全面升级"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The dialog must be built on the activity then on top, the message screen, not on the
        // application.
        assertSame("on the open screen", message, ((android.content.ContextWrapper) dialog.getContext()).getBaseContext());
        TextView button = dialog.findViewById(R.id.btn_ok);
        assertEquals("确定", button.getText().toString());
        android.view.ViewGroup box = (android.view.ViewGroup) button.getParent();
        // Order within the shared parent stands for layout position: the button comes after the
        // content text.
        assertTrue(box.indexOfChild(button) > box.indexOfChild(dialog.findViewById(R.id.tv_content)));
        button.performClick();
        assertFalse(dialog.isShowing());
        // btnLeft is the title bar's back button; pressing it must finish the screen.
        message.findViewById(R.id.btnLeft).performClick();
        assertTrue(message.isFinishing());
        // A coupon message (7) posts nothing while the coupon list is open.
        Robolectric.buildActivity(CouponsListActivity.class).setup();
        deliver(service, new JSONObject().put("type", "7").put("content", "10元代驾券已到账"));
        // deliver cleared everything first, so an empty list means this coupon message posted
        // nothing.
        assertTrue(notifications().isEmpty());

        // Comment-order message (2) for one order: the tap opens that order's detail.
        deliver(service, new JSONObject().put("type", "2").put("content", "请评价本次服务")
                .put("orderId", "9001").put("orderNum", "1"));
        Notification comment = latestNotification();
        assertEquals("请评价本次服务", comment.extras.getString(Notification.EXTRA_TEXT));
        opened = tap(comment, OrderNotificationHandleActivity.class);
        // A comment message carrying one orderId opens that order's history detail directly.
        Intent detail = opened.get(0);
        assertEquals(HistoryOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The order id is passed under the extra key "order_id".
        assertEquals("9001", detail.getStringExtra("order_id"));
    }

    @Test
    public void loggedOutDeviceRegistersUnboundAndGetsOnlyPrompts() throws Exception {
        StandIn.start();
        // No sign-in here; logout clears the account, so the token below must register with no
        // user.
        AccountManager.logout();
        GetuiIntentService service = Robolectric.setupService(GetuiIntentService.class);
        service.onReceiveDeviceToken(service, "GT_device-2");
        // The empty string, unlike the phone in the other test, shows the token reached the server
        // with no user bound.
        assertTrue("token uploaded", StandIn.idleUntil(() -> "".equals(AppServer.pushRegistration("device-2")), 10000));

        deliver(service, new JSONObject().put("type", "8").put("content", "活动"));
        // While logged out a type-8 message posts nothing.
        assertEquals(0, notifications().size());

        deliver(service, new JSONObject().put("type", "0").put("content", "请登录查看"));
        Notification prompt = latestNotification();
        assertEquals("请登录查看", prompt.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent the PendingIntent wraps without firing it.
        Intent tap = shadowOf(prompt.contentIntent).getSavedIntent();
        assertEquals(SystemMessageNotificationHandleActivity.class.getName(), tap.getComponent().getClassName());
    }

    private void deliver(GetuiIntentService service, JSONObject message) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        GTTransmitMessage msg = new GTTransmitMessage();
        // The payload is the JSON text as UTF-8 bytes, the form in which the service receives it.
        msg.setPayload(message.toString().getBytes(StandardCharsets.UTF_8));
        service.onReceiveMessageData(service, msg);
        // Posts the service made to the main thread run here, before the caller inspects
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private Notification latestNotification() {
        List<Notification> all = notifications();
        // Fails when the message posted no notification or more than one.
        assertEquals("one notification", 1, all.size());
        return all.get(0);
    }

    /** Opens the notification's intent as the system would; returns the screens it started, newest first. */
    private List<Intent> tap(Notification notification, Class<?> handler) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(handler.getName(), intent.getComponent().getClassName());
        // asSubclass fails the test if handler is not an activity class.
        Robolectric.buildActivity(handler.asSubclass(android.app.Activity.class), intent).setup();
        // Advances the main looper's clock by 600 ms, so a handler that starts its screen after a
        // delay still gets to do so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns; draining the queue leaves the
        // next tap to see only its own screens.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        assertTrue("screens started", !started.isEmpty());
        return started;
    }
}
