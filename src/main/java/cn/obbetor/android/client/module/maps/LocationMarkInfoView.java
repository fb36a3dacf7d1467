/*
 * A marker view for the user's location that shows one colored tip line above the pin. The tip is
 * either driver distance or arrival time plus a main message, a pickup-time tip for orders, or a
 * service-area label. Setters store mainTip, orderTip and nearbyInfo, and updateTipText or
 * updateOrderTip turn them into HTML text or hide the tip. Hiding goes through reset, which clears
 * all three, and after disable both update methods hide the tip on every call.
 */
package cn.obbetor.android.client.module.maps;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.module.order.ui.submit.DaiJiaOrderView;

/**
 * 嵌入到地图上的view，用于显示定位地址，或导航地址
 */

@ViewMapping(R.layout.view_location_mark)
public class LocationMarkInfoView extends LinearLayout {
    public static final String NO_DRIVER_TIP = "附近暂无空闲司机";

    @ViewMapping(R.id.ll_location_mark_tip)
    private View   tipLayout; // 顶部布局
    @ViewMapping(R.id.tv_tip)
    private TextView tipText; // 顶部提示文字

    private String mainTip;

    private String orderTip;

    private String areaTip;

    private NearbyInfo nearbyInfo;

    private final String fromHereText = "从这里出发";
    private final String locateFailedText = "定位失败";
    private final String callRemoteText = "呼叫远程司机为您服务";
    private final String noCityText = "当前城市暂未开通约车";
    private final String inServiceAreaText = "您在服务区内";
    private final String currentLocationText = "当前位置";

    private boolean isFromHere = false;

    private boolean disabled = false;

    public LocationMarkInfoView(Context context) {
        super(context);
        this.setup();
    }

    public LocationMarkInfoView(Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        this.setup();
    }

    /**
     * Starts with cleared state and no nearby info, so the first tip shows only the main message
     * chosen by updateMainTip.
     */
    private void setup() {
        addView(ViewMapUtil.map(this));
        reset();
        updateMainTip();
        updateTipText();
    }

    /**
     * An order counts as active only when the static action URL of DaiJiaOrderView parses to the
     * appointment or long-distance page id; an empty URL means none.
     */
    private boolean hasActiveOrder() {
        if (!TextUtils.isEmpty(DaiJiaOrderView.currentActionUrl)) {
            int pageId = RouteType.parsePageId(DaiJiaOrderView.currentActionUrl);
            return RouteType.AppointmentOrder.getCode() == pageId || RouteType.LongDistance.getCode() == pageId;
        }
        return false;
    }

    /**
     * 重置view状态
     *
     * @return
     */
    public LocationMarkInfoView reset() {
        // Clears the text but leaves tipLayout visibility as it was; disabled and areaTip are not
        // touched.
        mainTip = null;
        nearbyInfo = null;
        orderTip = null;
        tipText.setText("");
        return this;
    }

    public LocationMarkInfoView setOrderTip(String orderTip) {
        this.orderTip = orderTip;
        return this;
    }

    /**
     * Nothing shown here clears this flag again.
     */
    public void disable() {
        disabled = true;
        reset();
        tipLayout.setVisibility(INVISIBLE);
    }

    public LocationMarkInfoView setLocateFailed() {
        mainTip = locateFailedText;
        return this;
    }

    public LocationMarkInfoView setNoCar() {
        mainTip = NO_DRIVER_TIP;
        return this;
    }

    public LocationMarkInfoView updateMainTip() {
        mainTip = hasActiveOrder() ? fromHereText : NO_DRIVER_TIP;// 如果没有进行中的订单，mainTip 显示为“附近暂无空闲司机”
        return this;
    }

