/*
 * Edits the driver's profile. loadProfile fills the views and picked-value fields from the cached
 * account info, and loadData fetches the city list and car brands. The four picker rows open
 * dialogs that write each choice into both a label and a field, and the title bar's right button
 * posts the whole form. Picked values live in gender, birthday, cityId and selectedCarBrand, while
 * text inputs are read from the views at save time. Until their requests fill cityMap and
 * carBrands, the city row does nothing and the car row shows an error toast.
 */
package cn.obbetor.android.client.module.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.api.callback.BaseObserver;
import cn.obbetor.android.client.api.callback.ApiRequests;
import cn.obbetor.android.client.module.account.data.CarBrand;
import cn.obbetor.android.client.module.account.data.DriverProfile;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改个人资料
 */
@ViewMapping(R.layout.activity_account)
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    // 昵称
    @ViewMapping(R.id.tv_my_nickname)
    private EditText nicknameInput;
    // 性别布局
    @ViewMapping(R.id.layout_my_gender)
    private LinearLayout genderLayout;
    // 性别文本
    @ViewMapping(R.id.tv_my_gender)
    private TextView genderText;

    // 年龄布局
    @ViewMapping(R.id.layout_my_birthday)
    private LinearLayout birthdayLayout;
    // 年龄文本
    @ViewMapping(R.id.tv_my_birthday)
    private TextView birthdayText;

    // 城市布局
    @ViewMapping(R.id.layout_my_city)
    private LinearLayout cityLayout;
    // 城市文本
    @ViewMapping(R.id.tv_my_city)
    private TextView cityText;

    // 车辆型号布局
    @ViewMapping(R.id.layout_car)
    private LinearLayout carLayout;
    // 车辆型号
    @ViewMapping(R.id.tv_my_car_brand)
    private TextView carBrandText;
    // 车牌号码
    @ViewMapping(R.id.tv_my_car_number)
    private EditText carNumberInput;

    // 紧急联系人
    @ViewMapping(R.id.tv_my_emergency_person)
    private EditText emergencyNameInput;
    // 紧急联系电话
    @ViewMapping(R.id.tv_my_emergency_number)
    private EditText emergencyPhoneInput;

    // 当前选择的性别
    private int gender;
    // 当前选择的出生年代
    private String birthday;
    // 当前选择的城市id
    private String cityId;
    // 当前选择的车辆型号
    private CarBrand selectedCarBrand;


    /**
     * Maps each city's display name to its id, the reverse of the server's id-to-name object, so
     * the picker can list names and a choice can be turned back into an id. Insertion order is
     * kept, so names appear in the order the JSON keys were read.
     */
    private LinkedHashMap<String, String> cityMap = new LinkedHashMap<>();
    /**
     * Starts empty so onClick can loop over it before the brand request returns.
     */
    private List<CarBrand> carBrands = new ArrayList<>();

    /**
     * All four rows go to onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
    }

    /**
     * With no cached profile every view stays empty, gender stays 0, and birthday and cityId stay
     * null until picked.
     */
    private void loadProfile() {
        DriverProfile info = AccountManager.getAccountInfo();
        if (info == null)
            return;
        nicknameInput.setText(info.name);
        genderText.setText(info.genderDesc);
        birthdayText.setText(info.ageStr);
        cityText.setText(info.cityName);
        carBrandText.setText(info.carModel);
        carNumberInput.setText(info.carNum);
        emergencyNameInput.setText(info.emContact);
        emergencyPhoneInput.setText(info.emPhone);

        // These fields, not the labels, feed the gender, age and city parameters on save, so they
        // are seeded here to keep unchanged values. The car model needs no seeding because save
        // reads it from carBrandText.
        gender = info.gender;
        cityId = info.cityId;
        birthday = info.ageStr;

    }

    /**
     * Starts two independent requests. Each callback fills its own collection, either may finish
     * first, and a failure leaves that collection as it was.
     */
    public void loadData() {
        final int[] count = {0};
        ApiRequests.getOpenCityList(new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject data) {
                count[0]++;
                JSONObject json = data.optJSONObject("data");
                if (json != null) {
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // The key is the city id and the value its name, so {"10":"Shanghai"}
                        // stores Shanghai→10. Two ids with the same name keep only the later id.
                        cityMap.put(json.optString(key), key);
                    }
                }
            }

            @Override
            public void onFailure(int respId, String msg) {
                count[0]++;
            }
        });
        LocationInfo location = LocationCache.getInstance().getCurrentAddress();
        // With no cached location an empty city id is sent.
        String cityId = location != null ? location.getCityId() : "";
        ApiRequests.getWalletDetail(cityId, new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject data) {
                count[0]++;
                // Replaces the whole list. If "data" is missing, an empty list is kept, so the
                // later loop over carBrands in onClick finds no brands.
                carBrands = gson.fromJson(data.optString("data"), new TypeToken<List<CarBrand>>() {
                }.getType());
                if (carBrands == null) {
                    carBrands = new ArrayList<>();
                }
            }

            @Override
            public void onFailure(int respId, String msg) {
                count[0]++;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_my_gender: {
                // Picking 男 stores 1, and the other choice stores 2.
                BirthdayPickerDialog dialog = BirthdayPickerDialog.newInstance(new String[]{"男", "女"}, s -> {
                    genderText.setText(s);
                    if ("男".equals(s)) {
                        gender = 1;
                    } else {
                        gender = 2;
                    }
                });
                if (dialog.isAdded()) {
                    dialog.dismiss();
                } else {
                    dialog.show(getSupportFragmentManager(), "gender");
                }
                break;
            }
            case R.id.layout_my_birthday: {
                // The stored value is the label itself, e.g. "90后", and it is sent as age_str on
                // save.
                BirthdayPickerDialog dialog = BirthdayPickerDialog.newInstance(new String[]{"80后", "90后", "00后", "10后", "20后", "30后", "40后", "50后", "60后"}, year -> {
                    birthdayText.setText(year);
                    birthday = year;
                });
                if (dialog.isAdded()) {
                    dialog.dismiss();
                } else {
                    dialog.show(getSupportFragmentManager(), "birthday");
                }
                break;
            }
            case R.id.layout_my_city: {
                String[] keys = cityMap.keySet().toArray(new String[]{});
                // Returns silently while the city list is empty, either before its request
                // succeeds or after it fails.
                if (keys.length == 0) {
                    return;
                }
                BirthdayPickerDialog dialog = BirthdayPickerDialog.newInstance(keys, s -> {
                    cityText.setText(s);
                    try {
                        // The choices come from cityMap's own keys, so the picked name maps back
                        // to its id.
                        cityId = cityMap.get(s);
                    } catch (NullPointerException e) {
                        cityId = "";
                    }
                });
                if (dialog.isAdded()) {
                    dialog.dismiss();
                } else {
                    dialog.show(getSupportFragmentManager(), "city");
                }
                break;
            }
            case R.id.layout_car: {
                ArrayList<CarBrand> left = new ArrayList<>();
                ArrayList<CarBrand> right = new ArrayList<>();
                // Brands whose type is "0" go to the left list, and all others, including a null
                // type, go to the right list.
                for (CarBrand brand : carBrands) {
                    if ("0".equals(brand.type)) {
                        left.add(brand);
                    } else {
                        right.add(brand);
                    }
                }
                // Both lists need at least one brand. For example, three brands all of type "0"
                // leave the right list empty and show the error toast instead of the dialog.
                if (left.size() == 0 || right.size() == 0) {
                    ToastUtil.showMessage("获取车型错误");
                    return;
                }
                // The current selection is passed in, and a null result clears the label.
                CarSelectorDialog dialog = CarSelectorDialog.newInstance(selectedCarBrand, left, right, item -> {
                    selectedCarBrand = item;
                    carBrandText.setText(item == null ? "" : item.name);
                });
                if (dialog.isAdded()) {
                    dialog.dismiss();
                } else {
                    dialog.show(getSupportFragmentManager(), "car");
                }
                break;
            }
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setClickListeners and loadProfile use the views mapped here, so mapping must come first.
        addContentView(ViewMapUtil.map(this));
        setTitleText(getString(R.string.mydetail));
        setRightButtonText(getResources().getString(R.string.common_save));
        setLeftButtonIcon(R.drawable.btn_title_back);
        setClickListeners();
        loadProfile();
        loadData();
        NotificationUtils.checkAndShowOpenNotificationDialog();
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        // The key-up event is forwarded to the key-up handler, after finish() may already have
        // run.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Posts the whole form in one request with type fixed at "2". Gender, age and city come from
     * the picked fields, so gender goes out as e.g. "1".
     */
    @Override
    public void onRightButtonClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("name", nicknameInput.getText().toString());
        params.put("gender", "" + gender);
        params.put("age_str", birthday);
        params.put("city_id", cityId);
        // This is the label text, so it is either the loaded model or the last picked brand's
        // name.
        params.put("car_model", carBrandText.getText().toString());
        params.put("car_num", carNumberInput.getText().toString());
        params.put("em_phone", emergencyPhoneInput.getText().toString());
        params.put("em_contact", emergencyNameInput.getText().toString());
        ApiRequests.getUserDetails(params, new BaseObserver<String>() {
            @Override
            public void onSuccess(Gson gson, JSONObject data) {
                // On success the server's message is toasted, the screen closes and the cached
                // account info is fetched again; on failure the screen stays open.
                String message = data.optString("message");
                Toast.makeText(AccountActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
                AccountManager.fetchAccountInfo();
            }

            @Override
            public void onFailure(int respCode, String msg) {

            }
        });
    }
}
