/*
 * Collects a car's plate, chassis and engine numbers plus the cities to query, then saves them and
 * opens WeizhangRecordActivity with them. City data comes from SelectionManager's cache or from a
 * network request. The plate prefix panel picks a province and, when it has exactly one city, that
 * city. refreshInputHints decides which number fields are shown and how many digits they ask for,
 * and the last submitted car is restored on the next visit.
 */
package cn.obbetor.android.client.module.weizhang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.weizhang.data.CarInfo;
import cn.obbetor.android.client.module.weizhang.data.CityItem2;
import cn.obbetor.android.client.module.weizhang.data.PlateCityData;
import cn.obbetor.android.client.module.weizhang.data.PlateProvince;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ViewMapping(R.layout.activity_weizhang)
public class WeizhangActivity extends BaseActivity implements View.OnClickListener {

	@ViewMapping(R.id.et_chepai)
	private TextView etChepai;

	@ViewMapping(R.id.et_chejia)
	private EditText etChejia;

	@ViewMapping(R.id.et_fadongji)
	private EditText etFadongji;

	@ViewMapping(R.id.tv_city)
	private TextView tvCity;

	@ViewMapping(R.id.layout_chejia)
	private View layoutChejia;

	@ViewMapping(R.id.layout_fadongji)
	private View layoutFadongji;

	@ViewMapping(R.id.layout_image_help)
	private View layoutImageHelp;

	@ViewMapping(R.id.iv_chejia_help)
	private View ivChejiaHelp;

	@ViewMapping(R.id.iv_fadongji_help)
	private View ivFadongjiHelp;

	@ViewMapping(R.id.btn_save_query)
	private Button btnSave;

	@ViewMapping(R.id.view_chepaicity)
	private ChepaiCityView chepaicity;

	@ViewMapping(R.id.tv_chepai_city)
	private TextView tvChepaiCity;

	@ViewMapping(R.id.layout_city)
	private View layoutCity;

	/**
	 * 加载省份和城市列表
	 */
	private void loadCities() {
		// The list is fetched over the network only when the cache has no provinces; otherwise the
		// prefix keys are built at once.
		PlateCityData pcd = SelectionManager.cityStorage.get();
		if (pcd == null || pcd.provinces == null || pcd.provinces.size() == 0) {
			fetchCityList();
		} else {
			showCityChoices();
		}
	}

