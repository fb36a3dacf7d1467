/*
 * A horizontal strip of order function entries built from a list of ServiceExtraItem.
 * updateFuncItems compares the new list with the one already shown and rebuilds the child views
 * only when they differ. When there are more than four entries, a synthetic "more" entry is put at
 * index 4, and only the first five entries are drawn. Clicks go to the static onFuncClick, which
 * sends custom-scheme URLs to the shared OrderListListener by route type, sends tel URLs to it
 * too, and hands any other URL to the driver service link handler. Badge dots are toggled later by
 * URL through the itemViews map.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.map.ServiceExtraItem;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.module.order.ui.current.OrderListListener;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ScreenUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFlowFuncView extends LinearLayout {

    /**
     * Number of regular entries drawn before the "more" entry; data entries from index 4 on are
     * not drawn and are reached only through the list passed on a SkipMore click.
     */
    private static final int MAX_VISIBLE_ITEMS = 4;
    /**
     * Static, so every instance shares the handler set by the most recent updateFuncItems call;
     * onFuncClick does nothing while it is null.
     */
    private static OrderListListener actionHandler;
    private final String moreScheme = "obbetor://" + -1;

    /**
     * 展示的功能项数据源
     */
    public List<ServiceExtraItem> items;
    /**
     * Maps each drawn entry's URL, including the "more" entry's, to its view, so setPointFlag can
     * find a view after the list is rebuilt.
     */
    Map<String, ConstraintLayout> itemViews;
    public int itemWidth;
    public int moreWidth;
    public int selectedIndex;

    public OrderFlowFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<>();
        itemViews = new HashMap<>();
        itemWidth = 0;
        selectedIndex = -1;
        moreWidth = DensityUtils.dpToPx(getContext(), 30); //“更多”入口的宽度
    }

    /**
     * 刷新功能区
     *
     * @param items 数据源
     */
    public void updateFuncItems(List<ServiceExtraItem> items, OrderListListener handler) {
        // The handler is stored before the empty check, so even an empty update replaces the
        // shared handler.
        actionHandler = handler;
        if (items == null || items.size() == 0) {
            removeAllViews();
            itemViews.clear();
            setVisibility(GONE);
            return;
        }

        boolean needUpdate = false;
        // this.items may already hold the inserted "more" entry, so when it has more than four
        // elements its size is one larger than the data it came from.
        if (this.items.size() <= MAX_VISIBLE_ITEMS) {
            if (this.items.size() != items.size()) {
                removeAllViews();
                itemViews.clear();
                needUpdate = true;
            }
        } else {
            // 固定展开显示4个，大于4个时最后一项为“更多”
            if (this.items.size() - 1 != items.size()) {
                removeAllViews();
                itemViews.clear();
                needUpdate = true;
            }
        }
        // Example: the old data has 6 entries, so this.items has 7 with "more" at index 4. If the
        // same 6 entries arrive, i = 0..3 compare directly, i = 4 compares old[5] with new[4], and
        // i = 5 compares old[6] with new[5]; no difference means no rebuild.
        for (int i = 0; i < Math.min(this.items.size(), items.size()); i++) {
            if (i < MAX_VISIBLE_ITEMS) {
                if (!this.items.get(i).equals(items.get(i))) {
                    needUpdate = true;
                    break;
                }
            } else {
                // 已插入“更多”项，之后的下标错开一位
                if (i + 1 < this.items.size() && !this.items.get(i + 1).equals(items.get(i))) {
                    needUpdate = true;
                    break;
                }
            }
        }
        if (needUpdate) {
            EdjLogger.error("订单流", " >>> func数据源变化，刷新");
            this.items.clear();
            this.items.addAll(items);

            removeAllViews();
            itemViews.clear();
            setVisibility(VISIBLE);

            // update items width
            if (this.items.size() <= MAX_VISIBLE_ITEMS) {
                // Width is shared among all items after subtracting the 0.5dp dividers between
                // them; e.g. 3 items in 300px with 1px dividers gives (300 - 2) / 3 = 99px each.
                // Before the first layout pass the measured width is 0, so the items share the
                // row by weight (addFuncViews), which gives them this width once it is laid out.
                itemWidth = (getMeasuredWidth() - (this.items.size() - 1) * DensityUtils.dpToPx(getContext(), 0.5f)) / this.items.size();
            } else {
                // The "more" entry has an empty title and carries moreScheme as its URL, so it is
                // registered in itemViews and routed like any other entry.
                ServiceExtraItem moreItem = new ServiceExtraItem();
                moreItem.setTitle("");
                moreItem.setUrl(moreScheme);
                this.items.add(MAX_VISIBLE_ITEMS, moreItem);
                // Four regular entries share the width that is left after the fixed "more" width
                // and four dividers; e.g. 400px wide, 90px for "more" and 2px dividers give (400 -
                // 90 - 8) / 4 = 75px each.
                itemWidth = (getMeasuredWidth() - moreWidth - DensityUtils.dpToPx(getContext(), 0.5f) * MAX_VISIBLE_ITEMS) / MAX_VISIBLE_ITEMS;
            }

            addFuncViews(this.items);
            // Empty hook that runs only after a rebuild, not when the update is skipped.
            onRefreshed();
        }
    }

    /**
     * Child views stay attached, but with items empty the next non-empty update always finds a
     * size mismatch and rebuilds.
     */
    public void clearItems() {
        items.clear();
        itemViews.clear();
    }

    public void refreshItem(String itemUrl, int badgeNum) {
        if (TextUtils.isEmpty(itemUrl)) {
            return;
        }
        itemViews.get(itemUrl);
    }

    /**
     * True only for a URL with the custom scheme whose parsed page id maps to RouteType.SkipMore.
     */
    public static boolean isSkipMore(ServiceExtraItem item) {
        boolean bl = false;
        if (item != null && !TextUtils.isEmpty(item.getUrl())) {
            String url = item.getUrl();
            if (url.startsWith("obbetor://")) {
                int pageId = RouteType.parsePageId(url);
                if (RouteType.fromCode(pageId) == RouteType.SkipMore) {
                    bl = true;
                }
            }
        }
        return bl;
    }

    private void addFuncViews(final List<ServiceExtraItem> listItems) {

        // Four regular entries plus the "more" entry.
        int maxItemCount = 5;
        int mSize = Math.min(listItems.size(), maxItemCount);

        for (int i = 0; i < mSize; i++) {
            ConstraintLayout funcItemView = (ConstraintLayout) View.inflate(getContext(), R.layout.func_item, null);

            ImageView icon = funcItemView.findViewById(R.id.id_iv_func_icon);
            TextView title = funcItemView.findViewById(R.id.id_tv_func_title);
            ImageView pointFlag = funcItemView.findViewById(R.id.id_iv_point_flag);

            // Index 4 exists only when updateFuncItems inserted the "more" entry, because
            // otherwise the list has at most four elements.
            if (i == MAX_VISIBLE_ITEMS) {
                // more item
                funcItemView.setLayoutParams(new LinearLayout.LayoutParams(moreWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) icon.getLayoutParams();
                layoutParams.height = DensityUtils.dpToPx(getContext(), 28);
                icon.setLayoutParams(layoutParams);
                icon.setImageResource(R.drawable.bar_icon_more01);
                title.setVisibility(View.GONE);

            } else {
                // Regular entries get zero width and weight 1, so they split equally whatever
                // space the "more" entry and dividers leave.
                funcItemView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                RequestBuilder<Drawable> load = Glide
                        .with(EDJApp.getInstance())
                        .load(TextUtils.isEmpty(listItems.get(i).getIcon()) ? listItems.get(i).priority : listItems.get(i).getIcon());
                load.skipMemoryCache(false).into(icon);
            }
            title.setText(listItems.get(i).getTitle());

            // Copied into a local so the lambda captures this iteration's index.
            int index = i;
            funcItemView.setOnClickListener(v -> onFuncClick(listItems, listItems.get(index)));

            addView(funcItemView);
            // Entries with the same URL overwrite each other here, so only the last view drawn for
            // a URL is reachable by setPointFlag.
            itemViews.put(listItems.get(i).getUrl(), funcItemView);

            // Dividers go between entries only, so n entries get n - 1 dividers, which matches the
            // width arithmetic in updateFuncItems.
            if (i < mSize - 1) {
                View divine = new View(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getContext(), 0.5f), DensityUtils.dpToPx(getContext(), 28));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                divine.setLayoutParams(layoutParams);
                divine.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.color_c2c4c9)));

                addView(divine);
            }
        }
    }

    public void onRefreshed() {
    }

    /**
     * skipMoreData is the full list, including the "more" entry and the entries past it, and is
     * forwarded unchanged on a SkipMore click.
     */
    public static void onFuncClick(List<ServiceExtraItem> skipMoreData, ServiceExtraItem item) {
        if (item != null && !TextUtils.isEmpty(item.getUrl()) && actionHandler != null) {
            String url = item.getUrl();
            if (url.startsWith("obbetor://")) {
                int pageId = RouteType.parsePageId(url);

                // Each matched route calls one handler callback and returns; a route not listed
                // here leaves the switch and reaches the generic link handling below.
                switch (RouteType.fromCode(pageId)) {
                    case OrderFlowChatEntry:
                        // ScreenUtil.isFastClick gates the action so that a rapid second tap is
                        // ignored.
                        if (!ScreenUtil.isFastClick()) {
                            actionHandler.onOrderCancelled(item);
                        }
                        return;

                    case CallPolice:
                        if (!ScreenUtil.isFastClick()) {
                            actionHandler.onOrderUpdated(item);
                        }
                        return;

                    case JourneyShare:
                        if (!ScreenUtil.isFastClick()) {
                            actionHandler.onOrderCompleted(item);
                        }
                        return;

                    case CancelOrder:
                        if (!ScreenUtil.isFastClick()) {
                            actionHandler.onRefresh();
                        }
                        return;

                    // Unlike the other routes, this one is not gated by the fast-click check.
                    case SkipMore:
                        actionHandler.onOrdersUpdated(skipMoreData);
                        return;

                    case OrderFlowModifyDestination:
                        if (!ScreenUtil.isFastClick()) {
                            actionHandler.onResume();
                        }
                        return;

                    case OrderFlowModifyContact:
                        if (!ScreenUtil.isFastClick()) {
                            actionHandler.onStart();
                        }
                        return;

                }
            } else if (url.startsWith("tel")) {
                if (!ScreenUtil.isFastClick()) {
                    actionHandler.onOrderAccepted(item);
                }
                return;
            }

            // Reached by other URL schemes and by custom-scheme routes not matched above.
            if (!ScreenUtil.isFastClick()) {
                // An entry titled "cancel order" first asks for confirmation in a two-button
                // dialog on the top activity.
                if ("取消订单".equals(item.getTitle())) {
                    DialogUtils.showTwoButtonDialog(EDJApp.getInstance().getTopActivity(), "", "确认要取消当前订单吗？", "取消", "确定",
                            (dialog, btnType) -> {
                                dialog.dismiss();
                                // Only the right button, labelled "confirm", opens the link; both
                                // buttons dismiss the dialog.
                                if (btnType == ButtonDialog.ButtonType.RIGHT) {
                                    AppConstants.DRIVER_SERVICE.handleLink(url);
                                }
                            });
                } else {
                    AppConstants.DRIVER_SERVICE.handleLink(url);
                }
            }
        }
    }

    /**
     * Shows the entry's dot when badgeNum is above zero and hides it otherwise; does nothing for
     * an empty or unknown URL.
     */
    public void setPointFlag(String itemUrl, int badgeNum) {
        if (!TextUtils.isEmpty(itemUrl) && itemViews.get(itemUrl) != null) {
            ImageView pointFlag = itemViews.get(itemUrl).findViewById(R.id.id_iv_point_flag);
            if (pointFlag != null) {
                if (badgeNum > 0) {
                    pointFlag.setVisibility(VISIBLE);
                } else {
                    pointFlag.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * True only for a URL with the custom scheme whose page id maps to
     * RouteType.OrderFlowChatEntry.
     */
    public static boolean isChatEntry(ServiceExtraItem item) {
        boolean bl = false;
        if (item != null && !TextUtils.isEmpty(item.getUrl())) {
            String url = item.getUrl();
            if (url.startsWith("obbetor://")) {
                int pageId = RouteType.parsePageId(url);
                if (RouteType.fromCode(pageId) == RouteType.OrderFlowChatEntry) {
                    bl = true;
                }
            }
        }
        return bl;
    }
}
