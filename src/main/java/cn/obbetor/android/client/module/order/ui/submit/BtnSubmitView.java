/*
 * A frame that shows the submit button from its mapped layout. It offers setters for the main
 * label and for a second line that is shown or hidden on demand.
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

@ViewMapping(R.layout.view_btn_submit)
public class BtnSubmitView extends FrameLayout {

    @ViewMapping(R.id.tv_submit_order)
    private TextView submitText;
    @ViewMapping(R.id.tv_submit_sub)
    private TextView subText;

    public BtnSubmitView(@NonNull Context context) {
        this(context, null);
    }

    public BtnSubmitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The mapped layout becomes the only child; the text setters rely on the fields annotated
        // with its ids.
        View view = ViewMapUtil.map(this);
        addView(view);
    }

    /**
     * Makes the line visible before setting its text. hideSubText only hides it and keeps the old
     * text.
     */
    public void showSubText(String text) {
        subText.setVisibility(View.VISIBLE);
        subText.setText(text);
    }

    public void hideSubText() {
        subText.setVisibility(View.GONE);
    }

    public void setSubmitText(String text) {
        submitText.setText(text);
    }
}
