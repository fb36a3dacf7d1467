/*
 * Shows an order's fee lines as key/value rows, one FeeItem per row. A row layout is inflated only
 * when no recycled view is offered, and its two text views are cached in a FeeViewHolder kept as
 * the view's tag. A null item list counts as empty.
 */
package cn.obbetor.android.client.module.order.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.OrderDetailBean;

import java.util.List;

public class OrderDetailFeeAdapter extends BaseAdapter {
    private EdjLogger logger = EdjLogger.forTag("HistoryOrderDetailFeeAdapter");

    public OrderDetailFeeAdapter(Context context, List<OrderDetailBean.FeeItem> items) {
        inflater = LayoutInflater.from(context);
        this.feeItems = items;
        logger.debug("data = " + items);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view requests no rows, and getView does not
        // check for null itself.
        return feeItems == null ? 0 : feeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the FeeItem, so callers get an index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private LayoutInflater inflater;

    private List<OrderDetailBean.FeeItem> feeItems;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 开始重用机制
        FeeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history_order_detail_fee, null);

            holder = new FeeViewHolder();
            holder.keyView = convertView.findViewById(R.id.tv_fee_left);
            holder.valueView = convertView.findViewById(R.id.tv_fee_right);
            convertView.setTag(holder);
        } else {
            holder = (FeeViewHolder) convertView.getTag();
        }

        // Each bound row is written to the debug log using its item's toString.
        logger.debug("position = " + position + ", " + feeItems.get(position).toString());
        OrderDetailBean.FeeItem item = feeItems.get(position);
        holder.keyView.setText(item.key);
        holder.valueView.setText(item.value);

        return convertView;

    }

    public static class FeeViewHolder {
        TextView keyView;

        TextView valueView;
    }
}
