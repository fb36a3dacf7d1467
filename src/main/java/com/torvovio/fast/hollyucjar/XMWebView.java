/*
 * Extends the platform WebView into a host for a chat page that reaches device features through a
 * JavaScript bridge registered as AndroidXM. On construction it requests permissions, prepares
 * location and audio helpers, applies web settings, and installs a chrome client for file picking
 * and a view client for link routing and load errors. The page calls bridge methods to ask for the
 * position or to start, stop and cancel a voice recording, and results go back as calls to global
 * page functions made through loadUrl with javascript: URLs, posted to the view's thread. File
 * pickers are started on the hosting Activity; the view keeps the pending callback in a field and
 * exposes it through getters, and never delivers a picked Uri itself. loadInterface fetches the
 * page address from a server before loading it, and release tears down the view, location updates
 * and recorder.
 */
package com.torvovio.fast.hollyucjar;

import cn.obbetor.android.client.config.UrlConfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XMWebView extends WebView {
    /**
     * Request codes passed to startActivityForResult so the result can be told apart: the ARRAY
     * codes pair with fileCallbackArray (the Uri[] path), the others with fileCallback. The six
     * values run from 0xFFFF down to 0xFFFA, are all distinct and fit in 16 bits.
     */
    public final static int REQUEST_CHOOSE_FILE = 0xFFFF;
    public final static int REQUEST_CHOOSE_FILE_ARRAY = 0xFFFE;
    public final static int REQUEST_IMAGE_CAPTURE = 0xFFFD;
    public final static int REQUEST_IMAGE_CAPTURE_ARRAY = 0xFFFC;
    public final static int REQUEST_VIDEO_CAPTURE = 0xFFFB;
    public final static int REQUEST_VIDEO_CAPTURE_ARRAY = 0xFFFA;

    /**
     * Pending picker callbacks, one per WebView callback style. Each is stored just before a
     * picker or camera activity starts, and is set back to null here only when starting the
     * capture intent throws.
     */
    private ValueCallback<Uri[]> fileCallbackArray;
    private ValueCallback<Uri> fileCallback;
    /**
     * Single dialog reused by showProgress and hideProgress for loadInterface.
     */
    private ProgressDialog progressDialog;

    /**
     * The constructor's context cast in init; the view must be created with an Activity context,
     * or the cast throws ClassCastException.
     */
    private Activity activity;
    private LocationManager locationManager;
    private LocationReceiver locationListener;
    private AudioRecorder audioRecorder;

    /**
     * Created in init on the constructing thread, so its runnables run on that thread's looper; it
     * carries the 60-second recording timeout and the HTTP result handling.
     */
    private Handler handler;

    /**
     * Non-null from the recorder's onStart until the recording is stopped, canceled or times out;
     * recordStop and recordCancel use it as the sign that a recording is active.
     */
    private RecordTimeout recordTimeout;
    private ErrorListener errorListener;

    /**
     * Programmatic constructor; context must be an Activity, see init.
     */
    public XMWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Layout-inflation constructor; the same Activity requirement applies.
     */
    public XMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * May be set to null, in which case load errors reported by WebErrorClient are ignored.
     */
    public void setErrorListener(ErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    /**
     * Scheduled 60 seconds after a recording starts. It re-posts to the view so the stop runs on
     * the view's thread, and it clears recordTimeout first so a later recordStop or recordCancel
     * skips its own upload or stop. It then tells the page recording stopped and uploads the file.
     */
    private class RecordTimeout implements Runnable {
        @Override
        public void run() {
            XMWebView.this.post(new Runnable() {
                @Override
                public void run() {
                    recordTimeout = null;
                    loadUrl("javascript:hollyRecordStop()");
                    uploadVoiceRecord();
                }
            });
        }
    }

    /**
     * Only looks up the system service and builds the listener; updates are requested later, once
     * per getLocation call.
     */
    private void initLocation() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationReceiver();
    }

    private void initAudioRecorder() {
        // Recordings go under the external storage directory, in a folder named after the package
        // and then audio; the onStart listener below drives the page notification and the timeout.
        audioRecorder = AudioRecorder.getInstance(Environment.getExternalStorageDirectory() +
                "/" + activity.getPackageName() + "/audio");
        audioRecorder.setListener(new AudioRecorder.RecordListener() {
            @Override
            public void onStart() {
                // Posted to the view so loadUrl and the timeout scheduling happen on its thread
                // whichever thread the recorder reports from.
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl("javascript:hollyRecordStart()");
                        recordTimeout = new RecordTimeout();
                        // 60 * 1000 ms = 60 seconds caps each recording; recordStop and
                        // recordCancel remove this runnable if they run first.
                        handler.postDelayed(recordTimeout, 60 * 1000);
                    }
                });
            }
        });
    }

    /**
     * Order matters: activity must be set first because the permission request, the location
     * service lookup and the recorder path all read it, and handler must exist before any
     * recording can start.
     */
    private void init(Context context) {
        activity = (Activity) context;
        handler = new Handler();
        // The permission request is asynchronous and its outcome is not awaited, so each feature
        // checks its permissions again at the moment of use.
        requestStoragePermissions();
        initLocation();
        initAudioRecorder();

        initWebSettings();
        setWebChromeClient(new FileChooserClient());
        setWebViewClient(new WebErrorClient());
        // Exposes JsBridge's @JavascriptInterface methods to the page as the global object
        // AndroidXM.
        addJavascriptInterface(new JsBridge(), "AndroidXM");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is on only for debuggable builds, tested through
            // the FLAG_DEBUGGABLE bit of the application flags.
            setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * Accessors for the pending callbacks, so code outside the view that receives the activity
     * result can deliver a value and reset the field.
     */
    public void setFileCallbackArray(ValueCallback<Uri[]> fileCallbackArray) {
        this.fileCallbackArray = fileCallbackArray;
    }

    public ValueCallback<Uri[]> getFileCallbackArray() {
        return fileCallbackArray;
    }

    public void setFileCallback(ValueCallback<Uri> fileCallback) {
        this.fileCallback = fileCallback;
    }

    public ValueCallback<Uri> getFileCallback() {
        return fileCallback;
    }

    /**
     * Asks the order server for the chat page address for accountId and chatId, then loads it with
     * params appended as query parameters, showing a progress dialog while waiting.
     * callback.onFailure runs when the request fails, the JSON cannot be parsed, success is false
     * or the interface field is empty; callback is not null-checked, so it must be non-null, while
     * params may be null.
     */
    public void loadInterface(String accountId, String chatId, final Map<String, String> params, final FailureCallback callback) {
        showProgress("请稍后...", false);
        // accountId and chatId are concatenated without URL encoding, so they must already be
        // URL-safe.
        String url = UrlConfig.getOrderUrl() + "commonInte?md5=YOUR_MD5_KEY" +
                "&flag=401&accountId=" + accountId + "&chatId=" + chatId;
        HttpUtil.getInstance().sendGet(url, new HttpUtil.ResponseCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // The response is handled 100 ms later on handler's thread, which is where the
                // dialog and loadUrl are touched.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                // getString throws JSONException when the key is missing, which
                                // reaches the catch and reports failure just like an empty value.
                                if (!TextUtils.isEmpty(jsonObject.getString("interface"))) {
                                    String interfaceUrl = jsonObject.getString("interface");
                                    if (params != null) {
                                        for (Map.Entry<String, String> entry : params.entrySet()) {
                                            // Example: a base of /chat with params {a=1, b=2}
                                            // becomes /chat?a=1&b=2, since the first entry adds
                                            // '?' and later entries see it and add '&'; a base
                                            // that already has a query gets '&' for every entry.
                                            // Keys and values are not encoded, and the map's
                                            // iteration order sets the parameter order.
                                            if (interfaceUrl.contains("?")) {
                                                interfaceUrl += ("&" + entry.getKey() + "=" + entry.getValue());
                                            } else {
                                                interfaceUrl += ("?" + entry.getKey() + "=" + entry.getValue());
                                            }
                                        }
                                    }
                                    loadUrl(interfaceUrl);
                                } else {
                                    callback.onFailure();
                                }
                            } else {
                                callback.onFailure();
                            }

                        } catch (JSONException e) {
                            callback.onFailure();
                        }
                    }
                }, 100);
            }

            @Override
            public void onFailure() {
                // A transport failure also hides the dialog on handler's thread before reporting.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * On API 23 and later, requests storage, microphone and camera in one prompt with request code
     * 1; the result goes to the Activity. Location permissions are not requested here, so
     * getLocation depends on them being granted elsewhere.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
            }, 1);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        // JavaScript is needed for the bridge; file access and DOM storage serve the page;
        // LOAD_NO_CACHE makes each load fetch fresh content; wide viewport with overview mode fits
        // the page to the screen width; pinch zoom works while the on-screen zoom buttons stay
        // hidden.
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultFontSize(18);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    /**
     * Builds a fresh dialog only when none is showing, so a call while one is up is ignored and
     * the old message stays.
     */
    protected void showProgress(String message, boolean cancelable) {
        if (progressDialog == null || (!progressDialog.isShowing())) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already dismissed.
     */
    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Routes page file inputs to pickers. The legacy openFileChooser overloads pass a single-Uri
     * callback to launchChooser, and onShowFileChooser passes a Uri[] callback to
     * launchChooserParams. Each path stores the callback in the matching field before starting an
     * activity, or answers it with null when the user cancels the dialog or a permission or intent
     * fails.
     */
    private class FileChooserClient extends WebChromeClient {

        /**
         * Chooses by accept-type prefix: image or video shows a two-item dialog where index 0
         * picks an existing file and index 1 captures with the camera; any other type, including
         * the empty string from the one-argument overload, opens a generic picker for any MIME
         * type. Example: "image/png" starts with "image", so the photo dialog appears.
         */
        private void launchChooser(final ValueCallback<Uri> callback, final String type) {
            if (type.startsWith("image")) {
                List<String> items = new ArrayList<>();
                items.add("图片");
                items.add("拍照");

                new ListDialog.Builder(activity)
                        .setTitle("请选择以下操作")
                        .setItems(items)
                        .setOnItemSelectedListener(new ListDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                if (index == 0) {
                                    // Stored before the picker starts so the result can later be
                                    // delivered to this callback.
                                    fileCallback = callback;
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    activity.startActivityForResult(Intent.createChooser(intent,
                                            "File Browser"), XMWebView.REQUEST_CHOOSE_FILE);
                                } else if (index == 1) {
                                    // Each failed check answers the callback with null before
                                    // returning, so the page's file input is not left waiting for
                                    // an answer it will never get.
                                    if (!FileUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        FileUtil.showToast(activity, "没有写入存储权限");
                                        callback.onReceiveValue(null);
                                        return;
                                    }
                                    if (!FileUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                                        FileUtil.showToast(activity, "没有相机权限");
                                        callback.onReceiveValue(null);
                                        return;
                                    }
                                    try {
                                        fileCallback = callback;
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // With EXTRA_OUTPUT set, the camera writes the image to
                                        // the file at FileUtil.getPhotoPath(). Any exception from
                                        // building that Uri or starting the camera resets the
                                        // field, answers null and shows the exception message.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getPhotoPath())));
                                        activity.startActivityForResult(intent, XMWebView.REQUEST_IMAGE_CAPTURE);
                                    } catch (Exception e) {
                                        callback.onReceiveValue(null);
                                        fileCallback = null;
                                        FileUtil.showToast(activity, e.getMessage());
                                    }
                                }
                            }
                        }).setOnCancelListener(new ListDialog.CancelListener() {
                    // Closing the dialog without a choice answers the page with null.
                    @Override
                    public void onCancel() {
                        callback.onReceiveValue(null);
                    }
                }).create().show();
            } else if (type.startsWith("video")) {
                List<String> items = new ArrayList<>();
                items.add("视频文件");
                items.add("录像");

                new ListDialog.Builder(activity)
                        .setTitle("请选择以下操作")
                        .setItems(items)
                        .setOnItemSelectedListener(new ListDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                if (index == 0) {
                                    fileCallback = callback;
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("video/*");
                                    // Same generic chooser as the image branch, restricted to
                                    // video MIME types.
                                    activity.startActivityForResult(Intent.createChooser(intent,
                                            "File Chooser"), REQUEST_CHOOSE_FILE);
                                } else if (index == 1) {
                                    if (!FileUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        FileUtil.showToast(activity, "没有写入存储权限");
                                        callback.onReceiveValue(null);
                                        return;
                                    }
                                    if (!FileUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                                        FileUtil.showToast(activity, "没有相机权限");
                                        callback.onReceiveValue(null);
                                        return;
                                    }
                                    try {
                                        fileCallback = callback;
                                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                        // Quality 1 asks the camera app for high quality, and the
                                        // duration limit caps the clip at 30 seconds.
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                                        activity.startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
                                    } catch (Exception e) {
                                        callback.onReceiveValue(null);
                                        fileCallback = null;
                                        FileUtil.showToast(activity, e.getMessage());
                                    }
                                }
                            }
                        }).setOnCancelListener(new ListDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        callback.onReceiveValue(null);
                    }
                }).create().show();
            } else {
                // Fallback for any other accept type: a picker for all MIME types with no capture
                // option.
                fileCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_CHOOSE_FILE);
            }
        }

        /**
         * WebView calls this on API 21 and later; returning true tells it this client has taken
         * the callback and will answer it.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback,
                                         FileChooserParams fileChooserParams) {
            launchChooserParams(callback, fileChooserParams);
            return true;
        }

        /**
         * Not an override: older WebView versions look these methods up by name, hence the
         * unused-warning suppression. The capture argument of the three-argument form is ignored,
         * and only acceptType selects the picker.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(final ValueCallback<Uri> callback) {
            launchChooser(callback, "");
        }

        @SuppressWarnings("unused")
        public void openFileChooser(final ValueCallback<Uri> callback, String acceptType) {
            launchChooser(callback, acceptType);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(final ValueCallback<Uri> callback, String acceptType,
                                    String capture) {
            launchChooser(callback, acceptType);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        private void launchChooserParams(final ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (fileChooserParams.getAcceptTypes().length == 0) {
                    fileCallbackArray = callback;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    activity.startActivityForResult(Intent.createChooser(intent, "File Browser"),
                            REQUEST_CHOOSE_FILE_ARRAY);
                } else {
                    String type = fileChooserParams.getAcceptTypes()[0];
                    if (type.startsWith("image")) {
                        List<String> items = new ArrayList<>();
                        items.add("图片");
                        items.add("拍照");

                        new ListDialog.Builder(activity)
                                .setTitle("请选择以下操作")
                                .setItems(items)
                                .setOnItemSelectedListener(new ListDialog.ItemSelectListener() {
                                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                    @Override
                                    public void onItemSelected(int index) {
                                        if (index == 0) {
                                            fileCallbackArray = callback;
                                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType("image/*");
                                            activity.startActivityForResult(Intent.createChooser(intent,
                                                    "File Browser"), REQUEST_CHOOSE_FILE_ARRAY);
                                        } else if (index == 1) {
                                            if (!FileUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                FileUtil.showToast(activity, "没有写入存储权限");
                                                callback.onReceiveValue(null);
                                                return;
                                            }
                                            if (!FileUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                                                FileUtil.showToast(activity, "没有相机权限");
                                                callback.onReceiveValue(null);
                                                return;
                                            }
                                            try {
                                                fileCallbackArray = callback;
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getPhotoPath())));
                                                // Uses the ARRAY capture code so the result is
                                                // matched with fileCallbackArray, not fileCallback.
                                                activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE_ARRAY);
                                            } catch (Exception e) {
                                                callback.onReceiveValue(null);
                                                fileCallbackArray = null;
                                                FileUtil.showToast(activity, e.getMessage());
                                            }
                                        }
                                    }
                                }).setOnCancelListener(new ListDialog.CancelListener() {
                            @Override
                            public void onCancel() {
                                callback.onReceiveValue(null);
                            }
                        }).create().show();
                    } else if (type.startsWith("video")) {
                        List<String> items = new ArrayList<>();
                        items.add("视频文件");
                        items.add("录像");

                        new ListDialog.Builder(activity)
                                .setTitle("请选择以下操作")
                                .setItems(items)
                                .setOnItemSelectedListener(new ListDialog.ItemSelectListener() {
                                    @Override
                                    public void onItemSelected(int index) {
                                        if (index == 0) {
                                            fileCallbackArray = callback;
                                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType("video/*");
                                            activity.startActivityForResult(Intent.createChooser(intent,
                                                    "File Browser"), REQUEST_CHOOSE_FILE_ARRAY);
                                        } else if (index == 1) {
                                            if (!FileUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                FileUtil.showToast(activity, "没有写入存储权限");
                                                callback.onReceiveValue(null);
                                                return;
                                            }
                                            if (!FileUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                                                FileUtil.showToast(activity, "没有相机权限");
                                                callback.onReceiveValue(null);
                                                return;
                                            }
                                            try {
                                                fileCallbackArray = callback;
                                                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                                                activity.startActivityForResult(intent, REQUEST_VIDEO_CAPTURE_ARRAY);
                                            } catch (Exception e) {
                                                callback.onReceiveValue(null);
                                                fileCallbackArray = null;
                                                FileUtil.showToast(activity, e.getMessage());
                                            }
                                        }
                                    }
                                }).setOnCancelListener(new ListDialog.CancelListener() {
                            @Override
                            public void onCancel() {
                                callback.onReceiveValue(null);
                            }
                        }).create().show();
                    } else {
                        fileCallbackArray = callback;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        activity.startActivityForResult(Intent.createChooser(intent, "File Browser"),
                                REQUEST_CHOOSE_FILE_ARRAY);
                    }
                }
            }

        }
    }

    private class JsBridge {

        @JavascriptInterface
        public void getLocation() {
            String provider;
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                runJs("javascript:hollyGetLocationFailed('没有可用的位置提供器')");
                return;
            }

            if (!FileUtil.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION})) {
                runJs("javascript:hollyGetLocationFailed('没有定位权限')");
                return;
            }
            try {
                // Any exception here, such as a SecurityException when permission was revoked
                // after the check, is reported to the page and not thrown out of the bridge
                // method.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            } catch (Exception e) {
                runJs("javascript:hollyGetLocationFailed('定位失败,可能没有定位权限')");
            }
        }

        @JavascriptInterface
        public void recordStart() {
            Log.i("HollySDK", "开始录音");
            if (!FileUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                runJs("javascript:hollyRecordFailed('没有录音权限')");
                return;
            }
            if (!FileUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                runJs("javascript:hollyRecordFailed('没有写入权限')");
                return;
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    audioRecorder.start();
                } catch (Exception e) {
                    // On a start failure the recorder is released and the page gets the permission
                    // failure message.
                    audioRecorder.releaseRecorder();
                    runJs("javascript:hollyRecordFailed('没有录音权限')");
                }
            } else {
                runJs("javascript:hollyRecordFailed('当前暂无内存卡')");
            }
        }

        @JavascriptInterface
        public void recordStop() {
            Log.i("HollySDK", "停止录音");
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl("javascript:hollyRecordStop()");
                    if (recordTimeout != null) {
                        handler.removeCallbacks(recordTimeout);
                        recordTimeout = null;
                        uploadVoiceRecord();
                    }
                }
            });
        }

        @JavascriptInterface
        public void recordCancel() {
            Log.i("HollySDK", "结束录音");
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl("javascript:hollyRecordCancel()");
                    if (recordTimeout != null) {
                        handler.removeCallbacks(recordTimeout);
                        recordTimeout = null;
                        audioRecorder.stop();
                    }
                }
            });
        }
    }

    /**
     * Posts to the view's thread because callers here run on the bridge thread.
     */
    private void runJs(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    /**
     * Takes the recorder's file path, releases the recorder, then uploads the file. On a response
     * with Succeed true the page gets a JSON string holding VoiceUrl and VoiceTimelength through
     * hollyRecordUpload; any other outcome calls hollyRecordFailed.
     */
    private void uploadVoiceRecord() {
        // Read into a final local before releaseRecorder, since the upload and its callbacks use
        // it afterwards.
        final String filePath = audioRecorder.getFilePath();
        audioRecorder.releaseRecorder();

        HttpUtil.getInstance().uploadFile(UrlConfig.getOrderUrl() + "open_platform/uploadVoiceFile", filePath, new HttpUtil.TransferListener() {
            @Override
            public void onSuccess(final String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("Succeed")) {
                                Map<String, Object> map = new HashMap<>();
                                // A missing key throws JSONException and is reported as an upload
                                // failure. Example: {Succeed:true, VoiceUrl:"u",
                                // VoiceTimelength:"5"} becomes
                                // hollyRecordUpload('{"VoiceUrl":"u","VoiceTimelength":"5"}'),
                                // with key order set by the HashMap.
                                map.put("VoiceUrl", TextUtils.isEmpty(jsonObject.getString("VoiceUrl")) ?
                                        "" : jsonObject.getString("VoiceUrl"));
                                map.put("VoiceTimelength", TextUtils.isEmpty(jsonObject.getString("VoiceTimelength")) ?
                                        "" : jsonObject.getString("VoiceTimelength"));
                                new JSONObject(map).toString();
                                loadUrl("javascript:hollyRecordUpload('" + new JSONObject(map) + "')");
                            } else {
                                loadUrl("javascript:hollyRecordFailed('上传失败')");
                            }
                        } catch (JSONException e) {
                            loadUrl("javascript:hollyRecordFailed('上传失败')");
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl("javascript:hollyRecordFailed('上传失败')");
                    }
                });
            }

            @Override
            public void onProgress(long totalBytes, long remainingBytes) {

            }
        });
    }

    /**
     * removeUpdates is reached only when FileUtil.hasPermissions reports the location permissions
     * present and locationManager is still set.
     */
    private void stopLocationUpdates() {
        if (!FileUtil.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION})) {
            return;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * One-shot listener: the first fix goes to the page with longitude first, then updates are
     * removed. Example: a fix at latitude 31.2 and longitude 121.5 calls
     * hollyGetLocation('121.5','31.2').
     */
    private class LocationReceiver implements LocationListener {
        @Override
        public void onLocationChanged(final Location location) {
            XMWebView.this.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl("javascript:hollyGetLocation('" + location.getLongitude() + "','" + location.getLatitude() + "')");
                    stopLocationUpdates();
                }
            });
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Call when the owner is done with the view. destroy() leaves the view unusable, and the
     * location manager and recorder are stopped and their fields set to null.
     */
    public void release() {
        removeAllViews();
        removeJavascriptInterface("AndroidXM");
        destroy();

        if (locationManager != null) {
            // stopLocationUpdates reads locationManager, so it must run before the field is
            // cleared.
            stopLocationUpdates();
            locationManager = null;
        }
        if (audioRecorder != null) {
            audioRecorder.stop();
            audioRecorder = null;
        }
    }

    private class WebErrorClient extends WebViewClient {

        /**
         * Returns true in every branch, so WebView never loads the URL by itself: same-host links
         * are loaded explicitly, and others go to an external app or are dropped when no app can
         * open them. Before the first page has a URL, view.getUrl() is null and every link goes
         * external.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the chat's own host loads here, where the page reaches the position and the
            // microphone through the bridge; another site opens in the browser.
            if (view.getUrl() != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The four-argument legacy form; the ERROR_* code from WebViewClient is handed to
            // errorListener unchanged.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (errorListener != null) {
                errorListener.onError(errorCode);
            }
        }
    }

    /**
     * Reports that loadInterface produced no page; it is always called on handler's thread.
     */
    public interface FailureCallback {
        void onFailure();
    }

    /**
     * Receives the WebViewClient error code of a failed load.
     */
    public interface ErrorListener {
        void onError(int errorCode);
    }
}
