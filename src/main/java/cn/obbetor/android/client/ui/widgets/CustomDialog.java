/*
 * A modal dialog with a title, a message, an optional caller-supplied content view, and either one
 * button or a left/right pair, sized as a fraction of the screen width. ViewMapUtil.map inflates
 * the layout and fills the annotated fields, so it must run before any field is touched. Each
 * constructor then wires all three buttons to onClick and picks a button row. Text setters fill in
 * and reveal views after construction, and several of them also switch the visible button row. A
 * click goes to the button listener if one is set, otherwise to the URL listener with the url of
 * the matching Btn, otherwise the dialog dismisses itself and posts a confirm ShowNextEvent.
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
 * ViewMapUtil.map inflates this layout in each constructor, and the field annotations below bind
 * to view ids inside it.
 */
@ViewMapping(R.layout.dialog_edj_custom)
public class CustomDialog extends Dialog implements View.OnClickListener {

    @ViewMapping(R.id.id_btn_single)
    protected Button    singleButton;
    @ViewMapping(R.id.id_btn_right)
    protected Button    rightButton;
    @ViewMapping(R.id.id_btn_left)
    protected Button    leftButton;
    @ViewMapping(R.id.id_tv_title)
    protected TextView  titleView;
    @ViewMapping(R.id.id_tv_message)
    protected TextView  messageView;
    /**
     * Hidden by the two-argument constructor and shown by the constructor that adds a caller's
     * view to it.
     */
    @ViewMapping(R.id.id_fl_content_container)
    protected FrameLayout contentContainer;
    /**
     * Every call that touches this row or the single-button row shows one of them and hides the
     * other.
     */
    @ViewMapping(R.id.id_ll_two_button_container)
    protected LinearLayout twoButtonContainer;
    @ViewMapping(R.id.id_ll_single_btn_container)
    protected LinearLayout singleButtonContainer;

    /**
     * Consulted in onClick only when buttonListener is null.
     */
    protected UrlClickListener urlListener;

    /**
     * Takes precedence over urlListener in onClick.
     */
    protected ButtonClickListener buttonListener;

    /**
     * These supply the url handed to urlListener. They stay null unless the four- or five-argument
     * constructor sets them, and a null Btn makes onClick pass a null url.
     */
    protected Btn           singleBtn;
    protected Btn           leftBtn;
    protected Btn           rightBtn;

    /**
     * Builds the dialog without custom content. A buttonCount of 2 shows the left/right pair and
     * any other value shows the single button. The window becomes 85% of screen width, so a 1080
     * px screen gives (int)(1080 * 0.85) = 918 px.
     */
    public CustomDialog(Context context, int buttonCount) {
        super(context, R.style.style_edj_dialog);
        // Must come before the setOnClickListener calls, because map is what assigns the button
        // fields.
        setContentView(ViewMapUtil.map(this));

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);

