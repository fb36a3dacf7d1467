/*
 * Every member is static and plain: setters assign, getters return the stored object itself, so
 * callers share and can mutate lists and maps. findPromo reads the two tab lists, while reset and
 * clear each null out a separate group of fields; state outside those groups (driver background,
 * splash, selection, flags) survives both calls.
 */
package cn.obbetor.android.client.config2;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.config.model.PromoEntry;
import cn.obbetor.android.client.map.BlockInfo;
import cn.obbetor.android.client.map.coupons.Coupon;
import cn.obbetor.android.client.model.beans.DefineLongInstance;
import cn.obbetor.android.client.model.beans.DriverBackground;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.Splash;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.safecenter.model.ReportPoliceSaveData;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.route.home.homeview.OrderAd;

/**
 * Process-wide state shared by the home, order and address screens: the selected place, nearby
 * drivers, dynamic fee, coupons, pending links and app foreground/background flags. Everything is
 * held in static fields and lives as long as the process.
 */
public class AddressSelectionState {

    /** Home tab (daijia) entries of the order page. */
    public static final List<PromoEntry> HOME_TAB_ITEMS = new ArrayList<>();
    /** Car-life tab entries of the order page. */
    public static final List<PromoEntry> CARLIFE_ITEMS = new ArrayList<>();
    /** Entries used when the tab config supplies none. */
    public static List<PromoEntry> defaultTabEntries;
    /** Widgets of the order page by view id. */
    public static Map<Integer, View> configViews = new HashMap<>();

    /**
     * Both DynamicFeeInfo fields are set to null by reset, so readers must handle null after it.
     */
    public static DynamicFeeInfo dynamicFeeInfo;
    public static DynamicFeeInfo dynamicFee;
    /** Number of drivers asked for on the order page. */
    public static int driverCount = 1;
    /**
     * availableCoupons, estimateParams and estimateParamJson are also dropped by reset.
     */
    public static List<Coupon> availableCoupons;
    public static String estimateParams;
    public static String estimateParamJson;

    public static List<ReportPoliceSaveData> reportPoliceDataList;
    public static SafeEnterData safeCenterData;

    /**
     * reset nulls selectedLatLng, but nearbyLocation and currentCityId keep their values.
     */
    public static LatLng selectedLatLng;
    public static LatLng nearbyLocation;
    public static String currentCityId;
    public static boolean cityChanged;
    public static Object current;

    /**
     * These five link fields are nulled by clear; promoUrl, sniff and thirdAppInstalledJson below
     * are not.
     */
    public static String pendingUrl;
    public static String pendingLink;
    public static String pendingAction;
    public static String pushUrl;
    public static String pushH5Url;
    public static String promoUrl;
    public static String sniff;
    public static String thirdAppInstalledJson;

    public static boolean openedFromLink;
    public static boolean fromSchemeLink;
    public static boolean showGroundOnStart;
    public static boolean dialogsShown;
    public static boolean exitOnBack;
    public static boolean appForeground;
    public static boolean inBackground;
    public static boolean screenOff;
    public static boolean levelUpPending;
    /**
     * The only flag that starts true; every other boolean here starts false.
     */
    public static boolean notificationEnabled = true;

    /**
     * Null until setNearbyDrivers runs and again after reset, so getDrivers can return null.
     */
    private static List<DriverInfo> drivers;
    private static DriverBackground driverBackground;
    private static DefineLongInstance defineLongInstance;
    /**
     * Null until setOrderAds and again after clear, so getOrderAdMap can return null.
     */
    private static HashMap<String, OrderAd> orderAdMap;
    /**
     * Final and never null; saveBlocks with an existing key replaces that key's list rather than
     * merging.
     */
    private static final Map<String, List<BlockInfo>> blocks = new HashMap<>();
    private static Splash splash;
    private static HashMap selection;
    private static boolean selected;
    private static boolean active;
    private static boolean relocateFlag;

    public static List<DriverInfo> getDrivers() {
        return drivers;
    }

    public static void setNearbyDrivers(List<DriverInfo> list) {
        drivers = list;
    }

    public static DriverBackground getDriverBackground() {
        return driverBackground;
    }

    public static void setDriverBackground(DriverBackground background) {
        driverBackground = background;
    }

    public static void setDefineLongInstance(DefineLongInstance instance) {
        defineLongInstance = instance;
    }

    public static HashMap<String, OrderAd> getOrderAdMap() {
        return orderAdMap;
    }

    public static void setOrderAds(HashMap<String, OrderAd> ads) {
        orderAdMap = ads;
    }

    public static void saveBlocks(String key, List<BlockInfo> ads) {
        blocks.put(key, ads);
    }

    public static void removeBlocks(String key) {
        blocks.remove(key);
    }

    public static Splash getSplash() {
        return splash;
    }

    public static void setSplash(Splash value) {
        splash = value;
    }

    public static void setSelection(HashMap value) {
        selection = value;
    }

    public static void setSelected(boolean value) {
        selected = value;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static void setRelocateFlag(boolean value) {
        relocateFlag = value;
    }

    /**
     * The home or car-life entry whose event type is the given link, or null.
     */
    public static PromoEntry findPromo(String actionUrl) {
        // Home entries are searched before car-life ones, so if both lists hold an entry with
        // eventType "x", findPromo("x") returns the home one. Entries with a null eventType are
        // skipped, and a null actionUrl matches nothing because equals(null) is false.
        for (PromoEntry entry : HOME_TAB_ITEMS) {
            if (entry.eventType != null && entry.eventType.equals(actionUrl)) {
                return entry;
            }
        }
        for (PromoEntry entry : CARLIFE_ITEMS) {
            if (entry.eventType != null && entry.eventType.equals(actionUrl)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Forgets the order-related state: drivers, dynamic fee, coupons and estimate parameters.
     */
    public static void reset() {
        // Only order state is dropped here; pending links, ads, blocks, splash and
        // driverBackground are left as they are.
        drivers = null;
        defineLongInstance = null;
        dynamicFeeInfo = null;
        dynamicFee = null;
        availableCoupons = null;
        estimateParams = null;
        estimateParamJson = null;
        selectedLatLng = null;
    }

    /**
     * Forgets the pending links and cached ads and blocks.
     */
    public static void clear() {
        pendingUrl = null;
        pendingLink = null;
        pendingAction = null;
        pushUrl = null;
        pushH5Url = null;
        orderAdMap = null;
        // The final map is emptied in place, so any caller holding it sees it empty; clear leaves
        // the drivers and fee fields untouched.
        blocks.clear();
    }
}
