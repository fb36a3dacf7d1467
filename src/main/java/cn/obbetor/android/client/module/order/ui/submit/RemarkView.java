/*
 * Wraps a remark text field from a @ViewMapping layout and reads or writes its text. Only the
 * XML-style constructor exists, so the view needs an AttributeSet argument when built.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.appoint_submit_view)
public class RemarkView extends FrameLayout {

    @ViewMapping(R.id.tv_remark)
    private TextView mRemarkView;

    public RemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    /**
     * Returns whatever the TextView currently shows, converted to a String.
     */
    public String getRemark() {
        return mRemarkView.getText().toString();
    }

    public void setRemark(String remark) {
        mRemarkView.setText(remark);
    }
}
