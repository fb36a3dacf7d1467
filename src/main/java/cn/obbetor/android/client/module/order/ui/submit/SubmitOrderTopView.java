/*
 * Shows one labelled row of the order form: a name, plus a value with a hint, mapped from its
 * layout through ViewMapping. setValueClickable switches the row between a tappable background
 * with a trailing drawable and no padding, and a transparent background with an 8 dp left indent.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.art.android.eplus.ui.util.DensityUtils;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_submit_order_top)
public class SubmitOrderTopView extends FrameLayout {
    @ViewMapping(R.id.view_top_root)
    private
    View topRootView;

    @ViewMapping(R.id.tv_name)
    private
    TextView nameText;
    @ViewMapping(R.id.tv_value)
    private
    TextView valueText;
    @ViewMapping(R.id.top_view_line)
    private
    View lineView;

    public SubmitOrderTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    public void setNameAndHint(String name, String hint) {
        nameText.setText(name);
        valueText.setHint(hint);
    }

    public void setLineVisible(boolean visible) {
        if (visible) {
            lineView.setVisibility(VISIBLE);
        } else {
            lineView.setVisibility(GONE);
        }
    }

    public void setValueText(String text) {
        valueText.setText(text);
    }

    public void setValueClickable(boolean clickable) {
        if (clickable) {
            topRootView.setBackgroundResource(R.drawable.clickable_bg_half_radius);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_listright_setting);
            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // minimum size first; with empty bounds it would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            valueText.setCompoundDrawables(null,null,drawable,null);
            valueText.setPadding(0,0,0,0);
        } else {
            topRootView.setBackgroundResource(R.color.transparent);
            valueText.setCompoundDrawables(null,null,null,null);
            // The 8 dp left padding is converted to pixels for this context's screen density.
            valueText.setPadding(DensityUtils.dpToPx(getContext(),8.0F),0,0,0);
        }
    }

    public void showDefaultTime() {
        setLineVisible(true);
        // The departure-time prompt is set as the value text rather than as the hint.
        setValueText("预约出发时间");
    }
}
