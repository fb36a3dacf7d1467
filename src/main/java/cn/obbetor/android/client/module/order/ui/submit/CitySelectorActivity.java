/*
 * Shows city names loaded from LocationApi and returns the chosen name to the caller. loadCityList
 * reads the "cityList" string of the response as a JSON object, skips its "default" key and orders
 * the remaining values by ScreenUtil.toSortKey of their keys; each value becomes one CityInfo,
 * whose name the adapter displays. A list tap or the current-city row finishes with result -1 and
 * the name in the "city" extra, while back finishes with result 0.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.LocationApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.model.beans.CityInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

// 城市选择器
public class CitySelectorActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView cityListView;
	private CityAdapter cityAdapter;
	/* package */static class ViewHolder {
		TextView cityNameView;
	}

	/* package */class CityAdapter extends BaseAdapter {
		LayoutInflater inflater;

		CityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_city_list, null);
				holder.cityNameView = (TextView) view
						.findViewById(R.id.text_city_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			holder.cityNameView.setText(cities.get(position).getName());
			return view;
		}

	}

	private ArrayList<CityInfo> cities = new ArrayList<>();
	private JsonRequest cityRequest;

	private void loadCityList() {
		showLoading(getString(R.string.default_waiting));
		// An earlier request is cancelled, so only the latest response fills the list.
		if (cityRequest != null)
			cityRequest.cancel();
		cityRequest = LocationApi.getCityList(
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobject) {
						hideLoading();
						if (jsonobject == null)
							return;
						try {
							String cityResult = jsonobject.optString("cityList");
							// The list is cleared and rebuilt only when the "cityList" string is
							// non-empty; otherwise the current list stays.
							if (!TextUtils.isEmpty(cityResult)) {
								cities.clear();
								JSONObject cityJson = new JSONObject(cityResult);
								Iterator<?> initialKeys = cityJson.keys();
								// TreeMap keeps the entries ordered by sort key; two keys with the
								// same sort key keep only the later value. Each value string is
								// used as a city name as it is.
								Map<String, String> cityMap = new TreeMap<>();
								while (initialKeys.hasNext()) {
									String initialKey = initialKeys.next()
											.toString();
									if ("default".equals(initialKey))
										continue;
									String citiesJson = cityJson
											.optString(initialKey);
									cityMap.put(
											ScreenUtil.toSortKey(initialKey),
											citiesJson);
								}
								for (String cityName : cityMap.values()) {
									CityInfo city = new CityInfo();
									city.setName(cityName);
									cities.add(city);
								}
								cityListView.setAdapter(cityAdapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						hideLoading();
						// On error, the loading indicator is hidden and the error's message is
						// shown as a toast.
						ToastUtil.showMessage(volleyerror.getLocalizedMessage());
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_city_selector);
		setTitleText(getString(R.string.select_city));
		setTitleBar("", "");
		setLeftButtonIcon(R.drawable.btn_title_back);
		TextView currCityView = (TextView) findViewById(R.id.curr_city_name);
		LocationInfo llinformation = AppConstants.API_SERVICE.getSelectedLocation();
		if (llinformation != null)
			currCityView.setText(llinformation.getCityName());
		cityListView = (ListView) findViewById(R.id.city_listview);
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.layout_cur_city);
		linearlayout.setOnClickListener(this);
		// Without a "from" extra, list taps return the city; with one, the current-city row is
		// hidden and list taps do nothing. If reading the extra throws, taps are wired anyway.
		try {
			if (TextUtils.isEmpty(getIntent().getStringExtra("from")))
				cityListView.setOnItemClickListener(this);
			else
				linearlayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			cityListView.setOnItemClickListener(this);
		}
		cityAdapter = new CityAdapter(this);
		loadCityList();
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.layout_cur_city:
            // Returns the part before the first "市", so "北京市" gives "北京", and a name without it is
            // returned whole; nothing happens when no location is selected.
            if (AppConstants.API_SERVICE.getSelectedLocation() != null)
                returnCity(AppConstants.API_SERVICE.getSelectedLocation().getCityName().split("市")[0]);
            break;
        case R.id.btnLeft:
            finish();
            break;
		}
	}

	private void returnCity(String city) {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		// -1 is the value of Activity.RESULT_OK.
		setResult(-1, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		returnCity(cities.get(position).getName());
	}

    @Override
	public void onBackPressed() {
		// 0 is the value of Activity.RESULT_CANCELED.
		setResult(0);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a late response from touching this activity's views after it is gone.
		if (cityRequest != null)
			cityRequest.cancel();
		super.onDestroy();
	}
}