        setButtonLayout(buttonCount);

        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);

        // Only the width is overridden, and the height keeps whatever the style and layout give.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        double d = ScreenUtil.getScreenWidth(context);
        params.width = (int) (d * 0.85);
        getWindow().setAttributes(params);
        contentContainer.setVisibility(View.GONE);
    }

    /**
     * Any count other than 2, including 0, 1 or 3, gives the single-button row.
     */
    protected void setButtonLayout(int buttonCount) {
        if (buttonCount == 2) {
            singleButtonContainer.setVisibility(View.GONE);
            twoButtonContainer.setVisibility(View.VISIBLE);
        } else {
            singleButtonContainer.setVisibility(View.VISIBLE);
            twoButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Passed to ButtonClickListener to say which button was tapped. ONE is the single button.
     */
    public enum ButtonType {
        ONE, LEFT, RIGHT
    }

    /**
     * Unlike the other button text setters, this one leaves the visible button row unchanged.
     */
    public void setLeftButtonText(int res){
        leftButton.setText(res);
    }

    /**
     * Null or empty text is ignored. Otherwise it switches to the single-button row, overriding
     * the buttonCount given to the constructor.
     */
    public void setSingleButtonText(String text) {
        if(!TextUtils.isEmpty(text)){
            singleButton.setText(text);
            singleButtonContainer.setVisibility(View.VISIBLE);
            twoButtonContainer.setVisibility(View.GONE);
        }
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * Always switches to the two-button row, with no check on the resource id.
     */
    public void setRightButtonText(int res) {
        rightButton.setText(res);
        twoButtonContainer.setVisibility(View.VISIBLE);
        singleButtonContainer.setVisibility(View.GONE);
    }

    public void setSingleButtonTextRes(int res) {
        singleButton.setText(res);
        singleButtonContainer.setVisibility(View.VISIBLE);
        twoButtonContainer.setVisibility(View.GONE);
    }

    /**
     * Ids of 0 or less are skipped, so the title keeps its layout state. A positive id also makes
     * the title visible.
     */
    public void setTitleTextRes(int res) {
        if(res > 0) {
            titleView.setText(res);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // url stays null when the matching Btn was not supplied. type stays null only if the view
        // id matches none of the three buttons.
        String url = null;
        ButtonType type = null;

        switch (v.getId()) {
            case R.id.id_btn_left:
                type = ButtonType.LEFT;
                if(leftBtn!=null){
                    url = leftBtn.url;
                }
                break;
            case R.id.id_btn_right:
                type = ButtonType.RIGHT;
                if(rightBtn!=null){
                    url = rightBtn.url;
                }
                break;
            case R.id.id_btn_single:
                type = ButtonType.ONE;
                if(singleBtn!=null){
                    url = singleBtn.url;
                }
                break;
        }
        // Only one handler runs. When a listener handles the click, the dialog is not dismissed
        // here, so the listener must call one of the dismiss methods itself.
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
            singleButtonContainer.setVisibility(View.GONE);
        }
    }

    public void setLeftButtonTextValue(String value) {
        if(!TextUtils.isEmpty(value)){
            leftButton.setText(value);
            twoButtonContainer.setVisibility(View.VISIBLE);
            singleButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Ids of 0 or less are skipped. A positive id sets the message and makes it visible.
     */
    public void setMessageTextRes(int res) {
        if(res > 0) {
            messageView.setText(res);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty text is ignored and does not hide a title that is already shown.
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
     * Posts ShowNextEvent(false) on the global bus and then dismisses. dismissAsConfirm posts
     * true, which is how listeners on the bus tell the two apart.
     */
    public void dismissAsCancel() {
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(false));
        dismiss();

    }

    /**
     * The parameter named messageView shadows the field of that name, so it goes into
     * contentContainer and the message TextView is untouched. The window here is 75% of screen
     * width, so 1080 px gives 810 px.
     */
    public CustomDialog(Context context, int buttonCount, View messageView) {
        super(context, R.style.style_edj_dialog);
        setContentView(ViewMapUtil.map(this));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);

        setButtonLayout(buttonCount);

        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        double d = ScreenUtil.getScreenWidth(context);
        params.width = (int) (d * 0.75);
        getWindow().setAttributes(params);
        // ViewGroup.addView throws IllegalStateException if the view already has a parent, so each
        // content view can be used by only one dialog.
        contentContainer.addView(messageView);
        contentContainer.setVisibility(View.VISIBLE);
    }

    public void setButtonClickListener(ButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setUrlClickListener(UrlClickListener urlListener) {
        this.urlListener = urlListener;
    }

    /**
     * Called from onClick when no listener is set. It posts ShowNextEvent(true) before dismissing.
     */
    public void dismissAsConfirm() {
        AppConstants.GLOBAL_EVENT_BUS.post(new ShowNextEvent(true));
        dismiss();
    }

    /**
     * 单按钮
     * @param content
     * @param singleBtn
     */
    public CustomDialog(Context context, int buttonCount, View content, Btn singleBtn){
        // Runs the content-view constructor first, then stores the Btn whose url onClick reports
        // for the single button.
        this(context, buttonCount, content);
        this.singleBtn = singleBtn;
    }

    /**
     * 双按钮
     * @param content
     * @param leftBtn
     * @param rightBtn
     */
    public CustomDialog(Context context, int buttonCount, View content, Btn leftBtn, Btn rightBtn){
        // Runs the content-view constructor first, then stores the Btns whose urls onClick reports
        // for the left and right buttons.
        this(context, buttonCount, content);
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
    }
}
