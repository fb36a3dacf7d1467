/*
 * Adapts a list of ActivityInfo2.CouponInfo entries into list rows built from item_red_packet, one
 * row per entry in list order. The list is held by reference, so getCount and getView read its
 * current contents, and the adapter itself never changes it.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.route.home.homeview.ActivityInfo2;

import java.util.List;

//红包列表
public class OrderSubmitAdapter extends BaseAdapter {

    private Context context;
    /**
     * getItemId returns the position, so an id names a place in this list, not a particular
     * coupon.
     */
    private List<ActivityInfo2.CouponInfo> packets;

    public OrderSubmitAdapter(Context context, List<ActivityInfo2.CouponInfo> packets) {
        this.context = context;
        this.packets = packets;
    }

    @Override
    public int getCount() {
        return packets.size();
    }

    @Override
    public Object getItem(int position) {
        return packets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Each row is inflated once and then recycled, and the ViewHolder stored in its tag saves
        // repeating the findViewById lookups on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_red_packet, null);
            holder.backgroundView = (ImageView) convertView.findViewById(R.id.ivBg);
            holder.valueView = (TextView) convertView.findViewById(R.id.tvValue);
            holder.unitView = (TextView) convertView.findViewById(R.id.tvUnit);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.descView = (TextView) convertView.findViewById(R.id.tvDesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The four texts are overwritten on every call, so a recycled row never shows the previous
        // coupon's values. The end date goes into the description view.
        ActivityInfo2.CouponInfo packet = packets.get(position);
        holder.valueView.setText(packet.numberForShow);
        holder.unitView.setText(packet.unitForShow);
        holder.nameView.setText(packet.name);
        holder.descView.setText(packet.endDate);

        return convertView;
    }

    /**
     * Holds the looked-up child views of one row. It is stored as the row's tag and read back when
     * that row is recycled.
     */
    class ViewHolder {
        ImageView backgroundView;
        TextView valueView;
        TextView unitView;
        View lineView;
        TextView nameView;
        TextView descView;
    }

}
