/*
 * Draws a background made of three images: left, center and right. The widths and drawables come
 * from XML attributes that have no namespace. The content layout is inflated lazily on the first
 * measure pass, inserted behind any other children, and sized to this view's own measured size.
 * Side widths greater than zero are fixed dp sizes; any other value gives that side a weight of 1.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_tip_background)
public class TipBackgroundView extends FrameLayout {

    @ViewMapping(R.id.view_left)
    private View leftView;

    @ViewMapping(R.id.view_center)
    private View centerView;

    @ViewMapping(R.id.view_right)
    private View rightView;

    private View contentView;

    /**
     * Widths are in dp and images are drawable resource ids; -1 means the attribute was absent.
     * The one-argument constructor leaves them all at 0.
     */
    private int leftWidth;
    private int rightWidth;
    private int leftImage;
    private int centerImage;
    private int rightImage;

    public TipBackgroundView(Context context) {
        this(context, null);
    }

    /**
     * Runs only once, guarded by contentView. The content goes in at index 0 so it is drawn under
     * other children, and it starts at 0 x 0 until onMeasure resizes it.
     */
    private void ensureInflated() {

        if(contentView == null) {
            contentView = ViewMapUtil.map(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);

            addView(contentView, 0, layoutParams);
            applyBackgrounds();
        }
    }

    private void applyBackgrounds() {

        // A value of 0 also passes these checks, and setBackgroundResource treats 0 as removing
        // the background.
        if(leftImage > -1) {
            leftView.setBackgroundResource(leftImage);
        }
        if(centerImage > -1) {
            centerView.setBackgroundResource(centerImage);
        }
        if(rightImage > -1) {
            rightView.setBackgroundResource(rightImage);
        }

        // Both side views must sit in a LinearLayout for these casts to work. For example,
        // left_width 20 gives a fixed dpToPx(20) with weight 0, while a missing value gives width
        // 0 and weight 1, so that side shares the free space.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftView.getLayoutParams();
        if(leftWidth > 0) {
            layoutParams.width = DensityUtils.dpToPx(getContext(), leftWidth);
            layoutParams.weight = 0;
        } else {
            layoutParams.width = 0;
            layoutParams.weight = 1.0f;
        }
        leftView.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightView.getLayoutParams();

        if(rightWidth > 0) {
            rightParams.width = DensityUtils.dpToPx(getContext(), rightWidth);
            rightParams.weight = 0;
        } else {
            rightParams.width = 0;
            rightParams.weight = 1.0f;
        }
        rightView.setLayoutParams(rightParams);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureInflated();
        // Copies this view's measured size onto the content; setLayoutParams triggers another
        // layout, so the content takes this size on the following pass.
        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        layoutParams.width = getMeasuredWidth();
        layoutParams.height = getMeasuredHeight();
        contentView.setLayoutParams(layoutParams);

    }

    public TipBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null) {
            readAttributes(attrs);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // Passing a null namespace reads attributes written without a prefix, and -1 is returned
        // for any attribute that is missing.
        this.leftWidth = attrs.getAttributeIntValue(null, "left_width", -1);
        this.rightWidth = attrs.getAttributeIntValue(null, "right_width", -1);
        this.leftImage = attrs.getAttributeResourceValue(null, "left_img", -1);
        this.centerImage = attrs.getAttributeResourceValue(null, "center_img", -1);
        this.rightImage = attrs.getAttributeResourceValue(null, "right_img", -1);
    }
}
