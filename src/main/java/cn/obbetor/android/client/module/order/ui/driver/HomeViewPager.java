/*
 * Hosts the home screen's business pages in a pager built from a tab configuration: the cached
 * BusinessTabsConfig, or a bundled asset when the cache is empty. loadPages turns that
 * configuration into the shared pageViews and pageTitles lists. The inner adapter reads those
 * lists directly, and loadPages then notifies it. Only tabs routed to the Daijia page produce a
 * view, and one DaiJiaView instance is reused across reloads. User swiping is turned off, so pages
 * change only through setCurrentItem. The owner must call onDestroy to leave the global event bus
 * that the constructor joins.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.d.events.CheckedEvent;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.BusinessTabItem;
import cn.obbetor.android.client.config.model.BusinessTabsConfig;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.request.AssetReader;
import cn.obbetor.android.client.ui.view.DaiJiaView;
import cn.obbetor.android.client.ui.view.HomeBaseView;
import cn.obbetor.android.client.ui.view.HomeMapView;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPager extends ViewPager {
    /**
     * loadPages fills both lists in step and the adapter holds this same list instance, so they
     * are cleared and refilled rather than replaced.
     */
    private List<View> pageViews = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();

    private DaiJiaView daiJiaView;

    /**
     * Page last reported by the page change listener; refreshCurrentView resolves it from the
     * current index while it is still null.
     */
    private HomeBaseView currentView;

    private HomeTitleView titleView;
    private FTabView tabView;
    private Context context;

    private HomePagerAdapter pagerAdapter;

    public HomeViewPager(Context context) {
        this(context, null);
    }

    /**
     * Callers of the one-argument form always get an instant jump with no scroll animation.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    /**
     * Lazily creates the one DaiJiaView that loadPages also reuses, so both paths hand out the
     * same instance.
     */
    public DaiJiaView getDaiJiaView() {
        if (daiJiaView == null) {
            daiJiaView = new DaiJiaView(context);
        }
        return daiJiaView;
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers for CheckedEvent refreshes; onDestroy does the matching unregister.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        this.context = context;

        // setupPager must run first, because loadPages ends by notifying pagerAdapter, which would
        // still be null otherwise.
        setupPager();
        loadPages();
    }

    public void loadPages() {
        pageTitles.clear();
        pageViews.clear();

        // A missing config, a missing tab list or an empty tab list all fall back to the bundled
        // default asset.
        BusinessTabsConfig config = (BusinessTabsConfig) AppConfigManager.getInstance()
                .getCached(BusinessTabsConfig.class);

        if (config == null || config.tabs == null || config.tabs.size() <= 0)
            config = loadDefaultConfig(context);

        if (config != null && config.tabs != null) {
            // If no tab routes to Daijia, the Daijia entries from the default asset are inserted
            // at the front; for example, tabs [A, B] become [Daijia, A, B].
            if (!hasDaijiaView(config)) {
                prependDefaultDaijia(config);
            }
            if (config.tabs.size() > 0) {
                // Duplicates by eventType are dropped and the first is kept, so a Daijia tab
                // prepended above wins over a later one.
                List<BusinessTabItem> pageItems = filterUnique(config.tabs);
                if (pageItems == null || pageItems.size() <= 0) {
                    return;
                }
                for (BusinessTabItem item : pageItems) {
                    EdjLogger.forTag("addChildView").debug("--evnetType--" + item.eventType);
                    int defineEventType = RouteType.parsePageId(item.eventType);
                    // Only the Daijia route maps to a page; any other route is logged and skipped,
                    // so its title is not added either.
                    switch (RouteType.fromCode(defineEventType)) {
                        case Daijia:
                            if (daiJiaView == null) {
                                daiJiaView = new DaiJiaView(context);
                            }
                            pageViews.add(daiJiaView);
                            pageTitles.add(item.title);
                            break;
                        default:
                            EdjLogger.forTag("addChildView").debug("不支持的View");
                            break;
                    }
                }
            }
        } else {
            //fallback
            if (daiJiaView == null) {
                // Reached when even the default asset gave no usable tab list; the Daijia page is
                // shown alone and no title is added.
                daiJiaView = new DaiJiaView(context);
            }
            pageViews.add(daiJiaView);
        }

        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
        // from the refilled list.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Reports whether any tab's eventType parses to the Daijia route code; a null or empty list
     * gives false.
     */
    private boolean hasDaijiaView(BusinessTabsConfig config) {
        boolean isDaijiaExist = false;
        List<BusinessTabItem> pageItems = config.tabs;
        if (pageItems != null && pageItems.size() > 0) {
            for (BusinessTabItem item : config.tabs) {
                int defineEventType = RouteType.parsePageId(item.eventType);
                if (RouteType.Daijia.getCode() == defineEventType)
                    isDaijiaExist = true;
            }
        }
        return isDaijiaExist;
    }

    public void setupPager() {
        pagerAdapter = new HomePagerAdapter(pageViews);
        setAdapter(pagerAdapter);
        // The page change listener keeps currentView pointing at the selected page.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentView = (HomeBaseView) pageViews.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The listener sets currentView only when a page is selected, so before that it is null. It is
     * then taken from getCurrentItem when that index holds a HomeBaseView; with no page to
     * resolve, nothing is refreshed.
     */
    public void refreshCurrentView() {
        if (currentView == null && getCurrentItem() < pageViews.size()
                && pageViews.get(getCurrentItem()) instanceof HomeBaseView)
            currentView = (HomeBaseView) pageViews.get(getCurrentItem());
        if (currentView != null)
            currentView.refreshHome();
    }

    /**
     * Unregisters each HomeBaseView page and then this pager; pages of any other type are left
     * alone.
     */
    public void onDestroy() {
        for (int i = 0; i < pageViews.size(); i++) {
            View v = pageViews.get(i);
            if (v instanceof HomeBaseView) {
                ((HomeBaseView) v).unregisterEventBus();
            }
        }

        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    /**
     * Works on the outer pageViews and pageTitles lists; the views field holds the same list
     * instance that setupPager passes in.
     */
    class HomePagerAdapter extends PagerAdapter {

        List<View> views;

        HomePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // The same View objects are reused across reloads, so a view still attached to an old
            // container is detached first, since Android throws when a view that has a parent is
            // added again.
            if (pageViews != null && position < pageViews.size()) {
                view = pageViews.get(position);
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                EdjLogger.forTag("HomeViewPager").debug("addView" + view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            EdjLogger.forTag("HomeViewPager").debug("removeView" + pageViews.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE marks every page as changed, so notifyDataSetChanged
            // destroys and re-instantiates all of them.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Touch events are neither intercepted nor consumed, which turns off swiping between pages.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false; //do nothing
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Runs on the main thread: reloads the pages, then binds the remembered title and tab views to
     * the current page list again; either may still be null if never set.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onHomeRefresh(CheckedEvent event) {
        loadPages();

        setTitleView(titleView);
        setTabView(tabView);
    }

    public void setMapView(HomeMapView mapView) {
        DaiJiaView daijiaView = getDaiJiaView();
        if (daijiaView != null) {
            daijiaView.setMapView(mapView);
        }
    }

    /**
     * Remembers the view so onHomeRefresh can bind it again after a reload, and binds it now to
     * every HomeBaseView page.
     */
    public void setTitleView(HomeTitleView view) {
        this.titleView = view;
        for (int i = 0; i < pageViews.size(); i++) {
            View v = pageViews.get(i);
            if (v instanceof HomeBaseView) {
                ((HomeBaseView) v).bindTitleView(view);
            }
        }
    }

    public void setTabView(FTabView view) {
        this.tabView = view;
        for (int i = 0; i < pageViews.size(); i++) {
            View v = pageViews.get(i);
            if (v instanceof HomeBaseView) {
                ((HomeBaseView) v).bindTabView(view);
            }
        }
    }

    /**
     * Keeps the first item for each eventType in its original order; for types [1, 2, 1] the
     * result holds the first two items.
     */
    private List<BusinessTabItem> filterUnique(List<BusinessTabItem> items) {
        List<BusinessTabItem> uniqueList = new ArrayList<>();
        for (BusinessTabItem item : items) {
            if (!containsType(item.eventType, uniqueList)) {
                uniqueList.add(item);
            }
        }
        return uniqueList;
    }

    private boolean containsType(String type, List<BusinessTabItem> container) {
        for (BusinessTabItem item : container) {
            if (type.equals(item.eventType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads forceDestDefaultViews.json from assets and parses it with Gson; any read or parse
     * exception is printed and yields null.
     */
    private BusinessTabsConfig loadDefaultConfig(Context context) {
        BusinessTabsConfig config = null;

        AssetReader reader = new AssetReader(context);
        String assetText = null;
        try {
            assetText = reader.readAsset("forceDestDefaultViews.json");
            config = AppConstants.GSON.fromJson(assetText, BusinessTabsConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }


    /**
     * Each Daijia item from the default asset is inserted at index 0 of the given config's list,
     * so several such items end up in reverse order. Nothing happens when the asset fails or the
     * target list is null.
     */
    private void prependDefaultDaijia(BusinessTabsConfig config) {
        BusinessTabsConfig defaultConfig = loadDefaultConfig(context);
        if (defaultConfig != null) {
            List<BusinessTabItem> pageItems = defaultConfig.tabs;
            if (pageItems != null && pageItems.size() > 0) {
                for (BusinessTabItem item : defaultConfig.tabs) {
                    int defineEventType = RouteType.parsePageId(item.eventType);
                    if (RouteType.Daijia.getCode() == defineEventType) {
                        if (config.tabs != null) {
                            config.tabs.add(0, item);
                        }
                    }
                }
            }
        }
    }
}
