package cn.obbetor.android.client.module.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;

import com.torvovio.fast.hollyucjar.AudioRecorder;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.AppServer;

/**
 * The support chat, opened by route 61: the chat page named by the interface lookup loads from the
 * app's server (the stand-in on this machine), with the visitor's id and name added; the page's
 * file and voice hooks reach the chat screen's handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {

    @Test
    public void chatPageLoadsFromTheAppsServerWithTheVisitor() {
        String base = StandIn.start();
        HollyChatActivity chat = openChat();
        WebView page = chat.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base + "chat/index.html?"));
        assertTrue(url, url.contains("visitorId=" + AccountManager.getUserInfo().userId));
        assertTrue(url, url.contains("nickName=" + AccountManager.getUserInfo().name));

        // a link on the chat page to another site opens in the browser, away from the chat's bridge
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/"));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());
    }

    /** The page's file input: the user picks "图片", and the picture chosen comes back to the page. */
    @Test
    public void pickedPictureReachesThePage() {
        StandIn.start();
        HollyChatActivity chat = openChat();
        WebView page = chat.findViewById(R.id.webview);
        Uri[][] given = {null};
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> given[0] = uris, new Accepting("image/*"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

        ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, given[0]);
    }

    /**
     * The page's voice button: recording starts (the page is told), and on stop the recording is
     * uploaded to the app's server on this machine and its URL and length handed to the page.
     */
    @Test
    public void recordedVoiceIsUploadedAndHandedToThePage() throws Exception {
        String base = StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HollyChatActivity chat = openChat();
        WebView page = chat.findViewById(R.id.webview);
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidXM");

        call(bridge, "recordStart");
        assertTrue(StandIn.idleUntil(() -> "javascript:hollyRecordStart()".equals(shadowOf(page).getLastLoadedUrl()), 10000));
        // what the microphone recorded: the AMR header and 100 frames (2 s)
        String recording = AudioRecorder.getInstance(null).getFilePath();
        byte[] voice = new byte[6 + 100 * 32];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, voice, 0, 6);
        Files.write(new File(recording).toPath(), voice);

        call(bridge, "recordStop");
        assertTrue(StandIn.idleUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:hollyRecordUpload("), 15000));
        String js = shadowOf(page).getLastLoadedUrl();
        JSONObject handed = new JSONObject(js.substring(js.indexOf("('") + 2, js.lastIndexOf("')")));
        String name = new File(recording).getName();
        assertEquals(base + "voice/" + name, handed.getString("VoiceUrl"));
        assertEquals("2", handed.getString("VoiceTimelength"));
        assertTrue(AppServer.uploads().stream().anyMatch(u -> name.equals(u.get("name"))
                && Arrays.equals(voice, (byte[]) u.get("bytes"))));

        // the page's stop called again uploads nothing more
        int uploads = AppServer.uploads().size();
        call(bridge, "recordStop");
        StandIn.idleUntil(() -> false, 3000);
        assertEquals(uploads, AppServer.uploads().size());
    }

    private static HollyChatActivity openChat() {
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
        return chat;
    }

    /** A call from the page's script to the bridge the chat adds. */
    private static void call(Object bridge, String name) throws Exception {
        Method method = bridge.getClass().getMethod(name);
        method.setAccessible(true);
        method.invoke(bridge);
    }

    /** The page's file input, accepting one type. */
    private static final class Accepting extends WebChromeClient.FileChooserParams {
        private final String type;

        Accepting(String type) {
            this.type = type;
        }

        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{type};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
