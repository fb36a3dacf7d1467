/*
 * Drives the order submission screen for a SubmitOrderView2. It builds the home tab and car-life
 * entry lists, either from a cached BusinessTabsConfig or from bundled JSON assets, and copies
 * them into the static lists in AddressSelectionState. It also tracks the booking choices: payment
 * type, driver count, appointment time and contact. Submission goes through validateSubmit, then
 * submitWithConfig. That method hands booked-ahead orders to AppointmentSubmitter and builds a
 * one-key request for every other order. Numeric error codes from that request decide which server
 * popup or redirect is shown. contactInfo, configItem, number and presetStartAddress are static,
 * so every instance shares them. initContactInfo must have set contactInfo before submitOrder
 * reads its phone.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.model.BusinessTabItem;
import cn.obbetor.android.client.config.model.BusinessTabsConfig;
import cn.obbetor.android.client.config.model.PromoEntry;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.RefreshEvent;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.order.booking.AppointmentSubmitter;
import cn.obbetor.android.client.order.booking.OrderInfo;
import cn.obbetor.android.client.order.booking.SubmitOrderBase;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.api.net.BaseResponse;
import cn.obbetor.android.client.api.model.DriverBookingList;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.UiConfig;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.request.AssetReader;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.model.beans.homeViews.ViewItem;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.mvp.Presenter;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.RealNameUtils;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.SubmitOrderViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Presenter for SubmitOrderView2. Nearly every public entry point first fetches the view and
 * returns when it is null, so calls made after the view detaches do nothing.
 */
public class SubmitPresenter extends Presenter<SubmitOrderView2> {


    public OrderInfo submitResult;
    /**
     * Order contact, shared by all instances because it is static. initContactInfo creates it,
     * isSelfContact compares its phone with the account phone, and submitOrder reads its phone
     * without a null check.
     */
    public static ContactInfo contactInfo;
    /**
     * Current submission config. isOneKeyBooking, isCallMoreAction and submitOrder tolerate null
     * here, but resetState dereferences it directly.
     */
    public static SubmitOrderConfig.SubmitOrderConfigItem configItem;
    /**
     * Requested driver count for the request model. A value above 1 makes isReadyToSubmit pass at
     * once and makes isOneKeyBooking false. resetState sets it back to 1.
     */
    public static int number = 1;
    public String orderId;
    /**
     * Latest estimate. submitOrder copies its channel, source and seq into the request, and the
     * success callback hands it back to the view.
     */
    public EstimateCost estimateCost;
    public EstimateCost lastEstimate;
    /**
     * Start address that takes precedence over the start view's address in submitOrder. It is
     * cleared at the end of every submitOrder call, so it applies to one request only.
     */
    public static LocationInfo presetStartAddress;
    /**
     * Payment choice, with values 0, 1 and 2 in this code. resetState picks 0 for CallMore
     * configs, which shows the "choose" label in updatePayment, and picks 1 otherwise.
     * getPayTypeCode turns this into the request code.
     */
    public int payType = 1;
    public String payTypeText;
    /**
     * Set by onSubmitStarted for appointment orders other than female ones. isDoubleTap measures
     * against it.
     */
    public long lastAppointmentTime;
    /**
     * Set true by markPendingBooking and back to false by resetState.
     */
    public boolean pendingBooking = false;
    /**
     * Index picked in the driver-count dialog, not the count itself. The count shown is index + 2.
     */
    public int driverCount = 0;
    public long lastSubmitTime;
    public String bookingType = OrderType.OneKey.getCode();
    public boolean needsRefresh = false;
    public UiView homeView;
    public boolean driverChosen;
    public boolean endAddressSet;
    /**
     * Extra parameters taken from the popup or redirect of a failed submission. They are sent with
     * the next submitOneKeyOrder call. A response without them clears and nulls this map.
     */
    public HashMap<String, String> appParams = null;
    public boolean isLongDistance;
    public CouponResponse couponResponse;
    /**
     * Picked appointment time in epoch milliseconds. 0 means not picked yet, and both
     * validateSubmit and isReadyToSubmit treat 0 as missing.
     */
    public long appointmentTime;
    /**
     * Created once by showTimePicker and reused afterwards.
     */
    private TimeSelectorDialog timeDialog;
    /**
     * Non-null while the city mismatch dialog is open, which stops a second one from stacking. Any
     * button click resets it to null.
     */
    private Dialog confirmDialog;
    public boolean contactChanged;

    /**
     * Daijia entries gathered by collectViews or distributeViews. loadViews clears this list and
     * copies it into AddressSelectionState.HOME_TAB_ITEMS.
     */
    private List<PromoEntry> daijiaViews = new ArrayList<>();
    /**
     * Daijia entries from the forceDestLocalViews asset. findViewByCode uses them as a lookup to
     * fill uiViews on the cached entries.
     */
    private List<PromoEntry> allViews = new ArrayList<>();
    private List<PromoEntry> carLifeViews = new ArrayList<>();
    /**
     * Created lazily by loadDefaultViews and kept for later calls.
     */
    private AssetReader fileLoader;
    /**
     * Page opened by showFemaleVerify.
     */
    private final static String FEMALE_VERIFY_URL = "https://h5.service.example/safety-center/index.html#/rn-auth?mFromHome=1";




