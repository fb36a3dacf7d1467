package cn.obbetor.android.client.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The support chat, opened by route 61: the chat page named by the interface lookup loads from the
 * app's server (the stand-in on this machine), with the visitor's id and name added.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {

    @Test
    public void chatPageLoadsFromTheAppsServerWithTheVisitor() {
        String base = StandIn.start();
        SignedIn.as("13900000061");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppConstants.DRIVER_SERVICE.openPage(app, 61));
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(HollyChatActivity.class.getName(), route.getComponent().getClassName());
        HollyChatActivity chat = Robolectric.buildActivity(HollyChatActivity.class, route).setup().get();
        WebView page = chat.findViewById(R.id.webview);

        assertTrue(StandIn.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            return shadowOf(page).getLastLoadedUrl() != null;
        }, 10000));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base + "chat/index.html?"));
        assertTrue(url, url.contains("visitorId=" + AccountManager.getUserInfo().userId));
        assertTrue(url, url.contains("nickName=13900000061"));
    }
}
