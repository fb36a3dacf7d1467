/*
 * Builds a fixed-layout alert with a title, a message and either one or two buttons, and routes
 * each button press to a callback or a global event. ViewMapUtil binds the annotated fields, then
 * the constructor wires the clicks, picks one- or two-button mode and sizes the window. Text
 * setters switch between the two modes as a side effect, so the last setter called decides which
 * buttons show. On a press, onClick works out the ButtonType and optional Btn url and hands them
 * to the first listener that is set, otherwise it posts a confirmed ShowNextEvent and dismisses.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.model.beans.Btn;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.util.ScreenUtil;

/**
 * 带有两个按钮的对话框
 */
@ViewMapping(R.layout.dialog_edj_custom2)
public class ButtonDialog extends Dialog implements View.OnClickListener {

    // 样式
    public enum ButtonType {
        ONE, // 一个按钮
        LEFT, // 左边按钮
        RIGHT // 右边按钮
    }

    @ViewMapping(R.id.btn_left)
    protected Button leftButton;
    @ViewMapping(R.id.btn_right)
    protected Button rightButton;
    @ViewMapping(R.id.btn_single)
    protected Button singleButton;

    @ViewMapping(R.id.ll_dialog_twobuttons_container)
    protected LinearLayout buttonContainer;
    @ViewMapping(R.id.tv_dialog_title)
    protected TextView titleView;
    @ViewMapping(R.id.tv_dialog_message)
    protected TextView messageView;
    @ViewMapping(R.id.view_above_default)
    protected View defaultAboveView;
    @ViewMapping(R.id.view_above)
    protected FrameLayout contentContainer;

    // 按钮点击事件回调
    protected OnDialogButtonClickListener clickListener;
    /**
     * Used only when clickListener is null; it receives the url of the Btn tied to the pressed
     * button.
     */
    protected OnUrlClickListener urlClickListener;
    // 按钮实体
    protected Btn singleBtn;
    /**
     * leftBtn and rightBtn are set only by the five-argument constructor, and singleBtn only by
     * the four-argument one; a null Btn makes onClick pass a null url.
     */
    protected Btn leftBtn;
    protected Btn rightBtn;

    public ButtonDialog(Context context, int mode) {
        super(context, R.style.style_edj_dialog);
        // Inflates the layout named by the class annotation and fills every @ViewMapping field, so
        // the fields exist before the listener and visibility calls below.
        View root = ViewMapUtil.map(this);
        setContentView(root);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);

        setButtonMode(mode);

        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 85% of the screen for the text-only form; for example, a 1080 px screen
        // gives 918 px. The custom-view constructor uses 75%.
        lp.width = (int) (ScreenUtil.getScreenWidth(context) * 0.85);
        getWindow().setAttributes(lp);

        // Without a custom view, the container stays hidden and the default upper area shows
        // instead.
        contentContainer.setVisibility(View.GONE);
        defaultAboveView.setVisibility(View.VISIBLE);
    }

    public ButtonDialog(Context context, int mode, View view) {
        super(context, R.style.style_edj_dialog);
        View root = ViewMapUtil.map(this);
        setContentView(root);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);

        setButtonMode(mode);

        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (ScreenUtil.getScreenWidth(context) * 0.75);
        getWindow().setAttributes(lp);


        // The caller's view replaces the default upper area; a view that already has a parent
        // cannot be added here.
        contentContainer.addView(view);
        contentContainer.setVisibility(View.VISIBLE);
        defaultAboveView.setVisibility(View.GONE);
    }

    public ButtonDialog(Context context, int mode, View view, Btn btn) {
        // Delegates to the custom-view constructor, so this form also gets the 75% width.
        this(context, mode, view);
        singleBtn = btn;
    }

    public ButtonDialog(Context context, int mode, View view, Btn leftBtn, Btn rightBtn) {
        this(context, mode, view);
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
    }


    /**
     * 设置按钮样式
     */
    protected void setButtonMode(int mode) {
        // Only 2 selects two buttons; any other value, including 0 or 1, falls back to the single
        // button.
        if (mode == 2) {
            // 双按钮
            singleButton.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            // 默认单按钮
            singleButton.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
        }
    }

    public void setLeftButtonText(int left) {
        // Unlike the String overload, this leaves the button mode unchanged.
        leftButton.setText(left);
    }

    public void setSingleButtonText(String text) {
        // Empty or null text is ignored and keeps the current mode; otherwise this switches to the
        // single button.
        if (!TextUtils.isEmpty(text)) {
            singleButton.setText(text);
            singleButton.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
        }
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setRightButtonText(int right) {
        rightButton.setText(right);
        buttonContainer.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.GONE);
    }

    public void setSingleButtonText(int single) {
        singleButton.setText(single);
        singleButton.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.GONE);
    }

    public void setTitleText(int title) {
        // Resource ids are positive, so 0 or a negative value skips the update and leaves the
        // title's visibility as it was.
        if (title > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        ButtonType type = null;
        String url = null;
        // Only the three button ids are handled; any other view leaves both type and url null.
        switch (v.getId()) {
            case R.id.btn_single:
                type = ButtonType.ONE;
                if (singleBtn != null) {
                    url = singleBtn.url;
                }
                break;
            case R.id.btn_left:
                type = ButtonType.LEFT;
                if (leftBtn != null) {
                    url = leftBtn.url;
                }
                break;
            case R.id.btn_right:
                type = ButtonType.RIGHT;
                if (rightBtn != null) {
                    url = rightBtn.url;
                }
                break;
        }

        // Listeners are exclusive: a button listener wins over the url listener, and the dialog
        // dismisses itself as confirmed only when neither is set.
        if (clickListener != null) {
            clickListener.onClick(this, type);
        } else if (urlClickListener != null) {
            urlClickListener.onUrlClick(this, url);
        } else {
            dismissAndNotifyConfirmed();
        }
    }

    public void setRightButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightButton.setText(text);
            buttonContainer.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.GONE);
        }
    }

    public void setLeftButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            leftButton.setText(text);
            buttonContainer.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.GONE);
        }
    }

    public void setMessageText(int message) {
        if (message > 0) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleText(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageText(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 对话框被取消并通知上层
     */
    public void dismissAndNotifyCancelled() {
        // Posts ShowNextEvent(false) on the global bus; nothing in this class calls it, so a
        // caller must invoke it, for example from a button listener.
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(false));
        dismiss();
    }

    /**
     * 对话框被确认并通知上层
     */
    public void dismissAndNotifyConfirmed() {
        // This is onClick's default path when no listener is set; the true flag marks
        // confirmation.
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
        dismiss();
    }

    /**
     * 对话框按钮点击事件回调
     */
    public interface OnDialogButtonClickListener {
        void onClick(Dialog dialog, ButtonType type);
    }

    public interface OnUrlClickListener {
        void onUrlClick(Dialog dialog, String url);
    }

    public void setOnButtonClickListener(OnDialogButtonClickListener listener) {
        // Once set, onClick skips both the url listener and the automatic dismissal, so this
        // listener has to close the dialog itself.
        clickListener = listener;
    }

    public void setOnUrlClickListener(OnUrlClickListener listener) {
        urlClickListener = listener;
    }
}
