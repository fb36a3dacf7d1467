package cn.obbetor.android.client.adtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * Tracked events wait for the privacy consent, then reach the server; each is sent once, so an
 * event tracked later goes up without the ones already delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {

    @Test
    public void eventsWaitForConsentAndAreSentOnce() {
        StandIn.start();
        AppConfig.setSecretAgreed(false);
        EventUploader.logEvent("t-before", ViewAction.Visit.getValue());
        StandIn.idleUntil(() -> false, 1000);
        assertEquals(0, sent("t-before"));

        AppConfig.setSecretAgreed(true);
        EventUploader.logEvent("t-first", ViewAction.Visit.getValue());
        assertTrue("sent after consent", StandIn.idleUntil(() -> sent("t-first") == 1 && sent("t-before") == 1, 10000));

        EventUploader.logEvent("t-second", ViewAction.Visit.getValue());
        assertTrue("next event sent", StandIn.idleUntil(() -> sent("t-second") == 1, 10000));
        assertEquals(1, sent("t-first"));
        assertEquals(1, sent("t-before"));
        // The server's reply, delivered on the main thread, ends the upload.
        StandIn.idleUntil(() -> false, 500);
    }

    private static long sent(String type) {
        return AppServer.trackedEvents().stream().filter(e -> type.equals(e.get("type"))).count();
    }
}
