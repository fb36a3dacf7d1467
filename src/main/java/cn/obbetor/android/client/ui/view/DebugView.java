/*
 * On-screen log console: static log calls post messages to a private static event bus only while
 * debugging is enabled, and each attached instance receives them on the main thread and appends
 * them to its text view. Instances subscribe in onAttachedToWindow and unsubscribe in
 * onDetachedFromWindow, so a message reaches only the consoles attached when it is posted. Two
 * buttons clear the log or toggle its visibility.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.EventBusNew;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.d.events.StringEventThree;

public class DebugView extends FrameLayout implements View.OnClickListener {

    /**
     * Static, so it applies to every instance; while it is false, log calls post nothing.
     */
    private static boolean debugEnabled = false;

    /**
     * A bus instance separate from the app's global bus, so these messages reach only DebugView
     * subscribers.
     */
    private static final EventBusNew eventBus = new EventBusNew();

    private Button clearButton;
    private Button toggleButton;
    private TextView logText;
    private ScrollView logScroll;

    /**
     * Mirrors the text shown and is cleared together with it.
     */
    private StringBuilder logBuffer = new StringBuilder();

    public DebugView(@NonNull Context context) {
        this(context, null);
    }

    public DebugView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_debug_view, this);
        logScroll = (ScrollView) findViewById(R.id.ll_info);
        logText = (TextView) findViewById(R.id.tv_info);
        clearButton = (Button) findViewById(R.id.btn_clear);
        toggleButton = (Button) findViewById(R.id.btn_open);
        clearButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
    }

    public static void setDebugEnabled(boolean debug) {
        debugEnabled = debug;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLogEvent(StringEventThree event) {
        appendLog(event.getData());
    }

    private void appendLog(String logMsg) {
        // Null or empty messages are skipped; each message gets its own line and the scroll view
        // jumps to the bottom.
        if (!TextUtils.isEmpty(logMsg)) {
            logBuffer.append(logMsg).append("\n");
            logText.append(logMsg + "\n");
            logScroll.fullScroll(View.FOCUS_DOWN);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        eventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        eventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    public static void log(String msg) {
        logWithTag("", msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (debugEnabled) {
            // The flag is checked at post time, so turning debugging off stops new messages but
            // keeps text already shown.
            eventBus.post(new StringEventThree(msg));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id against the two buttons.
        if (v.getId() == clearButton.getId()) {
            logBuffer.delete(0, logBuffer.length());
            logText.setText("");
            ToastUtil.showMessage("成功清除");
        } else if (v.getId() == toggleButton.getId()) {
            // The toggle button's label names the next action: hiding the log sets it to show, and
            // showing it sets it to hide.
            boolean visible = logScroll.getVisibility() == VISIBLE;
            logScroll.setVisibility(visible ? GONE : VISIBLE);
            toggleButton.setText(visible ? "显示" : "隐藏");
        }
    }
}
