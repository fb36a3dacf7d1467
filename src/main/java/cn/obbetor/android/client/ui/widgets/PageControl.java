/*
 * Draws a row or column of dot buttons, one per page of an attached ViewPager, with the current
 * page's dot in its own colors and size. setViewPager stores the pager, rebuilds the dots from the
 * adapter's page count and registers a page-change listener that restyles the dots and forwards
 * scroll and selection events to an optional PageSelectionListener. Tapping a dot moves the pager
 * to the index stored in that dot's tag. Dot sizes, spacing, shape and four colors are read from
 * styled attributes once in the constructor.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.obbetor.android.client.R;

import java.util.ArrayList;

public class PageControl extends LinearLayout implements View.OnClickListener {

    /**
     * Values in dp; the constructor multiplies them by display density, so 4 dp at density 2.0
     * becomes 8 px.
     */
    private static final float DEFAULT_DOT_SIZE = 4;
    private static final float DEFAULT_DOT_SPACING = 4;

    private static final int SHAPE_OVAL = 0;
    private static final int SHAPE_RECT = 1;

    private ViewPager viewPager;
    private PageSelectionListener pageListener;
    private ArrayList<Button> dots = new ArrayList<Button>();
    /**
     * Upper bound checked by selectPage; buildDots overwrites it with the adapter's count, or 0
     * when there is no pager or adapter.
     */
    private int pageCount = 3;
    private float normalDotSize = 0;
    private float dotSpacing = 0;
    private float selectedDotSize = 0;
    private int shapeType = SHAPE_OVAL;
    private int currentColor = 0;
    private int currentPressedColor = 0;
    private int normalColor = 0;
    private int normalPressedColor = 0;
    /**
     * Stored so that buildDots can re-apply them to the dots it creates.
     */
    private boolean clickable = true;
    private boolean enabled = true;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
      
        // A vertical orientation from XML is kept; anything else becomes horizontal.
        if (getOrientation() != VERTICAL)
            setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        Resources r = getResources();

        if (r != null) {
            Resources.Theme t = context.getTheme();
            TypedArray customAttrs = null;
            if (t != null) {
                customAttrs = t.obtainStyledAttributes(attrs, R.styleable.AndroidPageControl, R.attr.apcStyles, 0);
            }

            if (customAttrs != null) {
                // styleable indices: 0-3 colors, 4 selected dot size, 5 spacing, 6 shape type, 7 dot size
                float defaultDotSize = DEFAULT_DOT_SIZE * r.getDisplayMetrics().density;
                float normalDotSize = customAttrs.getDimension(7, defaultDotSize);
                // A zero or negative attribute value falls back to the density-scaled default.
                this.normalDotSize = (normalDotSize > 0) ? normalDotSize : defaultDotSize;

                float defaultDotSpacing = DEFAULT_DOT_SPACING * r.getDisplayMetrics().density;
                float dotSpacing = customAttrs.getDimension(5, defaultDotSpacing);
                this.dotSpacing = (dotSpacing > 0) ? dotSpacing : defaultDotSpacing;

                // The selected size defaults to the normal size, so without that attribute both
                // kinds of dot are the same size.
                float selectedDotSize = customAttrs.getDimension(4, this.normalDotSize);
                this.selectedDotSize = (selectedDotSize > 0) ? selectedDotSize : this.normalDotSize;

                this.shapeType = customAttrs.getInt(6, 0);
                // Values outside the two known shapes are coerced to the oval.
                if(shapeType < SHAPE_OVAL || SHAPE_RECT < shapeType ) this.shapeType = SHAPE_OVAL;

                this.currentColor        = customAttrs.getColor(0, r.getColor(R.color.apc_indicator_current_default));
                this.currentPressedColor = customAttrs.getColor(1, r.getColor(R.color.apc_indicator_current_pressed));
                this.normalColor         = customAttrs.getColor(2, r.getColor(R.color.apc_indicator_normal_default));
                this.normalPressedColor  = customAttrs.getColor(3, r.getColor(R.color.apc_indicator_normal_pressed));

                customAttrs.recycle();
            }
        }
    }

    private Shape createShape()
    {
        if(shapeType == SHAPE_RECT) return new RectShape();
        return new OvalShape();
    }

    /**
     * Restyles and resizes every dot, so only the dot at currentPage gets the selected colors and
     * size; an index outside the dot range leaves every dot in the normal style.
     */
    public final void updateSelection(int currentPage) {
        for (int i = 0; i < dots.size(); i++) {
            if (currentPage == i) {
                styleDot(dots.get(i), true);
            } else {
                styleDot(dots.get(i), false);
            }
            dots.get(i).setLayoutParams(dotLayoutParams(currentPage == i));
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // Only dots created by buildDots carry an Integer tag, so any other child is ignored.
        if (v instanceof Button && v.getTag() instanceof Integer) {
            selectPage(((Integer) v.getTag()));
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;

        for (int i = 0; i < getChildCount(); i++) {
           getChildAt(i).setClickable(clickable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public PageSelectionListener getPageListener() {
        return pageListener;
    }

    public void setPageListener(PageSelectionListener pageListener) {
        this.pageListener = pageListener;
    }

    public final void selectPage(int index) {
        // Out-of-range indexes and a missing pager are ignored.
        if (index >= 0 && index < pageCount) {
            if (viewPager != null) {
                viewPager.setCurrentItem(index);
                invalidate();
            }
        }
    }

    /**
     * Discards all children and rebuilds from scratch, so it has to be called again after the
     * adapter's count changes; the pager's current item, or 0 without a pager, becomes the
     * selected dot.
     */
    public final void buildDots() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            pageCount = viewPager.getAdapter().getCount();
        } else {
            pageCount = 0;
        }

        removeAllViews();
        dots.clear();

        for (int i = 0; i < pageCount; ++i) {
            Button dot = new Button(getContext());

            styleDot(dot, i == ((viewPager != null) ? viewPager.getCurrentItem() : 0));

            LayoutParams ll = dotLayoutParams(i == ((viewPager != null) ? viewPager.getCurrentItem() : 0));

            dot.setTag(i);
            dot.setOnClickListener(this);

            addView(dot, ll);

            dots.add(dot);
        }

        // Re-applies the stored clickable and enabled flags to the newly created dots.
        setClickable(this.clickable);
        setEnabled(this.enabled);
        invalidate();
    }

    private LayoutParams dotLayoutParams(boolean isCurrentPage) {
        float size = isCurrentPage ? selectedDotSize : normalDotSize;
        LayoutParams ll = new LayoutParams((int) size, (int) size);

        // The selected dot's margin shrinks by its extra size so it takes the same total length as
        // a normal dot: spacing 8, normal 8 and selected 12 give 8 - 4 = 4, so 2 px each side (12
        // + 4 = 16) against 4 px each side for a normal dot (8 + 8 = 16).
        float spacing = !isCurrentPage ? dotSpacing : (dotSpacing - (selectedDotSize - normalDotSize));

        if (getOrientation() == HORIZONTAL) {
            ll.leftMargin = ll.rightMargin = (int) (spacing / 2f);
        } else {
            ll.topMargin = ll.bottomMargin = (int) (spacing / 2f);
        }
        return ll;
    }

    public final void setViewPager(ViewPager view) {
        viewPager = view;

        buildDots();

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    if (pageListener != null) {
                        pageListener.onPageScrollStateChanged(state);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if(pageListener != null) {
                        pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int index) {
                    // selectPage only repeats the index the pager already shows; updateSelection
                    // is what moves the highlight.
                    selectPage(index);
                    updateSelection(index);

                    if(pageListener != null) {
                        pageListener.onPageSelected(index);
                    }
                }
            });
        }
    }

    /**
     * Builds a new state list on each call, with pressed and unpressed drawables of the configured
     * shape colored according to whether the dot is the current page.
     */
    private void styleDot(Button dot, boolean isCurrentPage) {
        ShapeDrawable normalDrawable = new ShapeDrawable();
        normalDrawable.setShape(createShape());
        Paint normalPaint = normalDrawable.getPaint();
        if(normalPaint != null) {
            normalPaint.setColor(isCurrentPage ? this.currentColor : this.normalColor);
        }

        ShapeDrawable pressedDrawable = new ShapeDrawable();
        pressedDrawable.setShape(createShape());
        Paint pressedPaint = pressedDrawable.getPaint();
        if(pressedPaint != null) {
            pressedPaint.setColor(isCurrentPage ? this.currentPressedColor : this.normalPressedColor);
        }

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        stateDrawable.addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);

        // setBackground exists only from API 16 (JELLY_BEAN), so older versions use
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            dot.setBackgroundDrawable(stateDrawable);
        } else {
            dot.setBackground(stateDrawable);
        }
    }

    public interface PageSelectionListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        public void onPageSelected(int position);

        public void onPageScrollStateChanged(int state);
    }

}
