/*
 * Holds the signed-in session in static state that the rest of the app reads and updates. The
 * token lives in the "obbetor" preferences, the UserAccount is persisted through StorageNew, and
 * the driver profile, tenant detail and invoice settings are kept in memory only. The static
 * initializer restores the token and user when the class is first used. fetchUserInfo fills
 * defaults in fixUserInfo and then stores the user through setUserInfo; refreshLogin wraps that
 * and posts an AccountDataEvent. logout resets other modules, wipes the session and then posts the
 * now-null user.
 */
package cn.obbetor.android.client.config2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.CommonKeys;
import cn.obbetor.android.client.config.model.RemoteConfig;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.order.event.ObjectNotifyEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.account.data.LevelRules;
import cn.obbetor.android.client.module.account.data.TenantApp;
import cn.obbetor.android.client.module.account.data.DriverProfile;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.account.event.ExitEvent;
import cn.obbetor.android.client.module.account.event.AccountDataEvent;
import cn.obbetor.android.client.module.invoice.InvoiceInfo;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.DeviceInfo;

import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.util.common.ByteEncoder;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager implements CommonKeys {

    /**
     * Restored from userStorage at class load, replaced only through setUserInfo, and set to null
     * by clearSession.
     */
    private static UserAccount userInfo;

    /**
     * Kept in memory only; filled by fetchAccountInfo through setAccountInfo and lost on process
     * restart.
     */
    private static DriverProfile accountInfo;

    private static TenantApp userDetail;

    private static InvoiceInfo invoiceConfig;

    /**
     * Mirrors the "token" preference key; after loading it is "" rather than null when nothing is
     * stored.
     */
    private static String token;

    /**
     * Must be assigned before setToken or clearSession run; the static initializer guarantees
     * this.
     */
    private static SharedPreferences prefs;

    private static StorageNew<UserAccount> userStorage = new StorageNew<>(UserAccount.class, "StorageNew_UserInfo");

    static {
        // Needs EDJApp.getInstance() to be ready, because the preferences are opened from it.
        loadPrefs();
    }

    public static synchronized void postUserCleared() {
        // A null payload tells listeners that no user is signed in.
        AppConstants.GLOBAL_EVENT_BUS.post(new AccountDataEvent(null));
    }

    public static synchronized void postUserUpdated() {
        // Posts whatever userInfo holds now, so after clearSession this carries null just as
        // postUserCleared does.
        AppConstants.GLOBAL_EVENT_BUS.post(new AccountDataEvent(userInfo));
    }

    private static synchronized void postSessionChanged() {
        // setToken posts this on every change, including when a new token is stored at sign-in.
        AppConstants.GLOBAL_EVENT_BUS.post(new ExitEvent());
    }

    /**
     * commit writes synchronously, so the token is on disk before the ExitEvent goes out.
     */
    public static void setToken(String token) {
        AccountManager.token = token;
        SharedPreferences.Editor e = prefs.edit();
        e.putString("token", token);
        e.commit();
        postSessionChanged();
    }

    /**
     * This wipes the whole "obbetor" preferences file, not just the token, and drops all cached
     * account objects. setToken("") runs last, so the ExitEvent is posted only after the state is
     * already cleared.
     */
    private static void clearSession() {
        SharedPreferences.Editor e = prefs.edit();
        e.clear();
        e.commit();
        userStorage.delete();
        userInfo = null;
        accountInfo = null;
        userDetail = null;
        invoiceConfig = null;
        AddressSelectionState.current = null;

        setToken("");


    }

    public static InvoiceInfo getInvoiceConfig() {
        return invoiceConfig;
    }

    /**
     * Uses a separate "user_phone" file, so the phone survives clearSession, which wipes only
     * "obbetor"; returns "" if never saved.
     */
    public static String getUserPhone() {
        SharedPreferences prefs = EDJApp.getInstance()
                .getSharedPreferences("user_phone", Activity.MODE_PRIVATE);
        return prefs.getString("user_phone", "");
    }

    public static TenantApp getUserDetail() {
        return userDetail;
    }

    public static String getToken() {
        return token;
    }

    public static DriverProfile getAccountInfo() {
        return accountInfo;
    }

    public static UserAccount getUserInfo() {
        return userInfo;
    }

    @SuppressLint("CommitPrefEdits")
    private static void loadPrefs() {
        prefs = EDJApp.getInstance().getSharedPreferences("obbetor", Activity.MODE_PRIVATE);
        loadUserInfo();

    }

    private static void loadUserInfo() {
        userInfo = userStorage.get();
        // Defaults to "" so isLoggedIn can test it with TextUtils.isEmpty.
        token = prefs.getString("token", "");
    }

    public static boolean isLoggedIn() {
        // Both parts are required: a stored token without a cached user counts as signed out.
        return !TextUtils.isEmpty(getToken()) && getUserInfo() != null;
    }

    public static boolean isActiveUser() {
        // The short-circuit guarantees getUserInfo() is non-null before isFormalVip is called.
        return isLoggedIn() && getUserInfo().isFormalVip();
    }

    public static void fetchUserDetail() {
        // Reads the "result" field; on failure, or when it is empty, the previous userDetail is
        // kept.
        ApiRequests.getCityBasedSetting(new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject data) {
                String result = data.optString("result");
                if (!TextUtils.isEmpty(result)) {
                    TenantApp detail = gson.fromJson(result, TenantApp.class);
                    AccountManager.setUserDetail(detail);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    public static void fetchAccountInfo() {

        // Reads the "data" field rather than "result"; the argument 1 is passed as given.
        ApiRequests.getUserDetailsById(1, new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject data) {
                String result = data.optString("data");
                if (!TextUtils.isEmpty(result)) {
                    DriverProfile accountInfo = gson.fromJson(result, DriverProfile.class);
                    setAccountInfo(accountInfo);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });

    }

    public static void logout() {

        // The module resets run inside try so that a failure there cannot stop the session from
        // being cleared below.
        try {
            if (EDJApp.getInstance().getMainModule() != null) {
                EDJApp.getInstance().getMainModule().resetIfIdle();
            }

            AddressSelectionState.reset();
            AddressSelectionState.clear();

            RemoteConfig cacheConfig = StartConfigManager.getInstance().getCachedConfig();
            // Only true when a cached config exists and its flag is on; with no cache the screen
            // is left as is.
            boolean isSecretMode = cacheConfig != null ? cacheConfig.isAlwaysLocationBottomOn() : false;
            if (isSecretMode) {
                ScreenUtil.reset(EDJApp.getInstance());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        clearSession();
        // clearSession has nulled userInfo, so this posts an AccountDataEvent with a null user.
        postUserUpdated();

    }

    public static void setAccountInfo(DriverProfile accountInfo) {
        if (accountInfo == null) {
            return;
        }
        AccountManager.accountInfo = accountInfo;
        // Posts a null-payload event as a change signal; null input returns early and posts
        // nothing.
        AppConstants.GLOBAL_EVENT_BUS.post(new ObjectNotifyEvent(null));
    }

    public static void setUserDetail(TenantApp userDetail) {
        if (userDetail == null) {
            return;
        }
        AccountManager.userDetail = userDetail;
    }


    /**
     * Unlike the other setters this accepts null, which is how clearSession drops it as well.
     */
    public static void setInvoiceConfig(InvoiceInfo invoiceConfig) {
        AccountManager.invoiceConfig = invoiceConfig;
    }

    public static void refreshLogin(final Consumer2<Boolean, VolleyError> callback) {
        // Captured once, so the request uses the token held at call time.
        final String token = getToken();

        if (TextUtils.isEmpty(token)) {
            // With no token the callback is never invoked, so callers cannot rely on it for
            // completion.
            return;
        }

        fetchUserInfo(token, new Consumer2<Boolean, VolleyError>() {
            @Override
            public void accept(Boolean success, VolleyError error) {
                // The caller's callback runs before the bus event is posted.
                if (callback != null) {
                    callback.accept(success, error);
                }

                if (success) {
                    postUserUpdated();
                } else {
                    // A failed refresh only posts a cleared event; the stored token and user stay
                    // in place.
                    postUserCleared();
                }

            }
        });
    }

    /**
     * Fills gaps in the parsed user from the raw response before it is stored: default level
     * thresholds when levelRules is missing, and exactly two common-address slots.
     */
    private static void fixUserInfo(ApiRequest request, final UserAccount user) {
        EdjLogger.debug("USER", "fixUserInfo");
        if (user.levelRules == null) {
            EdjLogger.debug("USER", "fixUserInfo0");

            LevelRules rules = new LevelRules();
            rules.gold = 5;
            rules.silver = 2;
            rules.normal = 0;
            rules.platinum = 8;
            user.levelRules = rules;

        } else {
            EdjLogger.debug("USER", "fixUserInfo1 levelRules.gold:" + user.levelRules.gold);

        }
        // Two fixed common-address slots, filled from the response below
        user.commonAddress = new ArrayList<LocationInfo>();
        user.commonAddress.clear();
        user.commonAddress.add(LocationInfo.create());
        user.commonAddress.add(LocationInfo.create());
        JSONObject jo = null;
        jo = request.getResponseJson().optJSONObject("data");

        // When the array is absent or empty, both slots keep the blank values from
        // LocationInfo.create().
        JSONArray jsonArray = jo.optJSONArray("common_address");
        if (jsonArray != null && jsonArray.length() > 0) {
            int n = jsonArray.length();

            for (int i = 0; i < n; i++) {
                JSONObject addressJson = jsonArray.optJSONObject(i);
                if (addressJson != null) {
                    LocationInfo address = new LocationInfo();

                    address.id = addressJson.optString("id", "");
                    try {
                        // A missing or non-numeric value throws inside the try and leaves lat at
                        // the default of a new LocationInfo.
                        address.lat = Double.parseDouble(addressJson.optString("lat", ""));
                    } catch (Exception ex) {
                    }

                    try {
                        address.lng = Double.parseDouble(addressJson.optString("lng", ""));
                    } catch (Exception ex) {
                    }
                    // JSON "name" maps to tag and JSON "address" to name.
                    address.tag = addressJson.optString("name", "");
                    address.name = addressJson.optString("address", "");
                    address.addressDetail = addressJson.optString("detail", "");

                    // id, lat, lng, name, address, detail

                    if (i < 2) {
                        // Only indices 0 and 1 are copied; with three entries, the third is parsed
                        // and then discarded.
                        user.commonAddress.get(i).copyFrom(address);
                    }
                }
            }
        }
    }

    public static void fetchUserInfo(final String token, final Consumer2<Boolean, VolleyError> callback) {
        // The flag is set before the request is sent, whatever the outcome.
        HomeActivity.userInfoRequested = true;

        ServiceRequests.getUserInfo(token, new ResponseCallback<UserAccount>() {
            @Override
            public void onSuccess(ApiRequest request, UserAccount user) {
                // Runs before setUserInfo, so the persisted copy already holds the defaults and
                // addresses.
                fixUserInfo(request, user);

                setUserInfo(user);

                if (callback != null) {
                    callback.accept(true, null);
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                if (callback != null) {
                    callback.accept(false, error);
                }
            }
        });

    }

    /**
     * Written with commit into "user_phone", the file getUserPhone reads.
     */
    private static void savePhone(UserAccount mUserInfo) {
        SharedPreferences prefs = EDJApp.getInstance()
                .getSharedPreferences("user_phone", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_phone", mUserInfo.phone);
        editor.commit();
    }

    /**
     * Lower numbers rank higher here: with level 2, customerLevel 0 returns true and 5 returns
     * false; signed out is always false.
     */
    public static boolean isRankWithin(int level) {

        if (!isLoggedIn()) {
            return false;
        }
        if (getUserInfo().customerLevel <= level) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null input is ignored. Otherwise it sets phoneMd5, then updates memory, the phone file,
     * userStorage and the crash-report user id, in that order.
     */
    public static void setUserInfo(UserAccount newUser) {

        if (newUser == null) {
            return;
        }
        if (!TextUtils.isEmpty(newUser.phone)) {
            // An empty phone yields "" so phoneMd5 is never left null.
            newUser.phoneMd5 = ByteEncoder.encode(newUser.phone);
        } else {
            newUser.phoneMd5 = "";
        }

        userInfo = newUser;

        savePhone(newUser);

        userStorage.save(newUser);

        if (newUser != null) {
            String newUserId = DeviceInfo.getInstance().buildUserId(newUser.userId, newUser.phone);
            String oldUserId = CrashReport.getUserId();
            if (newUserId != null) {
                // The crash reporter is updated only when the built id is non-null and differs
                // from the current one.
                if (!newUserId.equals(oldUserId)) {
                    CrashReport.setUserId(EDJApp.getInstance(), newUserId);
                }
            }
        }
    }



}
