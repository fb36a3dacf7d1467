/*
 * Coupon picker with two launch paths, each fed by static fields that a static starter sets before
 * the activity is created. start serves order submission: it passes a price, a bonus and the
 * coupons already applied. startForOrder serves an existing order and can pass a callback.
 * onCreate reads the intent extras and sends one CouponApi list request for a single page.
 * bindCouponList fills the adapter from the response and preselects a coupon, and onItemClick
 * tracks which applied coupons were dropped. confirmSelection returns the choice through the
 * activity result, a GLOBAL_EVENT_BUS event, CouponManager (submission path only) and the
 * callback, then finishes.
 */
package cn.obbetor.android.client.module.coupon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.CouponApi;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.net.CouponListRequest;
import cn.obbetor.android.client.event.coupon.CouponEmptyEvent;
import cn.obbetor.android.client.event.coupon.CouponListEvent;
import cn.obbetor.android.client.event.coupon.CouponListRefreshEvent;
import cn.obbetor.android.client.location.event.LocationIntervalEvent;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.StringHolder;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.model.beans.BonusInfo;
import cn.obbetor.android.client.model.net.CouponListResponse;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.MoreFooterListView;

import app.art.android.eplus.callback.functional.Consumer1;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * onCreate calls ViewMapUtil.map(this) before touching any of the annotated views below, so they
 * must not be used earlier.
 */
@ViewMapping(R.layout.activity_coupon_choice)
public class CouponChoiceActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, MoreFooterListView.LoadListener {


    @ViewMapping(R.id.close)
    private ImageView closeButton; // 关闭按钮
    @ViewMapping(R.id.tv_sure)
    private TextView sureButton; // 确定按钮
    @ViewMapping(R.id.lv_coupon_choice)
    private MoreFooterListView listView;
    // A CheckBox in the layout this screen shares with CouponChoiceNewActivity.
    @ViewMapping(R.id.radio_daijia)
    private CheckBox daijiaRadio;

    /**
     * Same key that confirmSelection writes as a literal, so callers reading the result can use
     * this constant.
     */
    public static final String RESULT_DATA = "result_data";

    /**
     * Holds only the latest list request. The order path cancels any earlier one before replacing
     * it, and both error listeners cancel it.
     */
    private CouponListRequest<CouponListResponse> couponRequest;
    /**
     * 每页显示的数量
     */
    private final int pageSize = 100;
    /**
     * Serial numbers of applied coupons the user has deselected. onItemClick adds and removes
     * them, confirmSelection hands them to CouponManager on the submission path, and onDestroy
     * clears them.
     */
    private List<StringHolder> couponSelections = new ArrayList<StringHolder>();
    /**
     * Comma-joined serials set by the starters; for example, coupons with serials A and B give
     * "A,B".
     */
    private static String couponSns;
    /**
     * Static so start can set it before the activity exists. On the order path resolveCouponType
     * may overwrite it, and for unmatched channels or sources it keeps whatever value an earlier
     * launch left.
     */
    private static String couponType = "0";
    /**
     * Analytics context that start replaces only when it is given a non-null item. Being static,
     * it outlives each screen instance.
     */
    private static SubmitOrderConfig.SubmitOrderConfigItem submitOrderItem;
    private static String sourceTag;

    /**
     * Set by an item click or by checking the daijia box. It decides which event confirmSelection
     * posts and whether a failed load may still overwrite the selection.
     */
    private boolean couponChanged;
    /**
     * When true, confirmSelection takes the order-style result path even though no order was
     * passed.
     */
    private boolean femalePrepay;
    /**
     * Set by either error listener. While couponChanged is false it keeps confirmSelection from
     * replacing CouponManager's selection and from invoking the callback.
     */
    private boolean couponLoadFailed;

    /**
     * Stays -1 until onDestroy records how many coupons were selected.
     */
    public static int lastSelectedCount = -1;

    /**
     * Coupon applied to the order, from startForOrder. bindCouponList preselects it by couponId
     * when no bonus matched.
     */
    private CouponResponse currentCoupon;
    /**
     * 最多可选coupon个数,多选用
     */
    private int maxChoice = 1;

    /**
     * start always sends true; startForOrder sends true only when maxChoice is 1.
     */
    private boolean single;

    private ArrayList<CouponResponse> availableCoupons = new ArrayList<CouponResponse>();
    /**
     * This same list instance is handed to CouponChoiceAdapter, and onItemClick reads it right
     * after couponAdapter.selectItem.
     */
    private ArrayList<CouponResponse> selectedCoupons = new ArrayList<CouponResponse>();

