/*
 * Shows one text label for calling several drivers, taken from the view_select_driver952 layout.
 * The mapped root is added in the constructor, and setMultiDriverText replaces the label text.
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


@ViewMapping(R.layout.view_select_driver952)
public class SelectDriverView952 extends FrameLayout {


    @ViewMapping(R.id.tv_call_multi_driver)
    private TextView mMultiDriverText;

    public SelectDriverView952(@NonNull Context context) {
        this(context, null);
    }

    public void setMultiDriverText(String multiDriverText) {
        mMultiDriverText.setText(multiDriverText);
    }

    public SelectDriverView952(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The mapped root becomes the only child, and the label field is used by
        // setMultiDriverText.
        addView(ViewMapUtil.map(this));
    }
}