    public void updateTipText() {
        StringBuilder builder = new StringBuilder();
        // Distance or time is prefixed only when there is at least one idle driver; otherwise the
        // tip is mainTip alone.
        if (nearbyInfo != null && nearbyInfo.getNo_busy_num() > 0) {

            String val = "";
            String unit = "";
            // For long distance, the value is the nearest distance in km and mainTip is replaced.
            // When starting here it becomes 从这里出发 or the no-driver text, depending on
            // hasActiveOrder; otherwise it becomes the remote-driver text.
            if (nearbyInfo.isLongDistance()) {// 远距离时单位为公里
                val = nearbyInfo.getNearestDistance();
                if (isFromHere) {
                    mainTip = hasActiveOrder() ? fromHereText : NO_DRIVER_TIP;
                } else {// 不能从这里出发时显示呼叫远程司机为您服务
                    mainTip = callRemoteText;
                }

                unit = "公里";
            } else {// 否则单位为分钟
                val = String.valueOf(nearbyInfo.getMinutesToArrive());
                unit = "分钟";
            }

            if (!TextUtils.isEmpty(val)) {

                builder.append("<font color=\"#f55e45\">");
                builder.append(val);
                builder.append(unit);
                builder.append("</font>");
            }
        }

        // When a value was prefixed, the no-driver text inside mainTip becomes 从这里出发. For example,
        // 3 minutes with mainTip 附近暂无空闲司机 yields 3分钟从这里出发, while a long distance of 5 with
        // isFromHere false yields 5公里呼叫远程司机为您服务.
        if (!TextUtils.isEmpty(mainTip)) {
            if (!TextUtils.isEmpty(builder.toString())) {
                // 已有距离或时间时，把无司机提示换成从这里出发
                String tip = mainTip.replace(NO_DRIVER_TIP, fromHereText);
                if (!TextUtils.isEmpty(tip)) {
                    builder.append("<font color=\"#0D0D00\">");
                    builder.append(tip);
                    builder.append("</font>");
                }
            } else {
                builder.append("<font color=\"#0D0D00\">");
                builder.append(mainTip);
                builder.append("</font>");
            }
        }

        // An empty result hides the tip, which also clears mainTip and nearbyInfo through reset.
        if (disabled || TextUtils.isEmpty(builder.toString())) {
            hideTip();
        } else {
            Spanned text = Html.fromHtml(builder.toString());
            tipLayout.setVisibility(VISIBLE);
            tipText.setText(text);
        }
    }

    public void updateOrderTip() {
        // orderTip takes precedence over mainTip; e.g. 10分钟 is rendered as 10分钟后上车 in two colors.
        if (disabled || (TextUtils.isEmpty(orderTip) && TextUtils.isEmpty(mainTip))) {
            hideTip();
        } else {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(orderTip)) {
                tipLayout.setVisibility(VISIBLE);
                builder.append("<font color=\"#f55e45\">");
                builder.append(orderTip);
                builder.append("</font>");
                builder.append("<font color=\"#0D0D00\">后上车</font>");
            } else if (!TextUtils.isEmpty(mainTip)) {
                tipLayout.setVisibility(VISIBLE);
                builder.append("<font color=\"#0D0D00\">");
                builder.append(mainTip);
                builder.append("</font>");
            }
            Spanned text = Html.fromHtml(builder.toString());
            tipText.setText(text);
        }

    }

    /**
     * Sets plain text without changing visibility, so it shows only if the tip is already visible.
     */
    public void setNoCityTip() {
        tipText.setText(noCityText);
    }

    public void hideTip() {
        reset();
        tipLayout.setVisibility(INVISIBLE);
    }

    public LocationMarkInfoView setMainTip(String tip) {
        this.mainTip = tip;
        return this;
    }

    /**
     * A plain label that replaces the tip text and forces the layout visible, regardless of the
     * disabled flag.
     */
    public void showArea(boolean isArea) {
        tipLayout.setVisibility(VISIBLE);
        if (isArea) {
            areaTip = inServiceAreaText;
        } else {
            areaTip = currentLocationText;
        }
        tipText.setText(areaTip);
    }


    /**
     * Only stores state; call updateTipText to render it.
     */
    public LocationMarkInfoView setNearbyInfo(NearbyInfo nearbyInfo, boolean isFromHere) {
        this.nearbyInfo = nearbyInfo;
        this.isFromHere = isFromHere;
        return this;
    }
}
