/*
 * Shows one line of HTML text at the top of the home screen, chosen from a configured banner, a
 * remote-driver surcharge notice and a coupon notice. refreshBanner rebuilds the choice after
 * construction and whenever nearby-driver, checked or true visibility events arrive on the global
 * bus. It slides the view in when the text changes to non-empty, hides it when the text becomes
 * empty, and then calls the RefreshCallback. Only a configured banner with a web URL is clickable
 * and shows the arrow.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.ViewAnimations;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.d.events.CheckedEvent;
import cn.obbetor.android.client.d.events.NearbyDriversEvent;
import cn.obbetor.android.client.d.events.VisibilityEvent;
import cn.obbetor.android.client.route.home.homeview.BannerType;
import cn.obbetor.android.client.route.home.homeview.HomeBanner;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

/**
 * @des: 首页提示的view
 */
@ViewMapping(R.layout.view_home_banner)
public class HomeBannerView extends FrameLayout {
    @ViewMapping(R.id.view_root)
    private View rootView;

    @ViewMapping(R.id.tv_content)
    private TextView contentText;

    @ViewMapping(R.id.view_arrow)
    private View arrowView;

    private RefreshCallback callback;

    public static interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Starts null, so the first refresh always counts as a change, even to empty text; the
     * animation and callback run only when new content differs from it.
     */
    private String lastText;     //最后显示的内容

    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        addView(ViewMapUtil.map(this));

        AppConstants.GLOBAL_EVENT_BUS.register(this);