    /**
     * Remembered only when exactly one coupon was selected before a click. If that click empties
     * the selection, its serial is then recorded as deselected.
     */
    private CouponResponse firstSelectedCoupon;

    /**
     * Coupons already applied when start was called, compared against the selection in
     * onItemClick.
     */
    private List<CouponResponse> currentCoupons;
    /**
     * Preselected in bindCouponList only when both couponId and couponSN match bonus_id and
     * bonus_sn.
     */
    private BonusInfo selectedBonus;

    /**
     * Left empty: onCreate asks for page 0 with pageSize (100) entries, and no further page is
     * requested here.
     */
    @Override
    public void onLoadMore(int currentPageNum) {
    }

    @Override
    public void onLoadNextPage(int count) {
    }

    @Override
    public void onMessage(String msg) {
        // Shows the message and drops the list footer.
        ToastUtil.showMessage(msg);
        listView.removeFooter();
    }

    /**
     * 返回或点击确定时回传所选coupon
     */
    private void confirmSelection() {
        // Order or female-prepay path: the result is this screen's own selectedCoupons, and
        // CouponManager is left unchanged.
        if (orderDetailInfo != null || femalePrepay) {

            Intent intent = new Intent();
            intent.putExtra("result_data", this.selectedCoupons);
            // -1 is Activity.RESULT_OK.
            setResult(-1, intent);
            // An edited selection is broadcast as a refresh event; an untouched screen posts
            // CouponEmptyEvent with null instead.
            if (couponChanged) {
                AppConstants.GLOBAL_EVENT_BUS.post(new CouponListRefreshEvent(selectedCoupons));
            } else {
                AppConstants.GLOBAL_EVENT_BUS.post(new CouponEmptyEvent(null));
            }
        } else {
            // After a failed load, selectedCoupons is empty only because the error listener
            // cleared it. Unless the user changed something, CouponManager's earlier selection is
            // kept rather than wiped.
            if (!couponLoadFailed || couponChanged) {
                CouponManager.getInstance().setSelectedCoupons(selectedCoupons);
                CouponManager.getInstance().setDeselectedCoupons(couponSelections);
            }
            Intent intent = new Intent();
            // Reading back from CouponManager means a skipped update returns the earlier
            // selection.
            intent.putExtra("result_data", CouponManager.getInstance().getSelectedCoupons());
            setResult(-1, intent);
            if (couponChanged) {
                AppConstants.GLOBAL_EVENT_BUS.post(new CouponListEvent(CouponManager.getInstance().getSelectedCoupons()));
            } else {
                AppConstants.GLOBAL_EVENT_BUS.post(new CouponEmptyEvent(null));
            }
        }
        if (!selectedCoupons.isEmpty()) {
            // Only the first selected coupon carries the changed flag.
            selectedCoupons.get(0).isCouponChanged = couponChanged;
        }
        // callback is set only by startForOrder and follows the same failed-load gate as
        // CouponManager.
        if (callback != null && (!couponLoadFailed || couponChanged)) {
            callback.accept(selectedCoupons);
        }

        finish();
    }

    @Override
    public void onBackPressed() {

        // Order launches log with the order's source and channel; submission launches log with the
        // stored item and sourceTag.
        if (orderDetailInfo != null) {
            EventUploader.logEvent(orderDetailInfo.source, orderDetailInfo.channel,
                    AnalyticsEvent.CouponChoiceBack.getCode(),
                    ViewAction.Click.getValue());
        } else if (submitOrderItem != null) {
            EventUploader.logEventWithTag(submitOrderItem.source, submitOrderItem.bookingType, AnalyticsEvent.CouponChoiceBack.getCode(), ViewAction.Click.getValue(), sourceTag);
        }
        // Back returns the selection just as Sure does, whereas the close button finishes without
        // a result or any event.
        confirmSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        this.addContentView(ViewMapUtil.map(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setupStatusBar();

        // Keys that the launching starter did not send fall back to the defaults: start sends no
        // orderDetailInfo, so it is null and every branch takes the submission path.
        single = getIntent().getBooleanExtra("isSingle", true);
        maxChoice = getIntent().getIntExtra("mMaxChoice", 1);
        orderDetailInfo = (Order) getIntent().getSerializableExtra("orderDetailInfo");
        attachCoupon = (CouponResponse) getIntent().getSerializableExtra("attachCoupon");
        currentCoupon = (CouponResponse) getIntent().getSerializableExtra("currentCoupon");
        currentCoupons = (ArrayList<CouponResponse>) getIntent().getSerializableExtra("currentCoupons");
        selectedBonus = (BonusInfo) getIntent().getSerializableExtra("selectBonus");
        String income = getIntent().getStringExtra("income");
        String price = getIntent().getStringExtra("price");
        femalePrepay = getIntent().getBooleanExtra("isFemalePrepay", false);

        couponChanged = false;
        applyMaxChoice(maxChoice);

        // A pending flag left by an earlier Sure with nothing selected reopens the screen with the
        // daijia box checked.
        if (SpecialEstimateView.sPending) {
            daijiaRadio.setChecked(true);
        }

        // Attached after the initial setChecked, so restoring the pending state neither clears a
        // selection nor marks the screen changed. Unchecking does nothing here.
        daijiaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean flag) {
                if (flag) {

                    // couponAdapter stays null until the first response or error binds the list.
                    if (couponAdapter != null) {
                        couponAdapter.clearSelection();
                    }
                    couponChanged = true;
                }
            }
        });

