/*
 * Shows a driver label and a divider line from a @ViewMapping layout. setDriverCount and
 * setDriverText write to the same TextView, so whichever is called last decides the text.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

import java.util.Locale;

@ViewMapping(R.layout.view_select_driver)
public class SelectDriverView extends FrameLayout {

    @ViewMapping(R.id.tv_select_driver)
    private TextView mDriverText;

    @ViewMapping(R.id.seleDriverLine)
    private View mDriverLine;

    public SelectDriverView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Formats the count with the default locale, so 2 gives "2名司机". Any int is accepted, including
     * 0 or negative values.
     */
    public void setDriverCount(int numberText) {
        mDriverText.setText(String.format(Locale.getDefault(), "%d名司机", numberText));
    }

    /**
     * Takes a View visibility constant for the divider under the label.
     */
    public void setLineVisibility(int visibility) {
        mDriverLine.setVisibility(visibility);
    }

    public SelectDriverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    public void setDriverText(String driverText) {
        this.mDriverText.setText(driverText);
    }
}
