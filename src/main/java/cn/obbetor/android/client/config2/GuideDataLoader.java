/*
 * Fetches the guide banner groups with one ad-info request and parses the answer's data string
 * into a ServiceGroups. The Listener overload wraps a GuideDataCallback: it calls onStart first,
 * and when the parsed groups have a first item count above zero it sets the show_day_time flag in
 * the ads preferences before calling onSuccess. The request's Disposable is kept in a field so
 * that cancel can dispose it. Only one shared instance holds that field, so a second load replaces
 * the handle of the first, and cancel reaches only the newest request.
 */
package cn.obbetor.android.client.config2;

import android.text.TextUtils;

import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.route.home.homeview.ServiceGroups;

import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * Loads the home guide banners (the day-time tip pictures) through the ad-info request. The
 * answer's data holds the banner groups "1".."5" of {@link ServiceGroups}, so all five ad types
 * are asked for at once.
 */
public class GuideDataLoader {

    private static final String AD_TYPES = "1,2,3,4,5";

    private static GuideDataLoader instance;

    /**
     * Handle of the latest request, set in onSubscribe; it is null before any load and after
     * cancel.
     */
    private Disposable request;

    public interface Listener {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    public interface GuideDataCallback {
        void onGuideData(ServiceGroups serviceGroups);

        void onLoadFailed();
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller shares the request field.
     */
    public static GuideDataLoader getInstance() {
        if (instance == null) {
            instance = new GuideDataLoader();
        }
        return instance;
    }

    public void load(final Listener listener) {
        listener.onStart();
        load(new GuideDataCallback() {
            @Override
            public void onGuideData(ServiceGroups serviceGroups) {
                // The home page clears "show_day_time" before loading; with pictures to show, the
                // day-time tip may pop up again (HomeDialogManager.runAfterWelcome).
                if (serviceGroups.firstItemCount() > 0) {
                    AppConstants.ADS_PREFS.edit().putBoolean("show_day_time", true).apply();
                }
                listener.onSuccess();
            }

            @Override
            public void onLoadFailed() {
                listener.onFailure();
            }
        });
    }

    public void load(final GuideDataCallback callback) {
        ApiRequests.getAdInfo(AD_TYPES, new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                request = d;
            }

            @Override
            public void onSuccess(Gson gson, JSONObject jsonObj) {
                // optString gives an empty string when data is missing. A missing or empty data,
                // or one that Gson parses to null (such as the text "null"), ends in onLoadFailed
                // and never in onGuideData.
                String data = jsonObj.optString("data");
                ServiceGroups groups = TextUtils.isEmpty(data) ? null : gson.fromJson(data, ServiceGroups.class);
                if (groups == null) {
                    callback.onLoadFailed();
                    return;
                }
                callback.onGuideData(groups);
            }

            @Override
            public void onFailure(int status, String msg) {
                // A failed request is reported the same way as an empty answer; the status and
                // message are dropped.
                callback.onLoadFailed();
            }
        });
    }

    public void cancel() {
        // Disposing is skipped when no request was started or the request has already ended.
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
        // The field is cleared either way, so a second cancel does nothing.
        request = null;
    }
}
