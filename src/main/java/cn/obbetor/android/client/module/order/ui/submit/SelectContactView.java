/*
 * Shows the chosen contact text from a @ViewMapping layout, together with a divider line that
 * callers can show or hide. The layout root is added as the view's only child in the constructor,
 * and the two setters change the label text and the line visibility.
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

@ViewMapping(R.layout.view_select_contact)
public class SelectContactView extends FrameLayout {


    @ViewMapping(R.id.tv_select_contact)
    private TextView mContactView;

    @ViewMapping(R.id.contact_line)
    private View mContactLine;

    public SelectContactView(@NonNull Context context) {
        this(context, null);
    }

    public void setContactText(String contactText) {
        mContactView.setText(contactText);
    }

    public SelectContactView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setLineVisibility(int visibility){
        mContactLine.setVisibility(visibility);
    }
}
