/*
 * Shows one tab per order row, and only when there are at least two orders. updateTabs saves the
 * row count, then in a posted runnable moves the old tab holders into a reuse pool, builds holders
 * from each row's order state and selects the requested index. Selecting a tab highlights it,
 * unhighlights the others and reports the index to the listener, with a flag that is false for the
 * first report after each rebuild. TabItemHolder objects are reused from the pool so their layouts
 * are mapped only once. The listener also receives size changes, plus one forced report after the
 * first update.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.SetList;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@ViewMapping(R.layout.view_order_tabs)
public class OrderTabsView extends ConstraintLayout {
    /**
     * Holders currently shown, in tab order; a holder's position here matches its bound index.
     */
    private List<TabItemHolder> tabs = new ArrayList<>();
    /**
     * Holders removed by clearTabViews, waiting to be reused by createTab.
     */
    private List<TabItemHolder> recycledTabs = new ArrayList<>();
    @ViewMapping(R.id.id_cl_tabs_container)
    private ConstraintLayout tabsContainer;
    @ViewMapping(R.id.ll_item_container)
    private LinearLayout itemContainer;
    private OrderTabsListener listener;

    private int containerWidth;
    private int tabCount;
    /**
     * -1 means no tab is selected; it is reset on each rebuild so selectTab does not skip the
     * first selection.
     */
    private int selectedIndex = -1;

    /**
     * Passed to the listener as userAction. It is false for the first report after a rebuild and
     * true after that. If the initial selection is negative nothing is reported, so the first tap
     * is also passed as false.
     */
    private boolean selectionNotified = false;
    private List<Integer> pendingIndices = new ArrayList<>();
    /**
     * Makes sure the listener gets one size report after the first update, even if onSizeChanged
     * has already fired before the listener was set.
     */
    private boolean firstLayout = true;

    public OrderTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.weight = 1;
        // The annotated container fields are used right after this call, so the mapped layout must
        // be added before anything touches them.
        addView(ViewMapUtil.map(this), lp);

        // The width is read in a posted runnable because it is still 0 while the constructor runs.
        tabsContainer.post(() -> containerWidth = tabsContainer.getWidth());
    }

    private void clearTabViews() {
        // Holders are kept for reuse instead of being discarded, which avoids mapping their layout
        // again.
        itemContainer.removeAllViews();
        recycledTabs.addAll(tabs);
        tabs.clear();
    }

    private void notifySelected(int index) {
        // A negative index, such as the reset value -1, is never reported.
        if (index < 0) return;
        if (listener != null) {
            listener.onTabSelected(OrderTabsView.this, index, selectionNotified);
        }
        selectionNotified = true;
    }

    private void selectTab(int index) {
        // Tapping the tab that is already selected does nothing, so the listener gets no repeat
        // report.
        if (index == selectedIndex) return;
        selectedIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
        }
        notifySelected(index);
    }

    /**
     * A null list counts as zero rows. The count is saved now, but the views are rebuilt later in
     * a posted runnable, which still reads the passed entries.
     */
    public void updateTabs(SetList<OrdersActivity.OrderRow> entries, int selection) {
        if (entries != null) {
            tabCount = entries.size();
        } else {
            tabCount = 0;
        }
        post(() -> {
            clearTabViews();
            selectedIndex = -1;
            // With one or no orders, both containers are hidden and no tab is selected.
            if (tabCount < 2) {
                tabsContainer.setVisibility(GONE);
                itemContainer.setVisibility(GONE);
            } else {
                itemContainer.setVisibility(VISIBLE);
                tabsContainer.setVisibility(VISIBLE);
                selectionNotified = false;
                for (int i = 0; i < tabCount; i++) {
                    TabItemHolder holder = createTab(i, entries.get(i).state);
                    tabs.add(holder);
                }
                selectTab(selection);
            }
            if (firstLayout) {
                if (listener != null) {
                    listener.onSizeChanged(getWidth(), getHeight());
                }
                firstLayout = false;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (listener != null) {
            listener.onSizeChanged(w, h);
        }
    }

    private TabItemHolder createTab(int index, OrderStatus orderStatus) {
        TabItemHolder tabHolder;
        // Takes the first pooled holder when one exists and creates a new one only when the pool
        // is empty.
        if (recycledTabs.size() > 0) {
            tabHolder = recycledTabs.get(0);
            recycledTabs.remove(0);
        } else {
            tabHolder = new TabItemHolder();
        }

        // A reused holder may still be marked selected from its earlier use, so it is cleared
        // before it is rebound.
        tabHolder.reset();
        tabHolder.bindIndex(index);
        tabHolder.setOrderState(orderStatus);

        // A width of 0 with weight 1 splits the row evenly, for example three tabs each get a
        // third.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
        lp.weight = 1;
        itemContainer.addView(tabHolder.itemView, lp);
        // The click reads the holder's current index, which bindIndex updates each time the holder
        // is reused.
        tabHolder.itemView.setOnClickListener(v -> selectTab(tabHolder.getIndex()));
        return tabHolder;
    }

    public void setListener(OrderTabsListener listener) {
        this.listener = listener;
    }

    /**
     * An index outside the current tabs is ignored.
     */
    public void setTabStatus(int tab, OrderStatus orderStatus) {
        if (tab >= 0 && tab < tabs.size()) {
            tabs.get(tab).updateIcon(orderStatus);
        }
    }

    /**
     * Icon slots by position: 0 calling, 1 accepted, 2 driving, 3 complete; pressedIcons uses the
     * same order.
     */
    public int[] normalIcons = {R.drawable.bar_icon_calling_normal, R.drawable.bar_icon_accept_normal
            , R.drawable.bar_icon_driving_normal, R.drawable.bar_icon_complete_normal};

    public int[] pressedIcons = {R.drawable.bar_icon_calling_pressed, R.drawable.bar_icon_accept_pressed
            , R.drawable.bar_icon_driving_pressed, R.drawable.bar_icon_complete_pressed};

    @ViewMapping(R.layout.item_orders_tab)
    class TabItemHolder {
        @ViewMapping(R.id.id_iv_state)
        private ImageView stateIcon;
        @ViewMapping(R.id.tv_title)
        private TextView titleView;
        @ViewMapping(R.id.view_line)
        private View lineView;

        private View itemView;

        private boolean selected = false;
        private int index;

        private OrderStatus orderState = OrderStatus.Unknown;

        public TabItemHolder() {
            itemView = ViewMapUtil.map(this);
        }

        /**
         * Calling1 and Calling2 use slot 0, Accepted and Waiting slot 1, Driving slot 2, and every
         * other state slot 3. The pressed or normal variant follows the selection at the time of
         * the call.
         */
        public void updateIcon(OrderStatus orderStatus) {
            switch (orderStatus) {
                case Calling1:
                case Calling2:
                    stateIcon.setImageResource(selected ? pressedIcons[0] : normalIcons[0]);
                    break;
                case Accepted:
                case Waiting:
                    stateIcon.setImageResource(selected ? pressedIcons[1] : normalIcons[1]);
                    break;
                case Driving:
                    stateIcon.setImageResource(selected ? pressedIcons[2] : normalIcons[2]);
                    break;
                default:
                    stateIcon.setImageResource(selected ? pressedIcons[3] : normalIcons[3]);
                    break;
            }
        }

        public void setSelected(boolean selected) {
            // Returns when nothing changes, which avoids recolouring the title again.
            if (selected == this.selected) return;
            if (selected) {
                lineView.setVisibility(VISIBLE);
                titleView.setTextColor(OrderTabsView.this.getResources().getColor(R.color.color_19191A));
            } else {
                lineView.setVisibility(GONE);
                titleView.setTextColor(OrderTabsView.this.getResources().getColor(R.color.color_646566));
            }
            this.selected = selected;
        }

        public void reset() {
            setSelected(false);
        }

        public int getIndex() {
            return index;
        }

        public void bindIndex(int index) {
            this.index = index;
            // Titles are numbered from 1, so index 0 shows "订单1"; the fixed locale keeps the
            // digits consistent.
            titleView.setText(String.format(Locale.CHINA, "订单%d", index + 1));
        }

        public void setOrderState(OrderStatus orderStatus) {
            this.orderState = orderStatus;
            updateIcon(orderStatus);
        }
    }
}
