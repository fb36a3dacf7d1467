/*
 * Shows one text label from the submit_top_layout layout. The constructor puts in a default prompt
 * right after the layout is mapped, and setNumberText replaces it.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.submit_top_layout)
public class SelectDriverNumView extends FrameLayout {

    @ViewMapping(R.id.tv_text)
    private TextView mSelectDriverNumView;

    public SelectDriverNumView(@NonNull Context context) {
        this(context, null);
    }

    public void setNumberText(String numberText) {
        this.mSelectDriverNumView.setText(numberText);
    }

    public SelectDriverNumView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
        // This must run after addView(map) has filled the label; it shows until the caller sets
        // other text.
        setNumberText("选择司机数量");
    }
}
