/*
 * Shows the order-type tabs as a row of text labels with a sliding highlight image behind the
 * selected one. The data comes from a bundled JSON asset, parsed with Gson. loadTabItems turns the
 * entries of the first Daijia-page tab into SubmitOrderConfigItem objects in items, and reloadTabs
 * rebuilds the labels and the indicator from the matching titles. A tap goes through onClick and
 * then selectTab. selectTab notifies the listener, restyles the labels and animates the indicator
 * from the old tab's offset and width to the new one's, using indicatorX, lastIndex and
 * selectedTab as shared state. The view registers itself on the global event bus when it is
 * created, so unregisterEvents has to be called when it is discarded.
 */
package cn.obbetor.android.client.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config.model.BusinessTabItem;
import cn.obbetor.android.client.config.model.BusinessTabsConfig;
import cn.obbetor.android.client.config.model.PromoEntry;
import cn.obbetor.android.client.d.events.CheckedEvent;
import cn.obbetor.android.client.d.events.FemaleVisiableEvent;
import cn.obbetor.android.client.d.events.IntegerEventFour;
import cn.obbetor.android.client.d.events.IntegerEventTwo;
import cn.obbetor.android.client.d.events.RefreshEvent;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.model.beans.FemaleVisiable;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;
import cn.obbetor.android.client.request.AssetReader;

import java.util.ArrayList;
import java.util.List;