        // Finishes without setResult, events or the callback, so callers keep their previous
        // state.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stores the first selected coupon's serial and id in SpecialEstimateView's static
                // fields. An empty selection instead marks it pending, so the next open checks the
                // daijia box.
                if (!selectedCoupons.isEmpty()) {
                    SpecialEstimateView.sStatusText = selectedCoupons.get(0).couponSN;
                    SpecialEstimateView.sSourceText = selectedCoupons.get(0).couponId;
                    SpecialEstimateView.sPending = false;
                } else {
                    SpecialEstimateView.sPending = true;
                }
                confirmSelection();
            }
        });
        if (orderDetailInfo != null) {
            resolveCouponType(orderDetailInfo);
            // For example, source "60" gives 60, while null, "" or "6a" give 0.
            int source = TextUtils.isEmpty(orderDetailInfo.source)
                    ? 0 : TextUtils.isDigitsOnly(orderDetailInfo.source)
                    ? Integer.valueOf(orderDetailInfo.source) : 0;
            // Cancels any earlier request before replacing the field.
            if (couponRequest != null) {
                couponRequest.cancel();
            }
            couponRequest = CouponApi.getCouponListByApply("1", orderDetailInfo.orderIdText, 0, pageSize,
                            source, "",
                    couponType, income, new Response.Listener<CouponListResponse>() {

                        @Override
                        public void onResponse(CouponListResponse arg0) {

                            // Both lists are cleared before refilling, so a repeated response
                            // cannot duplicate entries.
                            selectedCoupons.clear();
                            availableCoupons.clear();
                            ArrayList<CouponResponse> couponList = (ArrayList<CouponResponse>) arg0.couponList;
                            availableCoupons.addAll(couponList);
                            bindCouponList();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // The failure still binds the emptied list, so the empty view is shown
                            // and couponLoadFailed guards confirmSelection.
                            if (couponRequest != null) {
                                couponRequest.cancel();
                            }

                            selectedCoupons.clear();
                            availableCoupons.clear();
                            couponLoadFailed = true;
                            bindCouponList();
                        }
                    });
        } else {
            // Here the source is derived from the type: only coupon type "3", as passed to start,
            // maps to source 170; every other type uses 0.
            int source = 0;
            if (couponType.equals("3")) {
                source = 170;
            } else {
                source = 0;
            }
            couponRequest = CouponApi.getCouponListWithPrice("1",
                    0, pageSize,
                    source, "", couponType,
                    price, new Response.Listener<CouponListResponse>() {

                        @Override
                        public void onResponse(CouponListResponse arg0) {
                            selectedCoupons.clear();
                            availableCoupons.clear();
                            ArrayList<CouponResponse> couponList = (ArrayList<CouponResponse>) arg0.couponList;

                            availableCoupons.addAll(couponList);
                            bindCouponList();

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (couponRequest != null) {
                                couponRequest.cancel();
                            }

                            selectedCoupons.clear();
                            availableCoupons.clear();
                            couponLoadFailed = true;
                            bindCouponList();
                        }
                    });
        }
    }

    /**
     * Rebuilt on every bind, so it is null until the first response or error arrives.
     */
    private CouponChoiceAdapter couponAdapter;
    @ViewMapping(R.id.emptyView)
    private EDJEmptyView emptyView;

    /**
     * Chooses the preselection (bonus match first, then the order's current coupon) and then binds
     * the adapter and listeners to the freshly loaded list.
     */
    private void bindCouponList() {
        // Both id and serial must match, and only the first match is taken.
        if (availableCoupons != null && selectedBonus != null) {
            for (int i = 0; i < availableCoupons.size(); i++) {
                if (availableCoupons.get(i).couponId.equals(selectedBonus.bonus_id) && availableCoupons.get(i).couponSN
                        .equals(selectedBonus.bonus_sn)) {
                    selectedCoupons.add(availableCoupons.get(i));
                    break;
                }
            }
        }
        // The order's applied coupon, passed by startForOrder, opens chosen.
        if (currentCoupon != null && selectedCoupons.isEmpty()) {
            // Matches on couponId alone, unlike the bonus match above.
            for (CouponResponse coupon : availableCoupons) {
                if (TextUtils.equals(coupon.couponId, currentCoupon.couponId)) {
                    selectedCoupons.add(coupon);
                    break;
                }
            }
        }
        couponAdapter = new CouponChoiceAdapter(this, availableCoupons, selectedCoupons);
        listView.setAdapter(couponAdapter);
        listView.setOnItemClickListener(this);
        listView.setListener(this);
        // For example, 0 coupons shows the empty view and hides the list.
        updateEmptyView(Integer.valueOf(availableCoupons.size()));
    }

    private void applyMaxChoice(int maxChoice) {
    }

    /**
     * Set only by startForOrder and nulled in onDestroy, so one callback serves at most one screen
     * instance.
     */
    private static Consumer1<List<CouponResponse>> callback;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        if (callback != null) {
            callback = null;
        }
        couponSelections.clear();
        lastSelectedCount = selectedCoupons.size();
        StringBuilder builder = new StringBuilder();
        for (CouponResponse coupon : selectedCoupons) {
            builder.append(coupon.couponSN).append(",");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        String list = builder.toString();
        // The pending list held by CouponManager is emptied whenever this screen is destroyed.
        if (CouponManager.getInstance().getPendingCoupons() != null) {
            CouponManager.getInstance().getPendingCoupons().clear();
        }

        if (listView != null) {
            listView.releaseHandler();
        }
    }

    /**
     * Non-null only when startForOrder passed an order; it selects the order path in onCreate,
     * onBackPressed, confirmSelection and onItemClick.
     */
    private Order orderDetailInfo;
    private CouponResponse attachCoupon;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (selectedCoupons.size() == 1) {
            firstSelectedCoupon = selectedCoupons.get(0);
        }
        // couponChanged is set on every click, even one that leaves the selection the same.
        couponAdapter.selectItem(view, position, true, maxChoice);
        couponChanged = true;
        // Deselection tracking runs only on the submission path and only when coupons were already
        // applied.
        if (orderDetailInfo == null) {
            if (currentCoupons != null && currentCoupons.size() > 0) {
                for (CouponResponse selected : selectedCoupons) {
                    // Removes every entry equal to a holder of this serial, so a coupon picked
                    // again is no longer reported as deselected.
                    couponSelections.removeAll(Collections.singletonList(new StringHolder(selected.couponSN)));
                }
                if (selectedCoupons.size() < currentCoupons.size()) {
                    List<CouponResponse> droppedCoupons = new ArrayList<CouponResponse>(currentCoupons);
                    if (selectedCoupons.size() > 0) {
                        // Works on a copy so the passed-in list stays whole.
                        droppedCoupons.removeAll(selectedCoupons);
                    } else {
                        // Example: with applied coupons [A, B] and only B selected, clicking B
                        // empties the selection. B is recorded here, then A is added by the loop
                        // below, giving [B, A].
                        StringHolder cSholder = new StringHolder(firstSelectedCoupon.couponSN);
                        couponSelections.add(cSholder);
                    }
                    for (CouponResponse couponResponse : droppedCoupons) {
                        StringHolder sholder = new StringHolder(couponResponse.couponSN);
                        // The contains check keeps couponSelections free of duplicates.
                        if (!couponSelections.contains(sholder)) {
                            couponSelections.add(sholder);
                        }
                    }
                }
            }

        }
    }

    private void updateEmptyView(Integer listSize) {
        if (listSize.intValue() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    public static void start(BonusInfo selectBonus, String tag, SubmitOrderConfig.SubmitOrderConfigItem item, int maxChoice, String price
            , ArrayList<CouponResponse> s_CouponSN, String coupon_type, boolean isFemalePrepay) {

        // Reset before the top-activity check, so it is cleared even when nothing is launched.
        couponSns = "";

        // With no top activity, nothing is launched and the type, item and tag from an earlier
        // call stay as they were.
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }

        if (item != null) {
            submitOrderItem = item;
            sourceTag = tag;
        }

        Intent intent = new Intent(activity, CouponChoiceActivity.class);
        intent.putExtra("isSingle", true);
        // A negative count is clamped, so -1 becomes 0.
        intent.putExtra("mMaxChoice", maxChoice < 0 ? 0 : maxChoice);
        intent.putExtra("isFemalePrepay", isFemalePrepay);
        intent.putExtra("currentCoupons", s_CouponSN);
        intent.putExtra("selectBonus", selectBonus);
        // s_CouponSN must not be null, because isEmpty is called on it.
        if (!s_CouponSN.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (CouponResponse coupon : s_CouponSN) {
                builder.append(coupon.couponSN).append(",");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            couponSns = builder.toString();
        }

        // A null or empty coupon_type falls back to "0".
        if (!TextUtils.isEmpty(coupon_type)) {
            couponType = coupon_type;
        } else {
            couponType = "0";
        }

        if (!TextUtils.isEmpty(price)) {
            intent.putExtra("price", price);
        }
        activity.startActivity(intent);

        // Logs with whichever item is stored, which may be from an earlier call when this one
        // passed null.
        if (submitOrderItem != null) {
            EventUploader.logEvent(
                    submitOrderItem.source,
                    submitOrderItem.bookingType, AnalyticsEvent.CouponChoicePV.getCode(),
                    ViewAction.Visit.getValue());
        }
    }

    /**
     * Launches the order path. The callback receives the selection when the user confirms, unless
     * a failed load was left unchanged.
     */
    public static void startForOrder(int maxChoice, Order orderDetailInfo, CouponResponse attachCoupon, CouponResponse currentCoupon,
                                     String income, Consumer1<List<CouponResponse>> callback) {

        couponSns = "";

        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CouponChoiceActivity.class);
        // For example, maxChoice 2 sends isSingle false.
        if (maxChoice == 1) {
            intent.putExtra("isSingle", true);
        } else {
            intent.putExtra("isSingle", false);
        }
        intent.putExtra("mMaxChoice", maxChoice < 0 ? 0 : maxChoice);

        if (orderDetailInfo != null) {
            intent.putExtra("orderDetailInfo", orderDetailInfo);
        }
        if (attachCoupon != null) {
            intent.putExtra("attachCoupon", attachCoupon);
        }
        if (currentCoupon != null) {
            intent.putExtra("currentCoupon", currentCoupon);
        }

        if (!TextUtils.isEmpty(income)) {
            intent.putExtra("income", income);
        }

        activity.startActivity(intent);
        // The attached coupon's serial takes precedence over the current coupon's.
        if (attachCoupon != null) {
            couponSns = attachCoupon.couponSN;
        } else if (currentCoupon != null) {
            couponSns = currentCoupon.couponSN;
        }
        // Set after startActivity, yet still in place for the new screen, because its onCreate
        // runs later on the main thread.
        CouponChoiceActivity.callback = callback;

        if (orderDetailInfo != null) {
            EventUploader.logEventWithId(orderDetailInfo.source, orderDetailInfo.channel, AnalyticsEvent.CouponChoicePV
                            .getCode(),
                    ViewAction.Visit.getValue(), orderDetailInfo.orderIdText);
        } else {
            if (submitOrderItem != null) {
                EventUploader.logEvent(
                        submitOrderItem.source,
                        submitOrderItem.bookingType,
                        AnalyticsEvent.CouponChoicePV.getCode(),
                        ViewAction.Visit.getValue());
            }
        }

    }

    /**
     * Maps an order to a coupon type. For the Appointment channel, sources "0", "60" and "170"
     * give "1", "2" and "3"; other sources leave the type unchanged. For the OneKey channel, "170"
     * gives "3" and anything else gives "0"; other channels change nothing. The channel must be
     * non-null because equals is called on it.
     */
    public void resolveCouponType(Order orderDetailInfo) {
        if (orderDetailInfo.channel.equals(OrderType.Appointment.getCode())) {
            switch (orderDetailInfo.source) {
                case "0":
                    couponType = "1";
                    break;
                case "60":
                    couponType = "2";
                    break;
                case "170":
                    couponType = "3";
                    break;
            }
        } else if (OrderType.OneKey.getCode().equals(orderDetailInfo.channel)) {
            if ("170".equals(orderDetailInfo.source)) {
                couponType = "3";
            } else {
                couponType = "0";
            }
        }
    }


    /**
     * Runs on the main thread for each LocationIntervalEvent. Unchecking does not touch the
     * selection, because the checkbox listener acts only on a check.
     */
    @Event(runOn = ThreadType.MAIN)
    public void uncheckDaijiaRadio(LocationIntervalEvent event) {
        daijiaRadio.setChecked(false);
    }


}
