/*
 * Lists payment methods for a recharge screen, choosing one of four row layouts (single, top,
 * middle, bottom) so the rows draw as one grouped block. A row's place in the block is read from
 * the item's sortId, not from its list position. The selected method is the item whose
 * defaultValue equals 1. Callers read the choice with getSelectedItem and can reset every mark
 * with clearSelection, which does not redraw by itself.
 */
package cn.obbetor.android.client.module.account;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.model.PaymentItem;
import cn.obbetor.android.client.logging.EdjLogger;

import java.util.ArrayList;
import java.util.List;

public class RechargePayWayAdapter extends BaseAdapter {
    /**
     * Caches a row's three views; one holder is stored in each inflated row's tag.
     */
    public static class ViewHolder {
        ImageView icon;
        TextView label;
        ImageView check;
    }

    private LayoutInflater inflater;
    private EdjLogger logger = EdjLogger.forTag("RechargePayWayAdapter");
    /**
     * setItems stores the caller's list by reference, so later changes to that list show on the
     * next redraw.
     */
    private List<PaymentItem> items = new ArrayList<>();

    public RechargePayWayAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }


    public void setItems(List<PaymentItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Marks every item as unselected but does not call notifyDataSetChanged; the caller has to
     * redraw or set a new selection.
     */
    public void clearSelection() {
        for (PaymentItem item : items) {
            item.defaultValue = 0;
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Four types, one per layout, so the list view keeps a separate recycle pool for each layout.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The types are 0 for a single item, 1 for sortId 0, 2 for the last index and 3 otherwise.
        // For example, three items with sortIds 0, 1, 2 give types 1, 3, 2.
        if (items.size() == 1) {
            return 0;
        }
        int sortId = items.get(position).sortId.intValue();
        if (sortId == 0) {
            return 1;
        } else if (sortId == items.size() - 1) {
            return 2;
        }
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentItem payItem = items.get(position);
        // The layout is picked by position; getItemViewType makes a recycled convertView come from
        // the same layout.
        ViewHolder holder = null;

        // 只有1项
        if (items.size() == 1) {
            // Because getItemViewType uses the same rule, a recycled convertView here always comes
            // from the single layout and already carries a holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_recharge_btn_single, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.imgView_icon);
                holder.label = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.check = (ImageView) convertView.findViewById(R.id.imgView_selection);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        } else if (items.size() > 1) {
            // 第一项
            if (payItem.sortId.intValue() == 0) {
                // The top, bottom and middle branches follow the same pattern as the single case,
                // each with its own layout.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_recharge_btn_top, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.imgView_icon);
                    holder.label = (TextView) convertView.findViewById(R.id.tv_detail);
                    holder.check = (ImageView) convertView.findViewById(R.id.imgView_selection);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            } else if (payItem.sortId.intValue() == items.size() - 1) {// 最后一项
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_recharge_btn_bottom, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.imgView_icon);
                    holder.label = (TextView) convertView.findViewById(R.id.tv_detail);
                    holder.check = (ImageView) convertView.findViewById(R.id.imgView_selection);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            } else { // 中间项
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_recharge_btn_middle, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.imgView_icon);
                    holder.label = (TextView) convertView.findViewById(R.id.tv_detail);
                    holder.check = (ImageView) convertView.findViewById(R.id.imgView_selection);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
        }


        if (holder == null) {
            return null;
        }

        // Only types 1, 2 and 3 set an icon; any other type keeps whatever icon the recycled row
        // showed last.
        if (payItem.type.intValue() == 2) {
            holder.icon.setImageResource(R.drawable.wechat_icon);
        } else if (payItem.type.intValue() == 1) {
            holder.icon.setImageResource(R.drawable.alipay_icon);
        } else if (payItem.type.intValue() == 3) {
            holder.icon.setImageResource(R.drawable.unionpay_icon);
        }

        if (payItem.defaultValue.intValue() == 1)// 1 = selected
        {
            // Any other value, including the 0 set by clearSelection, shows the unselected image.
            holder.check.setImageResource(R.drawable.choose1);
        } else {
            holder.check.setImageResource(R.drawable.choose2);
        }
        // detail is parsed as HTML, so any tags in it are rendered as text styling.
        holder.label.setText(Html.fromHtml(payItem.detail));
        return convertView;
    }

    /**
     * Returns the first item marked 1. With none marked, it falls back to the first item, and an
     * empty list throws IndexOutOfBoundsException.
     */
    public PaymentItem getSelectedItem() {
        for (PaymentItem item : items) {
            if (item.defaultValue.intValue() == 1) {
                return item;
            }
        }
        return items.get(0);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is enabled and clickable.
        return true;
    }

}
