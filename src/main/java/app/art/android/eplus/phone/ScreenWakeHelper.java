/*
 * Static helpers that drive phone features through Android system services and intents: dialing
 * and placing calls, composing and sending SMS, launching the camera, vibrating, and holding a
 * screen wake lock. The call, SMS-sending and camera methods first check a runtime permission. If
 * it is missing, they request it and continue from the PermissionCallback only when at least one
 * permission was granted. Every outcome goes to ResultDispatcher as 0 for success or -1 with a
 * message for failure. The vibrator and the wake lock are cached in static fields on first use, so
 * later calls reuse the service obtained from the first context.
 */
package app.art.android.eplus.phone;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.TextUtils;

import app.art.android.eplus.callback.ResultCallback;
import app.art.android.eplus.permission.PermissionCallback;
import app.art.android.eplus.permission.PermissionRequest;
import app.art.android.eplus.util.ResultDispatcher;
import app.art.android.eplus.core.util.VersionCheck;

import java.util.ArrayList;
import java.util.List;

public class ScreenWakeHelper {

    /**
     * Created once by getWakeLock and shared by acquireWakeLock and releaseWakeLock.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * In Android's vibrate pattern format: wait 0 ms, vibrate 500 ms, pause 500 ms.
     */
    private static final long[] vibratePattern = {0, 500, 500}; // 震动时间间隔
    private static Vibrator vibrator;

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no permission is checked
     * here. A null number becomes empty.
     */
    public static void dial(Context context, String phoneNumber) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(
                Intent.ACTION_DIAL,
                Uri.parse("" + ((phoneNumber == null) ? "" : phoneNumber))));
    }

    /**
     * A repeat index of 0 loops the whole pattern until cancelVibrate is called. Errors from the
     * service are swallowed.
     */
    public static void vibrateRepeat(Context context) {
        if (context == null) {
            return;
        }
        initVibrator(context);
        try {
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(vibratePattern, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A repeat index of -1 plays the pattern one time.
     */
    public static void vibrateOnce(Context context) {
        if (context == null) {
            return;
        }
        initVibrator(context);
        try {
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(vibratePattern, -1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks the activity and the target Uri, then starts the camera right away or after CAMERA is
     * granted. The success result only means the capture activity was started; the picture itself
     * comes back through the activity's onActivityResult with requestCode.
     */
    public static void capturePhoto(final Activity activity, final int requestCode, final Uri fileUri,
                                    final ResultCallback<String> callback) {
        if (activity == null) {
            ResultDispatcher.dispatch(callback, -1, "activity is null");
            return;
        }
        if (fileUri == null || TextUtils.isEmpty(fileUri.toString())) {
            ResultDispatcher.dispatch(callback, -1, "fileUri is null");
            return;
        }
        // The application context is used for the permission request, while the camera is launched
        // from the activity so that the result returns to it.
        final Context context = activity.getApplicationContext();
        if (PermissionRequest.checkPermission(context, Manifest.permission.CAMERA)) {
            startCameraWithCallback(activity, requestCode, fileUri, callback);
        } else {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onResult(List<String> granted, List<String> denied) {
                    if (granted != null && !granted.isEmpty()) {
                        startCameraWithCallback(activity, requestCode, fileUri, callback);
                    } else {
                        ResultDispatcher.dispatch(callback, -1, "permission denied");
                    }
                }
            };
            PermissionRequest.with(context).addPermissions(new String[]{Manifest.permission.CAMERA})
                    .setCallback(permissionCallback).request();
        }
    }

    /**
     * Skips the permission check and passes null as the callback.
     */
    public static void startCamera(Activity activity, int requestCode, Uri extUri) {
        startCameraWithCallback(activity, requestCode, extUri, null);
    }

    private static void startCameraWithCallback(Activity activity, int requestCode, Uri extUri,
                                                ResultCallback<String> callback) {
        try {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // When VersionCheck.isNewVersion holds, the camera app is granted read access to
            // extUri.
            if (VersionCheck.isNewVersion()) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, extUri);
            // Any exception, such as no app handling image capture, is reported as -1 with its
            // text.
            activity.startActivityForResult(intent, requestCode);
            ResultDispatcher.dispatch(callback, 0, "success");
        } catch (Exception e) {
            ResultDispatcher.dispatch(callback, -1, e.toString());
        }
    }

    /**
     * Returns without doing anything if vibration was never started, since vibrator is only set by
     * initVibrator.
     */
    public static void cancelVibrate() {
        Vibrator vb = vibrator;
        if (vb == null) {
            return;
        }
        try {
            if (vb.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A wake lock is reference-counted by default, so each acquire needs its own release. Failures
     * are only printed.
     */
    public static void acquireWakeLock(Context context) {
        try {
            getWakeLock(context).acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releasing a lock that is not held throws, and the exception is caught and printed here.
     */
    public static void releaseWakeLock(Context context) {
        try {
            getWakeLock(context).release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 调用系统电话
    public static void callPhone(final Context context, final String phoneNumber) {
        callPhoneWithCallback(context, phoneNumber, null);
    }

    // 调用系统电话
    public static void callPhoneWithCallback(final Context context, final String phoneNumber,
                                             final ResultCallback<String> callback) {
        // A null context or an empty number fails before any permission work. CALL_PHONE is then
        // checked and requested when needed, in the same way as in capturePhoto.
        if (context == null) {
            ResultDispatcher.dispatch(callback, -1, "context is null");
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            ResultDispatcher.dispatch(callback, -1, "phoneNumber is null");
            return;
        }
        if (PermissionRequest.checkPermission(context, Manifest.permission.CALL_PHONE)) {
            doCall(context, phoneNumber, callback);
        } else {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onResult(List<String> granted, List<String> denied) {
                    if (granted != null && !granted.isEmpty()) {
                        doCall(context, phoneNumber, callback);
                    } else {
                        ResultDispatcher.dispatch(callback, -1, "permission denied");
                    }
                }
            };
            PermissionRequest.with(context).addPermissions(new String[]{Manifest.permission.CALL_PHONE})
                    .setCallback(permissionCallback).request();
        }
    }

    /**
     * ACTION_CALL places the call directly, and FLAG_ACTIVITY_NEW_TASK lets a context that is not
     * an activity start it. Success only means the call activity was started.
     */
    private static void doCall(Context context, String phoneNumber, ResultCallback<String> callback) {
        try {
            Uri uri = Uri.parse("" + phoneNumber);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ResultDispatcher.dispatch(callback, 0, "success");
        } catch (Exception e) {
            ResultDispatcher.dispatch(callback, -1, e.toString());
        }
    }

    /**
     * 调出短信发送界面
     */
    public static void composeSms(Context context, String phoneNumber, String msg) {
        if (context == null) {
            return;
        }
        // The smsto Uri and the sms_body extra open the messaging app with the number and text
        // filled in for the user to send.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("" + "smsto:" + ((phoneNumber == null) ? "" : phoneNumber)));
        intent.putExtra("sms_body", (msg == null) ? "" : msg);
        context.startActivity(intent);
    }

    public static void sendSms(Context context, String phoneNumber, String msg, boolean writeSmsLocal) {
        sendSmsWithCallback(context, phoneNumber, msg, writeSmsLocal, null);
    }

    /**
     * Rejects a null context, an empty number or an empty message, then sends right away or after
     * SEND_SMS is granted.
     */
    public static void sendSmsWithCallback(final Context context, final String phoneNumber,
                                           final String msg, final boolean writeSmsLocal,
                                           final ResultCallback<String> callback) {
        if (context == null) {
            ResultDispatcher.dispatch(callback, -1, "context is null");
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            ResultDispatcher.dispatch(callback, -1, "phoneNumber is null");
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            ResultDispatcher.dispatch(callback, -1, "message is null");
            return;
        }
        if (PermissionRequest.checkPermission(context, Manifest.permission.SEND_SMS)) {
            sendSmsDirect(context, phoneNumber, msg, writeSmsLocal, callback);
        } else {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onResult(List<String> granted, List<String> denied) {
                    if (granted != null && !granted.isEmpty()) {
                        sendSmsDirect(context, phoneNumber, msg, writeSmsLocal, callback);
                    } else {
                        ResultDispatcher.dispatch(callback, -1, "permission denied");
                    }
                }
            };
            PermissionRequest.with(context).addPermissions(new String[]{Manifest.permission.SEND_SMS})
                    .setCallback(permissionCallback).request();
        }
    }

    /**
     * A message that divideMessage splits into more than one part goes out as a multipart send. No
     * sent or delivery intents are passed, so success only means the text was handed to
     * SmsManager.
     */
    private static void sendSmsDirect(Context context, String phoneNumber, String msg,
                                      boolean writeSmsLocal, ResultCallback<String> callback) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = smsManager.divideMessage(msg);
            if (parts.size() > 1) {
                ArrayList<PendingIntent> sendIntents = null;
                ArrayList<PendingIntent> sendFailIntents = null;
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sendIntents, sendFailIntents);
            } else {
                PendingIntent sentIntent = null;
                PendingIntent deliveryIntent = null;
                smsManager.sendTextMessage(phoneNumber, null, msg, sentIntent, deliveryIntent);
            }

            // Can also record the message in the sent-box provider. An exception at this step
            // still reports -1, even though the text has already been handed over.
            if (writeSmsLocal) {
                ContentValues values = new ContentValues();
                values.put("address", phoneNumber);
                values.put("body", msg);
                Uri uri = Uri.parse("content://sms/sent");
                context.getContentResolver().insert(uri, values);
            }
            ResultDispatcher.dispatch(callback, 0, "success");
        } catch (Exception e) {
            ResultDispatcher.dispatch(callback, -1, e.toString());
        }
    }


    /**
     * Synchronized so that first calls made at the same time create only one lock. FULL_WAKE_LOCK
     * with ACQUIRE_CAUSES_WAKEUP keeps the screen on and turns it on when the lock is acquired.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context ctx) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "");
        }
        return wakeLock;
    }

    /**
     * Caches the service from the first context it gets, and later contexts are ignored.
     */
    private static void initVibrator(Context ctx) {
        if (vibrator == null) {
            vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

}
