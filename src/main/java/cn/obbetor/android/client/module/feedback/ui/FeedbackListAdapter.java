/*
 * Shows a list of OrderStatusInfo entries that it owns and refills through setItems, with rows
 * recycled through a ListHolder tag. Each row shows getPickupAddress as content and getRemark as
 * time. A getDriverPhone value of "1" selects the complain type label and shows the read tag
 * unless status is 1. Any other value selects the feedback type label and hides the tag.
 */
package cn.obbetor.android.client.module.feedback.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.complaint.OrderStatusInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<OrderStatusInfo> items;


    public FeedbackListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Created up front so getCount returns 0 before setItems is called.
        this.items = new ArrayList<OrderStatusInfo>();
    }

    public void setItems(List<OrderStatusInfo> items) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // are not seen. A null argument makes addAll throw.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retVal;

        ListHolder holder;
        // A recycled view without a tag is inflated again rather than cast to ListHolder.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            convertView = inflater.inflate(R.layout.item_feedback_list, null);
            holder = new ListHolder();
            holder.readTag = (ImageView) convertView.findViewById(R.id.iv_read_tag);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }

        OrderStatusInfo order = items.get(position);
        holder.contentText.setText(order.getPickupAddress());
        holder.timeText.setText(order.getRemark());
        // Every branch sets both the tag visibility and the type text, so a recycled row never
        // keeps the previous entry's state.
        if ("1".equals(order.getDriverPhone())) {
            if (1 == order.getStatus()) {
                holder.readTag.setVisibility(View.INVISIBLE);
            } else {
                holder.readTag.setVisibility(View.VISIBLE);
            }
            holder.typeText.setText(context.getString(R.string.complain_type));
        } else {
            holder.readTag.setVisibility(View.INVISIBLE);
            holder.typeText.setText(context.getString(R.string.feedback_type));
        }
        retVal = convertView;

        return retVal;
    }

    class ListHolder {
        public ImageView readTag;
        public TextView contentText;
        public TextView timeText;
        public TextView typeText;
    }
}
