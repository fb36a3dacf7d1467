/*
 * Shows two tip lines and a fee line, each handled on its own and hidden when its text is empty.
 * The setters and reset only store text and return this for chaining. updateViews copies the
 * stored values into the mapped views, so nothing visible changes before it is called, as in
 * reset().setFeeText(a).updateViews().
 */
package cn.obbetor.android.client.module.maps.syncmap;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_point_infoview_new)
public class PointInfoViewNew extends LinearLayout {
    @ViewMapping(R.id.tv_tip_1)
    private TextView tip1View;

    @ViewMapping(R.id.tv_tip_2)
    private TextView tip2View;

    @ViewMapping(R.id.tv_fee)
    private TextView feeView;

    private CharSequence tip1Text;
    private CharSequence tip2Text;
    private CharSequence feeText;

    public PointInfoViewNew(Context context) {
        super(context);
        init();
    }

    public PointInfoViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addView(ViewMapUtil.map(this));
        // updateViews reads the annotated view fields, so it has to run after the mapping call.
        // Because the texts start null, all three lines begin hidden.
        updateViews();
    }

    /**
     * Clears the stored texts only; the lines disappear at the next updateViews.
     */
    public PointInfoViewNew reset() {
        tip1Text = null;
        tip2Text = null;
        feeText = null;
        return this;
    }

    public PointInfoViewNew setTip1Text(CharSequence tip1) {
        this.tip1Text = tip1;
        return this;
    }

    public PointInfoViewNew setTip2Text(CharSequence tip2) {
        this.tip2Text = tip2;
        return this;
    }

    public PointInfoViewNew setFeeText(CharSequence fee) {
        this.feeText = fee;
        return this;
    }

    public void updateViews() {
        // TextUtils.isEmpty is true for null and for zero-length text, so setting "" hides a line
        // in the same way as null. Each line is decided independently, for example tip1 hidden
        // while the fee is shown.
        if (!TextUtils.isEmpty(tip1Text)) {
            tip1View.setVisibility(VISIBLE);
            tip1View.setText(tip1Text);
        } else {
            tip1View.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(tip2Text)) {
            tip2View.setVisibility(VISIBLE);
            tip2View.setText(tip2Text);
        } else {
            tip2View.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(feeText)) {
            feeView.setVisibility(VISIBLE);
            feeView.setText(feeText);
        } else {
            feeView.setVisibility(GONE);
        }
    }
}
