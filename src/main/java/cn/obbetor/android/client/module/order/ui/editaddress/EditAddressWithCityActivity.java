/*
 * Lets the user search for a place inside one city and hands the chosen LocationInfo back to
 * whoever opened the screen. Each change to the keyword starts a page-0 Baidu POI city search.
 * onGetPoiResult drops transit lines and any place outside the current city, then updateAddresses
 * clears or appends to the shared addresses list that the adapter displays, and later pages are
 * requested through the list footer's load listener. The city comes from the default address or
 * the last known location, and it can be changed through a city-choice screen with request code 1.
 * A selection is returned both through setResult and through a static callback, which only
 * startWithCallback sets and onDestroy clears.
 */
package cn.obbetor.android.client.module.order.ui.editaddress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.account.EditCommonAddressTextActivity;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.order.ui.submit.CityChoiceActivity;
import cn.obbetor.android.client.order.submit.SubmitOrderManager;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.ui.widgets.MoreFooterListView;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.ScreenUtil;

import app.art.android.eplus.callback.functional.Consumer1;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用地址搜索-带城市
 */
@ViewMapping(R.layout.activity_edit_address_with_city)
public class EditAddressWithCityActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, OnGetPoiSearchResultListener, View.OnClickListener {
    /**
     * Distinct from request code 1, which onClick uses for the city-choice screen, so
     * onActivityResult can tell the two results apart.
     */
    private static final int REQUEST_COMMON_ADDRESS = 2;
    // 通过回调同步返回结果
    private static Consumer1<LocationInfo> callback = null;
    /**
     * Read from the intent and possibly null; onClick uses it to decide what the city button does.
     */
    private AddressMode fromMode;
    @ViewMapping(R.id.title_bar_bg2)
    private LinearLayout titleBarBg;
    @ViewMapping(R.id.btnLeft)
    private Button leftButton;
    @ViewMapping(R.id.edt_address_input)
    private CanClearEditText addressInput;
    @ViewMapping(R.id.can_clear_edit_text_bg_ll)
    private LinearLayout inputBgLayout;
    @ViewMapping(R.id.lv_addresses)
    private MoreFooterListView addressListView;
    @ViewMapping(R.id.view_no_data)
    private View noDataView;
    @ViewMapping(R.id.view_no_data_tv)
    private TextView noDataText;
    private PoiSearch poiSearch;
    private AddressAdapter adapter;
    private final int maxLength = 50;
    /**
     * The same list instance is handed to the adapter in initList, so updateAddresses changes it
     * in place and onItemClick indexes it by row position.
     */
    private List<LocationInfo> addresses = new ArrayList<LocationInfo>();
    /**
     * Filled by handleIntent or by a city-choice result, and used both as the search city and to
     * filter results in onGetPoiResult.
     */
    private String cityId = "";
    private String cityName = "";

