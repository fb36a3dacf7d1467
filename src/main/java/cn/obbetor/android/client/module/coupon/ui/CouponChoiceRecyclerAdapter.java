/*
 * Backs a RecyclerView coupon picker with the same row layout and field rules as the list-based
 * picker. onCreateViewHolder inflates a row and ItemViewHolder caches its children, and
 * onBindViewHolder fills it from the Coupon at that position. The selected coupon number lives in
 * a static field, so all instances share one selection and each new adapter's constructor
 * overwrites it. Row taps are passed on as a position to the listener from setOnItemClickListener.
 * The selection changes only through selectItem or clearSelection.
 */
package cn.obbetor.android.client.module.coupon.ui;

import androidx.annotation.NonNull;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.map.coupons.Coupon;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CouponChoiceRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Coupon> items = new ArrayList<Coupon>();
    /**
     * Static, so it is shared across all adapter instances and read directly by the nested
     * holder's bind. It is written by the constructor, selectItem and clearSelection.
     */
    private static String selectedId;
    public CouponListDialog.ItemSelectListener clickListener;

    public CouponChoiceRecyclerAdapter(Context context, String selectedId) {
        this.context = context;
        CouponChoiceRecyclerAdapter.selectedId = selectedId;
    }

    /**
     * Replaces the list in place and redraws. data must be non-null because addAll throws on null.
     * Unlike the list adapter's setItems, the selection is left as it was.
     */
    public void setItems(List<Coupon> data) {
        if (items != null) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Empty string unchecks every row because bind tests isEmpty before comparing.
     */
    public void clearSelection() {
        CouponChoiceRecyclerAdapter.selectedId = "";
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.bind(context, items.get(position), selectedId);
        if (viewHolder.getItemView() != null) {
            viewHolder.getItemView().setOnClickListener((View v) -> {
                if (clickListener != null) {
                    clickListener.onSelect(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the returned holder's view
        // itself.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_choice, parent, false));
    }


    public void setOnItemClickListener(CouponListDialog.ItemSelectListener listener) {
        this.clickListener = listener;
    }

    /**
     * Updates the selection only when position is below the list size. The stored value is the
     * couponNo argument itself, so the caller supplies the coupon number that matches the
     * position.
     */
    public void selectItem(int position, String couponNo) {
        if (items != null && items.size() > position) {
            selectedId = couponNo;
            notifyDataSetChanged();
        }
    }


    /**
     * Cached child views of one row. bind sets every field again, because the holder is reused for
     * other coupons.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private Context context;
        private LinearLayout bgLayout;
        private ImageView topBg;
        private RadioButton radio;
        private ImageView leftImg;
        private TextView name;
        private TextView expiredText;
        private TextView time;
        private TextView money;
        private TextView unavailable;
        private TextView desc;
        private String selectedValue;
        private View line;
        private TextView detail;
        private TextView tips;

        public View getItemView() {
            return itemView;
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bgLayout = this.itemView.findViewById(R.id.rll_item_bg);
            topBg = this.itemView.findViewById(R.id.iv_top_bg);
            radio = this.itemView.findViewById(R.id.radio_single);
            leftImg = this.itemView.findViewById(R.id.left_img);
            name = this.itemView.findViewById(R.id.tv_coupon_name);
            expiredText = this.itemView.findViewById(R.id.tv_coupon_expired);
            time = this.itemView.findViewById(R.id.tv_time);
            desc = this.itemView.findViewById(R.id.tv_desc);
            money = this.itemView.findViewById(R.id.tv_coupon_money);
            line = this.itemView.findViewById(R.id.iv_line);
            detail = this.itemView.findViewById(R.id.tv_detail);
            tips = this.itemView.findViewById(R.id.tv_tips);
            unavailable = this.itemView.findViewById(R.id.tv_unavaliable);
        }

        /**
         * Fills the row from coupon. The checked state is compared against the adapter's shared
         * static selectedId.
         */
        public void bind(Context context, Coupon coupon, String mSelectedValue) {
            this.context = context;
            if (!TextUtils.isEmpty(coupon.logo)) {
                Glide.with(this.context).asBitmap().load(coupon.logo).placeholder(R.drawable.coupon_icon_default).error(R.drawable.coupon_icon_default).into(leftImg);
            } else {
                // Both branches go through Glide, so a reused holder's earlier image request is
                // replaced and the default icon is used as placeholder and error image.
                Glide.with(this.context).asBitmap().load("").placeholder(R.drawable.coupon_icon_default).error(R.drawable.coupon_icon_default).into(leftImg);
            }
            name.setText(coupon.showName);
            expiredText.setText("有效期至" + coupon.invalidTime);
            if (coupon.effectHour > 0) {
                time.setVisibility(View.VISIBLE);
                time.setText(coupon.effectHour + "小时后可用");
            } else {
                time.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(coupon.userLimit) && "1".equals(coupon.userLimit)) {
                itemView.findViewById(R.id.tv_corner).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.tv_corner).setVisibility(View.GONE);
            }
            // Hidden first so a reused row does not keep an earlier discount description; only the
            // discount branch may show it again.
            desc.setVisibility(View.GONE);
            if (coupon.couponType == 1) {
                /* 代驾券类型：
                0:固定抵扣金额
                1:折扣比例
                2:公里抵扣 */

                // 打折券，显示折扣，描述中显示最高抵扣与满额限制
                money.setText(coupon.discount + "");
                unavailable.setText("折");
                String text = "";
                // Amounts are cents cut to whole yuan. For example, discountMaxAmount 80 with
                // orderAmountMinLimit 5000 skips the maximum and shows only the 50-yuan minimum.
                if (coupon.discountMaxAmount >= 100) {
                    text = "最高抵扣" + coupon.discountMaxAmount / 100 + "元";
                    if (coupon.orderAmountMinLimit >= 100) {
                        text += "，满" + (coupon.orderAmountMinLimit / 100) + "元可用";
                    }
                } else if (coupon.orderAmountMinLimit >= 100) {
                    text = "满" + (coupon.orderAmountMinLimit / 100) + "元可用";
                }
                if (!TextUtils.isEmpty(text)) {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(text);
                }
            } else if (coupon.couponType == 0 || coupon.couponType == 4) {
                // 现金券，显示金额（元）
                money.setText(coupon.deductAmount / 100 + "");
                // deductAmount in cents becomes whole yuan by integer division, so 1599 shows as
                // 15. Type 4 is rendered exactly like type 0.
                unavailable.setText("元");
            } else if (coupon.couponType == 2) {
                // 里程券，显示里程
                if (coupon.deductMileage == -1) {
                    // A deductMileage of -1 leaves the number blank and shows the
                    // unlimited-distance label as the unit.
                    money.setText("");
                    unavailable.setText("不限公里");
                } else {
                    money.setText(coupon.deductMileage + "");
                    unavailable.setText("公里");
                }
            } else {
                // Unknown types blank both views, clearing text left by the coupon this holder
                // showed before.
                money.setText("");
                unavailable.setText("");
            }
            // Only the row whose couponNo equals the shared selectedId is checked; null or empty
            // checks none.
            if (!TextUtils.isEmpty(selectedId) && selectedId.equals(coupon.couponNo)) {
                radio.setChecked(true);
            } else {
                radio.setChecked(false);
            }
            // The tips line shows only when paymentLimit equals 1.
            tips.setVisibility(coupon.paymentLimit == 1 ? View.VISIBLE : View.GONE);
        }
    }
}
