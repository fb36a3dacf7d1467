/*
 * Fetches one RemoteConfig from the server and attaches an AdsPosition parsed from the string
 * returned by getAppstoreEnv. The result is kept in a volatile field and stored in the app-config
 * preferences under "app_start_config". fetchStartConfig cancels any request it still tracks,
 * parses on a single-thread executor and reports to the callback on the main thread.
 * getCachedConfig serves the in-memory copy first and otherwise parses the stored JSON.
 */
package cn.obbetor.android.client.config2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.art.android.eplus.callback.functional.Consumer2;

import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.api.SystemApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.model.AdsPosition;
import cn.obbetor.android.client.config.model.RemoteConfig;

import com.android.volley.VolleyError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartConfigManager {

    public static String startConfigJson = "[{\"key\":\"customer_static_config\"},{\"key\":\"customer_ads\"},{\"key\":\"shanyan_login\"},{\"key\":\"customer_dynamic_config\"},{\"key\":\"home_secret_tip\"}]";
    private static StartConfigManager instance = null;
    /**
     * Written on the executor thread and read from any thread through getCachedConfig; volatile
     * makes that write visible to readers.
     */
    private volatile RemoteConfig cachedConfig = null;
    private ApiRequest pendingRequest = null;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    private <T> T loadFromPrefs() {
        String key = "app_start_config";
        String sJson = AppConstants.APP_CONFIG_PREFS.getString(key, null);
        return !TextUtils.isEmpty(sJson) ? (T) AppConstants.GSON.fromJson(sJson, RemoteConfig.class) : null;
    }

    private void clearPrefs() {
        String key = "app_start_config";
        AppConstants.APP_CONFIG_PREFS.edit().putString(key, "")
                .apply();
    }

    public static synchronized StartConfigManager getInstance() {
        if (instance == null) {
            instance = new StartConfigManager();
        }
        return instance;
    }

    /**
     * If the AdsPosition fails to parse, the failure is logged, and the config is still cached,
     * stored and returned without it. cachedConfig is set before the callback is posted, so
     * getCachedConfig called inside the callback sees the new value.
     */
    public void fetchStartConfig(String key, String type, Consumer2<RemoteConfig, StartConfigResult> callback) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = SystemApi.requestConfigInitDynamic(key, type, new ResponseCallback<RemoteConfig>() {
            @Override
            public void onSuccess(ApiRequest request, RemoteConfig config) {
                if (config != null) {
                    executor.submit(() ->  {
                        try {
                            AdsPosition adsPosition = AppConstants.GSON.fromJson(config.getAppstoreEnv(), AdsPosition.class);
                            config.setAdsPosition(adsPosition);
                        }catch (Exception e) {
                            EdjLogger.error("JIKEAD", ">>> e:" + e);
                        }
                        cachedConfig = config;
                        saveToPrefs(config);
                        mainHandler.post(() -> {
                            if (callback == null) {
                                return;
                            }
                            callback.accept(config, null);
                        });
                    });
                } else {
                    // A successful call with a null body becomes a noData result with no error.
                    mainHandler.post(() -> {
                        if (callback == null) {
                            return;
                        }
                        StartConfigResult err = new StartConfigResult();
                        err.error = null;
                        err.noData = true;
                        err.keyMissing = false;
                        callback.accept(null, err);
                    });
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                // Network errors report noData together with the received error, so callers can
                // tell them apart from an empty success.
                mainHandler.post(() -> {
                    if (callback == null) {
                        return;
                    }
                    StartConfigResult err = new StartConfigResult();
                    err.error = error;
                    err.noData = true;
                    err.keyMissing = false;
                    callback.accept(null, err);
                });
            }
        });
    }
    public void fetchStartConfigWithCallback(String key, String type, Consumer2<RemoteConfig, StartConfigResult> callback) {
        // Plain delegation, with the same cancel, cache and callback behaviour.
        fetchStartConfig(key, type, callback);
    }

    public RemoteConfig getCachedConfig() {
        if (cachedConfig != null) {
            return cachedConfig;
        }
        // Falls back to preferences, so a value from an earlier launch is returned until a fetch
        // replaces it; null if nothing was stored.
        RemoteConfig cfg = loadFromPrefs();
        return cfg;
    }

    private void saveToPrefs(Object cfgObj) {
        if (cfgObj == null) {
            return;
        }
        String prefsName = "app_start_config";
        AppConstants.APP_CONFIG_PREFS.edit()
                .putString(prefsName, AppConstants.GSON.toJson(cfgObj))
                .apply();
    }

    /**
     * Unlike ConfigResult, a network error here sets both error and noData. keyMissing is never
     * set to true in this class.
     */
    public static class StartConfigResult {
        VolleyError error;
        boolean noData;
        boolean keyMissing;
    }

}
