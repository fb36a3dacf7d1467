/*
 * Feeds a list of EstimateCost price estimates into an AdapterView. It picks one of three item
 * layouts by how many estimates there are and sizes each new row from the screen width. Each
 * getView call fills one row with the price, dispatch-fee and coupon texts, then posts the bound
 * estimate on the global event bus. New rows also post their height, so subscribers learn of items
 * as they are drawn. setData replaces the list and resets the static lastPosition, which getView
 * then moves to each drawn position. getSource reads a per-user value from app preferences.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.d.events.EstimateCostEventOne;
import cn.obbetor.android.client.d.events.IntegerEventFive;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.SpanBuilder;
import app.art.android.eplus.ui.util.DensityUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 估价数据的简单适配器
 */
public class SpecialOrderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter and refilled in place by setData, so the reference from getEstimates
     * stays valid across reloads.
     */
    private List<EstimateCost> estimates = new ArrayList<>();
    /**
     * Rebuilt from each estimate's fee on every bind, so it holds only the most recently drawn
     * price.
     */
    private SpannableString priceText; //价格包含的文本内容
    private int selectedIndex;
    /**
     * Static, so shared by every adapter instance: setData sets it to 0 and getView sets it to the
     * position it has just drawn.
     */
    public static int lastPosition = 0;

    /**
     * Static pixel width of the last row inflated with three or more estimates; it is written only
     * in that branch of getView.
     */
    public static int itemWidth;

    private String source; //sp_source 渠道来源

    private boolean dispatched = false;

    public SpecialOrderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live backing list, so changes made through it appear only after
     * notifyDataSetChanged.
     */
    public List<EstimateCost> getEstimates() {
        return estimates;
    }

    @Override
    public int getCount() {
        return estimates.size();
    }

    @Override
    public Object getItem(int position) {
        return estimates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EstimateCost e = estimates.get(position);
        // A null or empty destination skips the row by returning convertView, which is null when
        // no row is being recycled.
        if (TextUtils.isEmpty(e.to)) {
            return convertView;
        }
        EstimateViewHolder viewHolder = null;
        if (convertView == null) {
            // The layout is chosen only when a view is inflated, so a recycled row keeps the
            // layout and sizes made for the list length at that time: one estimate, two, or three
            // or more.
            if (estimates.size() == 1) {
                convertView = inflater.inflate(R.layout.item_special_order, parent, false);
            } else if (estimates.size() == 2) {
                convertView = inflater.inflate(R.layout.item_special_more_order, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.item_special_more_order2, parent, false);
            }

            viewHolder = new EstimateViewHolder();

            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_estimate);
            viewHolder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.view_special_container);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            RelativeLayout.LayoutParams containerParams = null;
            RelativeLayout.LayoutParams contentParams;
            if (estimates.size() != 1) {
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);

                // Item width is the screen width minus fixed dp margins, halved. At density 3 on a
                // 1080px screen, two estimates give (1080 - 96 - 54) / 2 = 465px, and three or
                // more give (1080 - 48 - 96 - 126) / 2 = 405px.
                int url1 = 0;
                if (estimates.size() == 2) {
                    url1 = (ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 32)
                            - DensityUtils.dpToPx(context, 18)) / 2;

                } else {
                    url1 = (ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 16)
                            - DensityUtils.dpToPx(context, 32) - DensityUtils.dpToPx(context, 42)) / 2;
                    // Middle rows keep the base width. The first and last rows get a container of
                    // the base width inside a root 8dp wider, so 405px becomes 429px at density 3.
                    if (position != 0 && position != estimates.size() - 1) {

                    } else {
                        containerParams = new RelativeLayout.LayoutParams(url1, DensityUtils.dpToPx(context, getItemHeightDp()));
                        url1 += DensityUtils.dpToPx(context, 8);
                    }
                    itemWidth = url1;
                }

                contentParams = new RelativeLayout.LayoutParams(url1, DensityUtils.dpToPx(context, getItemHeightDp()));
                // The row height in dp is posted each time a row is inflated: 110 for several
                // estimates, 80 for a single one.
                AppConstants.GLOBAL_EVENT_BUS.post(new IntegerEventFive(getItemHeightDp()));
            } else {
                // A single estimate spans the screen width less 32dp and is 80dp tall.
                contentParams = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 32), DensityUtils.dpToPx(context, 80));
                AppConstants.GLOBAL_EVENT_BUS.post(new IntegerEventFive(80));

            }
            // The root always takes the content size. The container takes its own narrower params
            // only for the first or last of three or more rows.
            viewHolder.rootLayout.setLayoutParams(contentParams);


            // The first row's container aligns right and the last row's aligns left, so the extra
            // 8dp falls on the first row's left and the last row's right.
            if (containerParams != null && estimates.size() > 2 && (position == 0 || position == estimates.size() - 1)) {
                if (position == 0) {
                    containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (position == estimates.size() - 1) {
                    containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }

                viewHolder.containerLayout.setLayoutParams(containerParams);
            } else {
                viewHolder.containerLayout.setLayoutParams(contentParams);
            }

            // With three or more estimates, only the first row shows left_view and only the last
            // shows right_view; shorter lists leave both views as the layout defines them.
            if (estimates.size() > 2) {
                if (position == 0) {
                    convertView.findViewById(R.id.left_view).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.right_view).setVisibility(View.GONE);
                } else if (position == estimates.size() - 1) {
                    convertView.findViewById(R.id.right_view).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.left_view).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.left_view).setVisibility(View.GONE);
                    convertView.findViewById(R.id.right_view).setVisibility(View.GONE);
                }
            }


            viewHolder.estimateLayout = (LinearLayout) convertView.findViewById(R.id.ll_estimate);

            viewHolder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            viewHolder.estimateView = (TextView) convertView.findViewById(R.id.tv_estimate);
            viewHolder.bonusView = (TextView) convertView.findViewById(R.id.tv_bonus);
            viewHolder.oneKeyFeeView = (TextView) convertView.findViewById(R.id.tv_onekey_fee);

            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);


            // The holder is stored as the tag so a recycled view is rebound without new
            // findViewById lookups.
            convertView.setTag(viewHolder);


        } else {
            viewHolder = (EstimateViewHolder) convertView.getTag();
        }

        //添加数据
        if (e == null) {
            return convertView;
        }


        String beforeFee;
        if (!TextUtils.isEmpty("" + e.fee)) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            //基础价格
            beforeFee = "约" + e.fee + context.getString(R.string.yuan);
            viewHolder.estimateView.setTextColor(context.getResources().getColor(R.color.c333));
            // Size 22 runs from index 1 to one before the end, so the leading 约 and the final
            // character keep the normal size.
            priceText = new SpanBuilder(beforeFee).setTextSize
                    (22, 1, beforeFee.length() - 1).build();
            viewHolder.estimateView.setText(priceText);
        } else {
            viewHolder.arrowView.setVisibility(View.GONE);
            viewHolder.estimateView.setText("");
        }

        // Both extras are hidden first so a recycled row never keeps a previous estimate's fee or
        // coupon; the branches below show them again as needed.
        viewHolder.bonusView.setVisibility(View.GONE);
        viewHolder.oneKeyFeeView.setVisibility(View.GONE);


        //有调度费时
        if (e.longDistanceAmount > 0) {
            viewHolder.oneKeyFeeView.setVisibility(View.VISIBLE);

            // 调度费 is three characters, so the colour span from index 3 covers the amount and 元;
            // for 调度费15元 the coloured part is 15元.
            SpannableString spannableString = new SpannableString("调度费" + e.longDistanceAmount + "元");
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff4b14")), 3,
                    spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.oneKeyFeeView.setText(spannableString);

        } else {
            viewHolder.oneKeyFeeView.setVisibility(View.GONE);

        }

        // The coupon fee is shown by its magnitude, so -10 and 10 both read as 10元. The colour
        // starts right after the title, and the line is shown only when both a fee and a title
        // exist.
        if (Math.abs(e.couponFee) > 0 && !TextUtils.isEmpty(e.couponTitle)) {
            viewHolder.bonusView.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(e.couponTitle + Math.abs(e.couponFee) + "元");
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff4b14")), e.couponTitle.length(),
                    spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.bonusView.setText(spannableString);
        } else {
            viewHolder.bonusView.setVisibility(View.GONE);
        }


        // Every drawn row is reset to full alpha.
        highlightItem(viewHolder);
        lastPosition = position;

        // Each bind posts its estimate, so a subscriber can receive the same estimate many times
        // as rows are redrawn or scrolled.
        AppConstants.GLOBAL_EVENT_BUS.post(new EstimateCostEventOne(e));

        return convertView;
    }

    private void dimItem(EstimateViewHolder viewHolder) {
        ViewHelper.setAlpha(viewHolder.rootLayout, 0.3f);
    }

    private void highlightItem(EstimateViewHolder viewHolder) {
        ViewHelper.setAlpha(viewHolder.rootLayout, 1.0f);
    }

    /**
     * 添加数据
     */
    public void setData(List<EstimateCost> estimates, int selectedIndex) {
        // Resets lastPosition, empties the owned list and copies the given items in, then redraws.
        // The estimates argument must not be null, because addAll rejects it.
        lastPosition = 0;
        if (this.estimates != null) {
            this.estimates.clear();
        }
        this.estimates.addAll(estimates);
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Caches each row's child views once per inflated row.
     */
    class EstimateViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout contentLayout;
        RelativeLayout containerLayout;
        LinearLayout estimateLayout;
        TextView titleView;
        TextView tagView; //活动价的标识
        TextView estimateView; //基础价格
        TextView extraView;
        TextView bonusView; //抵用券
        TextView oneKeyFeeView; //调度费
        ImageView arrowView; //箭头
    }


    private String fixFontTags(String content) {
        if (!TextUtils.isEmpty(content)) {
            String str = content.replace("<font", "<myfont");
            if (!TextUtils.isEmpty(str)) {
                return str.replace("font>", "myfont>");
            }
        }
        return "";
    }


    private String getChannel() {
        //配置文件获取渠道
        String channel = "";
        String key = "sp_channel";
        UserAccount userInfo = AccountManager.getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.phone)) {
            key = "sp_channel" + userInfo.phone;
        }
        channel = AppConstants.APP_CONFIG_PREFS.getString(key, "");
        return channel;
    }

    /**
     * Uses the key sp_source plus the phone number when a logged-in user has a phone, otherwise
     * plain sp_source. It returns empty text when nothing is stored.
     */
    String getSource() {
        //配置文件获取来源
        String source = "";
        String key = "sp_source";
        UserAccount userInfo = AccountManager.getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.phone)) {
            key = "sp_source" + userInfo.phone;
        }
        source = AppConstants.APP_CONFIG_PREFS.getString(key, "");
        return source;
    }


    /**
     * Fixed row height in dp for layouts with several estimates; it is also posted on the bus when
     * rows are inflated.
     */
    private int getItemHeightDp() {
        return 110;
    }
}
