/*
 * Shows an image banner for the current order-flow state from a stub-backed view. updateForState
 * ignores a state equal to the last one handled, logs one visit event per instance for states
 * other than the two calling states, and hands the ad map to showAds. showAds picks the ad keyed
 * by the state's numeric code, sizes the image to the banner width and loads it with Glide. The
 * banner becomes visible only once the image has loaded. The callback tells the caller whether the
 * state is an in-trip state with no banner, and it is not called once an image load starts.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.route.home.homeview.OrderAd;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.ui.view.StubView;
import cn.obbetor.android.client.util.ScreenUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;

public class OrderFlowBannerView extends StubView {
    /**
     * Receives true when the state is in the Accepted to Destination range but no banner will be
     * shown, and false when the state is outside that range.
     */
    public interface BooleanCallback {
        void onResult(boolean result);
    }

    private ImageView bannerView;

    /**
     * The last state handled; starting at Unknown lets the first real state through the equality
     * check.
     */
    private OrderStatus currentState = OrderStatus.Unknown;
    private String orderId;
    private String orderType;
    /**
     * Keeps the ad visit event to one report per view instance.
     */
    private boolean adReported = false;
    private OrderAd bannerInfo;

    public OrderFlowBannerView(ViewStub stub, Context context) {
        super(stub, context);
    }

    @Override
    public int getLayoutResId() {
        return getStub().getLayoutResource();
    }

    /**
     * Only hides an already inflated banner; it does not inflate the stub itself.
     */
    public void ensureInflated() {
        if (getInflatedView() != null) {
            getInflatedView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onInflated(View view) {
        // showAds uses bannerView without a null check, so inflation must have happened before an
        // ad is shown.
        bannerView = view.findViewById(R.id.id_iv_order_flow_banner);
    }

    void updateForState(OrderStatus currentState, int viewWidth, String orderId, String orderType, @NonNull BooleanCallback callback) {
        // A repeated state returns before the callback, so the caller hears nothing for it.
        if (this.currentState == currentState) {
            EdjLogger.error("JIKEAD", ">>> 订单流状态相同，不刷新广告");
            return;
        }
        EdjLogger.error("JIKEAD", " >>> 展示订单流中的自有广告");
        this.orderId = orderId;
        this.orderType = orderType;

        HashMap<String, OrderAd> adMap = AddressSelectionState.getOrderAdMap();
        if (adMap != null && adMap.size() > 0) {
            // Calling1 and Calling2 never trigger the visit event, so a visit is first counted at
            // a later state.
            if (!adReported && currentState != OrderStatus.Calling1 && currentState != OrderStatus.Calling2) {
                EventUploader.logEvent(AnalyticsEvent.OrderAd.getCode(), ViewAction.Visit.getValue());
                adReported = true;
            }
            showAds(adMap, currentState, viewWidth, callback);
        } else {
            // The range test relies on the numeric codes of the trip states lying between Accepted
            // and Destination.
            if (currentState.getCode() >= OrderStatus.Accepted.getCode() && currentState.getCode() <= OrderStatus.Destination.getCode()) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
            setVisibility(View.GONE);
        }
        // The state is recorded even when nothing was shown, so the same state arriving again is
        // skipped.
        this.currentState = currentState;
    }

    private void showAds(HashMap<String, OrderAd> adMap, OrderStatus curOrderState, int viewWidth, BooleanCallback callback) {
        EdjLogger.error("JIKEAD", ">>> 更新订单流广告");
        // Only Accepted, Waiting, Driving and Destination may show a banner; any other state hides
        // it and reports false.
        if (!(curOrderState == OrderStatus.Accepted || curOrderState == OrderStatus.Waiting
                || curOrderState == OrderStatus.Driving || curOrderState == OrderStatus.Destination)) {
            setVisibility(View.GONE);
            callback.onResult(false);
            return;
        }

        if (adMap == null || adMap.size() == 0) {
            setVisibility(View.GONE);
            callback.onResult(true);
            return;
        }
        // Ads are keyed by the state's code as a string, so a code of 3 looks up the key "3".
        String key = String.valueOf(curOrderState.getCode());
        if (adMap.containsKey(key)) {
            OrderAd ad = adMap.get(key);
            if (ad != null && !TextUtils.isEmpty(ad.img)) {
                if (TextUtils.isEmpty(ad.img)) {
                    setVisibility(View.GONE);
                } else {
                    bannerInfo = ad;
                    // A fast second tap is ignored; otherwise the ad's eventType is opened, or its
                    // href when eventType is empty.
                    bannerView.setOnClickListener(view -> {
                        if (!ScreenUtil.isFastClick()) {
                            String eventType = TextUtils.isEmpty(ad.eventType) ? ad.href : ad.eventType;
                            AppConstants.DRIVER_SERVICE.openLink(OrderFlowBannerView.this.getContext(), eventType);
                        }
                    });
                    // Width falls back from the banner's measured width, to the inflated root's
                    // width, to the passed viewWidth minus the horizontal margin on both sides,
                    // for when layout has not measured yet.
                    int width = bannerView.getMeasuredWidth();
                    if (width <= 0) {
                        width = getInflatedView().getMeasuredWidth();
                        if (width == 0) {
                            width = viewWidth - getContext().getResources().getDimensionPixelSize(R.dimen.order_flow_horizon_margin) * 2;
                        }
                    }

                    // banner keeps a 355:78 aspect ratio
                    int height = width * 78 / 355;
                    // Glide decodes at the computed size; for example a width of 710 gives a
                    // height of 710 * 78 / 355 = 156, with integer division dropping any fraction.
                    Glide.with(EDJApp.getInstance()).load(ad.img).override(width, height).into(new DrawableImageViewTarget(bannerView) {

                        @Override
                        public void onLoadFailed(@Nullable Drawable drawable) {
                            super.onLoadFailed(drawable);
                            // A failed load removes the tap action and hides the banner, so an
                            // empty banner cannot be clicked.
                            bannerView.setOnClickListener(null);
                            setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);

                            // The banner is made visible only here, after the image is ready.
                            setVisibility(View.VISIBLE);
                            bannerView.setImageDrawable(resource);
                        }
                    });
                }
            } else {
                setVisibility(View.GONE);
                callback.onResult(true);
            }
        } else {
            setVisibility(View.GONE);
            callback.onResult(true);
        }
    }
}
