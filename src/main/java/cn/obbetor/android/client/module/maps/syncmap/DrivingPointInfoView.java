/*
 * Shows up to two tip lines, a divider that depends only on the tips, and a fee line, and hides
 * each one whose text is empty. The setters and reset only record values and return this. The
 * views change only when updateViews runs, for example after reset().setTip2Text(a).setFeeText(b).
 */
package cn.obbetor.android.client.module.maps.syncmap;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_driving_point_infoview)
public class DrivingPointInfoView extends LinearLayout {
    @ViewMapping(R.id.tv_tip_1)
    private TextView tip1View;

    @ViewMapping(R.id.tv_tip_2)
    private TextView tip2View;

    @ViewMapping(R.id.tv_fee)
    private TextView feeView;

    @ViewMapping(R.id.vline)
    private View lineView;

    private CharSequence tip1Text;
    private CharSequence tip2Text;
    private CharSequence feeText;

    public DrivingPointInfoView(Context context) {
        super(context);
        init();
    }

    public DrivingPointInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addView(ViewMapUtil.map(this));
        // The mapping call must come first, since this reads the annotated view fields. With every
        // text null, all lines and the divider begin hidden.
        updateViews();
    }

    /**
     * Clears the texts without touching the views; call updateViews afterwards to hide everything.
     */
    public DrivingPointInfoView reset() {
        tip1Text = null;
        tip2Text = null;
        feeText = null;
        return this;
    }

    public DrivingPointInfoView setTip1Text(CharSequence tip1) {
        this.tip1Text = tip1;
        return this;
    }

    public DrivingPointInfoView setTip2Text(CharSequence tip2) {
        this.tip2Text = tip2;
        return this;
    }

    public DrivingPointInfoView setFeeText(CharSequence fee) {
        this.feeText = fee;
        return this;
    }

    public void updateViews() {
        // The divider is shown when at least one tip is shown
        boolean drawLine = false;

        // A null or zero-length text fails this check, so the tip is hidden and does not turn the
        // divider on.
        if (!TextUtils.isEmpty(tip1Text)) {
            drawLine = true;
            tip1View.setVisibility(VISIBLE);
            tip1View.setText(tip1Text);
        } else {
            tip1View.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(tip2Text)) {
            drawLine = true;
            tip2View.setVisibility(VISIBLE);
            tip2View.setText(tip2Text);
        } else {
            tip2View.setVisibility(GONE);
        }

        // If only tip2 is set, drawLine is still true from the second branch and the divider
        // shows. If only the fee is set, the divider stays hidden.
        lineView.setVisibility(drawLine ? VISIBLE : GONE);

        if (!TextUtils.isEmpty(feeText)) {
            feeView.setVisibility(VISIBLE);
            feeView.setText(feeText);
        } else {
            feeView.setVisibility(GONE);
        }
    }
}
