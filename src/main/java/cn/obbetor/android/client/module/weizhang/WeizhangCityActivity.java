/*
 * Lists the cities of one plate province so the user can pick a query city. onCreate reads the
 * PlateProvince passed under "provinceInfo", copies its cities into the cities list only when the
 * province has multiple cities, and binds them through CityAdapter. Tapping a row flips that
 * city's selected flag and redraws its checkmark unless the three-city limit message is shown. It
 * then returns the city under "city_info" with RESULT_OK and finishes.
 */
package cn.obbetor.android.client.module.weizhang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.weizhang.data.CityItem2;
import cn.obbetor.android.client.module.weizhang.data.PlateProvince;
import cn.obbetor.android.client.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @file WeizhangCityActivity
 * @desc 城市车牌选择
 */
@ViewMapping(R.layout.activity_weizhang_city)
public class WeizhangCityActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
    @ViewMapping(value = R.id.listview)
    private ListView listView;
    /**
     * Rows shown by the list, rebuilt by loadCities; it stays empty when the intent carries no
     * province or a single-city one.
     */
    private List<CityItem2> cities;
    private CityAdapter cityAdapter;//城市适配器

    /**
     * @desc 城市
     */
    class CityAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Checkmark drawable, loaded and sized on first use and then reused for every selected
         * row.
         */
        private Drawable icon;
        private List<CityItem2> cities;

        public CityAdapter(Context context, List<CityItem2> cities) {
            this.inflater = LayoutInflater.from(context);
            this.cities = cities;
        }

        /**
         * Replaces the backing list and asks the ListView to redraw with it.
         */
        public void setCities(List<CityItem2> cities) {
            this.cities = cities;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return cities.size();
        }

        public Object getItem(int position) {
            return cities.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            // A recycled view without a holder tag is treated like no view, so a fresh row is
            // inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                holder = new CityViewHolder();
                convertView = inflater.inflate(R.layout.item_city, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            CityItem2 city = cities.get(position);
            holder.nameView.setText(city.name);
            // 选中的城市右侧显示勾选图标
            Drawable drawable = null;
            // The drawable stays null for unselected rows, so a recycled row never keeps a
            // checkmark from the city it showed before.
            if (city.isSelected()) {
                if (icon == null) {
                    icon = getResources().getDrawable(R.drawable.select_all_full);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                }
                drawable = icon;
            }
            holder.nameView.setCompoundDrawables(null, null, drawable, null);

            return convertView;
        }
    }

    /**
     * Creates and attaches the adapter on the first call; later calls only swap in the current
     * cities list.
     */
    private void refreshList() {
        if (cityAdapter == null) {
            cityAdapter = new CityAdapter(this, cities);
            listView.setAdapter(cityAdapter);
        } else {
            cityAdapter.setCities(cities);
        }
    }

    public static class CityViewHolder {
        public TextView nameView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btnLeft:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setTitleText("选择城市");
        setTitleBar("", "");
        setLeftButtonIcon(R.drawable.btn_title_back);

        // The right button and the title also route here, but onClick reacts only to btnLeft.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        // 绑定数据源
        PlateProvince provinceInfo = (PlateProvince) getIntent().getSerializableExtra("provinceInfo");
        loadCities(provinceInfo);
        refreshList();
    }

    private void loadCities(PlateProvince provinceInfo) {
        cities = new ArrayList<CityItem2>();

        // Only multi-city provinces contribute rows; a null extra or a single-city province leaves
        // the list empty.
        if (provinceInfo != null && provinceInfo.hasMultipleCities()) {
            for (CityItem2 city : provinceInfo.cities) {
                this.cities.add(city);
            }
        }
    }

    // 列表项目点击
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        CityItem2 city = cities.get(position);
        if (city == null) {
            return;
        }
        city.toggleSelected();

        // The limit check runs after the toggle: with three or more cities already in
        // SelectionManager, a newly selected city only triggers the message, and the row icon is
        // left unchanged.
        if (city.isSelected() && (SelectionManager.getSelectedCities().size() >= 3)) {
            ToastUtil.showMessage("最多允许添加3个查询城市");
        } else {
            // Updates the tapped row in place. It expects a RelativeLayout whose first child is
            // the name TextView and skips any other layout.
            if (view instanceof RelativeLayout) {
                View firstView = ((RelativeLayout) view).getChildAt(0);
                if (firstView != null && firstView instanceof TextView) {
                    Drawable drawable = null;
                    if (city.isSelected()) {
                        drawable = getResources().getDrawable(R.drawable.select_all_full);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    ((TextView) firstView).setCompoundDrawables(null, null, drawable, null);
                }
            }
        }

        // Reached on both branches above: the toggled city goes back to WeizhangProvinceActivity,
        // which applies it in onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("city_info", city);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
