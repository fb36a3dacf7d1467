/*
 * Side menu panel with a profile header and a vertical list of entries for orders, wallet, coupons
 * and settings. buildMenu assembles and sorts the entries and installs a fresh adapter whose click
 * callback routes each entry type to a page. It also fills the header from the current account
 * info. It runs once at construction and again on each activate, which also posts a login-state
 * event; deactivate posts the opposite event. The panel starts invisible until show is called, and
 * it listens on the global event bus only while attached to a window, updating the header when
 * user info changes.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.order.event.ObjectNotifyEvent;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.beans.MenuItem;
import cn.obbetor.android.client.module.account.event.LoginStateEvent;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.view.SpacingItemDecoration;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MenuView extends LinearLayout implements View.OnClickListener {
    /**
     * Type keys stored in each MenuItem and matched by the click callback in buildMenu.
     */
    public static final String TYPE_ORDER = "order";
    public static final String TYPE_WALLET = "wallet";
    public static final String TYPE_COUPON = "coupon";
    public static final String TYPE_SETTINGS = "settings";

    public ImageView avatarView;
    public TextView nameView;
    public TextView levelView;
    public RecyclerView menuView;
    private MenuAdapter menuAdapter;
    private Context context;
    /**
     * Set by activate and cleared by deactivate.
     */
    public boolean active;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates into this layout itself, so the ids below are looked up among its children.
        LayoutInflater.from(context).inflate(R.layout.menu_main_layout, this);
        avatarView = findViewById(R.id.id_iv_profile_photo);
        nameView = findViewById(R.id.id_tv_profile_name);
        levelView = findViewById(R.id.id_tv_profile_level);
        menuView = findViewById(R.id.id_rv_menu_func);

        avatarView.setOnClickListener(this);

        // The panel stays hidden until show is called.
        setVisibility(View.INVISIBLE);

        buildMenu();
    }

    /**
     * Bus registration is tied to window attachment, so onUserInfoChanged fires only while the
     * panel is in a window, and a detach always unregisters it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any page is opened.
        if (ScreenUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.id_iv_profile_photo:
                AppConstants.DRIVER_SERVICE.openPage(getContext(), RouteType.MyAccount.getCode());
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized on this view, so two calls cannot interleave their adapter and header updates.
     */
    private synchronized void buildMenu() {
        List<MenuItem> items = new ArrayList<>();

        // The third MenuItem argument is the sort index; order, wallet, coupon and settings use 0
        // to 3.
        items.add(new MenuItem(TYPE_ORDER, "订单", 0, "", R.drawable.ic_menu_order, ""));

        // Wallet shows for no account, non-enterprise accounts ("Y" flag absent), or enterprise
        // accounts whose enterpriseType is 1.
        if (AccountManager.getAccountInfo() == null
                || !"Y".equals(AccountManager.getAccountInfo().isEnterpriseUser)
                || AccountManager.getAccountInfo().enterpriseType == 1) {
            items.add(new MenuItem(TYPE_WALLET, "钱包", 1, "", R.drawable.ic_menu_wallet, ""));
        }

        items.add(new MenuItem(TYPE_COUPON, "代驾券", 2, "", R.drawable.ic_menu_coupon, ""));
        items.add(new MenuItem(TYPE_SETTINGS, "设置", 3, "", R.drawable.ic_menu_setting, ""));

        // Orders entries by ascending index, and a null entry compares as equal; with the wallet
        // left out, the list stays order, coupon, settings.
        Collections.sort(items, new Comparator<MenuItem>() {
            @Override
            public int compare(MenuItem o1, MenuItem o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                return o1.index - o2.index;
            }
        });

        menuAdapter = new MenuAdapter(getContext(), items);
        // Maps the clicked type string to a numeric id, then the id to its destination; an unknown
        // type becomes -1 and does nothing.
        menuAdapter.setClickCallback(type -> {
            int id = -1;
            switch (type) {
                case TYPE_ORDER:
                    id = 0;
                    break;
                case TYPE_WALLET:
                    id = 1;
                    break;
                case TYPE_COUPON:
                    id = 2;
                    break;
                case TYPE_SETTINGS:
                    id = 3;
                    break;
                default:
                    id = -1;
                    break;
            }
            switch (id) {
                case 0:
                    AppConstants.DRIVER_SERVICE.openPage(getContext(), RouteType.HistoryOrder.getCode());
                    break;
                case 1:
                    AppConstants.DRIVER_SERVICE.openPage(getContext(), RouteType.MyWallet.getCode());
                    break;
                case 2:
                    if (AccountManager.getUserInfo() != null) {
                        // The coupon page URL carries the session token and the user's phone as
                        // query parameters; without user info, a toast is shown instead.
                        String userCouponUrl = UrlConfig.getUserCouponUrl() + "?token=" + AccountManager.getToken() + "&phone="
                                + AccountManager.getUserInfo().phone;
                        EDJBaseWebViewActivity.start(getContext(), userCouponUrl, true, true);
                    } else {
                        ToastUtil.showMessage("登陆信息失效，请重新登陆");
                    }
                    break;
                case 3:
                    AppConstants.DRIVER_SERVICE.openPage(getContext(), RouteType.More.getCode());
                    break;
                default:
                    break;
            }
        });

        menuView.setAdapter(menuAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuView.setLayoutManager(layoutManager);
        // buildMenu runs again on every activate, so the spacing decoration is added only once
        // instead of stacking.
        if (menuView.getItemDecorationCount() == 0) {
            menuView.addItemDecoration(
                    new SpacingItemDecoration(DensityUtils.dpToPx(context, 0f), DensityUtils.dpToPx(context, 0.0f)));
        }


        // With no account info the list is still installed, but the header keeps whatever it
        // showed before.
        if (AccountManager.getAccountInfo() == null)
            return;

        nameView.setText(AccountManager.getAccountInfo().name);
        // Gender 1 picks the male avatar; any other value picks the female one.
        avatarView.setImageResource(AccountManager.getAccountInfo().gender == 1 ? R.drawable.ic_man : R.drawable.ic_woman);
        // Enterprise accounts, flagged with "Y", show a fixed enterprise label and icon; all
        // others show their levelDesc with the gold-level icon.
        levelView.setText("Y".equals(AccountManager.getAccountInfo().isEnterpriseUser) ? "企业会员" : AccountManager.getAccountInfo().levelDesc);
        if ("Y".equals(AccountManager.getAccountInfo().isEnterpriseUser)) {
            levelView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_enterprise), null, null, null);
        } else {
            levelView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_level_gold), null, null, null);
        }

    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Posts a logged-in LoginStateEvent, then rebuilds the entries and header so that wallet
     * visibility and profile match the current account.
     */
    public void activate() {
        active = true;
        AppConstants.GLOBAL_EVENT_BUS.post(new LoginStateEvent(true));
        buildMenu();
    }

    /**
     * Posts a logged-out LoginStateEvent; the entries and header are left as they are.
     */
    public void deactivate() {
        AppConstants.GLOBAL_EVENT_BUS.post(new LoginStateEvent(false));
        active = false;
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        ImageView redTagView;
        TextView nameView;
        TextView tipView;

        public MenuViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.id_iv_icon);
            redTagView = itemView.findViewById(R.id.id_iv_red_tag);
            nameView = itemView.findViewById(R.id.id_tv_name);
            tipView = itemView.findViewById(R.id.id_tv_tip);
        }

        /**
         * The red tag is shown only when the item's redTag is true, and is otherwise removed from
         * layout.
         */
        public void bind(MenuItem menuItem) {
            iconView.setImageResource(menuItem.iconRes);
            redTagView.setVisibility(menuItem.redTag ? View.VISIBLE : View.GONE);
            nameView.setText(menuItem.name);
            tipView.setText(menuItem.tip);
        }
    }


    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
        private List<MenuItem> items = new ArrayList<>();
        public Context context;
        private Consumer1<String> clickCallback;

        /**
         * Copies the given entries into its own list, so later additions or removals in the
         * caller's list do not reach the adapter.
         */
        public MenuAdapter(Context context, @NonNull List<MenuItem> menuItems) {
            this.context = context;
            items.clear();
            items.addAll(menuItems);
        }

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            holder.bind(items.get(position));
            // The listener captures the position at bind time and reports that item's type to the
            // callback; with no callback set, clicks do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (clickCallback != null) {
                    clickCallback.accept(items.get(position).type);
                }
            });
        }

        /**
         * Empties the list and refreshes the RecyclerView.
         */
        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_left_menu, parent, false));
        }

        public void setClickCallback(Consumer1<String> consumer) {
            this.clickCallback = consumer;
        }
    }

    /**
     * Main-thread handler that refreshes the header with the same rules as buildMenu; it does
     * nothing while no account info exists.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onUserInfoChanged(ObjectNotifyEvent event) {
        if (AccountManager.getAccountInfo() == null)
            return;

        nameView.setText(AccountManager.getAccountInfo().name);
        levelView.setText("Y".equals(AccountManager.getAccountInfo().isEnterpriseUser) ? "企业会员" : AccountManager.getAccountInfo().levelDesc);
        if ("Y".equals(AccountManager.getAccountInfo().isEnterpriseUser)) {
            levelView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_enterprise), null, null, null);
        } else {
            levelView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_level_gold), null, null, null);
        }
        avatarView.setImageResource(AccountManager.getAccountInfo().gender == 1 ? R.drawable.ic_man : R.drawable.ic_woman);

    }
}
