/*
 * Builds a guide screen: a ViewPager over a list of ready-made page views, with a PageControl of
 * dots laid on top at the bottom centre. createView has to run before the other methods. It is the
 * only place that sets the pager, the dots and the page list, and getCurrentPageView uses both the
 * list and the pager's current item. The GuideType argument is not read in the shown code.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import cn.obbetor.android.client.ui.widgets.PageControl;

/**
 * Guide pages the user swipes through, with page dots at the bottom.
 */
public class GuideTipView {

    /** Which guide the pages belong to. */
    public enum GuideType {
        DAYTIME_TIP
    }

    /**
     * The same list the adapter reads, kept so getCurrentPageView can index it by the pager's
     * current item.
     */
    private List<View> pages;
    private ViewPager viewPager;
    private PageControl pageControl;

    /** Builds the pager of the pages with the dots below it; the returned layout holds both. */
    public View createView(Context context, final List<View> pages, GuideType type) {
        this.pages = pages;
        RelativeLayout root = new RelativeLayout(context);

        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is the size of the list that was passed in.
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so the key object and the view are
                // the same.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // The ViewPager adds each page when it is instantiated and removes it in
                // destroyItem.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(viewPager, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pageControl = new PageControl(context, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom centre. Because it is added after the pager, it is drawn over the
        // pages.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(pageControl, lp);
        // Linked to the pager once both views are in the layout.
        pageControl.setViewPager(viewPager);
        return root;
    }

    public PageControl getPageControl() {
        return pageControl;
    }

    /** The page on screen, or null before createView. */
    public View getCurrentPageView() {
        // Returns null before createView has run, and also when the page list is empty.
        if (viewPager == null || pages == null || pages.isEmpty()) {
            return null;
        }
        return pages.get(viewPager.getCurrentItem());
    }

    public void setPageListener(ViewPager.OnPageChangeListener listener) {
        // createView must run first, because viewPager is set only there. Each call adds another
        // listener and keeps the earlier ones.
        viewPager.addOnPageChangeListener(listener);
    }
}
