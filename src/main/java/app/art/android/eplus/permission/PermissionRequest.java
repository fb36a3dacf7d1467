/*
 * Builds runtime permission requests, runs them and routes the answers to PermissionCallback
 * objects. A caller chains with(), setCallback() and the add methods, then calls request() or
 * requestPermissions(); the request code is the callback's identity hash, or 1 when there is no
 * callback. From an Activity the system dialog is shown on that activity; from any other context
 * EPActivity is started to show it. dispatchResult matches the returned code against the static
 * pendingCallbacks list, fires that callback once and drops it. Static helpers check grants,
 * including three settings-based permissions, and open settings screens.
 */
package app.art.android.eplus.permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.art.android.eplus.core.util.VersionCheck;

public class PermissionRequest {

    static final String KEY_CALLBACK_TAG = "callback_tag";
    static final String KEY_PERMISSIONS = "permissions";
    /**
     * Static so that a result arriving in EPActivity, after this builder is gone, can still find
     * its callback; an entry leaves only through a match in dispatchResult or an early onError in
     * requestPermissions.
     */
    private static ArrayList<PermissionCallback> pendingCallbacks = new ArrayList<>();
    private ArrayList<String> permissions;
    private PermissionCallback callback;
    private Context context;

    private PermissionRequest(Context context) {
        this.context = context;
    }

    /**
     * Reports true where VersionCheck says the install permission does not apply; otherwise asks
     * PackageManager whether this app may request package installs.
     */
    private static boolean canRequestInstallPackages(Context context) {
        if (VersionCheck.supportsInstallPermission()) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * True without checking when VersionCheck reports no notification policy support; false when
     * the NotificationManager service cannot be obtained.
     */
    public static boolean hasNotificationPolicyAccess(Context context) {
        if (!VersionCheck.supportsNotificationPolicy()) {
            return true;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return mNotificationManager != null && mNotificationManager.isNotificationPolicyAccessGranted();
    }

    private static boolean canDrawOverlays(Context context) {
        if (VersionCheck.supportsRuntimePermissions()) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 跳转至勿扰设置页面
     * @param context 上下文
     */
    public static void openNotificationPolicySettings(Context context) {
        // Does nothing on a null context, and launches nothing where VersionCheck reports no
        // notification policy support.
        if (context == null) {
            return;
        }
        if (VersionCheck.supportsNotificationPolicy()) {
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
    }

    public static void openAppSettings(final Context context) {
        SettingsLauncher.openAppSettings(context);
    }

    /**
     * 构建权限当前请求构建器
     */
    public static PermissionRequest with(Context context) {
        // Each call returns a fresh builder; the context kept here decides in requestPermissions
        // whether the dialog is shown directly or through EPActivity.
        return new PermissionRequest(context);
    }

    public PermissionRequest setCallback(PermissionCallback callback) {
        // A null callback is ignored and keeps any earlier one; a second non-null callback
        // replaces the field, but the earlier one stays in pendingCallbacks.
        if (callback != null) {
            this.callback = callback;
            // Registered as soon as it is set; request() drops the entry again if it fails early
            // through onError.
            pendingCallbacks.add(callback);
        }
        return this;
    }

    public PermissionRequest addPermissions(String... permissions) {
        // The list is created on first use, so after any add method permissions is non-null even
        // when the argument was null.
        if (this.permissions == null) {
            this.permissions = new ArrayList<>();
        }
        if (permissions != null) {
            // Entries are appended as given; duplicates and null elements are not filtered out.
            this.permissions.addAll(Arrays.asList(permissions));
        }
        return this;
    }

    public PermissionRequest addPermissionGroups(String[]... groups) {
        if (this.permissions == null) {
            this.permissions = new ArrayList<>();
        }
        if (groups == null) {
            return this;
        }
        // Null groups inside the varargs are skipped; the others are flattened in order.
        for (String[] group : groups) {
            if (group != null) {
                this.permissions.addAll(Arrays.asList(group));
            }
        }
        return this;
    }

    public PermissionRequest addPermissionList(List<String> permissions) {
        if (this.permissions == null) {
            this.permissions = new ArrayList<>();
        }
        if (permissions != null) {
            this.permissions.addAll(permissions);
        }
        return this;
    }

    public void request() {
        requestPermissions(false);
    }

    /**
     * 请求权限
     *
     * @param forceRequest true 额外申请manifest中声明的全部权限，false 只申请已添加的权限
     */
    public void requestPermissions(boolean forceRequest) {
        // The checks run in this order: version, then context, then emptiness; onError receives
        // the current list, which may still be null.
        if (!VersionCheck.supportsRuntimePermissions()) {
            if (callback != null) {
                pendingCallbacks.remove(callback);
                callback.onError(PermissionStatus.BELOW_M, permissions);
            }
            return;
        }
        if (context == null) {
            if (callback != null) {
                pendingCallbacks.remove(callback);
                callback.onError(PermissionStatus.CONTEXT_NULL, permissions);
            }
            return;
        }
        // Manifest permissions are appended after those already added, without de-duplication, and
        // a null manifest list adds nothing. Example: CAMERA added, manifest [CAMERA, INTERNET],
        // gives [CAMERA, CAMERA, INTERNET].
        if (forceRequest) {
            addPermissionList(getRequestedPermissions(context));
        }
        if (permissions == null || permissions.isEmpty()) {
            if (callback != null) {
                pendingCallbacks.remove(callback);
                callback.onError(PermissionStatus.PERMISSION_EMPTY, permissions);
            }
            return;
        }

        // On an Activity the system delivers the result to that activity's own
        // onRequestPermissionsResult, so the callback fires only if that method passes the answer
        // to dispatchResult.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.requestPermissions(permissions.toArray(new String[0]),
                    callback == null ? 1 : System.identityHashCode(callback));
        } else {
            startPermissionActivity(context, permissions, callback);
        }
    }

    /**
     * 如果调用context意图构建不是activity，启动中转activity请求权限
     */
    private void startPermissionActivity(Context context, ArrayList<String> permissions,
                                         PermissionCallback callback) {
        // FLAG_ACTIVITY_NEW_TASK is required because the context is not an Activity; starting an
        // activity from such a context without it throws.
        Intent intent = new Intent(context, EPActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CALLBACK_TAG, callback == null ? 1 : System.identityHashCode(callback));
        bundle.putStringArrayList(KEY_PERMISSIONS, permissions);
        intent.putExtras(bundle);
        this.context.startActivity(intent);
    }

    /**
     * 请求权限的回调
     *
     * @param requestCode 请求码
     * @param permissions 请求的权限
     * @param results 回复的结果
     */
    public static void dispatchResult(int requestCode, String[] permissions, int[] results) {
        // Results shorter than the permission list are dropped without any callback, since
        // notifyResult reads results by permission position.
        if (permissions == null || results == null || permissions.length > results.length) {
            return;
        }
        // Walks pendingCallbacks in registration order and stops at the first callback whose
        // identity hash equals requestCode; removal after the match means each callback fires at
        // most once.
        Iterator<PermissionCallback> iterator = pendingCallbacks.iterator();
        while (iterator.hasNext()) {
            PermissionCallback callback = iterator.next();
            if (callback == null) {
                // 回调对象释放，移除即可
                iterator.remove();
                continue;
            }
            if (System.identityHashCode(callback) == requestCode) {
                notifyResult(permissions, results, callback);
                iterator.remove();
                break;
            }
        }
    }

    private static void notifyResult(String[] permissions,
                                     int[] grantResults,
                                     PermissionCallback callback) {
        // Example: [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] calls onResult([CAMERA],
        // [RECORD_AUDIO]); [DENIED, DENIED] calls onError(USER_DENY, [CAMERA, RECORD_AUDIO]);
        // empty arrays also give USER_DENY with an empty list.
        ArrayList<String> grantedPaths = new ArrayList<>();
        ArrayList<String> deniedPaths = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPaths.add(permissions[i]);
            } else {
                deniedPaths.add(permissions[i]);
            }
        }
        // 没有被允许的权限，结果拒绝
        if (grantedPaths.size() == 0) {
            callback.onError(PermissionStatus.USER_DENY, deniedPaths);
        } else {
            callback.onResult(grantedPaths, deniedPaths);
        }
    }

