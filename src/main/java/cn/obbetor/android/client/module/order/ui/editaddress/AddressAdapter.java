/*
 * Binds a list of LocationInfo entries to item_address rows for a ListView. Each row shows a name
 * line and a detail line, hiding either one when it is empty, plus an icon chosen by viewType and
 * source, and a grid of tappable chips for the entry's sub-items. Rows are reused through
 * ViewHolder tags, so getView sets every child view again on each bind. A chip tap builds a new
 * LocationInfo from the chip's sub-item and its parent entry, then passes it to the listener set
 * through setOnAddressClickListener; row taps are left to the ListView's own item listener.
 */
package cn.obbetor.android.client.module.order.ui.editaddress;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.location.model.LocationSubItem;
import cn.obbetor.android.client.util.ScreenUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    /**
     * Selects the icon rule in getView: with 1, entries whose source is 2 get the time icon; with
     * any other value, every row gets the location icon.
     */
    private int viewType;
    private Context context;

    public void setOnAddressClickListener(OnAddressClickListener listener) {
        this.listener = listener;
    }

    public interface OnAddressClickListener{
        void onAddressClick(LocationInfo selectedSub);
    }

    /**
     * Receives chip taps; while it is null, taps on chips are ignored.
     */
    private OnAddressClickListener listener = null;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied: the owner changes this list and then calls
	 * notifyDataSetChanged, and getCount reads its size again on each layout. A null list counts
	 * as zero rows.
	 */
	private List<LocationInfo> addresses;

    AddressAdapter(Context context, List<LocationInfo> addrs, int viewType) {
		inflater = LayoutInflater.from(context);
        this.context = context;
		addresses = addrs;
		this.viewType = viewType;
	}

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the LocationInfo; callers read the entry from their own
        // list by that index.
        return position;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view is inflated only when the ListView has none to recycle; otherwise the holder
        // stored as its tag gives the child views without another findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address, null);
            holder = new ViewHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.childLayout = (RelativeLayout) convertView.findViewById(R.id.rl_child);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocationInfo addr = addresses.get(position);

        // 名称
        holder.nameView.setTextColor(EDJApp.getInstance().getResources().getColor(R.color.text_color_333));

        if (TextUtils.isEmpty(addr.getName())) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(addr.getName());
            holder.nameView.setVisibility(View.VISIBLE);
        }

        // 地址
        holder.addressView.setText(addr.addressDetail);
        // Visibility is set back to VISIBLE before the empty check because a recycled row may
        // still have it GONE from an earlier entry.
        holder.addressView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(addr.addressDetail)) {
            holder.addressView.setVisibility(View.GONE);
        }

        if (viewType == 1) {
            if (2 == addr.source) {
                holder.iconView.setImageResource(R.drawable.bar_icon_time);
            } else {
                holder.iconView.setImageResource(R.drawable.bar_icon_location);
            }
        } else {
            holder.iconView.setImageResource(R.drawable.bar_icon_location);
        }

        List<LocationSubItem> items = addr.subItems;

        holder.childLayout.removeAllViews();
        if(items != null && items.size() > 0){
            holder.childLayout.setVisibility(View.VISIBLE);
            // Sub-items are added to the child layout after views from an earlier bind are
            // removed, so a reused row shows only this address's chips.
            addSubAddresses(holder.childLayout, addr);
        }else{
            holder.childLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void addSubAddresses(RelativeLayout childLayout, final LocationInfo address) {
        // Three chips share the screen width minus 70dp. For example, a 1080px screen at density 3
        // gives (1080 - 210) / 3 = 290px per chip, and each chip is 90px tall.
        int teeWidth = (ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 70))/3;
        int teeHeight = DensityUtils.dpToPx(context, 30);
        for(int i = 0; i < address.subItems.size(); i++){
            final LocationSubItem selectedSub = address.subItems.get(i);
            // Null entries and entries without an address are skipped, but the grid slot still
            // comes from i, so the skipped cell stays empty.
            if(selectedSub == null || TextUtils.isEmpty(selectedSub.address)){
                continue;
            }
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.poi_result_bg);
            textView.setTextColor(context.getResources().getColor(R.color.color_19191A));
            textView.setText(selectedSub.address);
            // The sub-item is stored as the tag so the click handler reads it back from the tapped
            // view.
            textView.setTag(selectedSub);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationSubItem tag = (LocationSubItem) v.getTag();
                    // Only the name and coordinates come from the chip's sub-item; city, city id,
                    // detail and uid come from the parent entry. When latLng is null, lat and lng
                    // keep their defaults.
                    LocationInfo info = new LocationInfo();
                    info.name = tag.title;
                    info.city = address.city;
                    info.cityId = address.cityId;
                    info.addressDetail = address.addressDetail;
                    LatLng pos = tag.latLng;
                    if(pos != null){
                        info.lat = pos.latitude;
                        info.lng = pos.longitude;
                    }
                    info.uid = address.uid;
                    info.state = 3;

                    if(listener != null){
                        listener.onAddressClick(info);
                    }
                }
            });

            // Index i maps to row i / 3 and column i % 3. For i = 4 that is row 1, column 1; with
            // 10dp = 30px, the top margin is 1 * (30 + 90) = 120px and the left margin is 1 * (30
            // + 290) = 320px.
            int i1 = (int) (i / 3f); //第几行
            int i2 = i % 3; // 第几列
            int marginTop = i1 * (DensityUtils.dpToPx(context, 10) + teeHeight);
            int marginLeft = i2 * (DensityUtils.dpToPx(context, 10) + teeWidth);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(teeWidth, teeHeight);
            params.leftMargin = marginLeft;
            params.topMargin = marginTop;
            childLayout.addView(textView, params);
        }
    }

    /**
     * Caches a row's four child views; it is attached as the row's tag on first inflate.
     */
    public static class ViewHolder {
        TextView addressView;
        TextView nameView;
        ImageView iconView;
        RelativeLayout childLayout;
	}
	
	

}
