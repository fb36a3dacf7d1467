/*
 * A modal dialog with a title, a message, an optional caller-supplied content view, and either a
 * single button or a left/right pair, at 78% of screen width. ViewMapUtil.map fills the annotated
 * fields, so it runs first in each constructor, before the three click targets are wired to
 * onClick. Setters reveal text after construction, and several also switch between the single
 * button and the two-button row. A click goes to the button listener if set, otherwise to the URL
 * listener with the url of the matching Btn, otherwise the dialog dismisses itself and posts a
 * confirm ShowNextEvent.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.model.beans.Btn;
import cn.obbetor.android.client.ui.dialog.ShowNextEvent;
import cn.obbetor.android.client.util.ScreenUtil;

/**
 * ViewMapUtil.map inflates this layout, and each field annotation binds to a view id inside it.
 */
@ViewMapping(R.layout.dialog_edj_secret)
public class SecretDialog extends Dialog implements View.OnClickListener {

    @ViewMapping(R.id.btn_single)
    protected Button    singleButton;
    @ViewMapping(R.id.btn_right)
    protected Button    rightButton;
    /**
     * The left action is a TextView rather than a Button, but it is wired to onClick the same way.
     */
    @ViewMapping(R.id.btn_left)
    protected TextView leftTextView;
    @ViewMapping(R.id.tv_dialog_title)
    protected TextView  titleView;
    @ViewMapping(R.id.tv_dialog_message)
    protected TextView  messageView;
    /**
     * Holds a caller-supplied view. It is hidden by the two-argument constructor and shown by the
     * one that adds a view.
     */
    @ViewMapping(R.id.view_above)
    protected FrameLayout contentContainer;
    @ViewMapping(R.id.ll_dialog_twobuttons_container)
    protected RelativeLayout twoButtonContainer;
    /**
     * Visible when no custom content view is given and hidden when one is, always the opposite of
     * contentContainer.
     */
    @ViewMapping(R.id.view_above_default)
    protected View aboveDefaultView;

    /**
     * Consulted in onClick only when buttonListener is null.
     */
    protected UrlClickListener urlListener;

    protected ButtonClickListener buttonListener;

    /**
     * These supply the url given to urlListener. They stay null unless the four- or five-argument
     * constructor sets them.
     */
    protected Btn           singleBtn;
    protected Btn           leftBtn;
    protected Btn           rightBtn;

    /**
     * A buttonCount of 2 shows the two-button row and any other value shows the single button. The
     * window is 78% of screen width, so 1080 px gives (int)(1080 * 0.78) = 842 px.
     */
    public SecretDialog(Context context, int buttonCount) {
        super(context, R.style.style_edj_dialog);
        // Must precede the setOnClickListener calls, because map assigns these fields.
        setContentView(ViewMapUtil.map(this));

        leftTextView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);

