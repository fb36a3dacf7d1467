/*
 * Shows city search results as single-text rows, one CityItem name per row, reusing rows through a
 * ViewHolder kept in each view's tag.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.net.CityItem;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter{
    private Context context;
    private List<CityItem> cities;

    /**
     * Package-private, so only code in this package creates it. The list is kept by reference, so
     * changes to it appear once the adapter is notified.
     */
    SearchResultAdapter(Context context, List<CityItem> cities){
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    /**
     * Narrows the return type to CityItem, so callers get the city without a cast.
     */
    @Override
    public CityItem getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.city_search_result_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_search_item);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The name is set on every bind, which overwrites any text left from a recycled row.
        holder.nameView.setText(cities.get(position).name);
        return convertView;
    }

    static class ViewHolder{
        private TextView nameView;
    }


}
