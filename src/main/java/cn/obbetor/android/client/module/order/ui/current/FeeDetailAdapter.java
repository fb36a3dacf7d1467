/*
 * Feeds fee items into a list view as non-clickable key/value rows split by a dotted line: blue
 * text and line when highlight is set, grey otherwise. Rows are recycled through a FeeViewHolder
 * stored as the view's tag, so child lookups happen only when a row is first inflated.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.OrderDetailBean;

import java.util.List;

public class FeeDetailAdapter extends BaseAdapter {

    /**
     * Must not be null: getCount and getView read it directly.
     */
    private List<OrderDetailBean.FeeItem> feeItems; // 收益/费用明细的键值对数据源
    private boolean highlight; //字体高亮

    private LayoutInflater inflater;

    public FeeDetailAdapter(Context context, List<OrderDetailBean.FeeItem> feeItems, boolean highlight) {
        inflater = LayoutInflater.from(context);
        this.feeItems = feeItems;
        this.highlight = highlight;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the list redraws only when the
     * caller triggers it.
     */
    public void setFeeItems(List<OrderDetailBean.FeeItem> feeItems) {
        this.feeItems = feeItems;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false makes every row non-selectable and non-clickable.
        return false;
    }

    @Override
    public int getCount() {
        return feeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return feeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeeViewHolder holder = null;

        if (convertView == null) {
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.item_income_detail, null);
            holder = new FeeViewHolder();
            holder.keyView = (TextView) convertView.findViewById(R.id.tv_key);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
            holder.dotLine = convertView.findViewById(R.id.dot_line);
            convertView.setTag(holder);
        } else {
            holder = (FeeViewHolder) convertView.getTag();
        }
        OrderDetailBean.FeeItem feeItem = feeItems.get(position);

        holder.keyView.setText(feeItem.key);
        holder.valueView.setText(feeItem.value);

        // Colours are set on every bind, in both branches, since a recycled row keeps whatever
        // colour it had before.
        if (highlight) {
            holder.keyView.setTextColor(convertView.getResources().getColor(R.color.color_09a6ed));
            holder.valueView.setTextColor(convertView.getResources().getColor(R.color.color_09a6ed));
            holder.dotLine.setBackgroundResource(R.drawable.shape_dotted_line_blue);
        } else {
            holder.keyView.setTextColor(convertView.getResources().getColor(R.color.text_color_666));
            holder.valueView.setTextColor(convertView.getResources().getColor(R.color.text_color_666));
            holder.dotLine.setBackgroundResource(R.drawable.shape_dotted_line);
        }
        return convertView;
    }

    public static class FeeViewHolder {
        TextView keyView;
        TextView valueView;
        View dotLine;
    }
}
