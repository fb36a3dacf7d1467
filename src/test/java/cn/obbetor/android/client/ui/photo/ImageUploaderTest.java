/*
 * Drives the web page's photo bridge from end to end under Robolectric, and checks that a gallery
 * pick with no row is dropped. The first test writes a 1600×1200 JPEG into the home screen's files
 * folder and registers Gallery under the "media" authority, so MediaStore addresses resolve to it.
 * It then walks home → settings → page, sends a bridge message, answers the album chooser and
 * reads the callback the bridge evaluates. Gallery.path is static state that each test sets before
 * registering the provider, and the provider reads it on every query.
 */
package cn.obbetor.android.client.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.setting.SettingActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import stubserver.AppServer;

/**
 * A web page opened from the app (home → settings → the page) asks for a photo from the album
 * (openNativeCameraOrAlbum) while the screens below it are stopped; the
 * photo the user picks is scaled down, uploaded to the object storage on the server stand-in
 * under the day's key, and the page gets the photo's remote address.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    /** The system gallery: one photo, at the path its DATA column names, or none without a path. */
    public static class Gallery extends ContentProvider {
        /**
         * The provider instance is built by Robolectric, not by the test, so the row it serves is
         * passed through this static field, and each test must set it before calling
         * setupContentProvider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The DATA column is always present; only the row depends on path, so a null path
            // gives an empty cursor, which the second test relies on.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every address is typed as a JPEG, whatever the URI.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: insert, delete and update leave the gallery as it is and report
            // no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoPickedFromThePageIsUploadedAndThePageGetsItsAddress() throws Exception {
        SignedIn.as("13800006666");
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        File photo = new File(home.getFilesDir(), "IMG_0001.jpg");
        // Uses the host JVM's ImageIO, which Robolectric leaves available, to write a black
        // 1600-pixel-wide JPEG; the width check at the end compares against this 1600.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1600, 1200,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Set before registration, so the pick at the end of the test resolves to this file.
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        EDJBaseWebViewActivity page = openProtocolPage(homeScreen);
        WebView web = page.findViewById(R.id.web_view);
        // The handler's data travels as a JSON string nested inside the message, not as a nested
        // object.
        send(web, "openNativeCameraOrAlbum", new JSONObject().put("option", 2).toString(), "cb_photo");
        ShadowActivity.IntentForResult pick;
        // Intent.createChooser wraps its target in EXTRA_INTENT, so the loop skips earlier result
        // requests until it finds one carrying it; if none is found, pick ends as null and the
        // assertion below fails.
        do { // the album chooser, past whatever else the screens started for a result
            pick = shadowOf(page).getNextStartedActivityForResult();
        } while (pick != null && pick.intent.getParcelableExtra(Intent.EXTRA_INTENT) == null);
        assertNotNull("album opened from the page", pick);
        Intent chooser = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, chooser.getAction());
        // The result goes back against the chooser intent. Its data, EXTERNAL_CONTENT_URI/1, lands
        // on Gallery through the "media" authority, and Gallery's single row gives the photo's
        // path.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

        String answer = answer(web, "cb_photo");
        List<Map<String, Object>> uploads = AppServer.uploads();
        assertEquals(1, uploads.size());
        Map<String, Object> upload = uploads.get(0);
        String key = (String) upload.get("path");
        // The key is ubi/, then four-, two- and two-digit segments, then the file name with a c_
        // prefix.
        assertTrue(key, key.matches("ubi/\\d{4}/\\d{2}/\\d{2}/c_IMG_0001\\.jpg"));
        // The page receives the server's address with the storage key appended after a slash.
        assertTrue(answer, answer.endsWith("/" + key));
        byte[] bytes = (byte[]) upload.get("bytes");
        java.awt.image.BufferedImage kept = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        assertNotNull("a picture arrived", kept);
        // A width under 1600 shows the bytes were re-encoded smaller before upload, not sent as
        // written.
        assertTrue("scaled down: " + kept.getWidth(), kept.getWidth() < 1600);
    }

    /**
     * Home → settings → user protocol: the page the stand-in serves, loaded and finished; each
     * screen below is paused and stopped as the one above opens, as on the phone.
     */
    private static EDJBaseWebViewActivity openProtocolPage(ActivityController<HomeActivity> home) {
        // Each lower screen is paused before the next one is built and stopped only after that one
        // is set up, matching the order on a device.
        home.pause();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        home.stop();
        settings.get().findViewById(R.id.layout_rule).performClick();
        // Tapping layout_rule starts the page; that recorded intent is what the page is built
        // from.
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        settings.pause();
        EDJBaseWebViewActivity page = Robolectric.buildActivity(EDJBaseWebViewActivity.class, next).setup().get();
        settings.stop();
        WebView web = page.findViewById(R.id.web_view);
        // The shadow WebView records the loaded address without loading anything, so the client's
        // onPageFinished is called by hand with that address.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return page;
    }

    /** What the page's callHandler sends through the _WebViewJavascriptBridge interface. */
    private static void send(WebView web, String handler, String data, String callbackId) throws Exception {
        Object receiver = shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge");
        Method send = receiver.getClass().getMethod("send", String.class);
        // setAccessible lets the reflective call go through even when the receiver's class is not
        // public.
        send.setAccessible(true);
        send.invoke(receiver, new JSONObject().put("handlerName", handler).put("data", data)
                .put("callbackId", callbackId).toString());
        // With a condition that never holds, the call only ends at its 200 limit, giving posted
        // work time to run; its result is ignored.
        StandIn.idleUntil(() -> false, 200);
    }

    /** The responseData the bridge hands back to the page for the call. */
    private static String answer(WebView web, String callbackId) throws Exception {
        String prefix = "WebViewJavascriptBridge._handleMessageFromJava(";
        assertTrue("page answered", StandIn.idleUntil(() -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            return js != null && js.startsWith(prefix) && js.contains(callbackId);
        }, 30000));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Drops the prefix and the two closing characters, leaving the call's argument, which is a
        // JSON string literal holding the message.
        String quoted = js.substring(prefix.length(), js.length() - 2);
        // Wrapping the literal as the value of "m" lets JSONObject unescape it; the unescaped text
        // is then parsed as the message itself.
        JSONObject message = new JSONObject(new JSONObject("{\"m\":" + quoted + "}").getString("m"));
        return message.getString("responseData");
    }

    @Test
    public void aPickTheGalleryHasNoRowForIsIgnored() {
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoSelectorFragment fragment = new PhotoSelectorFragment();
        // commitNow attaches the fragment at once, so startPick runs on an added fragment.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "photo").commitNow();
        // A one-element array lets the anonymous callback record the call, since captured locals
        // must be effectively final.
        final boolean[] called = {false};
        fragment.setCallback(new PhotoSelectCallback() {
            @Override public void onImageSelected(String path) { called[0] = true; }
            @Override public void onError(String error) { }
        });
        fragment.startPick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9")));
        assertFalse(called[0]);
    }
}
