/*
 * Binds coupons into single-choice rows for a BaseAdapter, each with a radio button showing
 * whether the coupon is in the selectedCoupons list shared with the caller. getView fills price,
 * unit, name, expiry and detail in one fixed blue style, checks the radio through
 * CouponManager.containsCoupon, and sets detail visibility from the coupon's isVisible flag.
 * selectItem replaces the selection with one coupon and clearSelection empties it. Both change the
 * shared list and rebind every row with notifyDataSetChanged. A LocationIntervalEvent(0) is posted
 * on the global event bus when a selection is made, and again each time a selected row is bound.
 */
package cn.obbetor.android.client.module.coupon.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.location.event.LocationIntervalEvent;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.ui.view.RoundedBitmapDrawable;

import java.util.ArrayList;

public class CouponChoiceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CouponResponse> coupons;
    /**
     * Held by reference, not copied, so selections made here are seen by whoever owns the list,
     * and changes it makes show up on the next rebind.
     */
    private ArrayList<CouponResponse> selectedCoupons;

    public CouponChoiceAdapter(Context context, ArrayList<CouponResponse> coupons, ArrayList<CouponResponse> selectedCoupons) {
        this.context = context;
        this.coupons = coupons;
        this.selectedCoupons = selectedCoupons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return this.coupons != null ? this.coupons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CouponResponse coupon = this.coupons.get(position);
        ChoiceViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but with attachToRoot false lets the row take layout
            // params from the parent without being added to it here.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_coupon_choice, parent, false);
            holder = new ChoiceViewHolder();
            holder.itemBg = (LinearLayout) convertView.findViewById(R.id.rll_item_bg);
            holder.topBg = (ImageView) convertView.findViewById(R.id.iv_top_bg);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radio_single);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            holder.expiredText = (TextView) convertView.findViewById(R.id.tv_coupon_expired);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_coupon_money);
            holder.lineView = convertView.findViewById(R.id.iv_line);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.unavailableText = (TextView) convertView.findViewById(R.id.tv_unavaliable);
            // The tag records the couponType of the coupon bound to this row. Recycled rows
            // refresh it on every bind, so the check below reads the current coupon's type.
            holder.unavailableText.setTag(coupon.couponType);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
            holder.unavailableText.setTag(coupon.couponType);
        }
        // The priced layout is used only when the current coupon is type 1; other types show
        // plain numberForShow.
        holder.unavailableText.setText("");
        if (coupon.couponType == 1 && ((Integer) holder.unavailableText.getTag()).intValue() == 1) {
            holder.moneyText.setText(buildPriceText(coupon));
            // unavailableText is cleared above and only overwritten when the new text is
            // non-empty.
            if (!TextUtils.isEmpty(coupon.unitForShowNew)) {
                holder.unavailableText.setText(coupon.unitForShowNew);
            }
        } else {
            holder.moneyText.setText(coupon.numberForShow);
            if (!TextUtils.isEmpty(coupon.unitForShowNew)) {
                holder.unavailableText.setText(coupon.unitForShowNew);
            }
        }
        // The price colour is the same for every coupon here, whatever its status.
        holder.moneyText.setTextColor(getPriceColor(coupon));
        // Every row gets the blue header and the normal background regardless of useStatus.
        RoundedBitmapDrawable roundBitmap = new RoundedBitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.coupon_blue), 8.0f, 0);
        holder.topBg.setBackgroundDrawable(roundBitmap);
        holder.itemBg.setBackgroundResource(R.drawable.coupon_bg);
        holder.nameText.setText(coupon.couponName);
        holder.nameText.setTextColor(EDJApp.getInstance().getResources().getColor(R.color.text_color_666));
        // As with the unit text, an empty validTime clears the expiry text.
        if (!TextUtils.isEmpty(coupon.validTime)) {
            holder.expiredText.setText(coupon.validTime);
        } else {
            holder.expiredText.setText("");
        }
        holder.expiredText.setTextColor(EDJApp.getInstance().getResources().getColor(R.color.text_color_666));
        holder.detailText.setText(coupon.couponDetail);
        holder.radio.setVisibility(View.VISIBLE);
        // A row is checked when containsCoupon finds its couponId among selectedCoupons. Because
        // the event is posted from getView, every rebind or scroll that binds a checked row posts
        // it again.
        if (CouponManager.containsCoupon(selectedCoupons, coupon.couponId)) {
            holder.radio.setChecked(true);
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationIntervalEvent(0));
        } else {
            holder.radio.setChecked(false);
        }
        updateFoldState(holder, coupon);
        return convertView;
    }

    /**
     * Shows the separator and the detail only while coupon.isVisible is true.
     */
    private void updateFoldState(ChoiceViewHolder holder, CouponResponse coupon) {
        holder.lineView.setVisibility(coupon.isVisible ? View.VISIBLE : View.GONE);
        holder.detailText.setVisibility(coupon.isVisible ? View.VISIBLE : View.GONE);
        if (coupon.isVisible) {
            Drawable img = context.getResources().getDrawable(R.drawable.coupon_fold);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        } else {
            Drawable imgdw = context.getResources().getDrawable(R.drawable.coupon_open);
            imgdw.setBounds(0, 0, imgdw.getMinimumWidth(), imgdw.getMinimumHeight());
        }
    }

    private int getPriceColor(CouponResponse coupon) {
        return this.context.getResources().getColor(R.color.text_color_00a0e9);
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches one row's child views.
     */
    static class ChoiceViewHolder {
        RadioButton radio;
        TextView nameText;
        TextView moneyText;
        TextView expiredText;
        TextView unavailableText;
        TextView spareText;
        TextView detailText;
        View lineView;
        ImageView topBg;
        LinearLayout itemBg;
    }

    /**
     * Makes the coupon at position the single selection: the shared list is cleared before the
     * coupon is added, so at most one coupon stays selected. Tapping a coupon that is already
     * selected changes nothing, so this never deselects. The radio in the given row is checked at
     * once, then notifyDataSetChanged rebinds every row so the other radios clear.
     */
    public void selectItem(View inflate, int position, boolean callback, int type) {
        CouponResponse coupon = this.coupons.get(position);
        RadioButton radio = (RadioButton) inflate.findViewById(R.id.radio_single);
        if (!CouponManager.containsCoupon(selectedCoupons, coupon.couponId)) {
            selectedCoupons.clear();
            addSelected(coupon);
            radio.setChecked(true);
            notifyDataSetChanged();
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationIntervalEvent(0));
        }
    }

    /**
     * Adds only when containsCoupon does not already find the couponId, so the list gets no
     * duplicate.
     */
    private void addSelected(CouponResponse coupon) {
        if (!CouponManager.containsCoupon(selectedCoupons, coupon.couponId)) {
            this.selectedCoupons.add(coupon);
        }
    }

    private void removeCoupon(CouponResponse coupon) {
        ArrayList<Integer> remValues = new ArrayList<>();
        for (int i = 0; i < this.selectedCoupons.size(); i++) {
            if (this.selectedCoupons.get(i).couponId.equals(coupon.couponId)) {
                remValues.add(i);
            }
        }
        for (Integer intValue : remValues) {
            this.selectedCoupons.remove(intValue.intValue());
        }
    }

    /**
     * Empties the shared selection and rebinds, which unchecks every radio.
     */
    public void clearSelection() {
        this.selectedCoupons.clear();
        notifyDataSetChanged();
    }

    /**
     * The 18dp span covers only the rmb prefix. For example, rmb "¥" and numberForShow "5" give
     * "¥5" with the span over index 0 to 1.
     */
    private SpannableString buildPriceText(CouponResponse coupon) {
        String content = coupon.rmb + coupon.numberForShow;
        int length = content.length() - String.valueOf(coupon.numberForShow).length();
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Flips the separator and detail visibility from the current isVisible, then flips the flag
     * itself, which the lines above still read in its old state.
     */
    private void toggleFoldState(ChoiceViewHolder holder, CouponResponse coupon) {
        holder.lineView.setVisibility(coupon.isVisible ? View.GONE : View.VISIBLE);
        holder.detailText.setVisibility(coupon.isVisible ? View.GONE : View.VISIBLE);
        if (!coupon.isVisible) {
            Drawable img = context.getResources().getDrawable(R.drawable.coupon_fold);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        } else {
            Drawable imgdw = context.getResources().getDrawable(R.drawable.coupon_open);
            imgdw.setBounds(0, 0, imgdw.getMinimumWidth(), imgdw.getMinimumHeight());
        }
        coupon.isVisible = !coupon.isVisible;
    }
}
