/*
 * Checks that sending feedback uploads the network log the app writes while locating. The test
 * prepares the log directory and signs a phone in. It starts location so a log file appears,
 * submits feedback in FeedBackActivity, and runs the EDJUploadService that the activity started.
 * It then reads AppServer's record for that file name and checks the bucket, path and content, and
 * that the local file no longer begins with the uploaded bytes. The top storage directory is
 * removed afterwards only if this test created it.
 */
package cn.obbetor.android.client.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import app.art.android.eplus.util.storage.FileStore;
import app.location.LocationManager2;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.SignedIn;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.logging.LogWriter;
import cn.obbetor.android.client.module.feedback.ui.FeedBackActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/**
 * The online log the app writes while locating is uploaded after the user sends feedback:
 * FeedBackActivity starts EDJUploadService, whose offline-log upload sends each log file through
 * the upload form to this machine (the server stand-in) and deletes it once it is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    /**
     * The upload path checked below must contain this phone.
     */
    private static final String PHONE = "13900000026";

    /** The top directory of the log path, when this test made it. */
    private File made;

    @After
    public void noStorage() {
        // made stays null when the top directory already existed, so storage the test did not
        // create is never deleted.
        if (made != null) {
            FileStore.deleteRecursively(made);
        }
    }

    @Test
    public void feedbackUploadsTheOnlineLogToThisMachine() throws Exception {
        StandIn.start();
        // the phone's storage that the log directory lies in
        File netDir = new File(LogWriter.netLogDir);
        // The top directory is netLogDir up to its first '/'; it goes into made only if it is
        // absent now.
        File top = new File(LogWriter.netLogDir.substring(0, LogWriter.netLogDir.indexOf('/')));
        made = top.exists() ? null : top;
        // Only the parents are created here; the net log directory itself is left to the app.
        netDir.getParentFile().mkdirs();
        SignedIn.as(PHONE);

        LocationManager2.getInstance().startLocation();
        // The directory is listed again on each check, so a file that appears during the wait is
        // seen.
        assertTrue("online log written", StandIn.idleUntil(() -> logFiles(netDir).length > 0
                && logFiles(netDir)[0].length() > 0, 10000));
        String logName = logFiles(netDir)[0].getName();

        FeedBackActivity write = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.edt_suggestion)).setText("定位有点慢");
        write.findViewById(R.id.btnRight).performClick();
        // Submitting finishes the screen; waiting for that ensures the upload service start has
        // been recorded before it is read.
        assertTrue(StandIn.idleUntil(write::isFinishing, 10000));
        Application app = RuntimeEnvironment.getApplication();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(EDJUploadService.class.getName(), upload.getComponent().getClassName());
        // Robolectric records a started service but does not run it, so the test builds it and
        // starts it with the recorded intent.
        Robolectric.buildService(EDJUploadService.class, upload).create().startCommand(0, 1);

        assertTrue("log uploaded", StandIn.idleUntil(() -> !logsOf(logName).isEmpty(), 15000));
        Map<String, Object> sent = logsOf(logName).get(0);
        assertEquals("clientlog", sent.get("bucket"));
        String path = (String) sent.get("path");
        // Expected path shape: "/" + version name + "/" + phone + "/net/" + ... + "_" + the local
        // file name.
        assertTrue(path, path.startsWith("/" + UpgradeManager.getCurrentVersionName() + "/" + PHONE + "/net/"));
        assertTrue(path, path.endsWith("_" + logName));
        // ISO-8859-1 maps each byte to one char, so the suffix check works on the raw uploaded
        // bytes.
        assertTrue(new String((byte[]) sent.get("bytes"), StandardCharsets.ISO_8859_1).endsWith("valetapp"));
        // deleted once taken (a log written after that starts a new file of the same name)
        assertTrue("uploaded file deleted", StandIn.idleUntil(() -> !startsWith(new File(netDir, logName), (byte[]) sent.get("bytes")), 5000));
    }

    /**
     * A missing or unreadable file yields false, which the deletion wait counts as deleted.
     */
    private static boolean startsWith(File file, byte[] prefix) {
        try {
            byte[] now = Files.readAllBytes(file.toPath());
            return now.length >= prefix.length && Arrays.equals(Arrays.copyOf(now, prefix.length), prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private static File[] logFiles(File dir) {
        // listFiles returns null when the directory is missing, and the empty array keeps the
        // length checks above from failing on null.
        File[] files = dir.listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    private static List<Map<String, Object>> logsOf(String name) {
        List<Map<String, Object>> found = AppServer.uploads();
        // Filters the list AppServer returned in place, keeping only uploads whose name equals the
        // log file's name.
        found.removeIf(u -> !name.equals(u.get("name")));
        return found;
    }
}