        setButtonLayout(buttonCount);

        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        double d = ScreenUtil.getScreenWidth(context);
        params.width = (int) (d * 0.78);
        getWindow().setAttributes(params);
        contentContainer.setVisibility(View.GONE);
        aboveDefaultView.setVisibility(View.VISIBLE);
    }

    /**
     * The single button itself is hidden here, not a container, and any count other than 2 shows
     * it.
     */
    protected void setButtonLayout(int buttonCount) {
        if (buttonCount == 2) {
            singleButton.setVisibility(View.GONE);
            twoButtonContainer.setVisibility(View.VISIBLE);
        } else {
            singleButton.setVisibility(View.VISIBLE);
            twoButtonContainer.setVisibility(View.GONE);
        }
    }

    public enum ButtonType {
        ONE, LEFT, RIGHT
    }

    /**
     * This setter alone leaves the visible button layout unchanged.
     */
    public void setLeftButtonText(int res){
        leftTextView.setText(res);
    }

    /**
     * Null or empty text is ignored. Otherwise it switches to the single button, overriding the
     * constructor's buttonCount.
     */
    public void setSingleButtonText(String text) {
        if(!TextUtils.isEmpty(text)){
            singleButton.setText(text);
            singleButton.setVisibility(View.VISIBLE);
            twoButtonContainer.setVisibility(View.GONE);
        }
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * Always switches to the two-button row.
     */
    public void setRightButtonText(int res) {
        rightButton.setText(res);
        twoButtonContainer.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.GONE);
    }

    public void setSingleButtonTextRes(int res) {
        singleButton.setText(res);
        singleButton.setVisibility(View.VISIBLE);
        twoButtonContainer.setVisibility(View.GONE);
    }

    /**
     * Ids of 0 or less are skipped. A positive id sets the title and makes it visible.
     */
    public void setTitleTextRes(int res) {
        if(res > 0) {
            titleView.setText(res);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // url stays null when the matching Btn was not supplied. type stays null only for a view
        // id that matches none of the three buttons.
        String url = null;
        ButtonType type = null;

        switch (v.getId()) {
            case R.id.btn_left:
                type = ButtonType.LEFT;
                if(leftBtn!=null){
                    url = leftBtn.url;
                }
                break;
            case R.id.btn_right:
                type = ButtonType.RIGHT;
                if(rightBtn!=null){
                    url = rightBtn.url;
                }
                break;
            case R.id.btn_single:
                type = ButtonType.ONE;
                if(singleBtn!=null){
                    url = singleBtn.url;
                }
                break;
        }
        // Only one handler runs. When a listener takes the click, the dialog stays open until the
        // listener dismisses it.
        if (buttonListener != null) {
            buttonListener.onButtonClick(this, type);
        } else if (urlListener != null) {
            urlListener.onUrlClick(this, url);
        } else {
            dismissAsConfirm();
        }

    }

    /**
     * Null or empty text is ignored. Otherwise it switches to the two-button row.
     */
    public void setRightButtonTextValue(String value) {
        if(!TextUtils.isEmpty(value)){
            rightButton.setText(value);
            twoButtonContainer.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.GONE);
        }
    }

    public void setLeftButtonTextValue(String value) {
        if(!TextUtils.isEmpty(value)){
            leftTextView.setText(value);
            twoButtonContainer.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.GONE);
        }
    }

    public void setMessageTextRes(int res) {
        if(res > 0) {
            messageView.setText(res);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty text is ignored and does not hide an existing title.
     */
    public void setTitleText(CharSequence titleText) {

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageText(CharSequence messageText) {
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public interface ButtonClickListener {
        public void onButtonClick(Dialog dialog, ButtonType type);
    }

    public interface UrlClickListener {
        public void onUrlClick(Dialog dialog, String url);
    }


    /**
     * Posts ShowNextEvent(false) and then dismisses. dismissAsConfirm posts true instead.
     */
    public void dismissAsCancel() {
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(false));
        dismiss();

    }

    public void setButtonClickListener(ButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * The messageView parameter shadows the field, so the caller's view goes into contentContainer
     * and the default block above it is hidden.
     */
    public SecretDialog(Context context, int buttonCount, View messageView) {
        super(context, R.style.style_edj_dialog);
        setContentView(ViewMapUtil.map(this));
        leftTextView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);

        setButtonLayout(buttonCount);

        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        double d = ScreenUtil.getScreenWidth(context);
        params.width = (int) (d * 0.78);
        getWindow().setAttributes(params);
        // ViewGroup.addView throws IllegalStateException if this view already has a parent.
        contentContainer.addView(messageView);
        contentContainer.setVisibility(View.VISIBLE);
        aboveDefaultView.setVisibility(View.GONE);
    }

    public void setUrlClickListener(UrlClickListener urlListener) {
        this.urlListener = urlListener;
    }

    public void dismissAsConfirm() {
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
        dismiss();
    }

    /**
     * 单按钮
     * @param content
     * @param singleBtn
     */
    public SecretDialog(Context context, int buttonCount, View content, Btn singleBtn){
        // Runs the content-view constructor, then keeps the Btn whose url onClick reports for the
        // single button.
        this(context, buttonCount, content);
        this.singleBtn = singleBtn;
    }

    /**
     * 双按钮
     * @param content
     * @param leftBtn
     * @param rightBtn
     */
    public SecretDialog(Context context, int buttonCount, View content, Btn leftBtn, Btn rightBtn){
        // Runs the content-view constructor, then keeps the Btns whose urls onClick reports for
        // the left and right actions.
        this(context, buttonCount, content);
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
    }
}
