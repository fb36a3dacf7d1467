/*
 * Shows up to two tip lines, a divider under the tips and a fee line, and hides each part that has
 * nothing to show. The setters and reset only store text and return this for chaining. updateViews
 * then applies all stored state at once, so a typical use is
 * reset().setTip1Text(a).setFeeText(b).updateViews().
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

@ViewMapping(R.layout.view_destination_point_infoview)
public class DestinationPointInfoView extends LinearLayout {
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

    public DestinationPointInfoView(Context context) {
        super(context);
        init();
    }

    public DestinationPointInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addView(ViewMapUtil.map(this));
        // This runs after the mapping call because it reads the annotated view fields. All three
        // texts are still null here, so the tips, the divider and the fee all start hidden.
        updateViews();
    }

    /**
     * Clears all three texts but leaves the views unchanged until the next updateViews.
     */
    public DestinationPointInfoView reset() {
        tip1Text = null;
        tip2Text = null;
        feeText = null;
        return this;
    }

    public DestinationPointInfoView setTip1Text(CharSequence tip1) {
        this.tip1Text = tip1;
        return this;
    }

    public DestinationPointInfoView setTip2Text(CharSequence tip2) {
        this.tip2Text = tip2;
        return this;
    }

    public DestinationPointInfoView setFeeText(CharSequence fee) {
        this.feeText = fee;
        return this;
    }

    public void updateViews() {
        // The divider is shown when at least one tip is shown
        boolean drawLine = false;

        // isEmpty treats null and "" alike, so an empty string hides this tip and does not count
        // toward the divider.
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

        // The fee plays no part in this decision. For example, with both tips null and a non-empty
        // fee, the fee line shows while the divider stays hidden.
        lineView.setVisibility(drawLine ? VISIBLE : GONE);

        if (!TextUtils.isEmpty(feeText)) {
            feeView.setVisibility(VISIBLE);
            feeView.setText(feeText);
        } else {
            feeView.setVisibility(GONE);
        }
    }
}
