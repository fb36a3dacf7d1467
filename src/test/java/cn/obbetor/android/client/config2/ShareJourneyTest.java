/*
 * Drives the journey share on Robolectric. A signed-in user with an accepted trip taps the home
 * screen's safety bar, then picks 分享行程 in the safety centre, and the test builds the web page that
 * this starts. The test then sends a shareTo message through the page's JavaScript bridge as the
 * page would, and taps 微信好友 in the dialog that follows. It checks that the JavaScript sent back to
 * the page names the same callback with a failure, and that a toast shows wechat_share_failed.
 */
package cn.obbetor.android.client.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.Screens;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.Trips;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * During a trip the user shares the journey from the safety centre: its share page, served by the
 * stand-in, asks the app to share (shareTo); the user taps 微信好友 in the share dialog, and the share
 * stand-in's outcome (no WeChat client here) reaches the page and the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJourneyTest {
    private static final String PHONE = "13800004444";

    @Test
    public void journeyShareReportsTheOutcomeToThePageAndTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.as(PHONE);
        // trip[1] is the order id that the share page's URL must carry.
        String[] trip = Trips.accepted(PHONE, "西单", 39.95, 116.45);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View bar = home.findViewById(R.id.safe_view).findViewById(R.id.safe_ad);
        // The bar is tapped only after it is shown and has a click listener, since it may not be
        // ready right after setup.
        assertTrue("safety bar", StandIn.idleUntil(() -> bar.isShown() && bar.hasOnClickListeners(), 10000));
        bar.performClick();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue("centre loaded", StandIn.idleUntil(
                () -> centre.findViewById(R.id.lv_choice).getVisibility() == View.VISIBLE, 10000));
        Screens.clickable(Screens.find(centre.getWindow().getDecorView(), "分享行程")).performClick();

        Intent open = null;
        // Drains every started intent and keeps the last one aimed at EDJBaseWebViewActivity,
        // skipping the others.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && EDJBaseWebViewActivity.class.getName().equals(i.getComponent().getClassName())) {
                open = i;
            }
        }
        assertTrue("share page opened", open != null);
        // The page is built from the captured intent, so it loads the URL that the safety centre
        // chose.
        EDJBaseWebViewActivity page = Robolectric.buildActivity(EDJBaseWebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("order_id=" + trip[1]));
        // The finished page load is signalled by hand, so the client's page-finished handling runs
        // before the bridge is used.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);

        Object receiver = shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge");
        Method send = receiver.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        // The JSON has the shape a page sends over the bridge: handlerName chooses shareTo, and
        // callbackId cb_9 is the id the app's reply must name.
        send.invoke(receiver, new JSONObject().put("handlerName", "shareTo").put("callbackId", "cb_9").toString());
        // The result of this wait is not asserted; if no new dialog appears, 微信好友 is not found and
        // the next assert fails.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != centre, 5000);
        View wechat = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友");
        // The target must be shown and laid out with height, not merely present in the tree.
        assertTrue("share targets shown", wechat != null && wechat.isShown() && wechat.getHeight() > 0);
        Screens.clickable(wechat).performClick();

        // The reply to the page is read from the last evaluated JavaScript, which must contain
        // both cb_9 and failed.
        assertTrue("page told", StandIn.idleUntil(() -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            return js != null && js.contains("cb_9") && js.contains("failed");
        }, 5000));
        assertEquals(app.getString(R.string.wechat_share_failed), ShadowToast.getTextOfLatestToast());
    }
}
