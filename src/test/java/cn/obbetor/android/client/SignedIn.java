/*
 * Signs a phone in for a test the way the login screen does. It resets the network onto AppServer,
 * requests a code, logs in with the code AppServer issued, keeps the token in AccountManager, and
 * waits until the fetched user carries the same phone. Each step blocks by pumping the main looper
 * through StandIn.idleUntil. Callbacks write into one-element arrays the lambdas can read.
 */
package cn.obbetor.android.client;

import static org.junit.Assert.assertTrue;

import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.beans.VerifyInfo;

import com.android.volley.VolleyError;

import stubserver.AppServer;

/**
 * Logs a phone in against the server stand-in the way the login screen does: pre-login, the
 * code the stand-in issued, the token kept by AccountManager and the user fetched with it.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static void as(String phone) {
        // StandIn.start also discards the old request queue, so every call to as() resets the
        // caller's network.
        StandIn.start();
        final String[] token = new String[1];
        final boolean[] sent = new boolean[1];
        ServiceRequests.preLogin(phone, new ResponseCallback<VerifyInfo>() {
            @Override
            public void onSuccess(ApiRequest request, VerifyInfo res) {
                sent[0] = true;
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
            }
        });
        // onError leaves sent false, so a refused pre-login shows up only as this assertion timing
        // out after 10 s.
        assertTrue("pre-login", StandIn.idleUntil(() -> sent[0], 10000));
        ServiceRequests.login(phone, AppServer.issuedCode(phone), 0, new ResponseCallback<String>() {
            @Override
            public void onSuccess(ApiRequest request, String res) {
                token[0] = res;
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
            }
        });
        assertTrue("login", StandIn.idleUntil(() -> token[0] != null, 10000));
        AccountManager.setToken(token[0]);
        // With a null callback, the only way to see the result is AccountManager's own state,
        // which the next wait polls.
        AccountManager.fetchUserInfo(token[0], null);
        assertTrue("user", StandIn.idleUntil(() -> AccountManager.isLoggedIn()
                && phone.equals(AccountManager.getUserInfo().phone), 10000));
    }
}
