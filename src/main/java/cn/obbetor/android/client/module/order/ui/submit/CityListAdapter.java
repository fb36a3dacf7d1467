/*
 * Feeds a ListView of CityItem rows, drawing each one either as a plain city title or as a catalog
 * header bar. findPosition lets the list jump to the first row whose name matches a given catalog
 * string. getView reuses inflated rows through a ViewHolder kept in the view tag, and hides every
 * part of a row before showing the ones it needs.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.net.CityItem;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and read on every call, so positions always index the list as it is now.
     */
    private List<CityItem> cities = null;

    static final class ViewHolder {
        LinearLayout catalogLayout;
        TextView titleView;
        TextView catalogView;
        ImageView starView;
    }

    public CityListAdapter(Context context, List<CityItem> cities) {
        this.context = context;
        this.cities = cities;
    }

    /**
     * Returns the index of the first city whose upper-cased name equals catalog. Catalog "B"
     * matches a row named "b" or "B" but not "Bay", and -1 means no match. The ★ check sits inside
     * the loop, so it returns 0 only for a non-empty list; with an empty list even ★ returns -1.
     */
    int findPosition(String catalog) {
        int count = cities.size();

        for (int i = 0; i < count; i++) {
            //首字母为★的项在首部位置，故直接返回
            if ("★".equals(catalog)) {
                return 0;
            }
            if (cities.get(i).getName().toUpperCase().equals(catalog)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        CityItem city = cities.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            holder.catalogLayout = (LinearLayout) convertView.findViewById(R.id.ll_catalog);
            holder.starView = (ImageView) convertView.findViewById(R.id.iv_catalog_star);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep the visibility set for their previous city, so all four parts are
        // hidden first and each branch below turns on only what its row needs.
        holder.catalogView.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.GONE);
        holder.catalogLayout.setVisibility(View.GONE);
        holder.starView.setVisibility(View.GONE);



        // A non-empty index takes priority: the row shows only the title with the name, whatever
        // hot holds.
        if (!TextUtils.isEmpty(city.getIndex())) {
            holder.catalogLayout.setVisibility(View.GONE);
            holder.catalogView.setVisibility(View.GONE);

            holder.titleView.setText(city.getName());
            holder.titleView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(city.getHot()) && city.getHot().equals("1")) {
            holder.starView.setVisibility(View.VISIBLE);
            holder.catalogLayout.setVisibility(View.VISIBLE);

            holder.catalogView.setText(city.getName());
            holder.catalogView.setVisibility(View.VISIBLE);

            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.starView.setVisibility(View.GONE);
            holder.catalogLayout.setVisibility(View.VISIBLE);

            holder.catalogView.setText(city.getName());
            holder.catalogView.setVisibility(View.VISIBLE);

            holder.titleView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
