/*
 * Strip of hint lines under the order form: a surge-price line, a coupon line and a long-distance
 * subsidy line, inside a root container shown only while at least one line is visible. Each line
 * depends on the current config item (its booking type and source), the shared dynamic-fee info in
 * AddressSelectionState, nearby info from the order service, coupon data from CouponManager, and
 * local flags. Most setters store their input and call refreshAll, which recomputes the surge line
 * (which in turn refreshes coupons), then the subsidy line, then the root. The bus events for
 * coupons, config checks and nearby drivers trigger the same recompute. The view registers with
 * the global bus in its constructor and stays registered until unregisterBus is called.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.d.events.CheckedEvent;
import cn.obbetor.android.client.d.events.NearbyDriversEvent;
import cn.obbetor.android.client.d.events.VisibilityEvent;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.util.SpanBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class TipView extends FrameLayout {

    private TextView dynamicPriceText;

    private TextView couponText;

    private TextView remoteText;

    private View rootView;
    /**
     * 当前选择下单方式
     */
    private SubmitOrderConfig.SubmitOrderConfigItem currentItem;

    private EndAddressView endAddressView;

    private SubmitOrderAddressView addressView;

    /**
     * 优惠券是否多张，如果多张，则显示：在线支付可用2张券
     */
    private boolean hasMultipleCoupons;

    /**
     * 优惠券数量
     */
    private int couponCount;

    /**
     * Only consulted for Multi booking; OneKey ignores it.
     */
    private boolean allowTip = true;

    /**
     * While true, updateCouponVisibility is called without the address check, which hides the
     * coupon line, and multi-address coupon text is suppressed.
     */
    private boolean payingMode;
    /**
     * When true, the subsidy line stays hidden even for a long-distance trip.
     */
    private boolean longDistanceHidden;

    /**
     * Returns true for OneKey or Multi booking with at most one coupon and a source other than
     * "170"; Multi also needs allowTip. For example, Multi with couponCount 1 and allowTip false
     * gives false, while OneKey under the same flags gives true. A null item gives false.
     */
    private boolean isTipApplicable() {
        if (currentItem != null) {
            boolean shouldShowTip = false;
            if (OrderType.OneKey.getCode().equals(currentItem.bookingType) && !hasMultipleCoupons
                    && !"170".equals(currentItem.source)) {
                shouldShowTip = true;
            }

            // 多地址情况下显示
            if (OrderType.Multi.getCode().equals(currentItem.bookingType) && !hasMultipleCoupons
                    && allowTip && !"170".equals(currentItem.source)) {
                shouldShowTip = true;
            }
            return shouldShowTip;
        } else {
            return false;
        }
    }

    /**
     * All of these must hold for the line to be shown: the tip applies, nearby info exists, it is
     * long distance, and the line is not hidden. Any failure sets it to GONE.
     */
    private void refreshRemoteFee() {
        if (isTipApplicable()) {
            if (AppConstants.ORDER_SERVICE.getNearbyInfo() != null) {
                if (AppConstants.ORDER_SERVICE.getNearbyInfo().isLongDistance() && !longDistanceHidden) {
                    NearbyInfo info = AppConstants.ORDER_SERVICE.getNearbyInfo();
                    remoteText.setVisibility(VISIBLE);
                    rootView.setVisibility(VISIBLE);
                    String remote = getResources().getString(R.string.remote_dynamic_fee_tip);
                    // end marks where the fixed prefix stops, so only the appended amount is
                    // coloured; a subsidy of 12.5 appends "约12.50元", formatted with the default
                    // locale.
                    int end = remote.length();
                    remote += String.format(Locale.getDefault(), "约%.2f元", info.getCalculateSubsidy());
                    int color = getResources().getColor(R.color.edj_red);
                    remoteText.setText(new SpanBuilder(remote).setColor(color, end, remote.length()).build());
                } else {
                    remoteText.setVisibility(GONE);
                }
            } else {
                remoteText.setVisibility(GONE);
            }
        } else {
            remoteText.setVisibility(GONE);
        }
    }

    public void initViews(Context context) {
        // Inflating with this view as root attaches the layout here, so the lookups below search
        // this view's children.
        View root = LayoutInflater.from(context).inflate(R.layout.view_tip, this);
        dynamicPriceText = (TextView) root.findViewById(R.id.tv_dynamic_price);
        couponText = (TextView) root.findViewById(R.id.tv_coupon);
        remoteText = (TextView) root.findViewById(R.id.tv_remote);
        rootView = root.findViewById(R.id.ll_root_view);
    }

    public void setLongDistanceHidden(boolean longDistanceHidden) {
        this.longDistanceHidden = longDistanceHidden;
        refreshAll();
    }


    public TipView(@NonNull Context context) {
        this(context, null);
    }


    public TipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Registration happens here, but nothing in this class unregisters automatically; the
        // owner must call unregisterBus.
        AppConstants.GLOBAL_EVENT_BUS.register(this);
        initViews(context);
    }

    /**
     * Coupon visibility is recomputed with the address check before refreshAll, because allowTip
     * changes whether the tip lines may appear.
     */
    public void setAllowTip(boolean allowTip) {
        this.allowTip = allowTip;
        updateCouponVisibility(true);
        refreshAll();
    }

    /**
     * setLongDistanceHidden and setPayingMode each run refreshAll, so one reset recomputes the
     * strip several times and ends with the address check on.
     */
    public void resetState() {
        updateCouponVisibility(true);
        setLongDistanceHidden(false);
        setPayingMode(false);
    }

    /**
     * 更新优惠券显示
     * @param checkAddress 检查地址是否有值
     */
    public void updateCouponVisibility(boolean checkAddress) {
        boolean couponsAvailable = CouponManager.getInstance().isAvailable(4);
        if (checkAddress && couponsAvailable) {
            if (endAddressView == null || endAddressView.getEndAddress() != null) {
                if (addressView == null || addressView.getStartAddress() != null) {
                    couponText.setVisibility(GONE);
                } else {
                    couponText.setVisibility(VISIBLE);
                    rootView.setVisibility(VISIBLE);
                }
            } else {
                couponText.setVisibility(VISIBLE);
                rootView.setVisibility(VISIBLE);
            }
        } else {
            couponText.setVisibility(GONE);
        }

        updateRootVisibility();
    }

    /**
     * The surge line is computed first because it may call showCoupons, which also writes that
     * text; the root is checked last since it reads all three lines.
     */
    public void refreshAll() {
        refreshDynamicFee();
        refreshRemoteFee();
        updateRootVisibility();
    }

    /**
     * Other methods may set the root to VISIBLE directly, but this is the only place that hides
     * it.
     */
    public void updateRootVisibility() {
        if (couponText.getVisibility() == VISIBLE || remoteText.getVisibility() ==
                VISIBLE || dynamicPriceText.getVisibility() == VISIBLE) {
            rootView.setVisibility(VISIBLE);
        } else {
            rootView.setVisibility(GONE);
        }
    }

    public void unregisterBus() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    /**
     * This can hide the coupon line or update its text through showCoupons, but never makes it
     * visible; showing is left to updateCouponVisibility. With coupons present, the text is filled
     * when kind 4 is available or auto-apply is enabled for kind 4.
     */
    public void refreshCoupons() {

        ArrayList<CouponResponse> coupons = CouponManager.getInstance().getCoupons();
        boolean isParkingCoupon = CouponManager.getInstance().isAvailable(4);
        boolean hasCoupon = CouponManager.getInstance().isAutoApplyEnabled(4);
        if (coupons != null && coupons.size() > 0) {
            if (isParkingCoupon) {
                showCoupons(coupons);
            } else {
                if (!hasCoupon) {
                    couponText.setVisibility(GONE);
                } else {
                    showCoupons(coupons);
                }
            }
        } else {
            couponText.setVisibility(GONE);
        }
    }

    /**
     * A count above 1 turns on multi-coupon mode, which blocks the tip lines and switches the
     * coupon text to the count form.
     */
    public void setCouponCount(int count) {
        this.couponCount = count;
        hasMultipleCoupons = couponCount > 1;
        refreshAll();
    }

    /**
     * Applies to OneKey, Multi and Single booking with a source other than "170". Source "170"
     * only refreshes coupons and hides the surge line, and a null item or other booking type
     * leaves every line as it was.
     */
    public void refreshDynamicFee() {
        if (currentItem != null && !"170".equals(currentItem.source) && (OrderType.OneKey.getCode()
                .equals(currentItem.bookingType)
                || OrderType.Multi.getCode().equals(currentItem.bookingType) || OrderType
                .Single.getCode().equals(currentItem.bookingType))) {

            if (AddressSelectionState.dynamicFeeInfo != null && AddressSelectionState
                    .dynamicFeeInfo.isValid()) {
                dynamicPriceText.setVisibility(VISIBLE);
                rootView.setVisibility(VISIBLE);
                String price = AddressSelectionState.dynamicFeeInfo.isRate() ? "需求过旺临时调价" :
                        "需求过旺每单加价";
                // The red span starts after the fixed prefix, so only the amount and unit are
                // coloured.
                int end = price.length();
                price += AddressSelectionState.dynamicFeeInfo.getFeeAmount() +
                        AddressSelectionState.dynamicFeeInfo.getFeeUnit();
                int color = getResources().getColor(R.color.edj_red);
                dynamicPriceText.setText(new SpanBuilder(price).setColor(color, end, price.length())
                        .build());
            } else {
                dynamicPriceText.setVisibility(GONE);
            }
            // Coupons are refreshed whether or not a valid surge fee exists.
            refreshCoupons();
        } else {
            if (currentItem != null && "170".equals(currentItem.source)) {
                refreshCoupons();
                dynamicPriceText.setVisibility(GONE);
            }
        }
    }

    public void setEndAddressView(EndAddressView endAddressView) {
        this.endAddressView = endAddressView;
    }

    public void setAddressView(SubmitOrderAddressView addressView) {
        this.addressView = addressView;
    }

    /**
     * A null item falls back to the common item from SubmitOrderManager, so currentItem is
     * non-null afterwards unless that also returns null.
     */
    public void setOrderConfig(SubmitOrderConfig.SubmitOrderConfigItem item) {
        if (item == null) {
            this.currentItem = SubmitOrderManager.getOrderConfig().getCommonItem();
        } else {
            this.currentItem = item;
        }

        refreshAll();
    }

    /**
     * 支付中状态
     */
    public void setPayingMode(boolean payingMode) {
        // Paying turns off the address check, which hides the coupon line; leaving paying mode
        // turns it back on.
        this.payingMode = payingMode;
        updateCouponVisibility(!payingMode);
        refreshAll();
    }

    /**
     * Reads the first coupon, so the list must hold at least one entry. The surge text written
     * here ends with ";", and setColor stops one short of the end, leaving that character plain.
     */
    public void showCoupons(ArrayList<CouponResponse> couponResponseArrayList) {
        if (currentItem != null && (!currentItem.isFemaleOneKey() || OrderType.Multi.getCode()
                .equals(currentItem.bookingType)
                || OrderType.Single.getCode().equals(currentItem.bookingType))) {
            if (AddressSelectionState.dynamicFeeInfo != null && AddressSelectionState
                    .dynamicFeeInfo.isValid()) {
                dynamicPriceText.setVisibility(VISIBLE);
                String priceText = AddressSelectionState.dynamicFeeInfo.isRate() ? "需求过旺临时调价" :
                        "需求过旺每单加价";
                int end = priceText.length();
                priceText += AddressSelectionState.dynamicFeeInfo.getFeeAmount() +
                        AddressSelectionState.dynamicFeeInfo.getFeeUnit() + ";";
                int color = getResources().getColor(R.color.edj_red);
                dynamicPriceText.setText(new SpanBuilder(priceText).setColor(color, end,
                        priceText.length() -
                                1).build());
            }
            CouponResponse bean = couponResponseArrayList.get(0);
            if (bean != null) {
                String couponDesc;

                // Coupon type 2 gets the "up to" wording; every other type gets the plain one.
                if (2 == bean.couponType) {
                    couponDesc = "代驾券最高可抵扣";
                } else {
                    couponDesc = "代驾券可抵扣";
                }

                int end = couponDesc.length();
                couponDesc += bean.getTextValue(false).toString();
                int color = getResources().getColor(R.color.edj_red);
                couponText.setText(new SpanBuilder(couponDesc).setColor(color, end, couponDesc
                        .length())
                        .build());
                // 支付中不显示优惠券
                if (OrderType.Multi.getCode().equals(currentItem.bookingType) && payingMode) {
                    if (AddressSelectionState.dynamicFeeInfo != null) {
                        String priceText = AddressSelectionState.dynamicFeeInfo.isRate() ? "需求过旺临时调价" :
                                "需求过旺每单加价";
                        int length = priceText.length();
                        priceText += AddressSelectionState.dynamicFeeInfo.getFeeAmount() +
                                AddressSelectionState.dynamicFeeInfo.getFeeUnit();
                        int color2 = getResources().getColor(R.color.edj_red);
                        dynamicPriceText.setText(new SpanBuilder(priceText).setColor(color2, length,
                                priceText.length()).build());
                        couponText.setVisibility(GONE);
                    }
                }
                // The shown count is the smaller of list size and couponCount; 3 coupons with
                // count 2 gives "2". The span runs from index 6, the prefix length, to one before
                // the end, leaving the last character plain.
                if (hasMultipleCoupons && !payingMode) {
                    String number = couponResponseArrayList.size() < couponCount ? couponResponseArrayList
                            .size()
                            + "" :
                            couponCount + "";
                    String payDesc = "在线支付可用" + number + "张券";
                    int color3 = getResources().getColor(R.color.edj_red);
                    int length = payDesc.length();
                    couponText.setText(new SpanBuilder(payDesc).setColor(color3, 6, length - 1)
                            .build());
                }
            }
        }
    }

    /**
     * Text is filled only when kind-4 coupons are available. Visibility is then rechecked with
     * addresses, and refreshAll may call showCoupons again.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onCouponsChanged(VisibilityEvent event) {
        boolean showCouponText = CouponManager.getInstance().isAvailable(4);
        ArrayList<CouponResponse> coupons = CouponManager.getInstance().getCoupons();

        if (showCouponText) {
            showCoupons(coupons);
        }
        updateCouponVisibility(true);

        refreshAll();
    }


    /**
     * A config check event recomputes the whole strip, since booking type and source drive every
     * line.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onConfigEvent(CheckedEvent event) {
        refreshAll();
    }


    /**
     * Nearby-driver updates can change the long-distance info behind the subsidy line, so the
     * whole strip is recomputed.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(NearbyDriversEvent event) {
        refreshAll();
    }
}
