/*
 * A map marker view that shows a pointer icon with a tip bubble above it, either for a start point
 * (driver availability or pickup time) or for another point (its address name). Callers chain
 * setStart, setAddress, setTip, setNearbyInfo and setDistance to store state, then call refresh.
 * refresh picks a layout by toggling the single-line tv_tip against the two-line rl_tip block and
 * choosing matching padding and background. The constructor maps the layout and refreshes once
 * with no address, so a new view shows the end pointer and a hidden tip.
 */
package cn.obbetor.android.client.module.maps;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.logging.EdjLogger;

/**
 * 嵌入到地图上的view，用于显示定位地址，或导航地址
 */

@ViewMapping(R.layout.view_location_point_mark)
public class AddressPointInfoView extends LinearLayout {

    /**
     * Compared with equals in refresh: a start tip equal to this string is shown as a plain single
     * line instead of the pickup-time layout.
     */
    public static final String NO_DRIVER_TIP = "附近暂无空闲司机";
    @ViewMapping(R.id.ll_tip)
    private View          ll_tip;// 顶部布局
    @ViewMapping(R.id.tv_tip)
    private TextView        tv_tip;        // 顶部提示文字
    @ViewMapping(R.id.rl_tip)
    private LinearLayout    rl_tip;        // 提示布局
    @ViewMapping(R.id.tv_tip_addr)
    private TextView        tv_tip_addr;   // 提示地址
    @ViewMapping(R.id.tv_fast)
    private TextView        tv_fast;       // 最快可接
    @ViewMapping(R.id.tv_fast_time)
    private TextView        tv_fast_time;  // 到达时间
    @ViewMapping(R.id.left_rl)
    private RelativeLayout left_rl;
    @ViewMapping(R.id.tv_left)
    private TextView        tv_left;       // 左侧文字
    @ViewMapping(R.id.iv_point)
    private ImageView       iv_point;      // 底部方向指针

    private Context         mContext;      // 上下文
    private boolean         isStart;       // 是否是起点
    private LocationInfo    address; // 当前地址信息
    private boolean         isVisible;

    public AddressPointInfoView(Context context) {
        // Both constructors keep the context for the dp-to-px conversions in refresh before
        // building the view.
        super(context);
        mContext = context;
        this.setup();
    }

    public AddressPointInfoView(Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        mContext = context;
        this.setup();

    }

    /**
     * 附近车辆的信息
     */
    private NearbyInfo nearbyInfo;

    /**
     * 重置view状态
     *
     * @return
     */
    public AddressPointInfoView reset() {
        // Clears the point role, address and nearby info but keeps the tip and distance strings;
        // the view changes only when refresh runs again.
        isStart = false;

        this.address = null;
        nearbyInfo = null;
        return this;
    }

    public AddressPointInfoView setVisible(boolean visible) {
        isVisible = visible;
        return this;
    }
    /**
     * 是否是起点
     *
     * @param isStart
     * @return
     */
    public AddressPointInfoView setStart(boolean isStart) {
        this.isStart = isStart;
        return this;
    }

    /**
     * 初始化view
     */
    private void setup() {
        // refresh dereferences the @ViewMapping fields, so the mapping call has to run before it.
        addView(ViewMapUtil.map(this));
        refresh();
    }