    /**
     * True only when configItem exists, number is at most 1, the contact is the user, and the
     * booking type is OneKey or Multi with source "0". For example, number 2 returns false
     * whatever the config says. submitOrder uses this result to decide whether long-distance
     * requests get a subBusiness.
     */
    private boolean isOneKeyBooking() {
        SubmitOrderConfig.SubmitOrderConfigItem item = configItem;
        if (item != null) {
            String bookingType = item.bookingType;
            String source = item.source;
            if (number <= 1 && this.isSelfContact() &&
                    ((OrderType.OneKey.getCode().equals(bookingType) && "0".equals(source))
                            || (OrderType.Multi.getCode().equals(bookingType) && "0".equals(source)))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Rebuilds the tab entry lists. The cached tab config is used when present, with allViews
     * loaded first so that collectViews can copy uiViews into the entries. Without a cached
     * config, the default asset is used. The lists are then copied into the static
     * AddressSelectionState lists, and the order config is told to rebuild its home tab item.
     */
    public void loadViews(Context mContext) {
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        // Both lists are only ever appended to, so without these clears repeated calls would pile
        // up duplicate entries.
        this.daijiaViews.clear();
        this.carLifeViews.clear();
        // The static lists are refilled with addAll at the end, so they must be emptied first for
        // the same reason.
        AddressSelectionState.HOME_TAB_ITEMS.clear();
        AddressSelectionState.CARLIFE_ITEMS.clear();

        // getCached returns a plain object, hence the cast. A null result sends control to the
        // bundled default asset.
        BusinessTabsConfig tabCfg = (BusinessTabsConfig) AppConfigManager.getInstance().getCached(BusinessTabsConfig.class);
        if (tabCfg != null) {
            allViews = loadViewsFromAsset(mContext, "forceDestLocalViews.json");
            collectViews(tabCfg);
        } else {
            // tabCfg is null here. loadDefaultViews ignores the value passed in and parses its own
            // copy from the asset.
            loadDefaultViews(tabCfg, mContext);
        }
        // This runs only after the cached branch above, when it produced no daijia views.
        if (tabCfg != null && (this.daijiaViews == null || this.daijiaViews.size() <= 0)) {
            loadDefaultViews(tabCfg, mContext);
        }
        // Other screens read these static lists, so they are only filled after every fallback has
        // run.
        AddressSelectionState.HOME_TAB_ITEMS.addAll(this.daijiaViews);
        AddressSelectionState.CARLIFE_ITEMS.addAll(this.carLifeViews);

        SubmitOrderManager.getOrderConfig().initHomeTabItem();
    }


    /**
     * True when called within 800 ms of the last appointment start. For example, with
     * lastAppointmentTime at 10 000 ms, a call at 10 500 ms gives 500 < 800, so true. With the
     * initial value 0 this is false.
     */
    public boolean isDoubleTap() {
        return System.currentTimeMillis() - this.lastAppointmentTime < 800L;
    }

    /**
     * Maps payType to the request code: 1 gives 0, 2 gives 1, and any other value, including 0,
     * gives 0.
     */
    public int getPayTypeCode() {
        if (payType == 1) {
            return 0;
        } else if (payType == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * Only fills a missing contact for a logged-in user, so a contact chosen earlier survives
     * later calls. The name starts empty and the phone is copied from the account.
     */
    public void initContactInfo() {
        // 订单联系人信息初始化
        if (contactInfo == null && AccountManager.isLoggedIn()) {
            contactInfo = new ContactInfo();
            contactInfo.name = "";
            contactInfo.phone = AccountManager.getUserInfo().phone;
        }

    }



    /**
     * Null-safe check that the config's action URL routes to the CallMore page. resetState runs
     * the same route test without the null guards.
     */
    public boolean isCallMoreAction() {
        return configItem != null && !TextUtils.isEmpty(configItem.actionUrl)
                && RouteType.parsePageId(configItem.actionUrl) == RouteType.CallMore.getCode();
    }

    /**
     * Cash payment counts only for payType 2 on a multi-driver order. It is false when the view is
     * gone.
     */
    public boolean isCashPay() {
        SubmitOrderView2 view = getView();
        if(view == null){
            return false;
        }
        return (payType == 2 && view.isMultiOrder());
    }

    /**
     * Checks run in a fixed order. With no network, an error dialog is shown. When logged out, the
     * login prompt is shown. Only when both pass is the result `valid`, which is false when there
     * is no first activity or when ScreenUtil reports a fast repeat click.
     */
    public boolean checkBookingPreconditions() {
        Activity ctx = EDJApp.getInstance().getFirstActivity();
        boolean valid = ctx != null;
        if (ScreenUtil.isFastClick()) {
            valid = false;
        }
        if (!ScreenUtil.isNetworkAvailable(ctx)) {
            DialogUtils.showNetworkError(ctx);
        } else if (!AccountManager.isLoggedIn()) {
            LoginPrompt.show(ctx);
        } else {
          return valid;
        }
        return false;
    }

    /**
     * Treats the contact as the user when logged out or when no contact exists. Otherwise it
     * compares the contact phone with the account phone.
     */
    public boolean isSelfContact() {
        if (AccountManager.isLoggedIn() && contactInfo != null) {
            return AccountManager.getUserInfo().phone.equals(contactInfo.phone);
        }
        return true;
    }


     /**
      * Restores booking defaults between orders. It needs configItem to be non-null because the
      * route test below reads its action URL.
      */
     void resetState() {
         bookingType = OrderType.OneKey.getCode();
         number = 1;
         driverCount = 0;
         pendingBooking = false;
         needsRefresh = false;
         driverChosen = false;
         endAddressSet = false;

         // CallMore orders start with payType 0 so that the user must pick a method. Other orders
         // default to 1.
         if (RouteType.parsePageId(configItem.actionUrl) == RouteType.CallMore.getCode()) {
             payType = 0;
         } else {
             payType = 1;
         }

    }


    /**
     * The click is always logged. A logged-out user gets the login prompt, but only when a first
     * activity exists. A logged-in user who is female, or whose gender is neither female nor male,
     * gets the verification page. A male user gets a toast instead.
     */
    public void showFemaleVerify(Context mContext ) {
        EventUploader.logEvent(AnalyticsEvent.FemaleVerify.getCode(), ViewAction.Click.getValue());
        if (!AccountManager.isLoggedIn()) {
            Activity ctx = EDJApp.getInstance().getFirstActivity();
            if (ctx == null)
                return;
            LoginPrompt.show(ctx);
        } else {
            // Both branches that open the page log the same statistics event before opening it.
            if (AccountManager.getUserInfo().isFemale()) {
                StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click", "female_verify");
                AppConstants.DRIVER_SERVICE.openLink(mContext, FEMALE_VERIFY_URL);
            } else {
                if (!AccountManager.getUserInfo().isMale()) {
                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click", "female_verify");
                    AppConstants.DRIVER_SERVICE.openLink(mContext, FEMALE_VERIFY_URL);
                } else {
                    ToastUtil.showMessage(mContext.getResources().getString(R.string.sory_for_verify));
                }
            }
        }
    }

    /**
     * Order matters here: loadViews must fill AddressSelectionState.HOME_TAB_ITEMS before
     * SubmitOrderViews.initViews reads it. The container is shown only when a UiView matches the
     * item's action, and the end address hint is refreshed last.
     */
    public void initSubmitViews(LinearLayout layout,boolean isFirstUpdate, SubmitOrderConfig.SubmitOrderConfigItem item,
                               Context mContext, EndAddressView endAddress) {
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        if (item == null)
            return;
        loadViews(mContext);
        this.homeView = SubmitOrderViews.findUiViewByAction(item);
        if (this.homeView != null) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        SubmitOrderViews.initViews(mContext, AddressSelectionState.HOME_TAB_ITEMS, isFirstUpdate);
        view.showUiView(this.homeView);
        showEndPlaceHint(endAddress);


    }

    /**
     * Fills the lists from a cached config. Tabs are deduplicated by eventType first. Daijia tabs
     * have their entries appended and enriched with uiViews from allViews, and car-life tabs are
     * appended as they are.
     */
    public void collectViews(BusinessTabsConfig config) {
        if(config.tabs != null && config.tabs.size() > 0){
            List<BusinessTabItem> filtered = dedupeViews(config.tabs);;
            if(filtered != null && filtered.size() > 0){
                for(BusinessTabItem tab : filtered){
                    if(tab.configData != null){
                        if(RouteType.Daijia.getCode() == RouteType.parsePageId(tab.eventType)) {
                            daijiaViews.addAll(tab.configData);
                            // This loop walks the whole daijia list, including entries added from
                            // earlier tabs. An entry keeps its own uiViews when allViews has no
                            // match or the match has no uiViews.
                            for(int k = 0; k < daijiaViews.size(); k++){
                                if(!TextUtils.isEmpty(daijiaViews.get(k).eventType)){
                                    PromoEntry result = this.findViewByCode(daijiaViews.get(k).eventType);
                                    if(result != null && result.uiViews != null){
                                        daijiaViews.get(k).uiViews = result.uiViews;
                                    }
                                }
                            }

                        }
                        // This is a separate if rather than an else, so a tab whose parsed page id
                        // matched both codes would feed both lists.
                        if(RouteType.parsePageId(tab.eventType) == RouteType.CarLife.getCode()) {
                            carLifeViews.addAll(tab.configData);
                        }
                    }
                }
            }
        }
    }
    /**
     * Copies the hint of the "end_place" submit item onto the end address view. When there is no
     * view or no item, nothing changes.
     */
    public void showEndPlaceHint(EndAddressView endAddress){
        if(endAddress == null){
            return;
        }
        ViewItem viewItem = SubmitOrderViews.findSubmitItem("end_place");
        if(viewItem != null) {
            endAddress.setHint(viewItem.hint);
        }
    }

    /**
     * Reads a JSON asset and returns the entries of every daijia tab in it. The result is never
     * null. After a read or parse failure it holds whatever was collected before the failure,
     * which is usually empty.
     */
    public List<PromoEntry> loadViewsFromAsset(Context context, String assetName) {
        AssetReader reader = new AssetReader(context);
        List<PromoEntry> listTemp = new ArrayList<>();
        try {
            String data = reader.readAsset(assetName);
            BusinessTabsConfig cfg = AppConstants.GSON.fromJson(data, BusinessTabsConfig.class);
            if (cfg != null && cfg.tabs != null && cfg.tabs.size() > 0) {
                for (BusinessTabItem tab : cfg.tabs) {
                    if (tab.configData != null && RouteType.Daijia.getCode() ==
                            RouteType.parsePageId(tab.eventType)) {
                        listTemp.addAll(tab.configData);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed, so the caller continues with an empty or partial list.
            e.printStackTrace();
        }
        return listTemp;
    }

    /**
     * Fills the lists from the forceDestDefaultViews asset. It is used when no cached config
     * exists, or when the cached config produced no daijia entries.
     */
    private void loadDefaultViews(BusinessTabsConfig tabCfg, Context context) {
        if(fileLoader == null){
            fileLoader = new AssetReader(context);
        }
        String content = null;
        try{
            content = fileLoader.readAsset("forceDestDefaultViews.json");
            // The parameter is overwritten with the parsed asset, so whatever the caller passed
            // has no effect. A read or parse failure leaves the lists as they were.
            tabCfg =  AppConstants.GSON.fromJson(content, BusinessTabsConfig.class);
            distributeViews(tabCfg);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Keeps the first tab for each eventType and preserves the order. For example, tabs with event
     * types [A, B, A] become [A, B].
     */
    private List<BusinessTabItem> dedupeViews(List<BusinessTabItem> source){
        List<BusinessTabItem> filtered = new ArrayList<>();
        for(BusinessTabItem item : source){
            boolean hasDup = containsView(item.eventType,filtered);
            if(!hasDup){
                filtered.add(item);
            }
        }
        return filtered;
    }
    /**
     * Linear scan comparing event types with equals, so the tab's eventType must be non-null.
     */
    private boolean containsView(String eventType,List<BusinessTabItem> list){
        for(BusinessTabItem tab : list){
            if(eventType.equals(tab.eventType)){
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike collectViews, this neither deduplicates tabs nor copies uiViews. It only appends
     * daijia and car-life entries.
     */
    public void distributeViews(BusinessTabsConfig config) {
        if(config.tabs != null && config.tabs.size() > 0){
            for(BusinessTabItem tab : config.tabs){
                if(tab.configData != null){
                    int eventCode = RouteType.parsePageId(tab.eventType);
                    if(eventCode == RouteType.Daijia.getCode()) {
                        this.daijiaViews.addAll(tab.configData);
                    }
                    if(eventCode == RouteType.CarLife.getCode()) {
                        this.carLifeViews.addAll(tab.configData);
                    }
                }
            }
        }
    }
    /**
     * Returns the first allViews entry whose non-empty eventType equals the code, or null. The
     * caller passes only non-empty codes.
     */
    private PromoEntry findViewByCode(String code) {
        if(allViews == null){
            return null;
        }
        for (int j = 0; j < allViews.size(); j++) {
            if (!TextUtils.isEmpty(allViews.get(j).eventType) &&
                    code.equals(allViews.get(j).eventType)) {
                return allViews.get(j);
            }
        }
        return null;
    }


    /**
     * Shows the driver-count picker. Analytics logs a click and then a visit, both tagged with
     * position "1" for the extended entry or "0" otherwise. The chosen index is stored in
     * driverCount, and the view shows index + 2 drivers.
     */
    public void selectDriverCount(boolean isExt,boolean checked, SubmitOrderConfig.SubmitOrderConfigItem item) {
            SubmitOrderView2 view = getView();
            if(view == null){
                return;
            }
            // The same position string goes to every tracking call and to SelectItemDialog, so all
            // events from one picker share it.
            String possition = isExt ? "1" : "0";
            String loc = item.source;
            String ch = item.bookingType;

            EventUploader.trackOrderEventAtPosition(loc, ch, AnalyticsEvent.SelectDriver.getCode(),
                    ViewAction.Click.getValue(), possition);
            List<String> labels = new ArrayList<>();

            // Labels run from "2" up to the account's maxDriverCount. For example, a maximum of 4
            // gives "2", "3", "4", so label i is i + 2. A maximum of 1 or less gives an empty
            // list.
            for (int j = 1; j < AccountManager.getUserInfo().maxDriverCount; j++) {
                labels.add(String.valueOf(j + 1));
            }
            EventUploader.trackOrderEventAtPosition(loc, ch, AnalyticsEvent.SelectDriver.getCode(),
                    ViewAction.Visit.getValue(), possition);


            SelectItemDialog.setTrackingKey(possition);
            // The dialog opens with the current driverCount index as its selection. The dismiss
            // listener does nothing.
            SelectItemDialog.showSelectDialog(false, driverCount, SelectItemDialog.STATE_MULTI,
                    "选择司机数量", "", labels,
                    (dialog, which, extra) -> {
                        // Picking index 1 stores 1, logs the value "3" and shows 3 drivers.
                        driverCount = which;
                        EventUploader.trackOrderEventWithValue(loc, ch,
                                AnalyticsEvent.SelectDriver.getCode(), ViewAction.Open.getValue(),
                                possition, (which + 2) + "");
                        view.setAddressText((which + 2) + "名司机");
                        view.clearState();
                        view.setSelectedCount(which + 2);
                        view.showError();
                    },
                    dl -> {
                    });
            // Runs right after the dialog is shown, not after a pick.
            view.setTipIndex(0);
    }

    /**
     * Entry point for the submit button. It validates first and submits only when the callback
     * receives true. validateSubmit calls the callback before returning, so submission happens
     * inside this call.
     */
    public void submitOrder(Context mContext, SubmitOrderConfig.SubmitOrderConfigItem item,  StartAddressView startAddress
            ,EndAddressView endAddressView,  SpecialEstimateView specialEstimateView, SubmitOrderCouponView couponView){

        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        // Validate before proceeding
        validateSubmit(mContext, new app.art.android.eplus.callback.functional.Consumer1<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if (!valid) return;
                submitWithConfig(item,startAddress,endAddressView,specialEstimateView,couponView);
            }
        },item,startAddress,endAddressView,specialEstimateView);
    }

    /**
     * Calls cb exactly once, with false at the first failed check or with true when every check
     * passes. The order is: appointment time, complete user info, real-name verification, start
     * address, and then the end address for appointment orders.
     */
    private void validateSubmit(Context mContext, app.art.android.eplus.callback.functional.Consumer1<Boolean> cb
            , SubmitOrderConfig.SubmitOrderConfigItem item, StartAddressView startAddress, EndAddressView endAddressView, SpecialEstimateView specialEstimateView) {
        // A missing appointment time opens the picker instead of showing a toast, so the user can
        // fill it right away.
        if (item.isAppointmentOrder() && appointmentTime == 0L) {
            showTimePicker(item);
            cb.accept(false);
            return;
        }
        // The two real-name checks fail without any message from this method.
        if (!RealNameUtils.isUserInfoComplete()) {
            cb.accept(false);
            return;
        }
        if (!RealNameUtils.isRealNameVerified()) {
            cb.accept(false);
            return;
        }
        // The start address is required only when a start view is given. The end address is
        // required only for appointment orders with an end view.
        if (startAddress != null) {
            if (startAddress.getStartAddress() == null) {
                ToastUtil.showLongMessage(mContext.getString(R.string.txt_input_start_address));
                cb.accept(false);
                return;
            }
        }
        if (item.isAppointmentOrder() && endAddressView != null) {
            if (endAddressView.getEndAddress() == null) {
                ToastUtil.showLongMessage(mContext.getString(R.string.txt_input_address_end));
                cb.accept(false);
                return;
            }
        }
        cb.accept(true);
    }

    /**
        @param couponView   可以为空
     **/
    public void submitWithConfig(SubmitOrderConfig.SubmitOrderConfigItem item, StartAddressView startAddress,
                                       EndAddressView endAddressView, SpecialEstimateView specialEstimateView, SubmitOrderCouponView couponView) {
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        // Only non-appointment orders reach the one-key path below. That path needs
        // specialEstimateView unless SubmitNeedEndAddressView.submitted is set. couponView may be
        // null.
        if (item == null) {
            return;
        }
        // Booked-ahead orders go to the booking service with the picked time; no remark is
        // passed from here.
        if (item.isAppointmentOrder()) {
            new AppointmentSubmitter(item, startAddress, endAddressView, null, appointmentTime, specialEstimateView,
                    new SubmitOrderBase.SubmitCallback() {
                        @Override
                        public void onLoading(boolean status) {
                            view.setLoading(status);
                        }

                        @Override
                        public void onResult(boolean status, String message, EstimateCost cost, CouponResponse coupon) {
                            if (status) {
                                view.setEstimateCost(null, cost);
                            }
                        }
                    }).submit(item);
            return;
        }
        // "0" is copied into the request's sureSubmit field.
        submitOrder(startAddress, endAddressView, specialEstimateView, couponView, "0");
    }

    /**
     * Offers to switch to the same-city product. The appointment item is preferred when it is
     * enabled, otherwise the common item is used, and the message names the matching service.
     * Nothing is shown when there is no first activity, no matching item, or a dialog already
     * open.
     */
    public void showCityMismatchDialog(SpecialEstimateView specialView) {
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        Activity activity = EDJApp.getInstance().getFirstActivity();
        if (activity == null) return;
        SubmitOrderConfig.SubmitOrderConfigItem appointItem =
                SubmitOrderManager.getOrderConfig().getConfigAppointmentItem();
        // The same flag chooses both the service named in the message and the item checked below.
        boolean isAppointment = SubmitOrderConfig.isEnabled(appointItem);
        final String message = String.format("目的地与出发地在相同城市，使用%s更划算", isAppointment ? "预约代驾" : "日常代驾");
        SubmitOrderConfig.SubmitOrderConfigItem matchedOrderItem = isAppointment ? appointItem :
                SubmitOrderManager.getOrderConfig().getCommonItem();
        if (matchedOrderItem == null) return;
        // Guards against stacking dialogs. The field is cleared in the click handler, so a new
        // dialog can open only after a button is pressed.
        if (confirmDialog != null) return;
        confirmDialog = DialogUtils.showTwoButtonDialog(activity,
                "提示", message, "取消", "去下单", new ButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ButtonDialog.ButtonType type) {
                        // Cleared before the button is handled, so either button allows a later
                        // dialog. Only the right button resets the view and posts a RefreshEvent
                        // on the global bus.
                        confirmDialog = null;
                        if (type == ButtonDialog.ButtonType.RIGHT) {
                            view.reset();
                            AppConstants.GLOBAL_EVENT_BUS.post(new RefreshEvent(null));

                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Maps the item to a picker type: appointment gives 0, female appointment gives 3, long
     * distance gives 2. The checks run in that order, so the first flag that matches wins. Any
     * other item keeps -1 and only logs a debug line.
     */
    public void showTimePicker(SubmitOrderConfig.SubmitOrderConfigItem item) {
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        // -1 is still passed to the dialog when no type matches.
        int timeType = -1;
        if (item.isAppointment()) {
            timeType = 0;
        } else if (item.isFemaleAppointment()) {
            timeType = 3;
        } else if (item.isLongDistance()) {
            timeType = 2;
        } else {
            EdjLogger.forTag("TimeSelector").debug("不支持的type");
        }

        // The first call creates the dialog; every call updates its type and shows it. The
        // consumer keeps the view from the first call.
        if (timeDialog == null) {
            timeDialog = TimeSelectorDialog.create("", timeType, true,  new app.art.android.eplus.callback.functional.Consumer1<Long>() {
                @Override
                public void accept(Long value) {
                    // The picked millisecond time becomes the appointment time that validateSubmit
                    // and isReadyToSubmit check. It is shown formatted as month, day, hour and
                    // minute.
                    SubmitPresenter.this.appointmentTime = value;
                    view.setCouponText(TimeFormatter.formatDate(new Date(value), "MM月dd日 HH:mm"));
                    view.showError();
                    view.hideLoading();
                }
            });

        }
        this.timeDialog.setType(timeType);
        this.timeDialog.show();
    }

    /**
     * Only the end view is updated, from whether the item is a home item and whether the screen is
     * home. A null end view does nothing.
     */
    public void bindAddressViews(SubmitOrderConfig.SubmitOrderConfigItem item, StartAddressView startAddress, EndAddressView endAddressView, boolean isHome) {
        if(endAddressView == null){
            return;
        }
        endAddressView.updateVisibility(item.isHomeItem(),isHome);
    }



    /**
     * Chooses the payment label and pushes it to the view. For 0, 1 and 2 a local string is used
     * first. For any other non-zero value only a server name gives a label, and otherwise it stays
     * null.
     */
    void updatePayment(Context mContext, PaymentView mPaymentView) {
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        if(mPaymentView == null){
            return;
        }
        String titleHint = null;
        // case 0 is the CallMore "choose" state set by resetState.
        switch (payType) {
            case 0:
                titleHint = mContext.getResources().getString(R.string.choose_pay_type);
                break;
            case 1:
                titleHint = mContext.getResources().getString(R.string.mine_pay_text);
                break;
            case 2:
                titleHint = mContext.getResources().getString(R.string.cash_pay_text);
                break;
            default:
                break;
        }
        // Server-provided names override the local strings for payType 1 and 2. A missing map key
        // keeps the local string.
        if (this.payType != 0 && AccountManager.getUserInfo() != null && AccountManager.getUserInfo().payTypeNames != null) {
            HashMap<Integer, String> typeRelation = AccountManager.getUserInfo().payTypeNames;
            String serverName = typeRelation.get(payType);
            if (serverName != null) {
                titleHint = serverName;
            }
        }
        // Stored so that onSubmitStarted can show the same text as a tip.
        payTypeText = titleHint;
        view.setTimeText(titleHint);
        view.setStepIndex(payType);
    }

    /**
     * Logs the chosen payment name. The local string is picked first and an empty string stands in
     * for unknown types. When the account has a name map, the map's value for this type replaces
     * it as it is.
     */
    void reportPayType(Context mContext,int payType) {
        String displayName = null;
        switch (payType) {
            case 1:
                displayName = mContext.getResources().getString(R.string.mine_pay_text);
                break;
            case 2:
                displayName = mContext.getResources().getString(R.string.cash_pay_text);
                break;
        }
        if (displayName == null) {
            displayName = "";
        }
        // This has no null check on the looked-up value, unlike updatePayment.
        if (AccountManager.getUserInfo() != null && AccountManager.getUserInfo().payTypeNames != null) {
            HashMap<Integer, String> typeRelation = AccountManager.getUserInfo().payTypeNames;
            displayName = typeRelation.get(payType);
        }
        EventUploader.logEventWithSelect(AnalyticsEvent.SelectPay.getCode(),
                ViewAction.Open.getValue(), displayName);
    }


    /**
     * Switches the screen into its submit state for the item. It configures the coupon view, start
     * view and end view, records the submit time, and logs the confirm visit. mapView must be
     * non-null. Multi-driver orders are logged with source "0" and the Multi code instead of the
     * item's values.
     */
    public void onSubmitStarted(HomeMapView mapView,LocationInfo startAddress, SubmitOrderConfig.SubmitOrderConfigItem item,
                                SubmitOrderCouponView couponView,SpecialEstimateView specialEstimateView,EndAddressView endAddress ,StartAddressView startAddressView
    ) {
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        view.setConfigItem(item);
        if(couponView != null){
            couponView.setConfigItem(item);
            couponView.setRefreshEnabled(true);
            couponView.setVisibility(View.VISIBLE);
            couponView.setTipVisibility(View.GONE);
        }
        // Recorded here and in markPendingBooking.
        lastSubmitTime = System.currentTimeMillis();
        if (item.isFemaleOrder()) {
            StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.sure", "female_sure");
        }

        // The multi-order check comes from the view, so the same item logs differently in multi
        // mode.
        String loc = view.isMultiOrder() ? "0" : item.source;
        String ch = view.isMultiOrder() ? OrderType.Multi.getCode() : item.bookingType;
        EventUploader.logEvent(loc, ch,
                AnalyticsEvent.SureSubmit.getCode(),
                ViewAction.Visit.getValue());
        view.clearState();

        view.setTipText(payTypeText);

        // The end view is hidden whatever the order type. In multi mode it loads the call item,
        // and otherwise it takes the item.
        if(endAddress != null){
            endAddress.updateVisibility(false, false);
            if(view.isMultiOrder()){
                endAddress.loadCallItem(true);
            }else {
                endAddress.setCallItem(item);
            }

        }

        if(startAddressView != null){
            if(view.isMultiOrder()){
                startAddressView.updateCallItem(true);
            }else {
                startAddressView.setConfigItem(item);
            }
        }

        mapView.setMapTag("");

        // Only non-female appointment orders with a start view show the address pair and stamp
        // lastAppointmentTime, which isDoubleTap then measures against.
        if (item.isAppointmentOrderExceptFemale() && startAddressView != null) {
            mapView.showAddressPair(startAddressView.getStartAddress(),startAddress);
            lastAppointmentTime = System.currentTimeMillis();
        }
    }

    /**
     * Cancels the appointment stored in orderId. Both outcomes disable the button. Only success
     * shows the server message, resets the view and switches the map back to daijia.
     */
    public void cancelOrder(HomeMapView mapView){
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        // The remaining arguments are fixed values passed straight to the API.
        OrderApi.cancelAppointment(this.orderId, "1", "", "", new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                view.setButtonEnabled(false);
                ToastUtil.showMessage(result.message);
                view.reset();
                mapView.switchToDaijia(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setButtonEnabled(false);
                ToastUtil.showMessage("取消失败");
            }
        });
    }
    /**
     * Handles error 100965. The data object is parsed into a booking list, which refreshes the
     * main module's drivers and bookings. An unpaid dialog is shown when the module finds an
     * alternate order. A missing or unparsable data object does nothing.
     */
    private void onUserInfoResponse(JSONObject json) {
        JSONObject dataObj = json.optJSONObject("data");
        DriverBookingList bookings = null;
        if (dataObj != null) {
            String dataString = dataObj.toString();
            // booking_time is renamed before parsing
            dataString = dataString.replace("booking_time", "abc");
            try {
                if (!TextUtils.isEmpty(dataString)) {
                    bookings = AppConstants.GSON.fromJson(dataString, DriverBookingList.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog check runs only after the refresh, so it sees the new data.
        if (bookings != null) {
            EDJApp.getInstance().getMainModule().refreshAndPoll(bookings.getDriversAndBookings());
            Order order = EDJApp.getInstance().getMainModule().findAlternateItem(null);
            if (order != null) {
                SubmitOrderManager.getInstance().showUnpaidDialog(order);
            }
        }
    }
    /**
     * Parses the error data into a UiConfig and picks a notice by code. 1340006 and 1340007 show a
     * popup from popup.extra. Codes from 1240001 to 1299999 show a redirect from redirect.extra
     * together with the full JSON. Any other code, or a missing config or ui, does nothing.
     */
    private void handleErrorResponse(JSONObject json, int what, SubmitOrderView2 view) {
        JSONObject dataObj = json.optJSONObject("data");
        UiConfig config = null;
        if (dataObj != null) {
            String dataString = dataObj.toString();
            try {
                if (!TextUtils.isEmpty(dataString)) {
                    config = AppConstants.GSON.fromJson(dataString, UiConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A parse failure leaves config null, so no notice is shown and appParams keeps its
        // previous value.
        if (config != null) {

            if (config.ui != null) {

                // In every branch, appParams is replaced when the response carries non-empty
                // params. Otherwise it is cleared and nulled, so the next submission sends none.
                if (what == 1340006) {
                    // A JSON extra that has no appParams is treated like a missing extra.
                    if (config.ui.popup != null && config.ui.popup.extra != null && config.ui.popup.extra.appParams != null && !config.ui.popup.extra.appParams.isEmpty()) {
                        appParams = config.ui.popup.extra.appParams;
                    } else {
                        if (appParams != null) {
                            appParams.clear();
                            appParams = null;
                        }
                    }
                    view.showPopupNotice(config.ui, what);
                } else if (what == 1340007) {
                    if (config.ui.popup != null && config.ui.popup.extra != null && config.ui.popup.extra.appParams != null && !config.ui.popup.extra.appParams.isEmpty()) {
                        appParams = config.ui.popup.extra.appParams;
                    } else {
                        if (appParams != null) {
                            appParams.clear();
                            appParams = null;
                        }
                    }
                    view.showPopupNotice(config.ui, what);
                }else if (what > 1240000 && what < 1300000) {
                    // For example, code 1250000 falls in this range and takes this branch, while
                    // 1340006 is handled above.
                    if (config.ui.redirect != null && config.ui.redirect.extra != null && config.ui.redirect.extra.appParams != null && !config.ui.redirect.extra.appParams.isEmpty()) {
                        appParams = config.ui.redirect.extra.appParams;
                    } else {
                        if (appParams != null) {
                            appParams.clear();
                            appParams = null;
                        }
                    }
                    view.showRedirectNotice(config.ui, json.toString(), what);
                }
            }
        }
    }
    /**
     * Builds the one-key request from the presenter state and the views, shows loading, and
     * submits it. contactInfo, the account info and, unless the estimate snapshot flag is set,
     * specialEstimateView must all be non-null. The callback turns loading off and either reports
     * the order to the view or routes the error code.
     */
    public void submitOrder(StartAddressView startAddressView,EndAddressView endAddressView,SpecialEstimateView specialEstimateView,SubmitOrderCouponView couponView,String sureSubmit) {
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        // coupons stays null when there is no coupon view.
        SubmitOneKeyReqModel model = new SubmitOneKeyReqModel();
        model.coupons = couponView == null ? null: couponView.getCoupons();

        model.sureSubmit = sureSubmit;

        // The booking type and channel come from the estimate, not from configItem. Without an
        // estimate they stay at the model's defaults.
        if (estimateCost != null && !TextUtils.isEmpty(estimateCost.channel)) {
            model.bookingType = OrderType.fromCode(estimateCost.channel);
        }
        if (configItem != null) {
            model.business = configItem.business;
        }
        if (estimateCost != null) {
            model.channel = estimateCost.channel;
            model.source = estimateCost.source;

        }
        // subBusiness is set only for long-distance nearby info combined with a one-key booking as
        // defined by isOneKeyBooking.
        if (AppConstants.ORDER_SERVICE.getNearbyInfo() != null && AppConstants.ORDER_SERVICE.getNearbyInfo().isLongDistance()) {
            if (isOneKeyBooking()) {
                model.subBusiness = "20300";
            }

        }
        model.payType = getPayTypeCode();
        // A set flag means the estimate snapshot saved by an earlier submission is reused, and the
        // flag is cleared so that the reuse happens once. Otherwise the current estimate becomes
        // the new snapshot for a later reuse.
        if (SubmitNeedEndAddressView.submitted) {
            model.estimateIds = SpecialEstimateView.sOrderJson;
            model.estimateCost = SpecialEstimateView.sEstimate;
            SubmitNeedEndAddressView.submitted = false;
        } else {
            model.estimateIds = specialEstimateView.toJsonString();
            SpecialEstimateView.sEstimate = estimateCost;
            model.estimateCost = estimateCost;
        }
        // When the contact's phone equals the account phone, the name sent is "自己"; otherwise the
        // contact's phone doubles as the name.
        model.phone = contactInfo.phone;
        model.customerPhones = AccountManager.getUserInfo().phone;
        if (AccountManager.getUserInfo().phone.equals(contactInfo.phone)) {
            model.phoneName = "自己";
        } else {
            model.phoneName = contactInfo.phone;
        }

        model.isCashPay = isCashPay();
        // A preset start address wins over the start view.
        if (presetStartAddress != null) {
            model.startAddress = presetStartAddress;
        } else {
            model.startAddress = startAddressView == null ? null : startAddressView.getStartAddress();
        }
        model.endAddress = endAddressView == null ? null : endAddressView.getEndAddress();
        if (model.estimateCost != null && !TextUtils.isEmpty(model.estimateCost.seq)) {
            // 使用预估接口返回的
            model.seq = model.estimateCost.seq;
        }
        // The loading state is set only after the model is complete.
        model.number = number;
        view.setLoading(true);
        view.refreshPrice();

        // appParams from an earlier error response travels with this request.
        SubmitOrderManager.getInstance().submitOneKeyOrder(model, model.estimateCost, appParams,
                new SubmitOrderManager.SubmitCallback() {
                    @Override
                    public void onSubmitResult(boolean success, String orderId,
                                               String orderDetail, int errorCode,
                                               String errorMsg, JSONObject rawJson) {
                        view.setLoading(false);
                        if (success) {
                            if (specialEstimateView != null) {
                                view.hideKeyboard();
                            }
                            // The presenter's current estimateCost is used here, not the copy in
                            // the model.
                            view.setEstimateCost(orderId, estimateCost);
                            if(couponView != null) couponView.resetRefresh();
                        } else if (errorCode > 1240000 && errorCode < 1300000) {
                            // The routing to handleErrorResponse, onUserInfoResponse or nothing
                            // depends only on errorCode. Other failure codes just end the loading
                            // state.
                            handleErrorResponse(rawJson, errorCode, view);
                        } else if (errorCode == 100965) {
                            onUserInfoResponse(rawJson);
                        } else if (errorCode == 1340006) {
                            handleErrorResponse(rawJson, errorCode, view);
                        } else if (errorCode == 1340007) {
                            handleErrorResponse(rawJson, errorCode, view);
                        }
                    }
                });
        // 恢复到初始状态
        presetStartAddress = null;
    }
    /**
     * Records the submit time and flags a pending booking. It does nothing when the view is gone.
     */
    public void markPendingBooking(LocationInfo startAddress,SubmitOrderConfig.SubmitOrderConfigItem item) {
        SubmitOrderView2 view = getView();
        if(view == null){
            return;
        }
        lastSubmitTime = System.currentTimeMillis();
        pendingBooking = true;
    }


    /**
     * Decides whether submission may proceed. Multi-driver requests (number > 1) always pass.
     * Appointment orders need an end address and a picked time. Other orders pass unless the
     * config forces an end address, in which case one is required.
     */
    public boolean isReadyToSubmit(SubmitOrderConfig.SubmitOrderConfigItem item,EndAddressView view) {
        if(number > 1){
            return true;
        }
        // For example, a non-appointment order with forceEndAddress false returns true before the
        // end view is examined.
        boolean allowEmpty = !SubmitOrderConfig.forceEndAddress();
        boolean ready = true;
        // An appointment order with an end address but appointmentTime 0 returns false.
        if (item.isAppointmentOrder()) {
            if (view == null || view.getEndAddress() == null || appointmentTime == 0L) {
                ready = false;
            }
        } else {
            if (allowEmpty) {
                return true;
            }
            if (view == null || view.getEndAddress() == null) {
                ready = false;
            }
        }
       return ready;
    }
}
