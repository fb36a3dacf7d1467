/*
 * Base full-screen dialog with a title bar, an optional label, a content stub for subclasses and a
 * cancel/confirm button row. Its layout and child fields come from ViewMapping annotations, which
 * ViewMapUtil.map resolves in the constructor. Closing, cancelling, confirming and the back key
 * all end in dismissDialog, which calls the onReset hook before dismissing. Subclasses can clear
 * their state there, and can override onCancel or onSure to change what the buttons do.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.order_flow_bottom_dialog)
public class OrderFlowDialog extends Dialog {

    @ViewMapping(R.id.id_cl_title_container)
    private ConstraintLayout titleContainer;

    @ViewMapping(R.id.id_tv_dialog_title)
    private TextView titleView;

    @ViewMapping(R.id.id_tv_label)
    private TextView labelView;

    @ViewMapping(R.id.id_iv_dialog_close)
    private ImageView closeButton;

    @ViewMapping(R.id.id_tv_cancel)
    private TextView cancelButton;

    @ViewMapping(R.id.id_tv_sure)
    private TextView sureButton;

    /**
     * Subclasses set a layout on this stub and inflate it to supply their own content.
     */
    @ViewMapping(R.id.id_ll_content_container)
    public ViewStub contentStub;

    @ViewMapping(R.id.id_ll_button_container)
    public LinearLayout buttonContainer;

    public OrderFlowDialog(@NonNull Context context){
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // bindListeners uses the mapped fields right after this, so the content must be set first.
        setContentView(ViewMapUtil.map(this));
        getWindow().setBackgroundDrawable(new ColorDrawable(
                getContext().getResources().getColor(R.color.color_6619191a)));
        // The window fills the screen behind a tinted background.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        bindListeners();
    }

    private void bindListeners(){
        // Touching outside or the framework's cancel path never closes the dialog; onBackPressed
        // below still closes it through dismissDialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        closeButton.setOnClickListener(v -> dismissDialog());
        cancelButton.setOnClickListener(v -> onCancel());
        sureButton.setOnClickListener(v -> onSure());
    }

    public ConstraintLayout getTitleContainer(){
        return titleContainer;
    }

    public void onCancel(){
        dismissDialog();
    }

    public void onSure(){
        dismissDialog();
    }

    /**
     * Because the dialog is not cancelable, the framework's back handling does not cancel it, so
     * dismissDialog is what closes it and runs onReset.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        dismissDialog();
    }

    /**
     * A null or empty title hides the whole title container.
     */
    public void setTitle(String title){
        if (TextUtils.isEmpty(title)){
            titleContainer.setVisibility(View.GONE);
        }else{
            titleContainer.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setLabel(String label){
        if (!TextUtils.isEmpty(label)){
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(label);
        }else{
            labelView.setVisibility(View.GONE);
        }
    }

    public void setCancelText(String text){
        cancelButton.setText(text);
    }

    public void setSureText(String text){
        sureButton.setText(text);
    }

    /**
     * Does nothing when the button is unbound or already has the requested visibility; the other
     * visibility setters follow the same rule.
     */
    public void setSureVisibility(int visibility){
        if (sureButton == null || sureButton.getVisibility() == visibility){
            return;
        }
        sureButton.setVisibility(visibility);
    }

    /**
     * onReset runs before dismiss on every close path defined here.
     */
    public void dismissDialog() {
        onReset();
        dismiss();
    }

    /**
     * Empty hook that subclasses override to clear their state on close.
     */
    public void onReset(){

    }

    public void setButtonVisibility(int visibility) {
        if (buttonContainer == null || buttonContainer.getVisibility() == visibility){
            return;
        }
        buttonContainer.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        if (cancelButton == null || cancelButton.getVisibility() == visibility){
            return;
        }
        cancelButton.setVisibility(visibility);
    }

    public void setSureEnabled(boolean enabled){
        if (sureButton != null){
            sureButton.setEnabled(enabled);
        }
    }

}