public class SubmitHomeTabView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    /**
     * The configuration last parsed by loadTabItems; it is replaced on every reload and is null
     * when the asset could not be read or parsed.
     */
    BusinessTabsConfig config;

    private TabSelectListener listener;

    private LinearLayout tabContainer;

    private ImageView indicator;

    /**
     * The tab the indicator was last on; animateIndicator uses it to get the starting width.
     */
    private int lastIndex;

    /**
     * The indicator's current horizontal offset in pixels, equal to the summed measured widths of
     * the tabs before the selected one; reloadTabs resets it to zero before a rebuild so
     * createIndicator can add from zero.
     */
    private int indicatorX = 0;

    /**
     * 当前的标签个数中包含一键驾到
     */
    public boolean hasOneKeyItem = false;

    /**
     * 当前的标签个数中包含女司机
     */
    public boolean hasFemaleDriver = false;
    /**
     * items and titles are filled from the same entries, so position i in each describes tab i,
     * which is also the tag on that tab's label.
     */
    private List<SubmitOrderConfigItem> items = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public SubmitHomeTabView(Context context) {
        this(context, null);
    }

    public SubmitHomeTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        // Posting puts the first build on the UI message queue instead of running it in the
        // constructor, and passing false means no visibility event is sent at startup.
        post(new Runnable() {
            @Override
            public void run() {
                reloadTabs(false);
            }
        });
    }

    public void setTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 重新加载几个页面的标签
     * @param sendEvent 是否发送各个标签包含的状态
     */
    public void reloadTabs(boolean sendEvent) {
        // Refills items and titles as a side effect; the code below reads the same Daijia entries
        // again to build the labels.
        loadTabItems();
        if(config != null) {
            List<PromoEntry> promoEntries = extractTabItems(config);
            if(promoEntries == null) {
                promoEntries = AddressSelectionState.defaultTabEntries; //如果代驾本身没有提供数据，则仍使用默认的
            }
            // Labels are built only for two or more entries; with fewer, the old views stay and
            // updateVisibility hides the strip, because items then holds fewer than two entries
            // too.
            if (promoEntries != null && promoEntries.size() >= 2) {
                //向外层通知标签个数
                AppConstants.GLOBAL_EVENT_BUS.post(new IntegerEventTwo(promoEntries.size()));
                // Clearing the children also resets indicatorX, which createIndicator adds onto.
                if (getChildCount() != 0) {
                    removeAllViews();
                    indicatorX = 0;
                }
                tabContainer = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tabContainer.setLayoutParams(layoutParams);
                // Both flags are recomputed from scratch on every reload, so a tab that has been
                // removed from the config no longer counts.
                hasOneKeyItem = false;
                hasFemaleDriver = false;
                for (PromoEntry entry : promoEntries) {
                    titles.add(entry.title);
                    if(RouteType.parsePageId(entry.eventType) == RouteType.FemailDriver.getCode()) {
                        hasFemaleDriver = true;
                    }
                }
                buildTabViews(titles);
            } else {
                hasOneKeyItem = false;
                hasFemaleDriver = false;
            }
            updateVisibility();
            if(sendEvent) {
                AppConstants.GLOBAL_EVENT_BUS.post(new FemaleVisiableEvent(new FemaleVisiable(hasFemaleDriver,hasOneKeyItem)));
            }
        }
    }

    /**
     * Two is the threshold, so a strip with one tab, or with none, is hidden.
     */
    public void updateVisibility() {
        if(items.size() < 2) {
            setShown(false); //小于两个tab则不显示选项卡
        } else {
            setShown(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the position set in buildTabViews, so tapping the third label gives 2.
        selectedTab = (int) v.getTag();
        selectTab(selectedTab, true);
        // 17、66 分别让外层向左、向右滚动到底
        if (selectedTab == 0) {
            AppConstants.GLOBAL_EVENT_BUS.post(new IntegerEventFour(17));
        } else if (selectedTab == items.size() - 1) {
            AppConstants.GLOBAL_EVENT_BUS.post(new IntegerEventFour(66));
        } else if (items.size() >= 6 && selectedTab == items.size() - 2) {
            AppConstants.GLOBAL_EVENT_BUS.post(new IntegerEventFour(66));
        }
    }

    /**
     * Rebuilds the labels from strings and puts the indicator under the tab at selectedTab, so
     * selectedTab has to be a valid position in strings.
     */
    public void buildTabViews(List<String> strings) {

        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViews();
        }

        int titleSize = 14;
        int dividerCol = 10;

        // Horizontal padding on each side of a label is dividerCol + 2, which is 12 dp; this
        // padding is part of every measured tab width.
        int pa = DensityUtils.dpToPx(context, dividerCol + 2);

        for (int i = 0; i < strings.size(); i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(titleSize);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextColor(getResources().getColor(R.color.color_757373));
            textView.setOnClickListener(this);
            textView.setText(strings.get(i));
            textView.setPadding(pa, 0, pa, 0);
            textView.setTag(i);
            tabContainer.addView(textView);

        }

        LayoutParams container = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.addRule(CENTER_VERTICAL);

        LayoutParams indicate = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicate.addRule(CENTER_VERTICAL);
        // The indicator starts exactly as wide as the selected label, measured with measureWidth
        // before the views are laid out.
        indicate.width = measureWidth(tabContainer.getChildAt(selectedTab));

        // The indicator is added before the container, so the labels are drawn on top of it.
        addView(createIndicator(selectedTab), indicate);
        addView(tabContainer, container);

        // New labels start grey and normal, so only the selected one is switched to dark and bold
        // here.
        TextView textView = (TextView) tabContainer.getChildAt(selectedTab);
        textView.setTextColor(getResources().getColor(R.color.color_1a1919));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        updateVisibility();
    }


    public void unregisterEvents() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    /**
     * Returns true as soon as any top-level tab's eventType parses to the Daijia page id.
     */
    private boolean hasDaijiaItem(BusinessTabsConfig config) {
        List<BusinessTabItem> tabs = config.tabs;
        boolean has = false;
        if (tabs != null && tabs.size() > 0) {
            for (BusinessTabItem tabItem : config.tabs) {
                if (RouteType.Daijia.getCode() == RouteType.parsePageId(tabItem.eventType)) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * Re-reads the asset and inserts every Daijia tab found at position 0 of config.tabs. If there
     * are several, each goes in front of the one before it, so they end up in reverse order.
     */
    private void addDaijiaItem(BusinessTabsConfig config) {

        BusinessTabsConfig localConfig = loadLocalConfig(context);
        if (localConfig != null) {
            List<BusinessTabItem> tabs = localConfig.tabs;
            if (tabs != null && tabs.size() > 0) {
                for (BusinessTabItem tabItem : localConfig.tabs) {
                    if (RouteType.Daijia.getCode() == RouteType.parsePageId(tabItem.eventType)) {
                        List<BusinessTabItem> configTabs = config.tabs;
                        if (configTabs != null) {
                            configTabs.add(0, tabItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * When a RefreshEvent arrives, it moves to the appointment item if the order config has one,
     * going through selectItem and therefore the normal click path.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onAppointmentChanged(RefreshEvent refreshEvent) {
        SubmitOrderConfigItem appointmentItem = SubmitOrderManager.getOrderConfig()
                .getConfigAppointmentItem();
        if (appointmentItem != null) {
            selectItem(appointmentItem);
        }
    }


    private int selectedTab = 0;


    /**
     * If the config or its tabs are null, items and titles are left unchanged from the previous
     * load.
     */
    public void loadTabItems() {
        config = loadLocalConfig(context);
        if (config != null && config.tabs != null) {

            if (!hasDaijiaItem(config)) {
                addDaijiaItem(config);
            }

            if (items.size() > 0) {
                items.clear();
            }

            if (titles.size() > 0) {
                titles.clear();
            }


            // Daijia entries come first; the shared default entries are used only when there are
            // none or the list is empty.
            List<PromoEntry> entries = extractTabItems(config);
            if (entries != null && entries.size() > 0) {
                for (PromoEntry entry:entries) {
                    SubmitOrderConfigItem item = new SubmitOrderConfigItem(entry);
                    items.add(item);
                }
            } else {
                if (AddressSelectionState.defaultTabEntries != null && AddressSelectionState.defaultTabEntries.size() > 0) {
                    for (PromoEntry entry:AddressSelectionState.defaultTabEntries) {
                        SubmitOrderConfigItem item = new SubmitOrderConfigItem(entry);
                        items.add(item);
                    }
                }
            }
        }
    }


    private void selectTab(int index, boolean needListen) {
        // The listener is skipped when it is unset or there are fewer than two items, and the
        // labels are still restyled in that case. Note that it checks the field selectedTab, not
        // index: an out-of-range or disabled selectedTab stops the whole method, so no restyle or
        // animation happens and only the toast appears.
        if (listener != null && items.size() >= 2) {
            if (selectedTab >= items.size()) {
                return;
            } else if (!SubmitOrderConfig.isEnabled(items.get(selectedTab))) {
                ToastUtil.showMessage("该业务已暂停，请选择普通代驾");
                return;
            }
            listener.onTabSelected(index, items.get(index), needListen);
        }

        // The new offset is the sum of the widths before index. With tab widths 80 and 100 px,
        // index 2 gives 180, and the animation runs from the old offset to that.
        int startIndicate = indicatorX;
        indicatorX = 0;
        for (int i = 0; i < index; i++) {
            indicatorX += measureWidth(tabContainer.getChildAt(i));
        }

        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView textView = (TextView) tabContainer.getChildAt(i);
            if (i == index) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setTextColor(getResources().getColor(R.color.color_1a1919));
            } else {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setTextColor(getResources().getColor(R.color.color_757373));
            }
        }

        // lastIndex is still the previous tab at this point, which the width animation needs, and
        // it is updated only afterwards.
        animateIndicator(indicator, startIndicate, indicatorX, lastIndex, index);

        lastIndex = index;


    }

    /**
     * Adds the widths of the tabs before index onto indicatorX rather than resetting it first, so
     * it depends on reloadTabs having set it to zero. It also sets lastIndex so the first
     * animation starts from this tab.
     */
    @TargetApi(11)
    public ImageView createIndicator(int index) {

        indicator = new ImageView(context);

        for (int i = 0; i < index; i++) {
            indicatorX += measureWidth(tabContainer.getChildAt(i));
        }

        indicator.setTranslationX(indicatorX);
        lastIndex = index;

        indicator.setBackgroundResource(R.drawable.home_tab_choose);

        LayoutParams indicatorLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        indicatorLayoutParam.width = measureWidth(tabContainer.getChildAt(index));

        indicatorLayoutParam.addRule(CENTER_VERTICAL);

        indicator.setLayoutParams(indicatorLayoutParam);

        return indicator;
    }


    /**
     * Measures with an UNSPECIFIED spec, so a label reports its full text width plus padding even
     * before layout; a null view, such as an out-of-range child, counts as 0.
     */
    public int measureWidth(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (view != null) {
            view.measure(spec, spec);
            return view.getMeasuredWidth();
        }
        return 0;
    }


    @TargetApi(11)
    public void animateIndicator(final View view, int startX, int endX, int lastIndex,
            final int index) {

        // The translation is reset to 0 before the animator takes over; the animator then drives
        // translationX from startX.
        view.setTranslationX(0);

        indicatorX = endX;

        int startSize = measureWidth(tabContainer.getChildAt(lastIndex));

        final int endSize = measureWidth(tabContainer.getChildAt(index));

        ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(view, "translationX", startX,
                endX);

        // Each frame replaces the indicator field's layout params with the interpolated width and
        // keeps the vertical centring. Both animations run together for 200 ms.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(startSize, endSize);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int layoutWidth = (Integer) valueAnimator.getAnimatedValue();

                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                layoutParams.width = layoutWidth;

                layoutParams.addRule(CENTER_VERTICAL);

                indicator.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(valueAnimator, translateAnimation);
        set.setDuration(200);
        set.start();

    }


    /**
     * Any failure, such as a missing asset or malformed JSON, prints the stack trace and returns
     * null, so callers must handle a null config.
     */
    private BusinessTabsConfig loadLocalConfig(Context context) {
        AssetReader reader = new AssetReader(context);
        try {
            String content = reader.readAsset("forceDestDefaultViews.json");
            return AppConstants.GSON.fromJson(content, BusinessTabsConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public interface TabSelectListener {
        void onTabSelected(int index, SubmitOrderConfigItem tabItem,boolean needListen);
    }

    /**
     * Goes back to the first tab, calling the listener with needListen false, and then reloads
     * with sendEvent true so a FemaleVisiableEvent follows.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onRefresh(CheckedEvent event) {

        selectedTab = 0;
        if (tabContainer != null) {
            selectTab(0, false);
        }
        reloadTabs(true);
    }

    public int getItemCount() {
        return items.size();
    }

    public void selectItem(SubmitOrderConfigItem item) {
        // indexOf uses equals. When there is no match it gives -1, and getChildAt(-1) returns
        // null, so nothing happens.
        int index = items.indexOf(item);
        if (tabContainer == null || tabContainer.getChildAt(index) == null) {
            return;
        }
        selectedTab = index;
        // performClick sends the choice through onClick, which also posts the scroll events.
        tabContainer.getChildAt(selectedTab).performClick();
    }

    /**
     * Returns the configData of the first tab whose eventType parses to the Daijia page id, or
     * null; config itself must not be null.
     */
    public List<PromoEntry> extractTabItems(BusinessTabsConfig config) {
        List<BusinessTabItem> tabs = config.tabs;
        if (tabs != null && tabs.size() > 0) {
            for (BusinessTabItem tabItem : tabs) {
                if (RouteType.Daijia.getCode() == RouteType.parsePageId(tabItem.eventType)) {
                    return tabItem.configData;
                }
            }
        }
        return null;
    }

    /**
     * Hidden uses GONE, so the strip takes no space in the layout.
     */
    public void setShown(boolean isShow) {
        if(isShow) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
