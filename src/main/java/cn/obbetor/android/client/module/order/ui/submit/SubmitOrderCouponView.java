/*
 * Shows the coupon row of the order form and lets a logged-in user pick a coupon. The row's text
 * and the static selectedCoupon come from the first entry of
 * AddressSelectionState.availableCoupons, recomputed by refreshCoupon and on each
 * LocationEnabledEvent unless the special-service flag is on. A tap passes the fast-click,
 * live-activity and login checks, notifies the static listener, and opens CouponChoiceNewActivity
 * when coupons exist. The listener and the selection are static, so every instance shares them.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.location.event.LocationEnabledEvent;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.map.coupons.Coupon;
import cn.obbetor.android.client.model.beans.BonusInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.coupon.ui.CouponChoiceNewActivity;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.RollTextView;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.view_submit_order_coupon)
public class SubmitOrderCouponView extends FrameLayout implements View.OnClickListener {

    @ViewMapping(R.id.view_coupon)
    private
    ConstraintLayout couponView;

    @ViewMapping(R.id.tv_coupon)
    private
    RollTextView couponText;

    @ViewMapping(R.id.tv_tip)
    private TextView tipView;

    /**
     * Static, so setting it from one instance replaces it for all of them; release sets it to
     * null.
     */
    private static CouponCallback listenerHolder;

    private ArrayList<CouponResponse> couponList;

    private int couponIndex;

    public interface CouponCallback {
        void onCouponSelected(CouponResponse selectedCoupon);

        void onCouponCleared();

        void onCouponClicked();
    }

    public static final String NO_COUPON_TEXT = "无可用代驾券";

    private boolean needRefresh = true;

    private BonusInfo bonusInfo;

    public static String selectedCouponText = "";
    /**
     * A selection shared across instances, set by refreshCoupon and by the choice page's callback,
     * where null means no coupon is used.
     */
    public static Coupon selectedCoupon;

    private SubmitOrderConfig.SubmitOrderConfigItem configItem;


    /**
     * The layout is mapped before couponView gets its listener, since mapping is what fills that
     * field.
     */
    public SubmitOrderCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        couponList = new ArrayList<>();
        addView(ViewMapUtil.map(this));
        couponView.setOnClickListener(this);
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    public ArrayList<CouponResponse> getCoupons() {
        return couponList;
    }

    public CouponCallback getListener() {
        return listenerHolder;
    }

    public void release() {
        // Clearing the static listener affects every instance, not just this one.
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
        listenerHolder = null;
    }

    public void setCouponIndex(int index) {
    }

    public void enableRefresh() {
        needRefresh = true;
    }

    public void resetRefresh() {
        needRefresh = true;
    }

    public void refreshCoupon() {
        // A null or empty list shows the no-coupon text in grey and clears the selection.
        // Otherwise the first entry is selected and shown in red only if it is non-null with a
        // non-empty showName; if not, the previous text and selection stay.
        List<Coupon> selectedCoupons = AddressSelectionState.availableCoupons;
        if (selectedCoupons == null || selectedCoupons.size() <= 0) {
            couponText.setTextColor(getResources().getColor(R.color.text_color_FF646566));
            couponText.setText(NO_COUPON_TEXT);
            selectedCoupon = null;
        } else {
            if (AddressSelectionState.availableCoupons.get(0) != null && !TextUtils.isEmpty(AddressSelectionState.availableCoupons.get(0).showName)) {
                selectedCoupon = AddressSelectionState.availableCoupons.get(0);
                couponText.setText(AddressSelectionState.availableCoupons.get(0).showName);
                couponText.setTextColor(getResources().getColor(R.color.red_FF4B14));
            }
        }
    }


    @Override
    public void onClick(View view) {
        Activity activity = EDJApp.getInstance().getFirstActivity();
        if (ScreenUtil.isFastClick()) {
            return;
        }
        // When the first activity is not alive, a network-error dialog is shown and the tap goes
        // no further.
        if (!ScreenUtil.isActivityAlive(activity)) {
            DialogUtils.showNetworkError(activity);
        } else {
            // A logged-out user only sees the login prompt.
            if (!AccountManager.isLoggedIn()){
                LoginPrompt.show(activity);
                return;
            }
            switch (view.getId()) {
                case R.id.view_coupon:
                    // The host is notified even when no coupons are available and no page opens;
                    // release may have cleared it.
                    if (listenerHolder != null) {
                        listenerHolder.onCouponClicked();
                    }
                    List<Coupon> selectedCoupons = AddressSelectionState.availableCoupons;
                    if (selectedCoupons == null || selectedCoupons.size() <= 0) {
                        EdjLogger.debug("couponnew", "暂无可用优惠券");
                    }else{
                        // Passes the current coupon number, or an empty string when none is
                        // selected. The callback stores whatever comes back, and null shows the
                        // no-coupon-used text.
                        CouponChoiceNewActivity.start(selectedCoupon != null ? selectedCoupon.couponNo : "", new Consumer1<Coupon>() {
                            @Override
                            public void accept(Coupon coupon) {
                                selectedCoupon = coupon;
                                if(coupon == null){
                                    setCouponText("不使用优惠券");
                                }else{
                                    setCouponText(coupon.showName);
                                }
                            }
                        });
                    }
            }
        }
    }

    public void setListener(CouponCallback listener) {
        listenerHolder = listener;
    }

    public void setBonusInfo(BonusInfo bonusInfo) {
        this.bonusInfo = bonusInfo;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationEnabled(LocationEnabledEvent event) {
        // Refreshes only while the special-service flag in SubmitNeedEndAddressView is off.
        if (!SubmitNeedEndAddressView.specialServiceOn) {
            refreshCoupon();
        }
    }

    public void setTipVisibility(int visibility) {
        tipView.setVisibility(visibility);
    }

    public void setCouponText(String couponText) {
        // Always uses the red colour, including for the no-coupon-used text set by the choice
        // page.
        this.couponText.setText(couponText);
        this.couponText.setTextColor(getResources().getColor(R.color.red_FF4B14));
    }

    public void setRefreshEnabled(boolean enabled) {
    }

    public void setConfigItem(SubmitOrderConfig.SubmitOrderConfigItem callItem) {
        this.configItem = callItem;
    }
}
