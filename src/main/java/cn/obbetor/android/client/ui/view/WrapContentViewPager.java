/*
 * Lets a ViewPager wrap its height around its first child when the parent does not fix its height.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentViewPager extends ViewPager{

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        View view = getChildAt(0);
        if (view == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int mode = MeasureSpec.getMode(heightMeasureSpec);

        // EXACTLY specs are passed through unchanged. For example, AT_MOST 800 with a first child
        // 300 tall gives a pager 300 tall.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {

            // The pager's own measure pass runs before the child is measured again.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Measuring with an unspecified height gets the child's natural height. Only child 0
            // is used, which need not be the visible page.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = view.getMeasuredHeight();

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h > 0 ? h : 0, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
