/*
 * Static helpers the screens share: tap debouncing, screen density scaling, view capture,
 * repeating toasts, keyboard, connectivity and system-settings intents, activity state and lenient
 * number and text handling. Two static fields carry state between calls: lastClickTime, shared by
 * every isFastClick caller, and mainHandler, which runs showToast's repeats on the main thread.
 * adaptScreen rewrites an activity's display metrics in place, and they stay that way until reset
 * copies the system values back. Methods that need a Context but take none use the application
 * from EDJApp.
 */
package cn.obbetor.android.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RatingBar;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import app.art.android.eplus.ui.util.DisplayUtils;
import cn.obbetor.android.client.EDJApp;

/**
 * Helpers the screens share: screen size, keyboard, clicks, network, activity state, number parsing.
 */
public class ScreenUtil {

    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_INTERVAL = 500;

    /** Screen width in dp that {@link #adaptScreen(Activity)} lays out for. */
    private static final float DESIGN_WIDTH_DP = 360f;

    /**
     * Shared by every caller, so a tap on one button counts against the next tap on any other; it
     * starts at 0, so the first call is never fast.
     */
    private static long lastClickTime;

    /**
     * Bound to the main looper, so showToast's repeats run on the UI thread whichever thread
     * called it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- clicks ----

    /** True when called again within {@link #FAST_CLICK_INTERVAL} ms of the last call. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        // The time is stored even on a fast call, so steady tapping keeps being rejected: calls at
        // 1000, 1400 and 1800 ms return false, true, true.
        lastClickTime = now;
        return fast;
    }

    // ---- screen ----

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    public static boolean isScreenOn() {
        return isScreenOn(EDJApp.getInstance());
    }

    public static boolean isScreenOn(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen off.
        return pm != null && pm.isInteractive();
    }

    /** Scales the activity's density so the screen is {@link #DESIGN_WIDTH_DP} dp wide. */
    public static void adaptScreen(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        // Derives density from the physical width: a 1080-pixel-wide screen gives 1080 / 360 =
        // 3.0, so 360 dp fill the width on any device.
        float density = system.widthPixels / DESIGN_WIDTH_DP;
        // The activity's own metrics object is changed in place and stays changed until reset is
        // called with it.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = density;
        // Keeps the user's font scale: system density 2.75 with scaledDensity 3.1625 is a ratio of
        // 1.15, so the new scaledDensity is 3.0 * 1.15 = 3.45.
        metrics.scaledDensity = density * (system.scaledDensity / system.density);
        // DENSITY_DEFAULT is 160, so density 3.0 gives 480 dpi.
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    /** Puts the system density back on the context's resources. */
    public static void reset(Context context) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.density = system.density;
        metrics.scaledDensity = system.scaledDensity;
        metrics.densityDpi = system.densityDpi;
    }

    /** Draws the view, measured at its own size, into a bitmap. */
    public static Bitmap captureView(View view) {
        // UNSPECIFIED lets the view take the size it wants whatever its parent allows; layout then
        // places it and its children so draw has positions.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap throws for a zero width or height, so an empty view still yields a 1 by 1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getColor(int colorRes) {
        return EDJApp.getInstance().getResources().getColor(colorRes);
    }

    public static int toArgbColor(int color) {
        return Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void setRatingScore(RatingBar bar, float score) {
        if (bar != null) {
            bar.setRating(score);
        }
    }

    /** Shows the toast again and again until the given time has passed. */
    public static void showToast(final Toast toast, final int durationMillis) {
        // The end is fixed once and the runnable reposts itself each second: with 3500 ms the
        // toast shows at 0, 1000, 2000 and 3000 ms and is cancelled at 4000.
        final long end = System.currentTimeMillis() + durationMillis;
        toast.show();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() < end) {
                    toast.show();
                    mainHandler.postDelayed(this, 1000);
                } else {
                    toast.cancel();
                }
            }
        }, 1000);
    }

    public static void handleDialData(String data) {
        // Empty or null text shows nothing; the toast uses the application context, so no activity
        // is needed.
        if (!TextUtils.isEmpty(data)) {
            Toast.makeText(EDJApp.getInstance(), data, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- keyboard ----

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view supplies the window token that
            // hideSoftInputFromWindow needs.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The keyboard attaches to the focused view, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- network, location, apps ----

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline, as does a network
        // still connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Offline logs are uploaded only when a network is there. */
    public static boolean shouldUploadOfflineLog() {
        return isNetworkAvailable(EDJApp.getInstance());
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as enabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void openGpsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets these settings screens start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the dialer with the number. */
    public static void dial(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // Started from the application context, which needs NEW_TASK; with no dialer the
        // ActivityNotFoundException is ignored and nothing happens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            EDJApp.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void shareFile(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static boolean isCopyable(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static void copyText(String text) {
        ClipboardManager cm = (ClipboardManager) EDJApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // A missing clipboard service leaves the clipboard as it was.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    // ---- activities ----

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** True when the app is not in the foreground, or there is no activity. */
    public static boolean isBackground(Activity activity) {
        if (activity == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // No activity service or no process list counts as background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named after the package is checked; it must be exactly
            // IMPORTANCE_FOREGROUND, and a missing entry also counts as background.
            if (info.processName.equals(activity.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    // ---- errors ----

    public static void logException(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

    // ---- numbers and text ----

    /** The int value of the string, or 0 when it is not one. */
    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            // Padding is trimmed, so " 42 " gives 42; "4.2", an out-of-range number and null,
            // whose trim throws, all give defaultValue.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value) {
        try {
            // Same rule as parseInt with 0 as the fallback; the float and double forms below do
            // the same.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    /** Exact decimal sum of the two values. */
    public static double add(double a, double b) {
        // Double.toString gives the shortest decimal form, so 0.1 + 0.2 gives 0.3 here, where
        // plain double addition gives 0.30000000000000004.
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    /** The value rounded up to a multiple of step. */
    public static int roundUp(int value, int step) {
        if (step <= 0) {
            return value;
        }
        // For non-negative values, adding step - 1 before integer division rounds up: value 7,
        // step 5 gives 11 / 5 * 5 = 10, and 10 stays 10.
        return (value + step - 1) / step * step;
    }

    public static String formatNumber(long value) {
        // Groups digits by thousands with the default locale's separator, so 1234567 becomes
        // "1,234,567" where that separator is a comma.
        return new DecimalFormat(",###").format(value);
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Null parts are skipped: concat("a", null, "b") gives "ab".
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }

    public static String toSortKey(String key) {
        // Upper-casing uses the default locale.
        return key == null ? "" : key.toUpperCase();
    }

    /** The params as a url query, "k1=v1&k2=v2", values url-encoded. */
    public static String mapToQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        // Entries follow the map's iteration order; keys go in unencoded, values as UTF-8 form
        // data, so a null value gives "k=" and "x y" becomes "x+y".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=');
            try {
                sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                sb.append(entry.getValue());
            }
        }
        return sb.toString();
    }

    public static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null, so either gives an empty
        // string.
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key);
    }
}
