/*
 * Backs a ListView coupon picker. setItems fills an internal list and records the selected coupon
 * number. getView inflates or reuses a row, caches its child views in a RowHolder stored as the
 * row tag, and fills the row from the Coupon at that position. The selection is held only as a
 * coupon number string, so selectItem, selectFirst and clearSelection just change that string and
 * call notifyDataSetChanged. Each redraw then checks the radio of whichever row's couponNo
 * matches. Money fields are read as cents and shown in whole yuan by integer division.
 */
package cn.obbetor.android.client.module.coupon.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.map.coupons.Coupon;
import cn.obbetor.android.client.model.net.CouponResponse;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CouponChoiceListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Coupon> items = new ArrayList<Coupon>();
    /**
     * Coupon number of the checked row. Null or empty means no row is checked. It is matched
     * against each row's couponNo rather than a position, so the selection follows the coupon, not
     * its row index.
     */
    private String selectedId;

    public CouponChoiceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list with data, which must be non-null because ArrayList.addAll throws on
     * null. The selection is set in the same step, so one notifyDataSetChanged redraws both. A
     * couponNo that matches no item leaves every radio unchecked.
     */
    public void setItems(List<Coupon> data, String couponNo) {
        if (items != null) {
            items.clear();
        }
        items.addAll(data);
        this.selectedId = couponNo;
        notifyDataSetChanged();
    }

    /**
     * Checks the first coupon. On an empty list nothing changes and no redraw is requested.
     */
    public void selectFirst() {
        if (items != null && items.size() > 0) {
            Coupon item = items.get(0);
            selectedId = item.couponNo;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position itself is the id, so an id names whatever coupon sits at that index after
     * setItems replaces the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * On first use the row is inflated with attachToRoot false, since the ListView adds it, and
     * its children are cached in a RowHolder kept as the view tag. A recycled convertView just
     * returns that holder. Every shown field is then set again from the coupon, because a recycled
     * row still holds the previous coupon's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Coupon response = items.get(position);
        RowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_choice, parent, false);
            holder = new RowHolder();
            holder.bgLayout = convertView.findViewById(R.id.rll_item_bg);
            holder.topBg = convertView.findViewById(R.id.iv_top_bg);
            holder.radio = convertView.findViewById(R.id.radio_single);
            holder.leftImg = convertView.findViewById(R.id.left_img);
            holder.name = convertView.findViewById(R.id.tv_coupon_name);
            holder.expired = convertView.findViewById(R.id.tv_coupon_expired);
            holder.time = convertView.findViewById(R.id.tv_time);
            holder.desc = convertView.findViewById(R.id.tv_desc);
            holder.money = convertView.findViewById(R.id.tv_coupon_money);
            holder.line = convertView.findViewById(R.id.iv_line);
            holder.detail = convertView.findViewById(R.id.tv_detail);
            holder.tips = convertView.findViewById(R.id.tv_tips);
            holder.unavailable = convertView.findViewById(R.id.tv_unavaliable);
            holder.unavailable.setTag(response.couponType);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // Both branches go through Glide, so any earlier request on this recycled image view is
        // replaced. The default icon serves as placeholder and error image.
        if (!TextUtils.isEmpty(response.logo)) {
            Glide.with(context).asBitmap().load(response.logo).placeholder(R.drawable.coupon_icon_default).error(R.drawable.coupon_icon_default).into(holder.leftImg);
        } else {
            Glide.with(context).asBitmap().load("").placeholder(R.drawable.coupon_icon_default).error(R.drawable.coupon_icon_default).into(holder.leftImg);
        }
        holder.name.setText(response.showName);
        holder.expired.setText("有效期至" + response.invalidTime);
        if (response.effectHour > 0) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(response.effectHour + "小时后可用");
        } else {
            holder.time.setVisibility(View.GONE);
        }
        // The corner badge is looked up on every bind instead of being cached in the holder. It
        // shows only when userLimit is exactly "1".
        if (!TextUtils.isEmpty(response.userLimit) && "1".equals(response.userLimit)) {
            convertView.findViewById(R.id.tv_corner).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.tv_corner).setVisibility(View.GONE);
        }
        // Hidden first so a recycled row that showed a discount description does not keep it. Only
        // the discount branch below may show it again.
        holder.desc.setVisibility(View.GONE);
        if (response.couponType == 1) {
            /* 代驾券类型：
            0:固定抵扣金额
            1:折扣比例
            2:公里抵扣 */

            // 打折券，显示折扣，描述中显示最高抵扣与满额限制
            holder.money.setText(response.discount + "");
            holder.unavailable.setText("折");
            String text = "";
            // Amounts are cents shown as whole yuan by integer division. For example,
            // discountMaxAmount 2550 with orderAmountMinLimit 10000 gives a 25-yuan maximum
            // followed by a 100-yuan minimum. Values under 100 would round to 0, so they are left
            // out.
            if (response.discountMaxAmount >= 100) {
                text = "最高抵扣" + response.discountMaxAmount / 100 + "元";
                if (response.orderAmountMinLimit >= 100) {
                    text += "，满" + (response.orderAmountMinLimit / 100) + "元可用";
                }
            } else if (response.orderAmountMinLimit >= 100) {
                text = "满" + (response.orderAmountMinLimit / 100) + "元可用";
            }
            if (!TextUtils.isEmpty(text)) {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(text);
            }
        } else if (response.couponType == 0 || response.couponType == 4) {
            // 现金券，显示金额（元）
            holder.money.setText(response.deductAmount / 100 + "");
            // Unit for the amount set above, where deductAmount in cents was cut to whole yuan, so
            // 1599 shows as 15. Type 4 is rendered exactly like type 0.
            holder.unavailable.setText("元");
        } else if (response.couponType == 2) {
            // 里程券，显示里程
            if (response.deductMileage == -1) {
                // A deductMileage of -1 leaves the number blank and puts the unlimited-distance
                // label in the unit view instead.
                holder.money.setText("");
                holder.unavailable.setText("不限公里");
            } else {
                holder.money.setText(response.deductMileage + "");
                holder.unavailable.setText("公里");
            }

        } else {
            // Any other coupon type shows neither number nor unit, which also clears text left by
            // a recycled row.
            holder.money.setText("");
            holder.unavailable.setText("");
        }
        // Checked state is recomputed from selectedId on every bind, so only the row whose
        // couponNo matches is checked.
        if (!TextUtils.isEmpty(selectedId) && selectedId.equals(response.couponNo)) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }
        // The tips line shows only when paymentLimit equals 1.
        holder.tips.setVisibility(response.paymentLimit == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Empty rather than null; either value unchecks every row because of the isEmpty test in
     * getView.
     */
    public void clearSelection() {
        this.selectedId = "";
        notifyDataSetChanged();
    }

    /**
     * Takes couponNo from the item at position, which must be a valid index or ArrayList.get
     * throws.
     */
    public void selectItem(View radio, int position) {
        Coupon item = items.get(position);
        selectedId = item.couponNo;
        notifyDataSetChanged();

    }

    /**
     * When isVisible is false, the separator and detail are shown with the fold icon on the right
     * of desc; when true, they are hidden with the open icon. The flag is then inverted, so after
     * each call it is true exactly when the detail is showing.
     */
    private void toggleFold(RowHolder holder, CouponResponse response) {
        holder.line.setVisibility(response.isVisible ? View.GONE : View.VISIBLE);
        holder.detail.setVisibility(response.isVisible ? View.GONE : View.VISIBLE);
        if (!response.isVisible) {
            Drawable nav_up = context.getResources().getDrawable(R.drawable.coupon_fold);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without bounds the icon would not appear.
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            holder.desc.setCompoundDrawables(null, null, nav_up, null);
        } else {
            Drawable nav_up = context.getResources().getDrawable(R.drawable.coupon_open);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            holder.desc.setCompoundDrawables(null, null, nav_up, null);
        }
        response.isVisible = !response.isVisible;
    }

    /**
     * Cached child views of one row, created once per inflated row and found again through the
     * view tag.
     */
    static class RowHolder {
        LinearLayout bgLayout;
        ImageView topBg;
        RadioButton radio;
        ImageView leftImg;
        TextView name;
        TextView expired;
        TextView time;
        TextView money;
        TextView unavailable;
        TextView desc;

        View line;
        TextView detail;
        TextView tips;
    }
}
