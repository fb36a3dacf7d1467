/*
 * Shows the selected query cities as removable chips above a list of plate provinces, with the
 * selection held in SelectionManager. Tapping a multi-city province opens WeizhangCityActivity
 * with request code 200, and onActivityResult applies the city it returns. Tapping a single-city
 * province toggles its only city here. Every change goes through toggleCity, which enforces the
 * three-city limit, updates SelectionManager and calls refreshView to rebuild the province list
 * and the chips. Tapping a chip deselects its city the same way.
 */
package cn.obbetor.android.client.module.weizhang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.weizhang.data.CityItem2;
import cn.obbetor.android.client.module.weizhang.data.PlateProvince;
import cn.obbetor.android.client.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @file WeizhangProvinceActivity
 * @desc 已添加的城市车牌
 */
@ViewMapping(value = R.layout.activity_weizhang_city)
public class WeizhangProvinceActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    /**
     * Row of chips for the selected cities, rebuilt from scratch by showSelectedCities.
     */
    @ViewMapping(value = R.id.layout_city_selected)
    private LinearLayout selectedLayout;
    @ViewMapping(value = R.id.listview)
    private ListView listView;
    @ViewMapping(value = R.id.view1)
    private View mSeparateView1;
    @ViewMapping(value = R.id.view2)
    private View mSeparateView2;

    private ProvinceAdapter provinceAdapter;

    /**
     * @desc 省份列表适配器
     */
    class ProvinceAdapter extends BaseAdapter {
        /**
         * The arrow and checkmark drawables are loaded lazily and shared across all rows.
         */
        private Drawable arrowIcon;
        private LayoutInflater inflater;
        private Drawable answerIcon;
        private List<PlateProvince> provinces;
        private Context context;

        public ProvinceAdapter(Context context, List<PlateProvince> provinces) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.provinces = provinces;
        }

        public void setProvinces(List<PlateProvince> provinces) {
            this.provinces = provinces;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return provinces.size();
        }

        public Object getItem(int position) {
            return provinces.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ProvinceViewHolder holder;
            // Inflates a new row when nothing is recycled or the recycled view has no holder tag.
            if (convertView == null || (convertView != null && convertView.getTag() == null)) {
                holder = new ProvinceViewHolder();
                convertView = inflater.inflate(R.layout.item_city, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ProvinceViewHolder) convertView.getTag();
            }

            PlateProvince province = provinces.get(position);
            holder.nameView.setText(province.name);

            // 有多个城市的省份显示箭头，已选中的单城市省份显示勾选图标
            Drawable drawable = null;
            // Multi-city provinces always show the arrow, whatever their cities' flags. A
            // single-city province shows the checkmark only while its first city is selected.
            if (province.hasMultipleCities()) {
                if (arrowIcon == null) {
                    arrowIcon = getResources().getDrawable(R.drawable.ad_right_arrow);
                    arrowIcon.setBounds(0, 0, arrowIcon.getMinimumWidth(), arrowIcon.getMinimumHeight());
                }
                drawable = arrowIcon;
            } else {
                ArrayList<CityItem2> cities = province.cities;
                // Expects a non-empty list here, because a non-null cities list is read at index
                // 0.
                if (cities != null && cities.get(0).isSelected()) {
                    if (answerIcon == null) {
                        answerIcon = getResources().getDrawable(R.drawable.select_all_full);
                        answerIcon.setBounds(0, 0, answerIcon.getMinimumWidth(), answerIcon.getMinimumHeight());
                    }
                    drawable = answerIcon;
                }
            }
            // Passing a null drawable clears any icon left on a recycled row.
            holder.nameView.setCompoundDrawables(null, null, drawable, null);

            return convertView;
        }
    }

    /**
     * With no provinces, the list and chips are left as they were, because showNoCities does
     * nothing.
     */
    private void refreshView() {
        if (SelectionManager.getProvinces().size() > 0) {
            bindProvinceList();
            showSelectedCities();
        } else {
            showNoCities();
        }
    }

    /**
     * @desc 显示选定的城市
     * @return void
     */
    private void showSelectedCities() {
        // One listener serves every chip, and each chip carries its city in its tag.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View cityLayout) {
                CityItem2 city = (CityItem2) cityLayout.getTag();
                // The chip is removed at once. toggleCity marks cities as selected when it adds
                // them, so toggling here clears the flag, and toggleCity then removes the city
                // from SelectionManager and rebuilds the chips.
                selectedLayout.removeView(cityLayout);
                if (city != null) {
                    city.toggleSelected();
                    toggleCity(city);
                }
            }
        };

        // Clearing first keeps the chips in step with SelectionManager after each refresh.
        selectedLayout.removeAllViews();

        // Computed once per rebuild and reused for the chip padding and the icon gap.
        int padding3dp = DensityUtils.dpToPx(this, 3.0F);
        for (CityItem2 city : SelectionManager.getSelectedCities()) {
            TextView view = new TextView(this);
            view.setTag(city);
            view.setText(city.name);
            view.setTextSize(14);
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding3dp, padding3dp, padding3dp, padding3dp);
            view.setCompoundDrawablePadding(padding3dp);
            view.setBackgroundResource(R.drawable.rectangle_white_3dp_corner_bg);

            // Each chip gets its own drawable with bounds set, as setCompoundDrawables requires.
            Drawable drawable = getResources().getDrawable(R.drawable.select_all_full);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            view.setCompoundDrawables(null, null, drawable, null);
            view.setOnClickListener(listener);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The fixed 36dp height overrides the WRAP_CONTENT passed to the constructor. The
            // margins give 10dp on the left and 5dp above and below each chip.
            lp.height = DensityUtils.dpToPx(this, 36.0F);
            lp.leftMargin = DensityUtils.dpToPx(this, 10.0F);
            lp.rightMargin = DensityUtils.dpToPx(this, 0.0F);
            lp.topMargin = DensityUtils.dpToPx(this, 5.0F);
            lp.bottomMargin = DensityUtils.dpToPx(this, 5.0F);
            lp.gravity = Gravity.CENTER_VERTICAL;

            view.setLayoutParams(lp);
            selectedLayout.addView(view);
        }
    }

    private void showNoCities() {
    }

    /**
     * Creates the adapter over SelectionManager's province list on the first call; later calls
     * only rebind and notify.
     */
    private void bindProvinceList() {
        if (provinceAdapter == null) {
            provinceAdapter = new ProvinceAdapter(this, SelectionManager.getProvinces());
            listView.setAdapter(provinceAdapter);
        } else {
            provinceAdapter.setProvinces(SelectionManager.getProvinces());
        }
    }

    public static class ProvinceViewHolder {
        public TextView nameView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only results from the city picker started with request code 200 and ending in
        // RESULT_OK. The picker has already flipped the returned city's selected flag, and that
        // flag tells toggleCity whether to add or remove it.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            CityItem2 city = (CityItem2) data.getSerializableExtra("city_info");
            if (city != null) {
                toggleCity(city);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btnLeft:
                finish();
                break;
            // 完成 simply closes the screen, since selections are written to SelectionManager as
            // they happen.
            case R.id.btnRight:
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
        setTitleBar("", "完成");
        setLeftButtonIcon(R.drawable.btn_title_back);

        // This screen uses the same layout as WeizhangCityActivity and shows the separators and
        // chip row that the city picker leaves untouched.
        mSeparateView1.setVisibility(View.VISIBLE);
        mSeparateView2.setVisibility(View.VISIBLE);
        selectedLayout.setVisibility(View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        // 刷新界面
        refreshView();
    }

    // 列表项目点击
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // position indexes SelectionManager's province list directly, the same list the adapter
        // shows.
        PlateProvince province = SelectionManager.getProvinces().get(position);

        if (province != null && province.hasMultipleCities()) {
            Intent intent = new Intent(this, WeizhangCityActivity.class);
            intent.putExtra("provinceInfo", province);
            startActivityForResult(intent, 200);
        } else {
            // A single-city province is handled in place by toggling its only city.
            CityItem2 city = province.cities.get(0);
            // Toggled before the limit check; on the over-limit return the flag is toggled back
            // since the city is not added to SelectionManager.
            city.toggleSelected();
            if (city.isSelected()) {
                if (SelectionManager.getSelectedCities().size() >= 3) {
                    ToastUtil.showMessage("最多允许添加3个查询城市");
                    city.toggleSelected();
                    return;
                }
            }
            // toggleCity repeats the limit check, records the change and calls refreshView, which
            // rebuilds the list and the chips.
            toggleCity(city);

            Drawable drawable;
            // Updates the tapped row's icon immediately, without waiting for the adapter redraw.
            if (view instanceof RelativeLayout) {
                View firstView = ((RelativeLayout) view).getChildAt(0);
                if (firstView != null && firstView instanceof TextView) {
                    drawable = null;
                    if (city.isSelected()) {
                        drawable = getResources().getDrawable(R.drawable.select_all_full);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    }
                    ((TextView) firstView).setCompoundDrawables(null, null, drawable, null);
                }
            }
        }
    }

    /**
     * Applies a city whose selected flag the caller has already set: a selected city is added and
     * an unselected one is removed.
     */
    private void toggleCity(CityItem2 city) {
        if (city == null) {
            return;
        }

        if (city.isSelected()) {
            // Adding is refused at three stored cities. For example, with 3 stored, a fourth only
            // shows the message, and nothing is stored or refreshed.
            if (SelectionManager.getSelectedCities().size() >= 3) {
                ToastUtil.showMessage("最多允许添加3个城市");
                return;
            }
            // The stored instance is looked up by id and marked selected, so the city passed in
            // may be a separate object with the same id. An unknown id adds nothing.
            CityItem2 selectedCity = SelectionManager.findCity(city.id);
            if (selectedCity != null) {
                selectedCity.setSelected(true);
                SelectionManager.addSelectedCity(selectedCity);
            }
        } else {
            SelectionManager.removeSelectedCity(city);
        }
        // Rebuilds the province list and the chips after either change.
        refreshView();
    }

}
