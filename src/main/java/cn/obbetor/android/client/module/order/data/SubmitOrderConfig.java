/*
 * Holds the order entry configuration: items parsed from JSON, home tab items rebuilt from promo
 * entries, and a few locally built entries such as call, park, SQ, remote and single items.
 * Lookups match entries by their booking type code and source string, while static helpers decide
 * whether an entry is enabled or needs a web view. The home tab lookups search the list that
 * initHomeTabItem rebuilds from AddressSelectionState, and that method announces over the global
 * event bus whether the female one-key and appointment tabs exist. The nested item type defines
 * the equality that the index lookups rely on.
 */
package cn.obbetor.android.client.module.order.data;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config.model.BaseConfig;
import cn.obbetor.android.client.config.model.BookingDispatchParameters;
import cn.obbetor.android.client.config.model.FemaleDriverParameters;
import cn.obbetor.android.client.config.model.HomeUserSwitchConfig;
import cn.obbetor.android.client.config.model.LongDistanceParameters;
import cn.obbetor.android.client.config.model.PromoEntry;
import cn.obbetor.android.client.d.events.FemaleVisiableEvent;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.model.beans.FemaleVisiable;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderWebView;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubmitOrderConfig {
    /**
     * Source value that marks the home entry in items; getHomeItem and getDefaultItem look for it.
     */
    private static final String HOME_ORDER_SOURCE = "-1000";

    @SerializedName("items")
    public List<SubmitOrderConfigItem> items = new ArrayList<>();

    @SerializedName("homeTabItems")
    private List<SubmitOrderConfigItem> homeTabItems = new ArrayList<>();

    /**
     * parkItem, sqItem and mCallItem are built on first request and the same instance is returned
     * afterwards.
     */
    private SubmitOrderConfigItem parkItem;

    private SubmitOrderConfigItem sqItem;

    private SubmitOrderConfigItem mCallItem;

    private boolean containsItem(List<SubmitOrderConfigItem> submitOrderConfigItemList,
                                 String source, String bookingType) {
        // A null or empty list contains nothing; otherwise the first item whose source and booking
        // type both match decides.
        if (submitOrderConfigItemList == null || submitOrderConfigItemList.isEmpty()) {
            return false;
        }

        for (SubmitOrderConfigItem item : submitOrderConfigItemList) {
            if (item.source.equals(source) && bookingType.equals(item.bookingType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a web view only for items whose action target starts with "http"; for a null item or
     * any other item the result is null.
     */
    public static SubmitOrderView createSubmitOrderView(SubmitOrderConfigItem item){
        if (item == null){
            return null;
        }
        // 网页项
        if(item.isWebViewItem()){
            return new SubmitOrderWebView(EDJApp.getInstance(), null);
        }
        return null;
    }
    /**
     * 是否强制地址类有终点
     */
    public static boolean forceEndAddress() {
        // False while the switch config is not cached, so a missing config does not force a
        // destination.
        HomeUserSwitchConfig config = (HomeUserSwitchConfig) AppConfigManager.getInstance().getCached(HomeUserSwitchConfig.class);
        return config != null && config.inputDestination;
    }

    /**
     * Searches only homeTabItems, skipping entries with no booking type; the first match on type
     * code and source is returned, else null.
     */
    private SubmitOrderConfigItem getHomeTabItem(String source, OrderType orderType) {
        for (SubmitOrderConfigItem item : homeTabItems) {
            if (item.bookingType == null) {
                continue;
            }
            if (item.bookingType.equals(orderType.getCode()) && item.source.equals(source)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only appointment items are gated: for source "0", "60" and "170" the matching cached
     * parameters must exist and report success, and any other source leaves config null so the
     * item is disabled. Non-appointment items are always enabled, and a null item never is.
     */
    public static boolean isEnabled(SubmitOrderConfigItem item) {
        if (item == null) {
            return false;
        }
        if (OrderType.Appointment.getCode().equals(item.bookingType)) {
            // 预约单判断是否开通预约单权限

            BaseConfig config = null;
            switch (item.source) {
                case "0":
                    config = (BaseConfig) AppConfigManager.getInstance().getCached(
                            BookingDispatchParameters.class);
                    break;
                case "60":
                    config = (BaseConfig) AppConfigManager.getInstance().getCached(
                            LongDistanceParameters.class);
                    break;
                case "170":
                    config = (BaseConfig) AppConfigManager.getInstance().getCached(FemaleDriverParameters.class);
                    break;
            }
            return config != null && config.isSuccess();
        }
        return true;
    }

    public int getCarlifeItemIndex(SubmitOrderConfigItem item) {
        // Relies on PromoEntry equality for the item wrapped in a new entry; -1 when it is not in
        // the list, as indexOf returns.
        return AddressSelectionState.CARLIFE_ITEMS.indexOf(new PromoEntry(item));
    }

    public SubmitOrderConfigItem getCallItem() {
        if (mCallItem == null) {
            mCallItem = new SubmitOrderConfigItem();
            mCallItem.source = "0";
            // Source "0" with the Multi type is exactly what isCallItem tests for.
            mCallItem.bookingType = OrderType.Multi.getCode();
        }
        return mCallItem;
    }

    public SubmitOrderConfigItem getCommonItem() {
        // Falls back to a built entry with id 1 when no promo is registered for the common order
        // route.
        PromoEntry item = AddressSelectionState
                .findPromo(RouteType.HomeCommonOrder.toString());
        if (item == null) {
            item = new PromoEntry(1, "日常", RouteType.HomeCommonOrder.toString());
        }
        return new SubmitOrderConfigItem(item);
    }

    public SubmitOrderConfigItem getConfigAppointmentItem() {
        // Unlike the call, park and SQ items, this, the remote and the single item are new objects
        // on every call.
        SubmitOrderConfigItem item = new SubmitOrderConfigItem();
        item.source = "0";
        item.bookingType = OrderType.Appointment.getCode();
        item.name = "预约";
        return item;
    }

    public SubmitOrderConfigItem getDefaultItem() {
        // Order of preference: the item with the home source, else the first level 0 item, else
        // null when there is none.
        SubmitOrderConfigItem item = getHomeItem();
        if (item == null) {
            List<SubmitOrderConfigItem> list = getItems(0);
            if (list.size() > 0) {
                item = list.get(0);
            }
        }
        return item;
    }

    /**
     * 获取女性司机服务,一键呼叫项
     */
    public SubmitOrderConfigItem getFemalOneKeyItem() {
        return getHomeTabItem("170", OrderType.OneKey);
    }

    /**
     * 获取女生司机服务,预约项
     */
    public SubmitOrderConfigItem getFemaleItem() {
        return getHomeTabItem("170", OrderType.Appointment);
    }

    public SubmitOrderConfigItem getHomeItem() {
        for (SubmitOrderConfigItem item : items) {
            // Looks only in the parsed items, not in the home tabs.
            if (item.source.equals(HOME_ORDER_SOURCE)) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return 得到主页导航某项的index
     */
    public int getHomeTabIndex(SubmitOrderConfigItem item) {
        // Uses SubmitOrderConfigItem.equals, so an item with the same action code, or the same
        // type, source and name, matches, not only the same object.
        return homeTabItems.indexOf(item);
    }

    public SubmitOrderConfigItem getItem(String source, OrderType orderType) {
        for (SubmitOrderConfigItem item : items) {
            // Items without a booking type cannot match any order type.
            if (item.bookingType == null) {
                continue;
            }
            if (item.bookingType.equals(orderType.getCode()) && item.source.equals(source)) {
                return item;
            }
        }
        return null;
    }

    public List<SubmitOrderConfigItem> getItems(int level) {
        ArrayList<SubmitOrderConfigItem> list = new ArrayList<SubmitOrderConfigItem>();
        for (SubmitOrderConfigItem item : items) {
            // Exact level match; items built from promo entries start at level 0.
            if (item.level == level) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 获取长途服务项
     */
    public SubmitOrderConfigItem getLongDistanceItem() {
        return getHomeTabItem("60", OrderType.Appointment);
    }

    public SubmitOrderConfigItem getParkItem() {
        if (parkItem == null) {
            parkItem = new SubmitOrderConfigItem();
            // Only the action target is set; booking type and source keep their empty defaults.
            parkItem.action_target = RouteType.Park.toString();
        }
        return parkItem;
    }

    public SubmitOrderConfigItem getRemoteItem() {
        SubmitOrderConfigItem item = new SubmitOrderConfigItem();
        item.source = "0";
        item.bookingType = OrderType.Remote.getCode();
        return item;
    }

    /**
     * @return 得到sq项
     */
    public SubmitOrderConfigItem getSQItem() {
        if (sqItem == null) {
            sqItem = new SubmitOrderConfigItem();
            sqItem.action_target = RouteType.SQ.toString();
        }

        return sqItem;
    }

    public SubmitOrderConfigItem getSingleItem() {
        SubmitOrderConfigItem item = new SubmitOrderConfigItem();
        item.bookingType = OrderType.Single.getCode();
        item.source = "0";
        // Level 1, unlike entries built from promo entries.
        item.level = 1;
        return item;
    }

    public void initHomeTabItem() {
        // Clearing first keeps repeated calls from adding duplicates.
        homeTabItems.clear();
        List<PromoEntry> homeTabEntryList = AddressSelectionState.HOME_TAB_ITEMS;
        // With no promo entries the list stays empty and no visibility event is posted.
        if (homeTabEntryList == null || homeTabEntryList.size() <= 0) {
            return;
        }
        for (PromoEntry promoEntry : homeTabEntryList) {
            SubmitOrderConfigItem submitOrderConfigItem = new SubmitOrderConfigItem(promoEntry);
            homeTabItems.add(submitOrderConfigItem);
        }
        // Both female flags travel in one event, so subscribers learn about the one-key and
        // appointment tabs together.
        boolean showFemaleOneKey = containsItem(homeTabItems, "170", OrderType.OneKey.getCode());
        boolean showFemaleAppointment = containsItem(homeTabItems, "170", OrderType.Appointment.getCode());

        AppConstants.GLOBAL_EVENT_BUS.post(new FemaleVisiableEvent(new FemaleVisiable(showFemaleOneKey, showFemaleAppointment)));
    }

    /**
     * One order entry, filled by Gson from the config JSON or copied from a PromoEntry; booking
     * type, source and business default to the empty string rather than null.
     */
    public static class SubmitOrderConfigItem implements Serializable {
        /**
         * ID
         */
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("level")
        public int level;

        @SerializedName("action_url")
        public String actionUrl;

        @SerializedName("alert")
        public String alert;

        @SerializedName("icon")
        public String icon;

        @SerializedName("enable")
        public boolean enable;

        public SubmitOrderConfigItem() {}

        /**
         * Maps promo fields onto item fields: the title fills both name and title, channel becomes
         * the booking type, event type becomes the action URL, and level is set to 0.
         */
        public SubmitOrderConfigItem(PromoEntry item) {
            this.id = item.id;
            this.name = item.title;
            this.title = item.title;
            this.level = 0;
            this.actionUrl = item.eventType;
            this.alert = item.alert;
            this.source = item.source;
            this.bookingType = item.channel;
            this.business = item.business;
            this.action_target = item.actionTarget;
        }

        /**
         * 预约单
         * 单次订购单
         * <p/>
         * 长途单
         */
        @SerializedName("booking_type")
        public String bookingType = "";

        /**
         * Compared as text by the predicates and isEnabled, against "0", "60", "170" and the home
         * source.
         */
        @SerializedName("source")
        public String source = "";


        @SerializedName("title")
        public String title;

        /**
         * Checked by isWebViewItem and isSQAnycallOrder; park and SQ items set only this field.
         */
        @SerializedName("action_target")
        public String action_target;

        @SerializedName("business")
        public String business = "";

        private Integer getActionCode(String actionUrl) {
            if (actionUrl == null) {
                return null;
            }
            // 只处理edaijia://123这类的，如果后面还有内容则不处理
            Pattern pattern = Pattern.compile("^edaijia://(\\d+)$");
            Matcher matcher = pattern.matcher(actionUrl);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
            return null;
        }

        public boolean isAppointment() {
            // A plain appointment needs source "0"; source "60" and "170" appointments are told
            // apart by isLongDistance and isFemaleAppointment.
            return OrderType.Appointment.getCode().equals(bookingType) && "0".equals(source);
        }

        /**
         * 是否是预约订单，女生司机预约,或者是长途预约
         */
        public boolean isAppointmentOrder() {
            return isAppointment() || isLongDistance() || isFemaleAppointment();
        }

        /**
         * 既不是普通预约单也不是长途单
         */
        public boolean isAppointmentOrderExceptFemale() {
            // A female appointment with source "170" therefore returns true here.
            return !isAppointment() && !isLongDistance();
        }

        public boolean isCallItem() {
            return "0".equals(source) && OrderType.Multi.getCode().equals(bookingType);
        }

        public boolean isConfigView() {
            // True for every entry except single orders and the anycall target.
            return !isSingle() && !isSQAnycallOrder();
        }

        /**
         * 是否是女性预约订单
         */
        public boolean isFemaleAppointment() {
            return OrderType.Appointment.getCode().equals(bookingType) && "170".equals(source);
        }

        /**
         * 是否是女性一键呼叫订单
         */
        public boolean isFemaleOneKey() {
            return OrderType.OneKey.getCode().equals(bookingType) && "170".equals(source);
        }

        /**
         * 是否女性订单
         */
        public boolean isFemaleOrder() {
            return isFemaleOneKey() || isFemaleAppointment();
        }

        public boolean isHomeItem() {
            // Home item means source "0" with the OneKey type; equals treats all such items as
            // equal.
            return "0".equals(source) && OrderType.OneKey.getCode().equals(bookingType);
        }

        public boolean isLongDistance() {
            return OrderType.Appointment.getCode().equals(bookingType) && "60".equals(source);
        }

        public boolean isMulti() {
            return OrderType.Multi.getCode().equals(bookingType);
        }

        public boolean isMultiOrOneKey() {
            return OrderType.OneKey.getCode().equals(bookingType)
                    || OrderType.Multi.getCode().equals(bookingType);
        }

        /**
         * 是否是新下单页样式订单(在选择地址页下单)
         */
        public boolean isNewAppointmentOrder() {
            // Extends the isAppointmentOrder group with the female one-key item.
            return isAppointment() || isLongDistance() || isFemaleAppointment()
                    || isFemaleOneKey();
        }

        /**
         * 是否设置代呼
         */
        public boolean isSQAnycallOrder() {
            // Exact comparison, so a target with extra text after the number does not count.
            return !TextUtils.isEmpty(action_target) && action_target.equals("obbetor://99");
        }

        public boolean isSingle() {
            return OrderType.Single.getCode().equals(bookingType);
        }

        /**
         * 是否是网页项
         */
        public boolean isWebViewItem() {
            // Prefix test, so both http and https targets count.
            return !TextUtils.isEmpty(action_target) && action_target.startsWith("http");
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SubmitOrderConfigItem)) {
                return false;
            }
            SubmitOrderConfigItem rhs = (SubmitOrderConfigItem) o;
            if (this.isHomeItem()) {
                return rhs.isHomeItem();
            } else {
                Integer lhsId = getActionCode(this.actionUrl);
                if (lhsId != null) {
                    Integer rhsId = rhs.getActionCode(rhs.actionUrl);
                    return lhsId.equals(rhsId);
                }
            }
            return (!TextUtils.isEmpty(rhs.bookingType) && !TextUtils.isEmpty(rhs.source)
                    && !TextUtils.isEmpty(rhs.name) && rhs.bookingType.equals(this.bookingType)
                    && rhs.source.equals(this.source) && rhs.name.equals(this.name));
        }
    }
}