    /**
     * 刷新
     */
    public void refresh() {
        ll_tip.setVisibility(VISIBLE);
        // The pointer image is chosen on every refresh, so flipping setStart and refreshing swaps
        // it.
        iv_point.setImageResource(isStart ? R.drawable.map_sign_start : R.drawable.map_sign_down);
        // With no address or an empty name, the left label keeps whatever text it had.
        if (this.address != null && !TextUtils.isEmpty(this.address.getName())) {
            tv_left.setText(this.address.getName());
        }
        if (isStart) {
            ll_tip.setVisibility(VISIBLE);
            // In the start branch, distance holds the tip string from setTip; an empty or null tip
            // falls through to the plain no-driver line at the end of this branch.
            if (!TextUtils.isEmpty(distance)) {
                // Without showDistance the tip is treated as a pickup time. The no-driver text
                // gets one line; any other value fills the two-line block, e.g. "5分钟" is shown as
                // the fast time beside 最快可接驾 and the address name.
                if (!showDistance) {
                    if (distance.equals(NO_DRIVER_TIP)) {
                        tv_tip.setVisibility(VISIBLE);
                        rl_tip.setVisibility(GONE);
                        Spanned text = Html.fromHtml("<font color=\"#0D0D00\">" + NO_DRIVER_TIP + "</font>");
                        tv_tip.setText(text);
                        // Single-line bubbles use symmetric 20dp horizontal padding with 5dp
                        // vertical, converted to pixels for the screen density.
                        ll_tip.setPadding(DensityUtils.dpToPx(mContext, 20.0F),
                                DensityUtils.dpToPx(mContext, 5.0F),
                                DensityUtils.dpToPx(mContext, 20.0F),
                                DensityUtils.dpToPx(mContext, 5.0F));
                        ll_tip.setBackgroundResource(R.drawable.map_pop_singleline);
                    } else {
                        tv_tip.setVisibility(GONE);
                        rl_tip.setVisibility(VISIBLE);
                        Spanned text = Html
                                .fromHtml("<font color=\"#f55e45\">" + distance + "</font>" + "<font color=\"#0D0D00\">后上车</font>");
                        tv_fast_time.setText(distance);
                        tv_fast.setText("最快可接驾");
                        // A missing address or name is shown as an empty address line.
                        String addrName = address != null && address.getName() != null ? address.getName() : "";
                        tv_tip_addr.setText(addrName);
                        // Names longer than five characters are left-aligned and shorter ones
                        // centered, so a seven-character name is left-aligned.
                        if (addrName.length() > 5) {
                            tv_tip_addr.setGravity(Gravity.LEFT);
                        } else {
                            tv_tip_addr.setGravity(Gravity.CENTER);
                        }
                        // The two-line layout uses a 5dp left inset instead of the 20dp used by
                        // single-line tips.
                        ll_tip.setPadding(DensityUtils.dpToPx(mContext, 5.0F),
                                DensityUtils.dpToPx(mContext, 5.0F),
                                DensityUtils.dpToPx(mContext, 20.0F),
                                DensityUtils.dpToPx(mContext, 5.0F));
                        ll_tip.setBackgroundResource(R.drawable.map_pop_doubleline);
                    }
                } else {
                    // With showDistance set, hasNearby chooses between a single-line tip and the
                    // two-line remote-driver block. In the single line, an idle-driver count above
                    // zero appends 从这里出发, while null info or a zero count appends 附近暂无空闲司机 after
                    // the same distance.
                    if (hasNearby) {
                        if (nearbyInfo != null && nearbyInfo.getNo_busy_num() > 0) {
                            tv_tip.setVisibility(VISIBLE);
                            rl_tip.setVisibility(GONE);
                            Spanned text = Html
                                    .fromHtml("<font color=\"#f55e45\">" + distance + "</font>" + "<font color=\"#0D0D00\">从这里出发</font>");
                            // Logs the built tip at debug level under the airpoint tag.
                            EdjLogger.debug("airpoint","fromHtmlTip1:"+text);
                            tv_tip.setText(text);
                            ll_tip.setPadding(DensityUtils.dpToPx(mContext, 20.0F),
                                    DensityUtils.dpToPx(mContext, 5.0F),
                                    DensityUtils.dpToPx(mContext, 20.0F),
                                    DensityUtils.dpToPx(mContext, 5.0F));
                            ll_tip.setBackgroundResource(R.drawable.map_pop_singleline);
                        } else {
                            tv_tip.setVisibility(VISIBLE);
                            rl_tip.setVisibility(GONE);
                            Spanned text = Html
                                    .fromHtml("<font color=\"#f55e45\">" + distance + "</font>" + "<font color=\"#0D0D00\">附近暂无空闲司机</font>");
                            EdjLogger.debug("airpoint","fromHtmlTip2:"+text);
                            tv_tip.setText(text);
                            ll_tip.setPadding(DensityUtils.dpToPx(mContext, 20.0F),
                                    DensityUtils.dpToPx(mContext, 5.0F),
                                    DensityUtils.dpToPx(mContext, 20.0F),
                                    DensityUtils.dpToPx(mContext, 5.0F));
                            ll_tip.setBackgroundResource(R.drawable.map_pop_singleline);
                        }
                    } else {
                            // No nearby drivers: the two-line remote-driver layout is used, and
                            // here too a missing address or name is shown as an empty line.
                            tv_tip.setVisibility(GONE);
                            rl_tip.setVisibility(VISIBLE);
                            Spanned text = Html
                                    .fromHtml("<font color=\"#f55e45\">" + distance + "</font>" + "<font color=\"#0D0D00\">呼叫远程司机为您服务</font>");
                            tv_fast.setText("呼叫远程司机");
                            tv_fast_time.setText(distance);
                        // Same empty-string fallback as the pickup-time layout, so a null address
                        // never reaches setText.
                        String addrName = address != null && address.getName() != null ? address.getName() : "";
                        tv_tip_addr.setText(addrName);
                        if (addrName.length() > 5) {
                            tv_tip_addr.setGravity(Gravity.LEFT);
                        } else {
                            tv_tip_addr.setGravity(Gravity.CENTER);
                        }
                            ll_tip.setPadding(DensityUtils.dpToPx(mContext, 5.0F),
                                    DensityUtils.dpToPx(mContext, 5.0F),
                                    DensityUtils.dpToPx(mContext, 20.0F),
                                    DensityUtils.dpToPx(mContext, 5.0F));
                            ll_tip.setBackgroundResource(R.drawable.map_pop_doubleline);
                    }
                }
            } else {
                // An empty tip shows the no-driver text as plain, uncolored text.
                tv_tip.setVisibility(VISIBLE);
                rl_tip.setVisibility(GONE);
                tv_tip.setText(NO_DRIVER_TIP);
                ll_tip.setPadding(DensityUtils.dpToPx(mContext, 20.0F),
                        DensityUtils.dpToPx(mContext, 5.0F),
                        DensityUtils.dpToPx(mContext, 20.0F),
                        DensityUtils.dpToPx(mContext, 5.0F));
                ll_tip.setBackgroundResource(R.drawable.map_pop_singleline);
            }
        } else {
            // For a non-start point the single-line tip is hidden and only the address block is
            // used, with the left section removed.
            tv_tip.setVisibility(GONE);
            if (this.address != null) {

                ll_tip.setVisibility(VISIBLE);
                rl_tip.setVisibility(VISIBLE);
                left_rl.setVisibility(GONE);
                if (!TextUtils.isEmpty(this.address.getName())) {
                    tv_tip_addr.setText(this.address.getName());
                    // The background grows to two lines past ten characters, and alignment
                    // switches to left past five. A length of 8 gives a single-line bubble, left
                    // alignment and a 28dp left inset; a length of 12 gives the two-line bubble.
                    if (this.address.getName().length() > 10) {
                        ll_tip.setBackgroundResource(R.drawable.map_pop_doubleline);
                    } else {
                        ll_tip.setBackgroundResource(R.drawable.map_pop_singleline);
                    }
                    if (this.address.getName().length() > 5) {
                        tv_tip_addr.setGravity(Gravity.LEFT);
                        ll_tip.setPadding(DensityUtils.dpToPx(mContext, 28.0F),
                                DensityUtils.dpToPx(mContext, 5.0F),
                                DensityUtils.dpToPx(mContext, 20.0F),
                                DensityUtils.dpToPx(mContext, 5.0F));
                    } else {
                        tv_tip_addr.setGravity(Gravity.CENTER);
                        ll_tip.setPadding(DensityUtils.dpToPx(mContext, 20.0F),
                                DensityUtils.dpToPx(mContext, 5.0F),
                                DensityUtils.dpToPx(mContext, 20.0F),
                                DensityUtils.dpToPx(mContext, 5.0F));
                    }
                }
            } else {
                // No address hides the whole bubble, leaving only the pointer.
                ll_tip.setVisibility(GONE);
                rl_tip.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置地址信息
     *
     * @param address
     * @return
     */
    public AddressPointInfoView setAddress(LocationInfo address) {
        // Only stores the address; the view changes on the next refresh.
        this.address = address;

        return this;
    }

    /**
     * 当前距离
     */
    private String distance;
    private String distanceKm;// 距离
    private String minutes;// 时间
    private boolean showDistance;
    private boolean hasNearby;
    private boolean callMode;
    private boolean showLine;
    private String tag;


    /**
     * 设置距离
     *
     * @param distance 距离
     * @return
     */
    public AddressPointInfoView setTip(String distance, boolean showDistance, boolean hasNearby, boolean callMode, boolean showLine) {
        // Stores the tip and flags for refresh, where showDistance and hasNearby steer the start
        // layout.
        this.distance = distance;
        this.showDistance = showDistance;
        this.hasNearby = hasNearby;
        this.callMode = callMode;
        this.showLine = showLine;
        return this;
    }

    /**
     * 设置距离
     *
     * @param distanceKm 距离（公里）
     * @param minutes 时间（分钟）
     * @return
     */
    public AddressPointInfoView setDistance(String distanceKm, String minutes) {
        // Unlike the other setters, this writes to tv_tip at once instead of waiting for refresh;
        // it acts only when at least one of the two values is non-empty.
        this.distanceKm = distanceKm;
        this.minutes = minutes;

        if (!TextUtils.isEmpty(distanceKm) || !TextUtils.isEmpty(this.minutes)) {
            // For example "12" and "25" produce 全程12公里，约行驶25分钟 with the numbers in blue.
            Spanned text = Html.fromHtml("<font color=\"#646566\">"
                    + "全程" + "</font>" + "<font color=\"#44a7ef\">"
                    + distanceKm + "</font>"
                    + "<font color=\"#646566\">"
                    + "公里，约行驶" + "</font>"
                    + "<font color=\"#44a7ef\">"
                    + this.minutes + "</font>"
                    + "<font color=\"#646566\">"
                    + "分钟" + "</font>");
            // Forces the bubble visible, since an earlier refresh may have hidden it.
            ll_tip.setVisibility(VISIBLE);
            tv_tip.setText(text);
        }
        return this;
    }


    public AddressPointInfoView setTag(String tag) {
        this.tag = tag;
        return this;
    }
    /**
     * Read by refresh only in the start branch with showDistance and hasNearby set, where its
     * idle-driver count picks the tip wording.
     */
    public AddressPointInfoView setNearbyInfo(NearbyInfo nearbyInfo) {
        this.nearbyInfo = nearbyInfo;
        return this;
    }
}
