/*
 * A full-screen picker that pages through a list of drivers in a ViewPager, leaving the side pages
 * partly visible and fading them by their distance from the centre. show copies the list, builds a
 * fresh adapter, slides the mask and container in and jumps to the target driver. Tapping the mask
 * or choosing a driver slides them out, and only when the container animation ends are the list
 * and view pool cleared and the view hidden. Item views are pooled in itemViews, where the
 * selected flag marks a view the pager has removed and that may be rebound to a new position. The
 * listener hears visibility changes and, 100 ms after hiding starts, the chosen driver.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.ui.util.DisplayUtils;
import app.art.android.eplus.ui.util.ViewAnimations;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.ui.widgets.PageControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@ViewMapping(R.layout.view_driver_selector)
public class DriverSelector extends FrameLayout implements DriverSelectorItem.DriverSelectListener {

    @ViewMapping(R.id.view_mask)
    private View maskView;
    @ViewMapping(R.id.view_container)
    private View containerView;
    @ViewMapping(R.id.view_pager)
    private ViewPager viewPager;
    @ViewMapping(R.id.page_control)
    private PageControl pageControl;
    private DriverPagerAdapter pagerAdapter;
    /**
     * Share of the screen width taken by one side padding; set in setupPager and added to each
     * page position by AlphaPageTransformer.
     */
    private float centerRatio = 0;
    private List<DriverInfo> drivers = new ArrayList<>();

    interface DriverSelectListener {
        void onDriverSelected(DriverSelector selector, DriverInfo driver);

        void onVisibilityChanged(DriverSelector selector, boolean visible);
    }

    /**
     * Pool of every item view created so far; obtainItemView and findItemView both lock on it
     * while scanning.
     */
    private final ArrayList<DriverSelectorItem> itemViews = new ArrayList<>();
    private DriverSelectListener listener;

    public DriverSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
        init();
    }

    private void init() {
        setupPager();
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        pageControl.setViewPager(viewPager);
    }

    private void clearData() {
        drivers.clear();
        itemViews.clear();
    }

    private void hide() {
        // The listener hears the hide when the animation starts, not when it ends.
        if (listener != null) {
            listener.onVisibilityChanged(this, false);
        }
        ViewAnimations.slideOut(maskView);
        // The list and pool are emptied only in the end callback, so pages still on screen during
        // the slide keep their drivers.
        ViewAnimations.slideOut(containerView, 3, new Runnable() {
            @Override
            public void run() {
                clearData();
                setVisibility(GONE);
            }
        });
    }


    private void setupPager() {
        // pagerAdapter is still null at this point; show installs a real adapter each time it
        // opens.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new AlphaPageTransformer());
        final int DISTANCE = DensityUtils.dpToPx(getContext(), 30f);
        // Pages are 236dp wide and centred by equal side padding. Example: a 1080px screen at
        // density 3 makes 236dp = 708px, padding (1080 - 708) / 2 = 186px and centerRatio 186 /
        // 1080 ≈ 0.172.
        int paddingHorizon = (DisplayUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), 236f)) / 2;
        centerRatio = 1.0f * paddingHorizon / DisplayUtils.getScreenWidth(getContext());
        viewPager.setPadding(paddingHorizon, 0, paddingHorizon, 0);
        viewPager.setPageMargin(DISTANCE);
    }

    public DriverSelectListener getListener() {
        return listener;
    }

    public void dismiss() {
        hide();
    }

    /**
     * Reuses the first pooled view flagged as removed, else creates one, sets this selector as its
     * listener and adds it to the pool; it then clears the flag and binds the view to the driver
     * at position, which must lie within drivers or get throws.
     */
    private DriverSelectorItem obtainItemView(int position) {
        DriverSelectorItem itemView = null;
        final DriverInfo driver = drivers.get(position);
        synchronized (itemViews) {
            // 复用已从页面移除的条目
            for (DriverSelectorItem iv : itemViews) {
                if (iv.selected) {
                    itemView = iv;
                    break;
                }
            }
            if (itemView == null) {
                itemView = new DriverSelectorItem(getContext());
                itemView.setListener(this);
                itemViews.add(itemView);
            }
            itemView.selected = false;
            itemView.position = position;
            itemView.setDriver(driver);
            return itemView;
        }
    }

    public void setListener(DriverSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The old adapter is replaced by a new one, so the pager rebuilds every page from the new list
     * and the page dots are rebuilt to match.
     */
    public void show(List<DriverInfo> driverInfos, DriverInfo targetDriver) {
        drivers.clear();
        drivers.addAll(driverInfos);
        pagerAdapter = new DriverPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageControl.buildDots();
        setVisibility(VISIBLE);
        ViewAnimations.slideIn(maskView);
        ViewAnimations.slideIn(containerView, 3, null);
        // Falls back to the first page when the target is null, the list is empty or no entry
        // matches via equalsDriver; otherwise the first match wins.
        int curItem = 0;
        if (driverInfos != null && driverInfos.size() > 0 && targetDriver != null) {
            int size = driverInfos.size();
            for (int i = 0; i < size; i++) {
                if (targetDriver.equalsDriver(driverInfos.get(i))) {
                    curItem = i;
                    break;
                }
            }
        }
        viewPager.setCurrentItem(curItem);
        if (listener != null) {
            listener.onVisibilityChanged(this, true);
        }

    }


    @Override
    public void onDriverSelected(final DriverInfo driver) {
        hide();
        if (listener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onDriverSelected(DriverSelector.this, driver);
                }
            }, 100);
        }
    }

    /**
     * Returns the live view (flag not set) bound to position, or null when there is none.
     */
    private DriverSelectorItem findItemView(int position) {
        synchronized (itemViews) {
            for (DriverSelectorItem iv : itemViews) {
                if (iv.selected) {
                    continue;
                }
                if (iv.position == position) {
                    return iv;
                }
            }
        }
        return null;
    }

    private class DriverPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            return drivers.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // If no live view holds this position, nothing is removed and no view goes back to the
            // pool.
            DriverSelectorItem itemView = findItemView(position);
            if (itemView != null) {
                container.removeView(itemView);
                // Marks the view as free so obtainItemView can rebind it.
                itemView.selected = true;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DriverSelectorItem ev = obtainItemView(position);
            container.addView(ev);
            return ev;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the position the view was last bound to.
            return ((DriverSelectorItem) object).position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class AlphaPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // The position is shifted by centerRatio before the fade is computed. Inside [0, 1]
            // alpha is 1 - |p - 0.5|, so p = 0.5 gives 1.0 and p = 0 or 1 gives 0.5; outside that
            // range alpha stays at 0.5. Example: a raw position of 0.33 with centerRatio 0.172
            // gives p ≈ 0.5 and full opacity.
            position += centerRatio;
            // setAlpha needs Honeycomb, so older versions skip the fade.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (position < 0) {
                    page.setAlpha(0.5f);
                } else if (position > 1) {
                    page.setAlpha(0.5f);
                } else {
                    page.setAlpha(1 - Math.abs(position - 0.5f));
                }
            }
        }

    }
}