        post(new Runnable() {
            @Override
            public void run() {
                refreshBanner();
            }
        });
    }

    private void refreshBanner() {
        HomeBanner banner = buildBannerInfo();

        String content = "";

        if (banner != null && !TextUtils.isEmpty(banner.content)) {
            // The old listener is cleared first so a banner without a link does not stay
            // clickable.
            rootView.setOnClickListener(null);
            contentText.setText(Html.fromHtml(banner.content));

            content = banner.content;
            // Coupon and Remote banners and any banner without webUrl get neither the arrow nor a
            // listener.
            if (banner.getBannerType() == BannerType.Coupon) {
                setArrowVisible(false);
            } else if (banner.getBannerType() == BannerType.Remote || TextUtils.isEmpty(banner.webUrl)) {
                setArrowVisible(false);
            } else {
                rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EDJBaseWebViewActivity.start(EDJApp.getInstance().getTopActivity(), banner.webUrl, true, false);
                    }
                });
                setArrowVisible(true);
            }
        }
        // Example: the same coupon text on two refreshes in a row makes the second do nothing, not
        // even call the callback.
        if (!content.equals(lastText)) {
            if (!TextUtils.isEmpty(content)) {
                ViewAnimations.slideIn(this, 3, null);
            } else {
                // Empty content hides the view; only slideIn brings it back once content returns.
                setVisibility(GONE);
            }

            if (callback != null) {
                callback.onRefresh();
            }
            lastText = content;
        }
    }

    private HomeBanner buildBannerInfo() {
        // A valid dynamic fee overrides everything with a banner that has no content, which
        // refreshBanner treats as empty, so the view is hidden.
        if (AddressSelectionState.dynamicFeeInfo != null && AddressSelectionState.dynamicFeeInfo.isValid()) {     //公共
            HomeBanner commonBanner = new HomeBanner();

            commonBanner.webUrl = "";
            commonBanner.setBannerType(BannerType.Common1);
            return commonBanner;
        }

        // 下面是普通的顶部banner类型判断
        NearbyInfo nearbyInfo = AppConstants.ORDER_SERVICE.getNearbyInfo();

        CouponResponse couponResponse = CouponManager.getInstance().getCouponResponse();
        String couponText = buildCouponText(couponResponse);

        int priority = BannerType.defaultType().getValue();

        HomeBanner commonBanner = (HomeBanner) AppConfigManager.getInstance().getCached(HomeBanner.class);
        if (commonBanner != null && !TextUtils.isEmpty(commonBanner.content)) {
            try {
                // A priority that does not parse as an integer drops the configured banner
                // entirely.
                priority = Integer.parseInt(commonBanner.priority);
            } catch (Exception e) {
                commonBanner = null;
            }
        } else {
            commonBanner = null;
        }

        // The configured banner wins when its priority ranks below Remote, or when it sits between
        // Remote and Coupon and there is no valid nearby info, or when it sits at or above Coupon and
        // there is neither nearby info nor coupon text.
        if (commonBanner != null && (priority < BannerType.Remote.getValue() ||
                priority >= BannerType.Remote.getValue() && priority < BannerType.Coupon.getValue() && (nearbyInfo == null || !nearbyInfo.isValid()) ||
                priority >= BannerType.Coupon.getValue() && (nearbyInfo == null || !nearbyInfo.isValid()) && TextUtils.isEmpty(couponText))) {
            // Example: a configured priority below Remote is shown even when valid nearby info and
            // coupon text both exist.
            HomeBanner colorCommonBanner = new HomeBanner();
            colorCommonBanner.priority = String.valueOf(priority);
            colorCommonBanner.setBannerType(BannerType.Common1);
            colorCommonBanner.content = commonBanner.content;
            colorCommonBanner.webUrl = commonBanner.webUrl;

            return colorCommonBanner;
        } else if (nearbyInfo != null && nearbyInfo.isValid()) {
            // Valid nearby info comes next, then coupon text; the remote content is null when the
            // nearby info has neither a prompt nor a subsidy, and that again hides the view.
            HomeBanner remoteBanner = new HomeBanner();

            remoteBanner.priority = String.valueOf(BannerType.Remote);
            remoteBanner.setBannerType(BannerType.Remote);
            remoteBanner.content = buildRemoteText(nearbyInfo);
            remoteBanner.webUrl = null;

            return remoteBanner;
        } else if (!TextUtils.isEmpty(couponText)) {
            HomeBanner couponBanner = new HomeBanner();

            couponBanner.priority = String.valueOf(BannerType.Coupon);
            couponBanner.setBannerType(BannerType.Coupon);
            couponBanner.content = couponText;
            couponBanner.webUrl = null;

            return couponBanner;
        }

        return null;
    }

    /**
     * The constructor registers; the owner must call this to stop events.
     */
    public void unregisterEventBus() {
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    public RefreshCallback getCallback() {
        return callback;
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    @Event(runOn = ThreadType.MAIN)
    public void onBannerRefreshEvent(NearbyDriversEvent event) {
        refreshBanner();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLoginStateEvent(VisibilityEvent event) {
        // A null event is ignored, and only a true payload triggers a refresh.
        if (event == null) {
            return;
        }

        if (event.getData()) {
            refreshBanner();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(CheckedEvent event) {
        refreshBanner();
    }

    /**
     * Prefers the warm prompt; failing that, the subsidy is appended in orange after a fixed
     * surcharge message, so subsidy "20" ends in "20元".
     */
    private String buildRemoteText(NearbyInfo item) {
        if (item != null) {
            if (item.isValid() && (!TextUtils.isEmpty(item.getCommon_warm_prompt())))
                return "<font color=\"#333333\" size=\"24px\">" + item.getCommon_warm_prompt() + "</font>";
            else if (item.isValid() && (!TextUtils.isEmpty(item.getDisplaySubsidy())))
                return "<font color=\"#333333\" size=\"24px\">呼叫远程司机需加付代驾费 </font>" +
                        "<font color=\"#ff6600\" size=\"24px\">" + item.getDisplaySubsidy() + "元</font>";
            else
                return null;
        } else
            return null;
    }

    /**
     * Types 0 and 1 show couponMoney as a fixed reduction that must parse as an integer: "15"
     * gives 15元 while "15.5" throws and yields null. Other types show maxAmount truncated, so 12.9
     * shows 12. Without a response, a positive coupon count falls back to a generic string.
     */
    private String buildCouponText(CouponResponse response) {
        if (response != null) {
            try {
                if (response.couponType == 0 || response.couponType == 1) {
                    return "<font color=\"#333333\" size=\"24px\">现在下单立减 </font>" +
                            "<font color=\"#ff6600\" size=\"24px\">" + Integer.parseInt(response.couponMoney) + "元</font>";
                } else {
                    return "<font color=\"#333333\" size=\"24px\">现在下单代驾费最高可减 </font>" +
                            "<font color=\"#ff6600\" size=\"24px\">" + (int) (response.maxAmount) + "元</font>";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else if (CouponManager.getInstance().getCouponCount() > 0) {
            return "<font color=\"#333333\" size=\"24px\">" + getResources().getString(R.string.not_use_coupon) + "</font>";
        } else {
            return null;
        }
    }

    /**
     * The clickable background is paired with the arrow so that only clickable banners look
     * tappable.
     */
    private void setArrowVisible(boolean isVisible) {
        if (isVisible) {
            arrowView.setVisibility(VISIBLE);
            rootView.setBackgroundResource(R.drawable.clickable_bg_radius);
        } else {
            arrowView.setVisibility(GONE);
            rootView.setBackgroundResource(R.color.transparent);
        }
    }
}
