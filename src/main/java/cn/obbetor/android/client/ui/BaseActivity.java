/*
 * Base activity that puts every subclass screen inside one shared layout: a navigation bar with
 * left and right buttons, a title and a top line, above a content area that subclasses fill.
 * onCreate inflates that layout, asks onCreateContentView for content, wires the bar buttons,
 * registers the activity with the application and the global event bus, and creates a
 * MessageHandler that turns message codes into loading-dialog, toast and statistics actions. The
 * waiting dialog is shared state: the show methods skip it when null, hideLoading dismisses it and
 * also stops loading on BaseView fields of the subclass, and onDestroy drops pending messages
 * before nulling it. Push-dialog intent extras, permission requests, status bar styling and event
 * recording are handled here too.
 */
package cn.obbetor.android.client.ui;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.d.events.CountEvent;
import cn.obbetor.android.client.config2.AppPreferences;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import cn.obbetor.android.client.util.AppState;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.util.OrientationUtil;
import cn.obbetor.android.client.util.ScreenUtil;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.anthonycr.grant.PermissionsCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Subclasses change behaviour by overriding the hooks onCreateContentView, handleMessage,
 * onBackButtonClick, onRightButtonClick and getMapView, and by calling the title-bar setters after
 * onCreate has found the bar views.
 */
public class BaseActivity extends Activity implements AppConstants, View.OnClickListener {
    /**
     * Created near the end of onCreate, so it is null until then; onNetworkError posts to it.
     */
    public MessageHandler handler;
    /**
     * Bundle key that code 100 reads its dialog text from.
     */
    protected final String messageKey = "message";
    protected Button leftButton;
    protected Button secondLeftButton;
    protected Button rightButton;
    protected ImageView titleImage;
    /**
     * Created in onCreate and set to null in onDestroy, which turns the show methods into no-ops
     * afterwards.
     */
    protected LoadingDialog waitingDialog;
    /**
     * Set in onDestroy only after super.onDestroy has run.
     */
    protected boolean destroyed = false;
    protected LinearLayout rootLayout;
    protected ProgressDialog progressDialog;
    protected TextView titleView;
    protected AppPreferences activityHelper;
    protected EdjLogger logger = EdjLogger.forTag(getClass().getSimpleName());
    /**
     * Same tag as logger; used for the lifecycle and dialog debug lines.
     */
    private EdjLogger lifecycleLogger = EdjLogger.forTag(getClass().getSimpleName());
    private View naviBar;
    private RelativeLayout contentContainer;
    /**
     * Holds the callback of the latest requestPermissions call; the result actions read this field
     * when the result arrives, so a newer request replaces the callback of an earlier one.
     */
    private PermissionsCallback permissionCallback;
    private View topLine;
    /**
     * Shown over the content when a page fails to load; tapping it retries.
     */
    protected View errorView;
    /**
     * Read by setupStatusBar; with the DAY default the light status bar flag is added.
     */
    private DayNightMode themeMode = DayNightMode.DAY;

    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        /**
         * The weak reference lets handleMessage find out that the activity has been collected.
         */
        WeakReference<BaseActivity> activityRef;

        MessageHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped, so no
            // dialog or toast targets a dead window.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            // -1 and 101 close the dialogs, and -1 also shows a network toast. 100 shows the
            // waiting dialog. 103 and 107 are ignored. 108 and 109 toast and record an event with
            // the device model. Any other code goes to handleMessage.
            switch (msg.what) {
                case -1:
                    hideLoading();
                    ToastUtil.showMessage(getString(R.string.check_network));
                    break;
                case 101:
                    hideLoading();
                    break;
                case 100:
                    Bundle bundle = msg.getData();
                    String message = bundle.getString(messageKey);
                    // A message sent without the messageKey extra falls back to the default
                    // waiting text.
                    if (message == null) {
                        message = getString(R.string.default_waiting);
                    }
                    showLoading(message);
                    break;
                case 103:
                case 107:
                    break;
                case 108:
                    ToastUtil.showMessage(R.string.error_can_not_call);
                    // The device model is attached as the only event parameter.
                    HashMap<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("device", AppConfig.getDeviceModel());
                    recordEventWithParams("CAN_NOT_CALL", map1);
                    break;
                case 109:
                    ToastUtil.showMessage(R.string.error_can_not_send_sms);
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("device", AppConfig.getDeviceModel());
                    recordEventWithParams("CAN_NOT_SEND_SMS", map2);
                    break;
                default:
                    // Calls the activity's own handleMessage hook, not this Handler's method, so
                    // codes not listed here reach subclasses without recursing.
                    BaseActivity.this.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On Android O and later the orientation fix is applied before super.onCreate when
        // OrientationUtil reports it is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && OrientationUtil.needsOrientationFix(this)) {
            OrientationUtil.applyOrientationFix(this);
        }
        super.onCreate(savedInstanceState);

