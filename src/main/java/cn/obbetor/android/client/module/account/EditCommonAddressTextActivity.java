/*
 * Edits one common address: a name and a picked location. saveAddress checks the input locally,
 * saves it through the service, updates the matching cached entry and passes the result back to
 * the caller. The caller supplies index, title, starting address and backIsOK through start, and
 * readIntent copies them into fields. When backIsOK is true the save button is hidden and back
 * saves; otherwise back cancels and the save button saves. The save button is enabled only while a
 * location is shown.
 */
package cn.obbetor.android.client.module.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.f.util.EdjLogger;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;

import java.util.List;

public class EditCommonAddressTextActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The address being edited. saveAddress sends it, and a picker result replaces it.
     */
    private LocationInfo defaultAddress;
    /**
     * Slot of this address in the cached common-address list. It is -1 when the caller gives none,
     * and then every existing entry is checked for a duplicate name.
     */
    private int index;
    // 用于统计用户在该界面停留时间
    private long startTime;
    /**
     * Set by the caller. When true, back saves and the save button is hidden.
     */
    private boolean backIsOk = false;

    private View nameLayout;
    private EditText nameInput;
    private TextView addressText;
    private View addressView;

    /**
     * saveAddress resets this to true on each attempt and sets it to false when a local check
     * fails.
     */
    boolean nameValid = true;

    /**
     * Used by both the system back key and the title bar's back button.
     */
    private void handleBack() {
        ScreenUtil.hideKeyboard(EditCommonAddressTextActivity.this);
        if (backIsOk) {
            saveAddress();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_input);
        addressText = (TextView) findViewById(R.id.tv_address);
        addressView = findViewById(R.id.ll_address);
        addressView.setOnClickListener(this);
        nameLayout = findViewById(R.id.ll_input_name);
        nameLayout.setOnClickListener(this);
        nameInput.setOnClickListener(this);
        // Keeps the save button enabled only while an address is shown; readIntent sets the
        // starting state.
        addressText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    setRightButtonEnabled(false);
                } else if (!rightButton.isEnabled()) {
                    setRightButtonEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The checks run in order, and the first failure toasts and returns without a request: a
     * trimmed name over 5 characters, a non-empty name failing isAlnumUpTo8, no location picked,
     * or a name already used by another entry. An empty name passes every name check.
     */
    private void saveAddress() {
        nameValid = true;
        String name = nameInput.getText().toString().trim();

        if (name.length() > 5) {
            ToastUtil.showMessage("您的地址命名超过5个字，请重新输入");
            nameValid = false;
            return;
        } else if (!TextUtils.isEmpty(name) && !app.art.android.eplus.util.common.StringUtil.isAlnumUpTo8(name)) {
            ToastUtil.showMessage("只支持输入数字，汉字和英文字母，请重新命名");
            nameValid = false;
            return;
        }
        if (TextUtils.isEmpty(addressText.getText().toString().trim())) {
            ToastUtil.showMessage("请选择定位地址");
            nameValid = false;
            return;
        }

        List<LocationInfo> commonAddressList = AccountManager.getUserInfo().getCommonAddresses();
        if (commonAddressList != null && commonAddressList.size() > 0) {
            int len = commonAddressList.size();
            for (int i = 0; i < len; i++) {
                // 修改地址的情况，它自己不用判断，只用判断是否有与之重名的其他常用地址
                if (index == i) {
                    continue;
                }
                final LocationInfo info = commonAddressList.get(i);
                if (info != null && !TextUtils.isEmpty(name) && name.equals(info.tag)) {
                    ToastUtil.showMessage(getString(R.string.address_is_wrong_repeat));
                    nameValid = false;
                    return;
                }
            }
        }
        // The name is written into the address only after every check passes.
        defaultAddress.tag = name;
        showLoading(getString(R.string.default_saving));
        // The save is asynchronous, so when this method returns, nameValid reflects only the local
        // checks.
        ServiceRequests.saveAddress(defaultAddress, "3", new ResponseCallback<String>() {
            @Override
            public void onSuccess(ApiRequest request, String id) {
                hideLoading();
                ToastUtil.showMessage("常用地址 " + defaultAddress.tag + " 保存成功");

                // The server's id is kept. If the cache has an entry at index, it takes every
                // field of the saved address.
                defaultAddress.id = id;
                LocationInfo localInfo = AccountManager.getUserInfo().commonAddressAt(index);
                if (localInfo != null) {
                    localInfo.copyFrom(defaultAddress);
                }
                // The caller gets back the index, the name and the address text.
                Intent intent = new Intent();
                intent.putExtra("index", index);
                intent.putExtra("name", defaultAddress.tag);
                intent.putExtra("address", defaultAddress.getName());

                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(ApiRequest request, VolleyError e) {
                // On error the screen stays open with its inputs, so the user can retry.
                hideLoading();
                ToastUtil.showMessage("保存失败，请检查网络后重试");
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
        // The base back handler is used only when leaving cancels; when leaving saves, the
        // activity finishes once the save from handleBack succeeds.
        if (!backIsOk) {
            super.onBackPressed();
        }
        EventUploader.logEvent(AnalyticsEvent.SaveAddressBack.getCode(), ViewAction.Click.getValue());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(leftButton)) {
            EventUploader.logEvent(AnalyticsEvent.SaveAddressFinish.getCode(), ViewAction.Click.getValue());
            handleBack();
        } else if (v.equals(addressView)) {
            EventUploader.logEvent(AnalyticsEvent.EdtAddressPosition.getCode(), ViewAction.Click.getValue());
            String title = getString(R.string.txt_input_address_common);
            SelectAddressActivity.launch(title, 2,
                    "FROM_ADDRESS_COMMON", new SelectAddressActivity.AddressCallback() {

                        @Override
                        public void onAddressSelected(LocationInfo location) {
                            // 如果地址为空，直接返回
                            if (location == null || TextUtils.isEmpty(location.getName())) {
                                return;
                            } else {
                                // 如果当前已有常用地址，则沿用其id和名称
                                if (defaultAddress != null) {
                                    location.id = defaultAddress.id;
                                    location.tag = defaultAddress.tag;
                                }
                                // Every field except id and tag comes from the newly picked
                                // location.
                                defaultAddress = location;
                                addressText.setText(defaultAddress.getName());
                                EdjLogger.logEvent("locaticon.edit");
                            }
                        }
                    });
            ScreenUtil.hideKeyboard(EditCommonAddressTextActivity.this);
        } else if (v.equals(nameLayout) || v.equals(nameInput)) {
            EventUploader.logEvent(AnalyticsEvent.EdtAddressName.getCode(), ViewAction.Click.getValue());
        } else {
            ScreenUtil.hideKeyboard(EditCommonAddressTextActivity.this);
            if (v.equals(rightButton)) {
                saveAddress();
                // "1" or "0" records the result of the local checks, not the server's, because the
                // request is still pending.
                String success = nameValid ? "1" : "0";
                EventUploader.logEventWithState(AnalyticsEvent.SaveAddressClick.getCode(), ViewAction.Click.getValue(), success);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_common_address_text);
        // 记录访问本页面的开始时间
        startTime = System.currentTimeMillis();

        setTitleBar("", "保存");
        setLeftButtonIcon(R.drawable.btn_title_back);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        initViews();
        readIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stay time is logged in whole seconds; for example, 90500 ms gives 90.
        long endTime = System.currentTimeMillis();
        // 统计用户在该界面停留时间
        EventUploader.logEventWithSec(AnalyticsEvent.SetCommonAddress.getCode(), ViewAction.StayTime.getValue(), (endTime - startTime) / 1000L);
    }

    /**
     * @param index         下标
     */
    public static void start(Activity activity, String topTitle, int index,
                             LocationInfo defaultLocationInfo, boolean backIsOK, int intentFlag) {
        // Packs the extras that readIntent reads back. intentFlag is the request code that comes
        // back with the result. A visit event is logged at launch time.
        Intent intent = new Intent(activity, EditCommonAddressTextActivity.class);
        intent.putExtra("title", topTitle);
        intent.putExtra("index", index);
        intent.putExtra("default_address", defaultLocationInfo);
        intent.putExtra("backIsOK", backIsOK);
        activity.startActivityForResult(intent, intentFlag);

        EventUploader.logEvent(AnalyticsEvent.SetCommonAddress.getCode(), ViewAction.Visit.getValue());
    }

    private void readIntent(Intent intent) {
        // -1 when the caller passes no index.
        index = intent.getIntExtra("index", -1);
        String topTitle = intent.getStringExtra("title");
        defaultAddress = (LocationInfo) intent.getSerializableExtra("default_address");

        backIsOk = intent.getBooleanExtra("backIsOK", false);
        ScreenUtil.showKeyboard(this, nameInput);
        rightButton.setVisibility(backIsOk ? View.GONE : View.VISIBLE);
        if (defaultAddress != null) {
            if (!TextUtils.isEmpty(defaultAddress.getTag())) {
                nameInput.setText(defaultAddress.getTag());
                // Puts the cursor at the end of the prefilled name.
                nameInput.setSelection(nameInput.getText().toString().length());
            }
            if (!TextUtils.isEmpty(defaultAddress.getName())) {
                addressText.setText(defaultAddress.getName());
            }
        }
        // Sets the starting state that the text watcher then maintains; a new address with no
        // location leaves save disabled.
        setRightButtonEnabled(!TextUtils.isEmpty(addressText.getText()));
        setTitleText(topTitle);
    }
}
