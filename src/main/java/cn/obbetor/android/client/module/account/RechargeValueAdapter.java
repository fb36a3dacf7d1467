/*
 * Shows up to nine recharge amounts, each labelled with the currency unit string followed by the
 * amount, and highlights one chosen position. The selection is kept as an index, with -1 meaning
 * none, and it is not reset when setItems replaces the list. getSelectedItem returns null whenever
 * that index is out of range. On screens narrower than 900 pixels, the label text is shrunk.
 */
package cn.obbetor.android.client.module.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.data.Campaign;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeValueAdapter extends BaseAdapter {
    public static class ViewHolder {
        TextView label;
    }

    private LayoutInflater inflater;
    private List<Campaign.CampaignItem> items;
    /**
     * -1 means nothing is selected; the constructor and setItems both leave this field alone.
     */
    private int selectedPosition = -1;
    private Context context;
    private boolean compact;

    public RechargeValueAdapter(Context context, List<Campaign.CampaignItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = limitItems(items);
        this.context = context;
        // The screen width is read once here, so a later change in width does not alter the text
        // size.
        this.compact = ScreenUtil.getScreenWidth(context) < 900;
    }

    /**
     * Lists longer than nine are cut to a new list of their first nine items (12 items give items
     * 0 to 8). Shorter lists are returned as the same object.
     */
    private List limitItems(List items) {
        if (items.size() > 9) {
            List list = new ArrayList(9);
            list.addAll(items.subList(0, 9));
            return list;
        }
        return items;
    }

    /**
     * Redraws only when the position changes, and returns true in every case. The position is not
     * checked against the list size; getSelectedItem handles out-of-range values.
     */
    public boolean setSelectedPosition(int position) {
        if (position == selectedPosition)
            return true;

        this.selectedPosition = position;
        this.notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_recharge_value_item, null);
            holder = new ViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.tv_value);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(String.format("%s%s", context.getString(R.string.unit_RMB), items.get(position).money));

        // Both branches set the background and text color, because a recycled row may still carry
        // the other state.
        if (0 <= selectedPosition && selectedPosition == position)// selected
        {

            holder.label.setBackgroundResource(R.drawable.recharge_activity_blue_bg_selector);
            holder.label.setTextColor(context.getResources().getColorStateList(R.color
                    .recharge_activity_white_text_color));

        } else {

            holder.label.setBackgroundResource(R.drawable.recharge_activity_white_bg_selector);
            holder.label.setTextColor(context.getResources().getColorStateList(R.color.color_19191A));

        }

        // 11 is in sp, the default unit of setTextSize(float). compact is fixed for the adapter's
        // lifetime, so every row gets the same size.
        if (compact) {
            // 小屏将文字减小至11
            holder.label.setTextSize(11);
        }
        return convertView;
    }

    /**
     * 返回选中项
     */
    public Campaign.CampaignItem getSelectedItem() {
        // Covers no selection (-1), a null list, and an index left past the end after setItems
        // shortened the list.
        if (selectedPosition < 0 || items== null || selectedPosition >= items.size()) {
            return null;
        }
        return items.get(selectedPosition);
    }

    /**
     * The list is cut to nine again, and the selected index is kept as it was.
     */
    public void setItems(List<Campaign.CampaignItem> items) {
        this.items = limitItems(items);
        this.notifyDataSetChanged();
    }
}