    /**
     * 检查单个权限
     *
     * @param permission 权限字符串
     */
    public static boolean checkPermission(Context context, String permission) {
        // Null or empty names and platforms without runtime permissions count as granted; after
        // that, a null context counts as denied.
        if (!VersionCheck.supportsRuntimePermissions() || TextUtils.isEmpty(permission)) {
            return true;
        }
        if (context == null) {
            return false;
        }
        // These three are granted through system settings screens rather than the runtime dialog,
        // so each is checked with its own API.
        if (permission.equals(Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
            return hasNotificationPolicyAccess(context);
        }
        if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            return canDrawOverlays(context);
        }
        if (permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            return canRequestInstallPackages(context);
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermissions(Context context, String[] permissions) {
        // Null or empty input and null entries count as granted; the first denied entry ends the
        // scan with false.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            if (permission == null) {
                continue;
            }
            if (!checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限未授予且系统不再显示申请理由时返回true
     *
     * @param permission 申请的权限
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        // False for null arguments or without runtime permissions. Before the first request the
        // platform also reports no rationale, so an ungranted, never-requested permission returns
        // true too.
        if (activity == null) {
            return false;
        }
        if (permission == null) {
            return false;
        }
        if (!VersionCheck.supportsRuntimePermissions()) {
            return false;
        }
        return !checkPermission(activity, permission)
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 任一权限未授予且系统不再显示申请理由时返回true
     *
     * @param permissions 申请的权限
     */
    public static boolean shouldShowAnyRationale(Activity activity, String[] permissions) {
        // Null or empty arrays give false and the first match gives true; with a null activity
        // every element is false.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (shouldShowRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the permissions declared in this app's manifest from PackageManager; a lookup failure
     * yields null, which addPermissionList ignores.
     */
    private static List<String> getRequestedPermissions(Context context) {
        try {
            // An app declaring no permissions has a null array, which is returned as null.
            String[] requested = context.getPackageManager().getPackageInfo
                    (context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested == null ? null : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
