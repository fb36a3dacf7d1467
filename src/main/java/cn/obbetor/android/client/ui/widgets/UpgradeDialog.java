/*
 * An upgrade prompt with an upgrade button, a "later" text view and content text, at 75% of screen
 * width. Both click targets report to a single UpgradeClickListener: TOP for the upgrade button
 * and BOTTOM for the later one. onClick never dismisses the dialog, so the listener decides when
 * it closes. Touches outside do not close it.
 */
package cn.obbetor.android.client.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.ScreenUtil;

@ViewMapping(R.layout.dialog_edj_upgrade)
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    @ViewMapping(R.id.upgrade_btn)
    protected Button upgradeButton;
    @ViewMapping(R.id.later_btn)
    protected TextView laterButton;
    @ViewMapping(R.id.tv_content)
    protected TextView contentView;

    protected UpgradeClickListener clickListener;

    /**
     * A mode of 1 hides the later button, and any other value keeps both buttons.
     */
    public UpgradeDialog(Context context, int mode) {
        super(context, R.style.style_edj_dialog);

        // Must precede the setOnClickListener calls, because map assigns the view fields.
        setContentView(ViewMapUtil.map(this));
        upgradeButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        setCanceledOnTouchOutside(false);

        if (mode == 1) {
            laterButton.setVisibility(View.GONE);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        double d = ScreenUtil.getScreenWidth(context);
        // A 1080 px screen gives (int)(1080 * 0.75) = 810 px.
        params.width = (int) (d * 0.75);
        getWindow().setAttributes(params);
    }

    public void setClickListener(UpgradeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public enum UpgradePosition {
        TOP, BOTTOM
    }

    @Override
    public void onClick(View v) {

        // position stays null only for a view id other than the two buttons.
        UpgradePosition position = null;

        switch (v.getId()) {
            case R.id.later_btn:
                position = UpgradePosition.BOTTOM;
                break;
            case R.id.upgrade_btn:
                position = UpgradePosition.TOP;
                break;
        }

        // Without a listener, a click does nothing, and the dialog stays open.
        if (clickListener != null) {
            clickListener.onUpgradeClick(this, position);
        }
    }

    /**
     * Null or empty text is ignored, and the view keeps its layout state.
     */
    public void setContentText(CharSequence contentText) {

        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void ignoreText(CharSequence contentText) {
    }

    public interface UpgradeClickListener {
        public void onUpgradeClick(Dialog dialog, UpgradePosition position);
    }

}
