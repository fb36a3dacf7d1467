/*
 * Keeps the device push token and its server-side state in a private SharedPreferences file, and
 * drives PushTokenBinder to upload, bind or unbind that token as the login state changes. The
 * constructor restores the cached token and state, installs a listener whose success callbacks
 * advance and persist the state, registers on the global event bus, and reconciles once. Later
 * reconciliation comes from setToken and from the exit event.
 */
package cn.obbetor.android.client.push;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.account.event.ExitEvent;

public class PushManager {
    private EdjLogger log = EdjLogger.forTag(PushManager.class.getSimpleName());
    private String token = null;
    private String pushId = "";
    private static final String CACHE_NAME = "push_manager_cache";
    private static final String TOKEN_KEY = "push_token_cached_key";
    private static final String TOKEN_STATE_KEY = "push_token_state_cached_key";
    /**
     * Default before the cache is read; loadCache replaces it with the stored ordinal, or with
     * this same value when none is stored.
     */
    private PushTokenState tokenState = PushTokenState.PushTokenStateWaitingUpload;
    private PushTokenBinder tokenBinder;
    private Context context = null;

    /**
     * Order matters: the cache must be loaded before syncTokenState reads token and state, and the
     * listener must be installed first so that the binder's success callbacks can record the new
     * state.
     */
    public PushManager(Context context) {
        this.context = context;
        loadCache();
        initTokenBinder();
        syncTokenState();
    }

    private void loadCache() {
        Context context = this.getContext();
        SharedPreferences preferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        token = preferences.getString(TOKEN_KEY, null);
        // The state is stored as an enum ordinal, so reordering the PushTokenState constants would
        // change the meaning of values already saved.
        tokenState = PushTokenState.values()[preferences.getInt(TOKEN_STATE_KEY, PushTokenState.PushTokenStateWaitingUpload.ordinal())];
        log.debug("cached device token:" + token);
        log.debug("cached device token state:" + tokenState.name());
    }

    private void registerEventBus() {
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    /**
     * Each success callback records its state through updateTokenState, which persists only real
     * changes.
     */
    private class TokenBinderCallback implements PushTokenBinder.TokenListener {

        @Override
        public void onUploadSuccess() {
            log.debug("onTokenBinderUploadTokenSuccess");
            updateTokenState(PushTokenState.PushTokenStateUploaded);
        }

        @Override
        public void onBindSuccess() {
            log.debug("onTokenBinderBindTokenSuccess");
            updateTokenState(PushTokenState.PushTokenStateBinded);
        }

        @Override
        public void onUnbindSuccess() {
            log.debug("onTokenBinderUnbindSuccess");
            updateTokenState(PushTokenState.PushTokenStateUnBinded);
        }
    }

    private void initTokenBinder() {
        getTokenBinder().setListener(new TokenBinderCallback());
        registerEventBus();
    }

    private void syncTokenState() {
        // Logged in and not bound: bind. Logged out and bound: upload is skipped and the token is
        // unbound. Logged out and waiting for upload: upload. Every other pairing, including a
        // null token or a logged-out Uploaded state, leaves the binder untouched.
        if (token != null && AccountManager.isLoggedIn() && tokenState != PushTokenState.PushTokenStateBinded) {
            getTokenBinder().bindUserAndToken(0L, token);
            log.debug("bindUserAndTokend, 用户已登录");
        } else if (token != null && !AccountManager.isLoggedIn() && tokenState == PushTokenState.PushTokenStateBinded) {
            getTokenBinder().unbindToken(token);
            log.debug("unbindToken");
        } else if (token != null && !AccountManager.isLoggedIn() && tokenState == PushTokenState.PushTokenStateWaitingUpload) {
            getTokenBinder().uploadToken(token);
            log.debug("uploadToken, 用户未登录");
        }
    }

    public Context getContext() {
        return context;
    }

    public String getPushId() {
        return pushId;
    }

    public PushTokenBinder getTokenBinder() {
        // Created lazily; the constructor calls this first, so the field is already set when
        // resyncToken reads it directly.
        if (tokenBinder == null) {
            tokenBinder = new PushTokenBinder();
        }
        return tokenBinder;
    }

    public void resyncToken() {
        // Unlike syncTokenState, this ignores the stored state and binds or unbinds on login
        // status alone.
        if (AccountManager.isLoggedIn()) {
            if (getToken() != null) {
                tokenBinder.bindUserAndToken(0L, getToken());
            }
        } else {
            if (getToken() != null) {
                tokenBinder.unbindToken(getToken());
            }
        }
    }

    private void saveToken(String token) {
        Context context = this.getContext();
        SharedPreferences preferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TOKEN_KEY, token);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    private void updateTokenState(PushTokenState state) {
        // Storage is written only when the state actually changes.
        if (this.tokenState != state) {
            this.tokenState = state;
            this.saveTokenState(state);
        }
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        // A repeat of the same token, compared case-insensitively, only reconciles. Any other
        // value, including null replacing a token, resets the state to WaitingUpload and persists
        // both before reconciling.
        if (this.token == null && token == null) {
            return;
        }

        if (this.token != null && token != null && this.token.equalsIgnoreCase(token)) {
            this.syncTokenState();
        } else {
            this.token = token;
            this.tokenState = PushTokenState.PushTokenStateWaitingUpload;
            this.saveToken(token);
            this.saveTokenState(PushTokenState.PushTokenStateWaitingUpload);
            this.syncTokenState();
        }

    }

    private void saveTokenState(PushTokenState state) {
        Context context = this.getContext();
        SharedPreferences preferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TOKEN_STATE_KEY, state.ordinal());
        editor.commit();
    }


    /**
     * Declared to run on the main thread; it reconciles the token with the current login status
     * whenever an ExitEvent is posted.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onExitEvent(ExitEvent event) {
        resyncToken();
    }

    /**
     * Only the ordinal is persisted, so the constants must keep their order.
     */
    private enum PushTokenState {
        PushTokenStateWaitingUpload,
        PushTokenStateUploaded,
        PushTokenStateUnBinded,
        PushTokenStateBinded,
    }
}