        // Created before the content hook runs, so show calls made from onCreateContentView
        // already find a dialog.
        waitingDialog = new LoadingDialog(this);

        // Inflated without a parent; it becomes the window content at setContentView below.
        rootLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_base_ui, null);
        contentContainer = (RelativeLayout) rootLayout.findViewById(R.id.main_view);
        // A null result means the subclass fills main_view later, for example through
        // setContentLayout or setContentViewWithMapping.
        View view = onCreateContentView(contentContainer);
        if (view != null) {
            addContentView(view);
        }
        setContentView(rootLayout);
        EDJApp.getInstance().addActivity(this);

        activityHelper = new AppPreferences(this);
        // The bar views are looked up only after setContentView, when they are part of the window.
        naviBar = findViewById(R.id.navi_bar);
        leftButton = (Button) findViewById(R.id.btnLeft);
        secondLeftButton = (Button) findViewById(R.id.btnLeft1);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleView = (TextView) findViewById(R.id.title);
        titleImage = (ImageView) findViewById(R.id.imgview_title);
        topLine = findViewById(R.id.view_top_line);
        errorView = findViewById(R.id.view_error);
        // The keyboard is hidden before the back hook runs, since the hook finishes the activity
        // by default.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtil.hideKeyboard(BaseActivity.this);
                onBackButtonClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtil.hideKeyboard(BaseActivity.this);
                onRightButtonClick();
            }
        });
        // Shows a push dialog when the launch intent carries the push extras.
        handlePushIntent(getIntent());
        lifecycleLogger.debug("onCreate, " + getClass().getSimpleName());
        EdjLogger.logToFile("onCreate, " + getClass().getSimpleName());
        // The handler must exist before event bus registration, because onNetworkError posts to
        // it.
        handler = new MessageHandler(this);
        GLOBAL_EVENT_BUS.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no event reaches the activity while it is being torn down.
        GLOBAL_EVENT_BUS.unregister(this);
        EDJApp.getInstance().removeActivity(this);
        super.onDestroy();
        // Drops pending messages and the delayed hideLoading posted by onNetworkError, so none of
        // them run after destruction.
        handler.removeCallbacksAndMessages(null);
        // Closes the waiting dialog and any BaseView loading state of the subclass.
        hideLoading();

        destroyed = true;
        // Nulled after hideLoading has dismissed it, so every later show call becomes a no-op.
        waitingDialog = null;
        lifecycleLogger.debug("onDestroy, " + getClass().getSimpleName());
        EdjLogger.logToFile("onDestroy, " + getClass().getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance get the same push-dialog handling as the
        // launch intent.
        handlePushIntent(intent);
        EdjLogger.logToFile("onNewIntent, " + getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleLogger.debug("onPause, " + getClass().getSimpleName());
        EdjLogger.logToFile("onPause, " + getClass().getSimpleName());
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands results to PermissionsManager, which then calls the PermissionsResultAction passed
        // in requestPermissions.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any dim-behind flag on the window each time the activity resumes.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lifecycleLogger.debug("onResume, " + getClass().getSimpleName());
        EdjLogger.logToFile("onResume, " + getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        // AppState is updated before super.onStart, and again before super.onStop.
        AppState.getInstance().update();
        super.onStart();
        lifecycleLogger.debug("onStart, " + getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        AppState.getInstance().update();
        super.onStop();
        lifecycleLogger.debug("onStop, " + getClass().getSimpleName());
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // When the O fix applies, every orientation request is ignored and the orientation stays
        // as it was in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && OrientationUtil.needsOrientationFix(this)) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Default returns null, so onCreate adds no content view.
     */
    protected View onCreateContentView(ViewGroup parent) {
        return null;
    }

    /**
     * Receives every message code MessageHandler does not handle itself.
     */
    protected void handleMessage(Message message) {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Default back action closes the activity.
     */
    protected void onBackButtonClick() {
        finish();
    }

    /**
     * right navigator button
     */
    public void onRightButtonClick() {
    }

    protected EDJBaseMapView getMapView() {
        return null;
    }

    /**
     * Builds the content view from this activity with ViewMapUtil; used by
     * setContentViewWithMapping.
     */
    protected View createMappedView() {
        return ViewMapUtil.map(this);
    }

    /**
     * get navigate bar height
     */
    public int getNaviBarHeight() {
        // Returns 0 before the bar has been laid out.
        return naviBar.getHeight();
    }

    protected void hideNaviBar() {
        naviBar.setVisibility(View.GONE);
    }

    /**
     * hide navigation bar
     */
    protected void hideNaviBarView() {
        naviBar.setVisibility(View.GONE);
    }

    /**
     * hide left navigator button
     */
    protected void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }

    /**
     * 展示状态框
     */
    public void showWaiting() {
        // Nothing happens once onDestroy has nulled the dialog.
        if (null != waitingDialog) {
            waitingDialog.show();
            waitingDialog.show();
            lifecycleLogger.debug("showWaiting()");
        }
    }

    public void showLoading(String message) {
        if (null != waitingDialog) {
            waitingDialog.show(message);
            lifecycleLogger.debug("showWaiting(String message)");
        }
    }

    public void showWaitingNotCancelable(String message) {
        if (null != waitingDialog) {
            waitingDialog.show(message, false);
            lifecycleLogger.debug("showWaitingNotCancelable(String message)");
        }
    }

    /**
     * 关闭所有的状态框 在该界面销毁的时候，也会调用
     */
    public void hideLoading() {
        if (null != waitingDialog) {
            waitingDialog.dismiss();
            lifecycleLogger.debug("hideWaiting");
        }

        // getDeclaredFields returns only fields declared by the runtime class itself, so a
        // BaseView held in a field of an intermediate superclass is not visited. An exception on
        // one field is printed and the loop moves on to the next.
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                Object obj = field.get(this);
                if (obj instanceof BaseView) {
                    BaseView baseView = (BaseView) obj;
                    if (baseView.isLoading()) {
                        baseView.hideLoading();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置布局文件
     */
    protected void setContentLayout(int layoutRes) {
        // Inflated without a parent; addContentView gives it match-parent size.
        View view = LayoutInflater.from(this).inflate(layoutRes, null);
        addContentView(view);
    }

    protected void initTitleBar() {
        // Puts the mapped view inside the content area, keeping the navigation bar.
        setContentViewWithMapping(true);
    }

    protected void setContentViewWithMapping(boolean useCNFix) {
        // With true the mapped view goes under the navigation bar; with false setContentView
        // replaces rootLayout as the window content, so the bar and the views found in onCreate
        // are no longer on screen.
        if (useCNFix) {
            addContentView(createMappedView());
        } else {
            setContentView(createMappedView());
        }
    }

    private void handlePushIntent(Intent intent) {

        // A dialog appears only when is_show_dialog is true and at least one of title, content or
        // web URL is non-empty; the button name may be empty.
        if (intent.getBooleanExtra("is_show_dialog", false)) {
            String title = intent.getStringExtra("push_title");
            String content = intent.getStringExtra("push_content");
            String webUrl = intent.getStringExtra("push_web_url");
            String btnName = intent.getStringExtra("push_btn_name");
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || !TextUtils.isEmpty(webUrl)) {
                DialogUtils.showPushDialog(this, title, content, webUrl, btnName);
            }
        }
    }

    protected void setTitleBar(String leftButtonText, String rightButtonText) {
        // Empty left text leaves the left button as it is, while empty right text hides the right
        // button and clears its text.
        if (!TextUtils.isEmpty(leftButtonText)) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(leftButtonText);
        }
        if (!TextUtils.isEmpty(rightButtonText)) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(rightButtonText);
        } else {
            rightButton.setVisibility(View.GONE);
            rightButton.setText("");
        }
    }

    protected void setLeftButtonIcon(int resId) {
        // The icon is set as the background and the text cleared so only the icon shows.
        leftButton.setBackgroundResource(resId);
        leftButton.setText("");
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右边按钮的字体颜色
     */
    protected void setRightButtonTextColor(int resId) {
        rightButton.setTextColor(getResources().getColor(resId));
        // Every call also fixes the text size at 14sp.
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    protected void setRightButtonText(String text) {
        // Non-empty text shows the button with that text. Empty text while the button is GONE also
        // shows it, with empty text; empty text while it is VISIBLE or INVISIBLE hides it.
        if (!TextUtils.isEmpty(text) || rightButton.getVisibility() == View.GONE) {
            if (rightButton.getVisibility() != View.VISIBLE)
                rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(text);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边按钮的状态
     */
    protected void setRightButtonEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
        // The colour follows the state, one resource for enabled and another for disabled.
        rightButton.setTextColor(getResources().getColor(
                enabled ? R.color.text_color_FF646566 : R.color.text_color_7F646566));
    }

    protected void setTitleText(String text) {
        // Showing title text hides the title image; empty text hides the title but leaves the
        // image as it is.
        if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
            titleImage.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    protected void setTopLineVisible(boolean visible) {
        topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true when the styling was applied on Lollipop or later, false on earlier versions
     * with the window unchanged.
     */
    protected boolean setupStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Below M a fixed opaque colour is used, since the light status bar flag set below
            // needs M; from M the bar is transparent over the content.
            window.setStatusBarColor(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 0xff3b414d : Color.TRANSPARENT);
            int uiFlags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The layout flags let content draw under the status bar on every version this
                // branch covers.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                // Read back after setting so the light flag is OR-ed onto the flags already in
                // place.
                uiFlags = window.getDecorView().getSystemUiVisibility();
                if (themeMode == DayNightMode.DAY) {
                    uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                window.getDecorView().setSystemUiVisibility(uiFlags);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // This flag is needed for the status bar colour set above to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            return true;
        }
        return false;

    }

    protected int getColorById(int colorId) {
        return getResources().getColor(colorId);
    }

    /**
     * 用于事件统计
     *
     * @param event 事件名
     */
    public void recordEvent(String event) {
        // Nothing is recorded while AppConfig.isMockEnabled() returns true.
        if (!AppConfig.isMockEnabled())
            StatisticsHelper.onEvent(this, event);
    }

    /**
     * 用于事件统计
     *
     * @param event   事件
     * @param mapping 事件属性
     */
    public void recordEventWithParams(String event, HashMap<String, Object> mapping) {
        // As in recordEvent, nothing is recorded while mock mode is on.
        if (!AppConfig.isMockEnabled()) {
            StatisticsHelper.onEvent(this, event, mapping);
        }
    }

    /**
     * 设置内容区域的视图
     */
    protected void addContentView(View view) {
        // Each added view fills the container at match-parent size; several added views overlap
        // inside the RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.addView(view, params);
    }

    /**
     * 网络事件
     */
    @Event(runOn = ThreadType.MAIN)
    public void onNetworkError(CountEvent event) {
        // Only the data value -1024 triggers the toast; after it, hideLoading runs 1000 ms later
        // through the handler, and onDestroy removes that callback if it is still pending.
        if (event.getData() == -1024) {
            ToastUtil.showMessage(getString(R.string.check_network));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 1000);
        }
    }

    /**
     * 权限申请
     */
    public void requestPermissions(String[] permissions, final int requestCode, PermissionsCallback callback) {
        // Stored in a field rather than captured, so the result actions below read whichever
        // callback is current when the result arrives.
        permissionCallback = callback;
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                if (permissionCallback != null) {
                    permissionCallback.onGranted(requestCode);
                }
            }

            @Override
            public void onDenied(String permission) {
                if (permissionCallback != null) {
                    permissionCallback.onDenied(requestCode, permission);
                }
            }
        });
    }

    /**
     * Only setupStatusBar reads the mode: DAY adds the light status bar flag and NIGHT leaves it
     * off.
     */
    public enum DayNightMode {
        DAY,
        NIGHT
    }
}
