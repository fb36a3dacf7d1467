/*
 * Binds a list of CouponResponse items into coupon rows for a BaseAdapter, reusing inflated rows
 * through a ViewHolder kept in each row's tag. Each bind in getView fills price, unit, name,
 * detail, icon and expiry text, styles the row from useStatus, then applies the fold state. The
 * fold state lives on the coupon itself in isVisible, so it survives row recycling: getView
 * re-applies it through updateFoldState, and a tap on the arrow flips it through toggleFoldState.
 * The list is held by reference, so a caller that changes it needs notifyDataSetChanged before the
 * rows update.
 */
package cn.obbetor.android.client.module.coupon.ui;

import android.content.Context;
import android.content.res.ColorStateList;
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
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.ui.view.RoundedBitmapDrawable;
import app.art.android.eplus.date.TimeFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private List<CouponResponse> coupons;

    public CouponAdapter(Context context, List<CouponResponse> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        return this.coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return this.coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id does not stay with a coupon when the list
        // is reordered or changed.
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is final so the arrow's click listener below can capture it; it belongs to
        // convertView, so it stays valid when the row is recycled.
        final ViewHolder holder;
        final CouponResponse coupon = this.coupons.get(position);
        // A null convertView means a fresh row: it is inflated, each child is looked up once and
        // the holder is stored in the tag. Recycled rows only read the holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_coupon, null);
            holder = new ViewHolder();
            holder.itemBg = (LinearLayout) convertView.findViewById(R.id.item_bg);
            holder.rowBg = (LinearLayout) convertView.findViewById(R.id.rll_item_bg);
            holder.topBg = (ImageView) convertView.findViewById(R.id.iv_top_bg);
            holder.leftImg = (ImageView) convertView.findViewById(R.id.left_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.lineView = convertView.findViewById(R.id.iv_line);
            holder.expiredText = (TextView) convertView.findViewById(R.id.tv_coupon_expired);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_coupon_money);
            holder.unavailableText = (TextView) convertView.findViewById(R.id.tv_unavaliable);
            holder.arrowText = (TextView) convertView.findViewById(R.id.tv_arrow);
            // The layout's own text colours of the arrow and unit views are saved once per row. A
            // row recoloured grey for status 2 or 3 can then get them back when it is later bound
            // to a useStatus 1 coupon.
            holder.arrowColors = holder.arrowText.getTextColors();
            holder.unavailableColors = holder.unavailableText.getTextColors();
            holder.unavailableText.setTag(coupon.couponType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show the previous coupon's unit and expiry text, and the
        // branches below write them only when there is something to show, so both are cleared
        // first.
        holder.unavailableText.setText("");
        holder.expiredText.setText("");
        // Type 1 coupons show the prefix-plus-amount text from buildPriceText; any other type
        // shows numberForShow alone. Both branches show unitForShowNew only when it is non-empty.
        if (coupon.couponType == 1) {
            holder.moneyText.setText(buildPriceText(coupon));
            if (!TextUtils.isEmpty(coupon.unitForShowNew)) {
                holder.unavailableText.setText(coupon.unitForShowNew);
            }
        } else {
            holder.moneyText.setText(coupon.numberForShow);
            if (!TextUtils.isEmpty(coupon.unitForShowNew)) {
                holder.unavailableText.setText(coupon.unitForShowNew);
            }
        }
        // With no image URL the default icon is set directly. Otherwise Glide loads the URL into
        // the icon, showing the default icon while loading and on error, with the request tied to
        // the application instance rather than this adapter's context.
        String str = coupon.leftImage;
        if (TextUtils.isEmpty(str)) {
            holder.leftImg.setImageResource(R.drawable.coupon_icon_default);
        } else {
            ((RequestBuilder) ((RequestBuilder) Glide.with(EDJApp.getInstance()).load(str).placeholder(R.drawable.coupon_icon_default)).error(R.drawable.coupon_icon_default)).into(holder.leftImg);
        }
        holder.moneyText.setTextColor(getStatusColor(coupon));
        holder.nameText.setText(coupon.couponName);
        holder.detailText.setText(coupon.couponDetail);
        String start = TimeFormatter.toMinuteFormat(coupon.useTimeStart);
        String end = TimeFormatter.toMinuteFormat(coupon.useTimeEnd);
        RoundedBitmapDrawable roundBitmap;
        // useStatus 1 gets the blue header, the normal background and the saved original arrow and
        // unit colours. Statuses 2 and 3 get identical grey styling. Any other value only sets the
        // expiry text, and only when it is present.
        if (coupon.useStatus == 1) {
            // The header bitmap is decoded from resources again on every bind of a row with this
            // status.
            roundBitmap = new RoundedBitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.coupon_blue), 8.0f, 0);
            holder.topBg.setBackgroundDrawable(roundBitmap);
            holder.itemBg.setBackgroundResource(R.drawable.coupon_bg);
            holder.expiredText.setText(coupon.validTime);
            holder.nameText.setTextColor(this.context.getResources().getColor(R.color.color_646566));
            holder.expiredText.setTextColor(this.context.getResources().getColor(R.color.color_646566));
            holder.detailText.setTextColor(this.context.getResources().getColor(R.color.edit_shouqi_bg));
            holder.arrowText.setTextColor(holder.arrowColors);
            holder.unavailableText.setTextColor(holder.unavailableColors);
        } else if(coupon.useStatus == 2) {
            roundBitmap = new RoundedBitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.coupon_grey), 8.0f, 0);
            holder.topBg.setBackgroundDrawable(roundBitmap);
            holder.itemBg.setBackgroundResource(R.drawable.coupon_bg_useless);
            if (!TextUtils.isEmpty(coupon.validTime)) {
                holder.expiredText.setText(coupon.validTime);
            }
            holder.arrowText.setTextColor(this.context.getResources().getColor(R.color.gray_ccc));
            holder.expiredText.setTextColor(this.context.getResources().getColor(R.color.gray_ccc));
            holder.arrowText.setTextColor(this.context.getResources().getColor(R.color.gray_ccc));
            holder.detailText.setTextColor(this.context.getResources().getColor(R.color.gray_ccc));
            holder.nameText.setTextColor(this.context.getResources().getColor(R.color.separatorlinecolorDDD));
            holder.unavailableText.setTextColor(this.context.getResources().getColor(R.color.separatorlinecolorDDD));
        } else if(coupon.useStatus == 3) {
            roundBitmap = new RoundedBitmapDrawable(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.coupon_grey), 8.0f, 0);
            holder.topBg.setBackgroundDrawable(roundBitmap);
            holder.itemBg.setBackgroundResource(R.drawable.coupon_bg_useless);
            if (!TextUtils.isEmpty(coupon.validTime)) {
                holder.expiredText.setText(coupon.validTime);
            }
            holder.arrowText.setTextColor(this.context.getResources().getColor(R.color.gray_ccc));
            holder.expiredText.setTextColor(this.context.getResources().getColor(R.color.gray_ccc));
            holder.arrowText.setTextColor(this.context.getResources().getColor(R.color.gray_ccc));
            holder.detailText.setTextColor(this.context.getResources().getColor(R.color.gray_ccc));
            holder.nameText.setTextColor(this.context.getResources().getColor(R.color.separatorlinecolorDDD));
            holder.unavailableText.setTextColor(this.context.getResources().getColor(R.color.separatorlinecolorDDD));
        } else {
            if (!TextUtils.isEmpty(coupon.validTime)) {
                holder.expiredText.setText(coupon.validTime);
            }
        }
        // Fold state is applied after styling because a recycled row may still show the detail of
        // its previous coupon.
        updateFoldState(holder, coupon);
        // The current coupon goes into the arrow's tag and is read back in the listener, so a
        // click acts on the coupon bound now and not on one from an earlier bind. The listener
        // itself is replaced on every bind.
        holder.arrowText.setTag(coupon);
        holder.arrowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponResponse coupon = (CouponResponse) v.getTag();
                toggleFoldState(holder, coupon);
            }
        });
        return convertView;
    }

    /**
     * Makes the separator and the detail follow coupon.isVisible and puts the matching fold or
     * open icon at the arrow's right. Bounds are set by hand because setCompoundDrawables uses the
     * drawable's existing bounds.
     */
    private void updateFoldState(ViewHolder holder, CouponResponse coupon) {
        holder.lineView.setVisibility(coupon.isVisible ? View.VISIBLE : View.GONE);
        holder.detailText.setVisibility(coupon.isVisible ? View.VISIBLE : View.GONE);
        if (coupon.isVisible) {
            Drawable img = context.getResources().getDrawable(R.drawable.coupon_fold);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            holder.arrowText.setCompoundDrawables(null, null, img, null);
        } else {
            Drawable imgdw = context.getResources().getDrawable(R.drawable.coupon_open);
            imgdw.setBounds(0, 0, imgdw.getMinimumWidth(), imgdw.getMinimumHeight());
            holder.arrowText.setCompoundDrawables(null, null, imgdw, null);
        }
    }

    /**
     * Caches one row's child views plus the arrow and unit colours from the layout, so
     * findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        LinearLayout rowBg;
        TextView detailText;
        TextView arrowText;
        TextView expiredText;
        TextView unavailableText;
        TextView moneyText;
        ImageView topBg;
        ImageView leftImg;
        TextView nameText;
        LinearLayout itemBg;
        View lineView;
        ColorStateList arrowColors;
        ColorStateList unavailableColors;

        ViewHolder() {
        }
    }

    /**
     * Only useStatus 1 gets text_color_00a0e9. Every other status, including unknown ones, falls
     * back to text_color_ccc.
     */
    private int getStatusColor(CouponResponse coupon) {
        int colorRes = R.color.text_color_ccc;
        if(coupon.useStatus == 1) {
            colorRes = R.color.text_color_00a0e9;
        }
        return this.context.getResources().getColor(colorRes);
    }

    /**
     * Joins rmb and numberForShow and enlarges only the rmb part to 18dp, because the span ends at
     * the total length minus the length of numberForShow. For example, rmb "¥" and numberForShow
     * "20" give "¥20", and the span covers index 0 to 1.
     */
    private SpannableString buildPriceText(CouponResponse coupon) {
        String content = coupon.rmb + coupon.numberForShow;
        int length = content.length() - String.valueOf(coupon.numberForShow).length();
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Applies the opposite of the current isVisible to the separator, the detail and the arrow
     * icon. A tap on a folded row therefore expands it, and the next bind keeps it expanded.
     */
    private void toggleFoldState(ViewHolder holder, CouponResponse coupon) {
        holder.lineView.setVisibility(coupon.isVisible ? View.GONE : View.VISIBLE);
        holder.detailText.setVisibility(coupon.isVisible ? View.GONE : View.VISIBLE);
        if (!coupon.isVisible) {
            Drawable img = context.getResources().getDrawable(R.drawable.coupon_fold);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            holder.arrowText.setCompoundDrawables(null, null, img, null);
        } else {
            Drawable imgdw = context.getResources().getDrawable(R.drawable.coupon_open);
            imgdw.setBounds(0, 0, imgdw.getMinimumWidth(), imgdw.getMinimumHeight());
            holder.arrowText.setCompoundDrawables(null, null, imgdw, null);
        }
        // The flag is flipped last because the lines above read its old value.
        coupon.isVisible = !coupon.isVisible;
    }
}