	private void showCityChoices() {
		PlateCityData pcd = SelectionManager.cityStorage.get();
		List<PlateProvince> pps = pcd.provinces;
		if (pps != null && pps.size() > 0) {
			SelectionManager.saveProvinces(pcd.provinces);
		}

		Map<String, Integer> cities = new HashMap<String, Integer>();
		if (pcd != null) {
			// Each province name maps to the id of its city when it has exactly one, and to 0 when
			// it has none or several.
			for (PlateProvince p : pcd.provinces) {
				String cn = p.name;
				ArrayList<CityItem2> cs = p.cities;
				int cid = 0;
				if (cs != null && cs.size() == 1) {
					cid = p.cities.get(0).id;
				}
				cities.put(cn, cid);
			}
		}

		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String c = (String) v.getTag();
				if (!TextUtils.isEmpty(c)) {
					tvChepaiCity.setText(c);
				}
				chepaicity.setVisibility(View.GONE);

				// Reads back the city id that ChepaiCityView stored on the key; picking a prefix
				// replaces the whole selection with that one city.
				int cityid = (int) v.getTag(R.id.id_weizhang_chepai_cityid);
				SelectionManager.clearSelection();
				CityItem2 c2 = SelectionManager.findCity(cityid);
				SelectionManager.addSelectedCity(c2);
				refreshInputHints();
			}
		};
		chepaicity.setItemClickListener(l);
		chepaicity.showCities(cities);
	}

	/**
	 * 恢复上次查询记录
	 */
	private void restoreRecord() {
		// Without a saved car, the form uses a blank plate prefix and SelectionManager's default
		// city.
		CarInfo car = SelectionManager.carStorage.get();
		if (car == null) {
			car = new CarInfo();
			car.plateCity = "";
			car.cities.add(SelectionManager.createDefaultCity());
		}

		// 车牌
		tvChepaiCity.setText(car.plateCity);
		etChepai.setText(car.plateNumber);
		etChejia.setText(car.chassisNumber);
		etFadongji.setText(car.engineNumber);

		List<CityItem2> savedCities = car.cities;
		if (savedCities != null) {
			for (CityItem2 c : savedCities) {
				if (c == null) {
					continue;
				}

				// Saved cities are matched by id against SelectionManager's data, and ids not
				// found there are not added to the selection.
				CityItem2 c2 = SelectionManager.findCity(c.id);
				if (c2 != null) {
					c2.setSelected(true);
					SelectionManager.addSelectedCity(c2);
				}
			}

			refreshInputHints();
		}
	}

	private void fetchCityList() {
		showLoading("");
		ViolationApi.requestCityList(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				hideLoading();
				PlateCityData pcd = AppConstants.GSON.fromJson(json.toString(), PlateCityData.class);
				// A response that does not parse into a success leaves the keys unbuilt; the
				// spinner is hidden in both outcomes.
				if (pcd != null && pcd.isSuccess()) {
					SelectionManager.cityStorage.save(pcd);
					showCityChoices();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
			}
		});
	}

	/**
	 * Checks the fields in the order plate, city, engine, chassis; the first empty one shows a
	 * toast and returns before anything is saved.
	 */
	private void submitQuery() {
		CarInfo car = new CarInfo();

		String chepai = etChepai.getText().toString().trim();
		if (TextUtils.isEmpty(chepai)) {
			ToastUtil.showMessage("");
			return;
		}
		car.plateCity = tvChepaiCity.getText().toString().trim();
		car.plateNumber = chepai;

		String city = tvCity.getText().toString().trim();
		if (TextUtils.isEmpty(city)) {
			ToastUtil.showMessage("");
			return;
		}
		car.cities = SelectionManager.getSelectedCities();

		// Engine and chassis numbers are required only while refreshInputHints shows their rows;
		// hidden ones stay unset in the saved car.
		if (layoutFadongji.getVisibility() == View.VISIBLE) {
			String fadongji = etFadongji.getText().toString().trim();
			if (TextUtils.isEmpty(fadongji)) {
				ToastUtil.showMessage("请输入发动机号");
				return;
			}
			car.engineNumber = fadongji;
		}

		if (layoutChejia.getVisibility() == View.VISIBLE) {
			String chejia = etChejia.getText().toString().trim();
			if (TextUtils.isEmpty(chejia)) {
				ToastUtil.showMessage("");
				return;
			}
			car.chassisNumber = chejia;
		}

		// The car is saved before launching so that restoreRecord can refill the form next time.
		SelectionManager.carStorage.save(car);

		Intent i = new Intent(this, WeizhangRecordActivity.class);
		i.putExtra("car_info", car);
		startActivity(i);
	}

	/**
	 * Shows the selected cities' text, then derives the strictest digit demand over them. A value
	 * of 0 means the full number, a positive value the number of trailing digits, and -1 that no
	 * city raised it.
	 */
	private void refreshInputHints() {
		String cityHint = SelectionManager.getSelectedCityText();
		tvCity.setText(cityHint);

		int chejia = -1;
		int fadongji = -1;
		for (CityItem2 c : SelectionManager.getSelectedCities()) {
			// 只要有城市要求完整号码（位数为0），则要求输入完整号码
			if (c.getChassisDigits() == 0 || chejia == 0) {
				chejia = 0;
			} else if (c.getChassisDigits() > chejia) {
				// 取最大那个值
				chejia = c.getChassisDigits();
			}

			if (c.getEngineDigits() == 0 || fadongji == 0) {
				fadongji = 0;
			} else if (c.getEngineDigits() > fadongji) {
				fadongji = c.getEngineDigits();
			}
		}

		// 没有选中的城市
		if (chejia == -1 && fadongji == -1) {
			return;
		}

		if (chejia == -1) {
			layoutChejia.setVisibility(View.GONE);
		} else {
			layoutChejia.setVisibility(View.VISIBLE);
			etChejia.setHint(chejia == 0 ? "" : "请输入车架号后" + chejia + "");
		}

		if (fadongji == -1) {
			layoutFadongji.setVisibility(View.GONE);
		} else {
			layoutFadongji.setVisibility(View.VISIBLE);
			etFadongji.setHint(fadongji == 0 ? "请输入完整发动机号" : "请输入发动机号后" + fadongji + "");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();

		setTitleText("");
		setLeftButtonIcon(R.drawable.btn_title_back);

		layoutCity.setOnClickListener(this);
		tvChepaiCity.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		// 事件
		ivChejiaHelp.setOnClickListener(this);
		ivFadongjiHelp.setOnClickListener(this);
		layoutImageHelp.setOnClickListener(this);

		// 加载城市列表
		loadCities();
		// When the city list is cached, showCityChoices has already passed the provinces to
		// SelectionManager before these findCity lookups. When the list must be fetched, the
		// lookups run before the response arrives.
		restoreRecord();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_chejia_help:
		case R.id.iv_fadongji_help:
			layoutImageHelp.setVisibility(View.VISIBLE);
			break;

		case R.id.layout_image_help:
			layoutImageHelp.setVisibility(View.GONE);
			break;

		case R.id.tv_chepai_city:
			// The prefix key toggles the panel, which is also hidden by the back key or by picking
			// a key.
			chepaicity.setVisibility(chepaicity.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		case R.id.layout_city:
			chepaicity.setVisibility(View.GONE);
			startActivity(new Intent(this, WeizhangProvinceActivity.class));
			break;

		case R.id.btn_save_query:
			submitQuery();
			break;
		}

		// Runs after every click handled here, including the help toggles.
		ScreenUtil.hideKeyboard(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && chepaicity.getVisibility() == View.VISIBLE) {
			chepaicity.setVisibility(View.GONE);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Recomputes the hints from SelectionManager's current selection each time the screen
		// returns, for example from WeizhangProvinceActivity.
		refreshInputHints();
	}
}
