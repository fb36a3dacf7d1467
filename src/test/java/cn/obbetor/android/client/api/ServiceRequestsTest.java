/*
 * Tests ServiceRequests over the app's real Volley stack against AppServer. Before each test the
 * server is started and both host preferences are pointed at it, so every UrlConfig getter
 * resolves to it. One test walks pre-login, the issued code, login and the user fetch. Another
 * checks that a wrong code fails with ApiError. Result captures one callback and blocks until it
 * arrives. AppServer is stopped once, after all tests.
 */
package cn.obbetor.android.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.model.beans.VerifyInfo;
import cn.obbetor.android.client.module.account.data.UserAccount;

import com.android.volley.VolleyError;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * Requests built by ServiceRequests go through the app's Volley queue and signing interceptor to
 * the stand-in server on 127.0.0.1, chosen the way SettingsServerActivity stores a developer's
 * server; the parsed answers and the refusals reach the callbacks on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestsTest {

    private static final String PHONE = "13812345678";

    private String base;

    @Before
    public void pointAppAtStandIn() {
        // Unlike StandIn.start, this keeps the existing request queue; it only starts the server
        // and rewrites the two host preferences.
        base = AppServer.start();
        AppConstants.DEBUG_PREFS.edit()
                .putString(CommonKeys.SP_KEY_PHP_HOST_URL, base + "rest/")
                .putString(CommonKeys.SP_KEY_JAVA_HOST_URL, base)
                .commit();
    }

    /**
     * Static and class-wide, so the server is started before every test but stopped only once at
     * the end.
     */
    @AfterClass
    public static void stopStandIn() {
        AppServer.stop();
    }

    @Test
    public void everyHostFollowsTheChosenServer() {
        assertEquals(base + "rest/", UrlConfig.getRestUrlAlt());
        assertEquals(base + "rest/", UrlConfig.getRestUrl());
        assertEquals(base, UrlConfig.getOrderUrl());
        // For these hosts only the prefix is checked; they may carry their own paths after base.
        assertTrue(UrlConfig.getOpenApiUrl().startsWith(base));
        assertTrue(UrlConfig.getApiLogUrl().startsWith(base));
        assertTrue(UrlConfig.getOpenApiUrlAlt().startsWith(base));
        assertTrue(UrlConfig.getPriceUrl().startsWith(base));
        // With the REST host no longer the default, LocationServiceImpl never asks the DNS host.
        assertFalse(UrlConfig.getRestUrlAlt().equals(UrlConfig.DEFAULT_ALT_URL));
    }

    @Test
    public void loginWithTheIssuedCodeIsAnswered() throws Exception {
        Result<VerifyInfo> pre = new Result<>();
        ServiceRequests.preLogin(PHONE, pre);
        pre.await();
        assertNull(pre.error);
        // "60" is the limit AppServer answers to a pre-login.
        assertEquals("60", pre.value.limit);

        // AppServer records the code it issued per phone, so this read only works after the
        // preLogin above has been answered.
        String code = AppServer.issuedCode(PHONE);
        assertNotNull(code);
        Result<String> login = new Result<>();
        ServiceRequests.login(PHONE, code, 0, login);
        login.await();
        assertNull(login.error);
        // Only checks that the returned token is longer than one character, not its contents.
        assertTrue(login.value.length() > 1);

        Result<UserAccount> user = new Result<>();
        // The token goes straight into getUserInfo; AccountManager is not touched in this test.
        ServiceRequests.getUserInfo(login.value, user);
        user.await();
        assertNull(user.error);
        assertEquals(PHONE, user.value.phone);
    }

    @Test
    public void wrongCodeReachesTheErrorPath() throws Exception {
        Result<VerifyInfo> pre = new Result<>();
        ServiceRequests.preLogin(PHONE, pre);
        pre.await();

        Result<String> login = new Result<>();
        // "0000" is expected not to be the issued code, so the login must end in onError with an
        // ApiError and no value.
        ServiceRequests.login(PHONE, "0000", 0, login);
        login.await();
        assertNull(login.value);
        assertTrue(login.error instanceof ApiError);
    }

    /**
     * Records the callback; await runs the main looper, where ApiRequest delivers, until one
     * arrives or 10 s pass.
     */
    static class Result<T> implements ResponseCallback<T> {
        /**
         * value and error stay null until their callback runs; done is set by either one, which is
         * what await watches.
         */
        T value;
        VolleyError error;
        boolean done;

        @Override
        public void onSuccess(ApiRequest request, T res) {
            value = res;
            done = true;
        }

        @Override
        public void onError(ApiRequest request, VolleyError e) {
            error = e;
            done = true;
        }

        /**
         * The 20 ms sleep between idles gives the network threads time to answer before the looper
         * is drained again.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Fails the calling test when neither callback ran before the deadline.
            assertTrue("no callback within 10 s", done);
        }
    }
}