    /**
     * 从其它模块调用（带回调）
     */
    public static void startWithCallback(String keyHint, LocationInfo defaultAddress, AddressMode fromWhere, Consumer1<LocationInfo> callback) {
        // Launched from the app's first activity with startActivity, not for a result, so the
        // chosen address reaches the caller only through the callback.
        Activity activity = EDJApp.getInstance().getFirstActivity();
        if (activity == null) {
            return;
        }
        if (!ScreenUtil.isNetworkAvailable(activity)) {
            DialogUtils.showNetworkError(activity);
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            // 用户没登录
            LoginPrompt.show(activity);
            return;
        }
        // Set only after the network and login checks pass, so a refused launch leaves any earlier
        // callback in place.
        EditAddressWithCityActivity.callback = callback;
        Intent intent = new Intent(BaseApplication.getGlobalContext(), EditAddressWithCityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyHint", keyHint);
        bundle.putSerializable("fromMode", fromWhere);
        bundle.putSerializable("default_address", defaultAddress);
        // Both launch methods pass false, so handleIntent hides the common-address row for every
        // launch shown here.
        bundle.putBoolean("showCommonAddr", false);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 从其它模块调用（返回结果）
     */
    public static void startForResult(Activity activity, String keyHint, LocationInfo defaultAddress, int requestCode, AddressMode fromWhere) {
        if (activity == null) {
            return;
        }
        if (!ScreenUtil.isNetworkAvailable(activity)) {
            DialogUtils.showNetworkError(activity);
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            // 用户没登录
            LoginPrompt.show(activity);
            return;
        }
        Intent intent = new Intent(BaseApplication.getGlobalContext(), EditAddressWithCityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyHint", keyHint);
        bundle.putSerializable("fromMode", fromWhere);
        bundle.putSerializable("default_address", defaultAddress);
        bundle.putBoolean("showCommonAddr", false);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 清除地址列表数据
     */
    private void clearAddresses() {
        // With pageNum 0 and pageCount 1, updateAddresses both clears the list (0 == firstPage -
        // 1) and removes the footer (0 == pageCount - 1), then refreshes the adapter.
        updateAddresses(null, 0, 1);
    }

    private String getCityName() {
        // Falls back to the last location's city only when cityName is null; any other value,
        // including an empty one, is used as it is.
        return cityName == null ? AppConstants.API_SERVICE.getLastLocation().getCityName() : cityName;
    }

    private void initList() {
        // viewType 0 makes every row show the location icon. This runs after handleIntent, so
        // cityName is already resolved when it is written to cityNameText.
        adapter = new AddressAdapter(this, addresses, 0);
        addressListView.showMore();
        addressListView.setAdapter(adapter);
        addressListView.removeFooter();
        if (ScreenUtil.isNetworkAvailable(this)) {
            clearAddresses();
        } else {
            DialogUtils.showNetworkError(this);
        }
        cityNameText.setText(cityName);
    }

    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    @ViewMapping(R.id.layout_addr1)
    private View addr1Layout;
    @ViewMapping(R.id.tv_addr1_name)
    private TextView addr1NameText;
    @ViewMapping(R.id.tv_addr1_value)
    private TextView addr1ValueText;
    @ViewMapping(R.id.layout_addr2)
    private View addr2Layout;
    @ViewMapping(R.id.tv_addr2_name)
    private TextView addr2NameText;
    @ViewMapping(R.id.tv_addr2_value)
    private TextView addr2ValueText;

    @ViewMapping(R.id.city_name)
    private TextView cityNameText;

    @ViewMapping(R.id.choiceCity)
    private View choiceCityView;
    @ViewMapping(R.id.layout_addrs)
    private View commonAddrsLayout;

    /**
     * Zero-based page of the latest request: onTextChanged resets it to 0 and the load listener
     * sets it, and onGetPoiResult uses 0 to decide between showing no-data and just ending the
     * footer.
     */
    private int pageIndex = 0;
    /**
     * Pages are compared zero-based, so firstPage - 1 is the first page as reported by the search
     * result.
     */
    private final int firstPage = 1;

    private void initViews() {
        addressInput.reset();
        addressInput.setMaxLength(maxLength);
        addressInput.setTextSize(12);
        Drawable locSearch = getResources().getDrawable(R.drawable.sousuo);
        locSearch.setBounds(0, 0, locSearch.getMinimumWidth(), locSearch.getMinimumHeight());
        addressInput.setLeftIcon(locSearch);
        noDataView.setVisibility(View.GONE);
        leftButton.setOnClickListener(this);
        addressInput.addTextWatcher(this);
        inputBgLayout.setOnClickListener(this);
        choiceCityView.setOnClickListener(this);

        addr1Layout.setOnClickListener(this);

        addr2Layout.setOnClickListener(this);
        addressListView.setOnItemClickListener(this);
        // The footer asks for more pages with the same city and trimmed keyword; the result
        // arrives in onGetPoiResult with pageIndex already set.
        addressListView.setListener(new MoreFooterListView.LoadListener() {
            @Override
            public void onLoadMore(int pageIndex) {
                EditAddressWithCityActivity.this.pageIndex = pageIndex;
                poiSearch.searchInCity(new PoiCitySearchOption().city(getCityName()).keyword(addressInput.getInputText().trim()).pageNum(pageIndex));
            }

            @Override
            public void onLoadNextPage(int lastItemIndex) {

            }

            @Override
            public void onMessage(String tips) {

            }
        });
    }

    private void showNoData() {
        noDataText.setText(R.string.poi_no_data_key);
        noDataView.setVisibility(View.VISIBLE);
        addressListView.showMessage("");
        // Also empties the list, so the no-data view never appears over stale rows.
        updateAddresses(null, 0, 1);
    }

    private void resetInput() {
        ScreenUtil.showKeyboard(this, addressInput.getEditText());
        addressInput.getEditText().requestFocus();
        noDataView.setVisibility(View.GONE);
        titleBarBg.setVisibility(View.VISIBLE);
        // The keyword is cleared only when it is not already empty. The text watcher is already
        // attached, so this can also trigger onTextChanged.
        if (addressInput.getInputText().length() > 0) {
            addressInput.setInputText("");
        }
        clearAddresses();
    }

    /**
     * 刷新常用地址
     */
    private void refreshCommonAddresses() {
        UserAccount user = AccountManager.getUserInfo();
        if (user != null) {
            List<LocationInfo> commonAddresses = user.commonAddress;
            // Only the first two entries have slots on screen; any further common addresses are
            // looped over but not shown.
            if (commonAddresses != null && commonAddresses.size() > 0) {
                int size = user.commonAddress.size();
                for (int i = 0; i < size; i++) {
                    LocationInfo addressInfo = user.commonAddress.get(i);

                    if (addressInfo != null) {
                        String addrName = user.commonAddress.get(i).getTag();
                        String detailAddrName = user.commonAddress.get(i).getName();

                        switch (i) {
                            case 0:
                                // The entry is kept as the slot's tag, while openCommonAddress
                                // reads the address again from the account by index.
                                addr1Layout.setTag(addressInfo);

                                if (!TextUtils.isEmpty(detailAddrName)) {
                                    addr1ValueText.setText(detailAddrName);
                                } else {
                                    addr1ValueText.setText("");
                                    addr1ValueText.setHint(getString(R.string.common_set_place1));
                                }

                                if (!TextUtils.isEmpty(addrName)) {
                                    addr1NameText.setText(addrName);
                                } else {
                                    addr1NameText.setText("");
                                    // With no tag name, the hint depends on the detail: a set
                                    // detail gives common_place1, and an empty one gives
                                    // common_place_new.
                                    if (!TextUtils.isEmpty(detailAddrName)) {
                                        addr1NameText.setHint(getString(R.string.common_place1));
                                    } else {
                                        addr1NameText.setHint(getString(R.string.common_place_new));
                                    }
                                }
                                break;

                            case 1:
                                addr2Layout.setTag(addressInfo);

                                if (!TextUtils.isEmpty(detailAddrName)) {
                                    addr2ValueText.setText(detailAddrName);
                                } else {
                                    addr2ValueText.setText("");
                                    addr2ValueText.setHint(getString(R.string.common_set_place2));
                                }

                                if (!TextUtils.isEmpty(addrName)) {
                                    addr2NameText.setText(addrName);
                                } else if (!TextUtils.isEmpty(detailAddrName)) {
                                    addr2NameText.setHint(getString(R.string.common_place2));
                                } else {
                                    addr2NameText.setHint(getString(R.string.common_place_new));
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 打开常用地址
     */
    private void openCommonAddress(int index) {
        UserAccount user = AccountManager.getUserInfo();
        LocationInfo addressInfo = user.commonAddressAt(index);
        // An address with a valid coordinate is used at once; otherwise the editor opens for that
        // slot, and its OK result refreshes the slots through onActivityResult.
        if (addressInfo != null && addressInfo.hasValidCoordinate()) {
            // 已有常用地址
            selectAddress(addressInfo);
        } else {
            EditCommonAddressTextActivity.start(this, "常用地址", index, addressInfo, false, REQUEST_COMMON_ADDRESS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Result of the city-choice screen. The keyword is cleared because the old results
            // were searched and filtered for the previous city.
            if (requestCode == 1) {
                this.cityId = data.getExtras().getString("cityId");
                this.cityName = data.getExtras().getString("cityName");
                cityNameText.setText(cityName);
                addressInput.setInputText("");
            } else if (requestCode == REQUEST_COMMON_ADDRESS) {
                // 常用地址有更新
                refreshCommonAddresses();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the back key as a cancel. Leaving through btnLeft calls finish without setting a
        // result, so the caller gets whatever result was last set.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                ScreenUtil.hideKeyboard(this);
                finish();
                break;
            case R.id.choiceCity:
                ScreenUtil.hideKeyboard(this);
                // For a destination the city button simply closes the screen. Only a start address
                // opens the city picker, with request code 1. SettingCity and a null mode do
                // nothing here.
                if (fromMode == AddressMode.DestinationAddress) {
                    finish();
                } else if (fromMode == AddressMode.StartAddress) {
                    CityChoiceActivity.startForResult(this, SubmitOrderManager.getOrderConfig().getLongDistanceItem(), AddressMode.StartAddress, 1);
                }
                break;
            case R.id.layout_addr1:
                openCommonAddress(0);
                break;
            case R.id.layout_addr2:
                openCommonAddress(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps run in order: the POI search exists before any keyword can be searched;
        // handleIntent resolves the city and resets the input before initList creates the adapter,
        // which is why updateAddresses checks for a null adapter.
        setContentViewWithMapping(false);
        this.hideNaviBar();
        initPoiSearch();
        initViews();
        refreshCommonAddresses();
        handleIntent(getIntent());
        initList();
    }

    @Override
    protected void onDestroy() {
        // Releases the search instance before the activity goes away. The static callback is
        // dropped after that, so it no longer holds the caller's consumer.
        poiSearch.destroy();
        super.onDestroy();
        callback = null;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult arg0) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A result can arrive after the user has cleared the field; in that case it is discarded
        // and the list is kept empty.
        if (TextUtils.isEmpty(addressInput.getInputText().trim())) {
            clearAddresses();
            noDataView.setVisibility(View.GONE);
            addressListView.removeFooter();
            return;
        }
        List<PoiInfo> list = null;
        if (poiResult != null && poiResult.getAllPoi() != null) {
            list = poiResult.getAllPoi();
            if (list.size() == 0) {
                // An empty first page means nothing matched, so the no-data view is shown; an
                // empty later page only ends the footer and keeps the rows already loaded.
                if (pageIndex == 0) {
                    showNoData();
                } else {
                    addressListView.removeFooter();
                    addressListView.showMessage("");
                }
                return;
            }
        } else {
            if (pageIndex == 0) {
                showNoData();
            } else {
                addressListView.removeFooter();
                addressListView.showMessage("");
            }
            return;
        }

        try {
            // This local list holds only the current page. updateAddresses appends it to the field
            // of the same name, or replaces the field's contents when this is page 0.
            List<LocationInfo> addresses = new ArrayList<LocationInfo>();
            for (Object tmp : list) {
                PoiInfo poiInfo = (PoiInfo) tmp;
                if (LocationInfo.isTransitLine(poiInfo.type)) {
                    continue;
                }
                // 只保留当前城市的结果
                if (!poiInfo.city.equals(cityName) && !poiInfo.city.contains(cityName) && !poiInfo.area.equals(cityName) && !poiInfo.area.contains(cityName)) {
                    continue;
                }
                LocationInfo info = new LocationInfo();
                info.name = poiInfo.name + (poiInfo.type == null ? "" : info.getTypeLabel(poiInfo.type));
                info.city = poiInfo.city;
                info.addressDetail = poiInfo.address;
                if (poiInfo.location != null) {
                    info.lat = poiInfo.location.latitude;
                    info.lng = poiInfo.location.longitude;
                }
                info.uid = poiInfo.uid;
                addresses.add(info);
            }


            // After filtering, a page can be empty even when the search found hits; only the
            // first page shows no-data, later pages keep the results already loaded.
            if(addresses.size() <= 0 && pageIndex == 0){
                showNoData();
                return;
            }
            noDataView.setVisibility(View.GONE);
            updateAddresses(addresses, poiResult.getCurrentPageNum(), poiResult.getTotalPageNum());
            // Counts the results left after this page. For example, 45 results in total, current
            // page 1 and a capacity of 10 give 45 - 10 - 10 = 25, which lets the footer offer
            // more.
            int remainCount = poiResult.getTotalPoiNum() - poiResult.getCurrentPageNum() * 10 - poiResult.getCurrentPageCapacity();
            addressListView.onLoadFinished(remainCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeat taps are ignored so the same address is not selected twice.
        if (ScreenUtil.isFastClick())
            return;
        // The position indexes the shared list shown by the adapter, because the adapter's getItem
        // returns only the position.
        LocationInfo addr = addresses.get(position);
        logger.debug("onItemClick  addr=" + addr);
        selectAddress(addr);
    }

    @Override
    public void onResume() {
        addressInput.requestInputFocus();
        ScreenUtil.showKeyboard(this, addressInput.getEditText());
        super.onResume();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        try {
            if (TextUtils.isEmpty(addressInput.getInputText().trim())) {
                clearAddresses();
                noDataView.setVisibility(View.GONE);
                addressListView.removeFooter();
            } else {
                if (ScreenUtil.isNetworkAvailable(this)) {
                    // Each edit starts over at page 0, so the result handler replaces the list
                    // instead of appending to it.
                    pageIndex = 0;
                    poiSearch.searchInCity(new PoiCitySearchOption().city(getCityName()).keyword(addressInput.getInputText().trim()).pageNum(pageIndex));
                } else {
                    DialogUtils.showNetworkError(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择了地址
     * <p/>
     * 返回地址给调用界面、重置地址选择状态并关闭界面
     */
    private void selectAddress(LocationInfo addr) {
        ScreenUtil.hideKeyboard(this);
        // The result is stored before finish, so it is already set when the activity closes.
        saveAddressResult(addr);
        AddressSelectionState.setSelected(false);
        finish();
    }

    /**
     * 返回调用它的界面返回选择结果
     */
    private void saveAddressResult(LocationInfo addressResult) {
        if (addressResult != null) {
            ScreenUtil.hideKeyboard(this);
            Intent intent = new Intent();
            // The passed object is changed in place: its city fields are overwritten with the
            // screen's current city before it is returned.
            addressResult.cityId = cityId;
            addressResult.city = cityName;
            intent.putExtra("selected_address", addressResult);
            setResult(RESULT_OK, intent);
            // 通过回调同步返回结果
            if (callback != null) {
                // The callback runs in addition to setResult, so a caller that used startForResult
                // sees only the intent, unless a callback is still set from an earlier launch.
                callback.accept(addressResult);
            }
            logger.debug("addToHistories   addr=" + addressResult);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // Missing extras are treated as an empty bundle, so the hint becomes empty and fromMode
        // becomes null.
        if (bundle == null) {
            bundle = new Bundle();
        }

        String keyHint = bundle.getString("keyHint");
        addressInput.setInputHint(TextUtils.isEmpty(keyHint) ? "" : keyHint);
        LocationInfo defaultAddress = (LocationInfo) bundle.getSerializable("default_address");
        if (defaultAddress != null) {
            this.cityName = defaultAddress.getCityName();
            this.cityId = defaultAddress.cityId;
        }

        // The last known location is used only when neither the intent nor the default address
        // supplied a city.
        if (TextUtils.isEmpty(cityName)) {
            LocationInfo info = AppConstants.API_SERVICE.getLastLocation();
            if (info != null) {
                this.cityName = info.getCityName();
                this.cityId = info.cityId;
            }
        }

        fromMode = (AddressMode) bundle.getSerializable("fromMode");

        resetInput();

        if (bundle.getBoolean("showCommonAddr", false)) {
            commonAddrsLayout.setVisibility(View.VISIBLE);
        } else {
            commonAddrsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 更新地址列表数据
     */
    private void updateAddresses(List<LocationInfo> newAddrs, int pageNum, int pageCount) {
        // Page 0 replaces the whole list. For example, pageNum 2 with pageCount 3 keeps the
        // earlier rows, appends the new ones and removes the footer, because 2 == 3 - 1.
        if (pageNum == firstPage - 1) {
            addresses.clear();
        }

        if (pageNum == pageCount - 1) {
            addressListView.removeFooter();
        }

        // A null or empty page still refreshes the adapter, which matters after a clear.
        if (newAddrs != null && newAddrs.size() > 0) {
            addresses.addAll(newAddrs);
        }


        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Tells onClick whether the city button opens the city picker or just closes the screen.
     */
    public enum AddressMode {
        StartAddress,
        DestinationAddress,
        SettingCity,
    }
}
