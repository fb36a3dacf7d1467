/*
 * A tab bar above a HomeViewPager whose tabs come from the cached BusinessTabsConfig, or from a
 * bundled JSON asset when the cache has no tabs. On each load it adds the default Daijia tab at
 * the front if none exists, drops tabs whose eventType repeats, and keeps only Daijia, CarLife and
 * Park tabs; tabTypes, tabViews and tabEntities are rebuilt together, so one index names the same
 * tab in each. Selecting a tab stores its index, writes a preference flag, posts a MessageEvent
 * with the tab's eventType and moves the pager. The view listens on the global event bus from
 * construction until detach: CheckedEvent reloads and resets to the first tab, and ExitEvent
 * clicks the first tab.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.ui.util.DisplayUtils;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.event.MessageEvent;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.BusinessTabItem;
import cn.obbetor.android.client.config.model.BusinessTabsConfig;
import cn.obbetor.android.client.d.events.CheckedEvent;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.account.event.ExitEvent;
import cn.obbetor.android.client.module.order.data.FTabEntity;
import cn.obbetor.android.client.request.AssetReader;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class FTabView extends LinearLayout implements OnTabSelectListener {
    public static final String TAB_SHOW_NEW_KEY = "TAB_SHOW_NEW";
    /**
     * tab 主View
     */
    private View rootView;
    /**
     * tab
     */
    CommonTabLayout tabLayout;
    /**
     * tab数据
     */
    ArrayList<CustomTabEntity> tabViews = new ArrayList<>();
    /**
     * Holds the same entities as tabViews, typed as FTabEntity so selection code can read
     * eventType.
     */
    ArrayList<FTabEntity> tabEntities = new ArrayList<>();
    /**
     * 自定义的Viewpager
     */
    private HomeViewPager viewPager;
    private View newTabBadge;
    /**
     * Index of the last selected tab, read against tabEntities by isDaijiaSelected and
     * isCarLifeSelected.
     */
    private int currentIndex;
    /**
     * eventType strings of the kept tabs, in tab order; updateNewBadge finds the Park tab's column
     * here.
     */
    private List<String> tabTypes = new ArrayList<>();
    private Context context;

    public FTabView(Context context) {
        this(context, null);
    }


    public FTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        initViews();
        // With false the current selection is left alone, so no pager is needed yet at
        // construction.
        reloadTabs(false);

    }


    /**
     * Must be called before any tab is selected, since onTabSelect moves this pager without a null
     * check.
     */
    public void setViewPager(HomeViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setCurrentItem(0);
    }


    @Event(runOn = ThreadType.MAIN)
    public void onConfigEvent(CheckedEvent event) {

        reloadTabs(true);
    }


    /**
     * 判断config中是否有“代驾业务” tab
     */
    private boolean containsDaijiaTab(BusinessTabsConfig config){
        if(config.tabs != null && config.tabs.size() > 0){
            for(BusinessTabItem itemTab : config.tabs){
                // Compares route codes parsed from eventType, not the strings themselves.
                if(RouteType.Daijia.getCode() == RouteType.parsePageId(itemTab.eventType)){
                    return true;
                }
            }
        }

        return false;
    }

    private BusinessTabsConfig loadDefaultConfig(Context context) {
        AssetReader reader = new AssetReader(context);
        try {
            // Any failure, such as a missing asset or JSON that Gson cannot parse, is caught and
            // reported as a null config.
            String str = reader.readAsset("forceDestDefaultViews.json");
            BusinessTabsConfig config = AppConstants.GSON.fromJson(str, BusinessTabsConfig.class);
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isDaijiaSelected() {
        if (tabEntities.size() == 0) return false;
        return RouteType.Daijia.getCode() == RouteType.parsePageId(tabEntities.get(currentIndex).eventType);
    }

    public boolean isCarLifeSelected() {
        if (tabEntities.size() == 0) return false;
        return RouteType.CarLife.getCode() == RouteType.parsePageId(tabEntities.get(currentIndex).eventType);
    }

    @Override
    public void onTabSelect(int position) {
        this.currentIndex = position;
        // Each selection sets TAB_SHOW_NEW_KEY to true in the app preferences.
        AppConstants.APP_PREFS.edit().putBoolean(TAB_SHOW_NEW_KEY, true).apply();
        FTabEntity entity = tabEntities.get(position);
        AppConstants.GLOBAL_EVENT_BUS.post(new MessageEvent(entity.eventType));

        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselect(int position) {

    }


    /**
     * With order true the selection is reset to the first tab; with false the current tab index is
     * kept.
     */
    public void reloadTabs(boolean order) {
        tabViews.clear();
        tabEntities.clear();
        tabTypes.clear();
        // The cached config is used only when it has at least one tab; otherwise the asset default
        // is loaded.
        BusinessTabsConfig config = (BusinessTabsConfig) AppConfigManager.getInstance().getCached(BusinessTabsConfig.class);
        if (config == null || config.tabs == null || config.tabs.size() <= 0) {
            config = loadDefaultConfig(context);
        }
        if (config != null) {
            // When the config lacks a Daijia tab, the default one is prepended, so it becomes the
            // first tab.
            if(!containsDaijiaTab(config)){
                mergeDefaultTabs(config);
            }
            if (config.tabs != null && config.tabs.size() > 0) {
                // Deduplication keeps the first tab of each eventType, so a prepended Daijia tab
                // wins over a later tab of the same type.
                List<BusinessTabItem> tabItems = filterUniqueTabs(config.tabs);
                if (tabItems != null && tabItems.size() > 0) {

                    EdjLogger.forTag("BusinessTabConfig--tabItems").debug(tabItems.size() + "");
                    for (BusinessTabItem tab : tabItems) {
                        EdjLogger.forTag("BusinessTabConfig--tab").debug(tab.title + "");
                        FTabEntity entity = new FTabEntity(tab.title, tab.eventType);
                        int typeId = RouteType.parsePageId(tab.eventType);
                        // Only Daijia, CarLife and Park tabs are kept; every other route type is
                        // skipped, and the three lists grow together.
                        if (RouteType.Daijia.getCode() == typeId || RouteType.CarLife.getCode() == typeId || RouteType.Park.getCode() == typeId) {
                            tabTypes.add(tab.eventType);
                            tabViews.add(entity);
                            tabEntities.add(entity);
                        }
                    }
                }
            }
        }
        if (tabViews.size() > 0) {
            if (order) {
                // onTabSelect runs after the lists are rebuilt, so it reads the new tab 0 and
                // posts its eventType.
                if (tabLayout.getCurrentTab() != 0) {
                    tabLayout.setCurrentTab(0);
                    onTabSelect(0);
                }
            }
            tabLayout.setTabData(tabViews);
            rootView.setVisibility(VISIBLE);
            updateNewBadge();

        } else {
            rootView.setVisibility(GONE);
        }

        // The listener is set on every reload, even when no tabs are shown.
        tabLayout.setOnTabSelectListener(this);

    }

    private List<BusinessTabItem> filterUniqueTabs(List<BusinessTabItem> tabItems) {
        List<BusinessTabItem> res = new ArrayList<>();
        for (BusinessTabItem item : tabItems) {
            if (!containsType(item.eventType, res)) {
                res.add(item);
            }
        }
        return res;
    }


    /**
     * Loads the config the same way as reloadTabs and, when the Park tab has a nonzero alert and
     * is among tabTypes, places the badge near the right end of its equal-width column. Example: a
     * 1080px screen at density 3 with three tabs and Park at index 2 gives itemWidth 360, margin
     * 35dp = 105px and leftMargin 3 * 360 - 105 = 975px. With exactly two tabs the margin is 60dp
     * instead.
     */
    public void updateNewBadge() {
        BusinessTabsConfig config = (BusinessTabsConfig) AppConfigManager.getInstance().getCached(BusinessTabsConfig.class);
        if (config == null || config.tabs == null || config.tabs.size() <= 0) {
            config = loadDefaultConfig(context);
        }
        if (config != null) {
            if(!containsDaijiaTab(config)){
                mergeDefaultTabs(config);
            }
            BusinessTabItem parkTab = config.findParkTab();
            // With no Park tab or a zero alert the badge is hidden; with the alert set but Park
            // not among the shown tabs, the badge keeps its current state.
            if (parkTab != null && parkTab.alert != 0) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newTabBadge.getLayoutParams();
                if(tabTypes.size() > 0){
                    // Matches the stored eventType strings against the toString of RouteType.Park.
                    int index = tabTypes.indexOf(RouteType.Park.toString());
                    if (index > -1) {
                        int margin = DensityUtils.dpToPx(getContext(), 35f);

                        if (tabTypes.size() == 2) {
                            margin = DensityUtils.dpToPx(getContext(), 60f);
                        }
                        int itemWidth = DisplayUtils.getScreenWidth(getContext()) / tabTypes.size();
                        params.leftMargin = (index + 1) * itemWidth - margin;
                        newTabBadge.setLayoutParams(params);
                        newTabBadge.setVisibility(VISIBLE);
                    }
                }

            } else {
                newTabBadge.setVisibility(GONE);
            }
        }
    }

    /**
     * The eventType argument is the receiver of equals, so it must not be null.
     */
    private boolean containsType(String eventType, List<BusinessTabItem> tabs) {
        for (BusinessTabItem item : tabs) {
            if (eventType.equals(item.eventType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果缺省预订代驾，则需要把默认的tab恢复出来
     */
    private void mergeDefaultTabs(BusinessTabsConfig config) {
        BusinessTabsConfig defaultConfig = loadDefaultConfig(context);
        BusinessTabItem defaultDaijiaTab = null;
        if (defaultConfig != null && defaultConfig.tabs != null && defaultConfig.tabs.size() > 0) {
            for (BusinessTabItem tab : defaultConfig.tabs) {
                if(RouteType.Daijia.getCode() == RouteType.parsePageId(tab.eventType)){
                    defaultDaijiaTab = tab;
                    if (defaultDaijiaTab != null && config.tabs != null) {
                        config.tabs.add(0, defaultDaijiaTab);
                    }
                }
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLoginEvent(ExitEvent exitEvent) {
        // Treats the tab layout's first child as the row of tab views and clicks its first tab, so
        // the layout's own click handling selects tab 0.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        View view = linearLayout.getChildAt(0);
        view.performClick();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_first_tab, this);
        rootView = findViewById(R.id.ll_root_view);
        tabLayout = (CommonTabLayout) findViewById(R.id.tablayout);
        newTabBadge = findViewById(R.id.iv_tab_new);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters here, on detach, to match the registration made in the constructor.
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

}
