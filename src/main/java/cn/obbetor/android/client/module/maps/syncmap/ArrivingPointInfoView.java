/*
 * Shows up to two tip lines and hides each one whose text is empty. The setters and reset only
 * store text and return this, so calls can be chained. Nothing on screen changes until updateViews
 * copies the stored text into the mapped views, so a chain ends with it, as in
 * reset().setTip1Text(a).updateViews().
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

@ViewMapping(R.layout.view_arriving_point_infoview)
public class ArrivingPointInfoView extends LinearLayout {
    @ViewMapping(R.id.tv_tip_1)
    private TextView tip1View;

    @ViewMapping(R.id.tv_tip_2)
    private TextView tip2View;

    private CharSequence tip1Text;
    private CharSequence tip2Text;

    public ArrivingPointInfoView(Context context) {
        super(context);
        init();
    }

    public ArrivingPointInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The mapping call must come first, because updateViews reads the annotated view fields
        // and nothing else in this class assigns them. Both texts are still null at this point, so
        // both tips start hidden.
        addView(ViewMapUtil.map(this));
        updateViews();
    }

    /**
     * Clears the stored texts only; the views keep showing the old text until updateViews runs.
     */
    public ArrivingPointInfoView reset() {
        tip1Text = null;
        tip2Text = null;
        return this;
    }

    public ArrivingPointInfoView setTip1Text(CharSequence tip1) {
        this.tip1Text = tip1;
        return this;
    }

    public ArrivingPointInfoView setTip2Text(CharSequence tip2) {
        this.tip2Text = tip2;
        return this;
    }

    public void updateViews() {
        // TextUtils.isEmpty is true for null and for zero-length text, so passing "" hides the
        // line just as null does.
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
    }
}
