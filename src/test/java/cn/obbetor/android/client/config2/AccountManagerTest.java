/*
 * Checks the session rules of AccountManager through its static methods: a token and user set
 * directly, a user fetched after the server's preLogin and login calls, and a refresh with a token
 * the server never issued. Every test begins by reloading the prefs by reflection and logging out.
 * Bus events are recorded only while the test instance is registered on GLOBAL_EVENT_BUS, and the
 * finally blocks unregister it even when an assert fails. The handlers and callbacks fill the
 * three lists, and the waits read them.
 */
package cn.obbetor.android.client.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.StandIn;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiError;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.model.beans.VerifyInfo;
import cn.obbetor.android.client.module.account.data.DriverProfile;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.account.event.AccountDataEvent;
import cn.obbetor.android.client.order.event.ObjectNotifyEvent;

import com.android.volley.VolleyError;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * The rules of the login state: a session is a token and a user together; the user the server
 * describes is completed before it is kept; a refresh the server refuses reports the failure and
 * announces that there is no user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private static final String PHONE = "13900002222";

    private final List<AccountDataEvent> events = new ArrayList<>();
    /**
     * Results arrive in order from the Result callbacks and the lambdas, and the asserts read them
     * by index: 1 is the login token, 2 is the fetch outcome and 3 is the refresh error.
     */
    private final List<Object> results = new ArrayList<>();
    private final List<ObjectNotifyEvent> profiles = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // AccountManager binds its prefs once per process; each Robolectric test is a new application.
        Method load = AccountManager.class.getDeclaredMethod("loadPrefs");
        load.setAccessible(true);
        // The receiver is null because the method is static; if the method is missing,
        // getDeclaredMethod throws and every test here fails in setUp.
        load.invoke(null);
        // Logging out after the reload makes each test start with no session, whatever the prefs
        // held.
        AccountManager.logout();
    }

    /**
     * Both handlers run on the main thread, and only while the test is registered, so the
     * main-looper idling done by the waits lets them append.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onAccount(AccountDataEvent event) {
        events.add(event);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onProfile(ObjectNotifyEvent event) {
        profiles.add(event);
    }

    @Test
    public void aNewProfileReachesTheMenuAndTitleListeners() {
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        try {
            AccountManager.setAccountInfo(new DriverProfile());
            // Even an empty DriverProfile must make setAccountInfo post an ObjectNotifyEvent.
            assertTrue(StandIn.idleUntil(() -> !profiles.isEmpty(), 5000));
        } finally {
            AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        }
    }

    @Test
    public void aSessionIsATokenAndAUserTogether() {
        // A token alone is no session: isLoggedIn is false, and so is the loosest rank check, 9.
        AccountManager.setToken("T-without-user");
        assertFalse(AccountManager.isLoggedIn());
        assertFalse(AccountManager.isRankWithin(9));

        UserAccount user = new UserAccount();
        user.phone = PHONE;
        user.customerLevel = 2;
        AccountManager.setUserInfo(user);
        assertTrue(AccountManager.isLoggedIn());
        // With level 2 the check passes for 2 and fails for 1, so isRankWithin(n) holds for levels
        // up to n.
        assertTrue(AccountManager.isRankWithin(2));
        assertFalse(AccountManager.isRankWithin(1));
        assertEquals(PHONE, AccountManager.getUserPhone());

        // An empty token ends the session even though the user is still set.
        AccountManager.setToken("");
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void theServersUserIsCompletedAndARefusedRefreshAnnouncesNoUser() {
        // preLogin must come first, so that the server has a code for AppServer.issuedCode to
        // return to login.
        ServiceRequests.preLogin(PHONE, new Result<VerifyInfo>());
        assertTrue(StandIn.idleUntil(() -> results.size() == 1, 5000));
        ServiceRequests.login(PHONE, AppServer.issuedCode(PHONE), 0, new Result<String>());
        assertTrue(StandIn.idleUntil(() -> results.size() == 2, 5000));
        // preLogin's answer took index 0, so index 1 is login's response, the token.
        String token = (String) results.get(1);

        AccountManager.fetchUserInfo(token, (ok, error) -> results.add(ok));
        assertTrue(StandIn.idleUntil(() -> results.size() == 3, 5000));
        assertEquals(true, results.get(2));
        UserAccount user = AccountManager.getUserInfo();
        assertEquals(PHONE, user.phone);
        // The test never sets gold 5 or the two common addresses, so they show the user was
        // completed before it was kept.
        assertEquals(5, user.levelRules.gold);
        assertEquals(2, user.commonAddress.size());

        AppConstants.GLOBAL_EVENT_BUS.register(this);
        try {
            AccountManager.setToken("T-the-server-never-issued");
            // The wait needs both the callback's error and at least one AccountDataEvent before
            // the checks run.
            AccountManager.refreshLogin((ok, error) -> results.add(error));
            assertTrue(StandIn.idleUntil(() -> results.size() == 4 && !events.isEmpty(), 5000));
            assertEquals(100, ((ApiError) results.get(3)).code);
            assertNull(events.get(events.size() - 1).getData());
        } finally {
            AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        }
    }

    /**
     * A failure is added to results too, so the count still rises and the asserts fail on the
     * value instead of timing out.
     */
    private class Result<T> implements ResponseCallback<T> {
        @Override
        public void onSuccess(ApiRequest request, T response) {
            results.add(response);
        }

        @Override
        public void onError(ApiRequest request, VolleyError error) {
            results.add(error);
        }
    }
}
