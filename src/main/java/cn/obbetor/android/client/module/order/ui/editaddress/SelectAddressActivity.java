/*
 * Lets the user pick a start, destination or saved address for an order, then hands the chosen
 * LocationInfo back, either to a callback registered under a key or as an activity result. With
 * the input empty, the list shows nearby places in start mode, or entries fetched from the server
 * in the other modes. Typed text runs a city-scoped Baidu POI search, which falls back to a
 * suggestion search when it finds nothing. Search and nearby results are turned into LocationInfo,
 * given the current city when they lack one, and written into addressItems, the list the adapter
 * draws. launch or startWithConfig registers the callback before the screen opens; onStop delivers
 * the choice and onDestroy drops the registration.
 */
package cn.obbetor.android.client.module.order.ui.editaddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.art.android.eplus.ui.util.DensityUtils;
import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.api.LocationApi;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressCache;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.RemoteConfig;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.location.model.LocationSubItem;
import cn.obbetor.android.client.location.model.PoiResult2;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.model.beans.NearbyPoi;
import cn.obbetor.android.client.module.account.EditCommonAddressTextActivity;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.submit.CityChoiceActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.MapUtils;
import cn.obbetor.android.client.util.ScreenUtil;
import cn.obbetor.android.client.util.StatusBarUtil;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiChildrenInfo;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for text changes, clicks, list taps, the adapter's address taps and the
 * three Baidu search services, so every result arrives back in this instance and is applied to the
 * same addressItems list.
 */
@ViewMapping(R.layout.activity_select_address)
public class SelectAddressActivity extends BaseActivity implements
        TextWatcher,
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        OnGetPoiSearchResultListener,
        OnGetGeoCoderResultListener,
        OnGetSuggestionResultListener,
        AddressAdapter.OnAddressClickListener {
    /**
     * Title bar background, made visible in setupViews.
     */
    @ViewMapping(R.id.title_bar_bg2)
    private LinearLayout titleBarBg;
    @ViewMapping(R.id.edt_ll)
    private LinearLayout editLayout;
    /**
     * Search box whose text drives onTextChanged; its trimmed text is also compared against late
     * results to discard stale ones.
     */
    @ViewMapping(R.id.edt_address_input)
    private CanClearEditText addressInput;

    @ViewMapping(R.id.can_clear_edit_text_bg_ll)
    private LinearLayout inputBgLayout;

    /**
     * Shows addressItems through the adapter; hidden (INVISIBLE) when the chosen city differs from
     * the cached current address city and there is no keyword.
     */
    @ViewMapping(R.id.lv_addresses)
    private ListView addressList;
    /**
     * Empty-result panel, shown by showNoData and hidden again whenever any result arrives.
     */
    @ViewMapping(R.id.view_no_data)
    private View noDataView;
    @ViewMapping(R.id.view_no_data_tv)
    private TextView noDataText;

    @ViewMapping(R.id.layout_addrs)
    private View addressesLayout;
    /**
     * First saved-address slot; refreshCommonAddresses stores the LocationInfo in its tag and
     * onClick maps it to index 0.
     */
    @ViewMapping(R.id.layout_addr1)
    private View addr1Layout;
    @ViewMapping(R.id.tv_addr1_name)
    private TextView addr1Name;
    @ViewMapping(R.id.tv_addr1_value)
    private TextView addr1Value;
    /**
     * Second saved-address slot, mapped to index 1 in onClick.
     */
    @ViewMapping(R.id.layout_addr2)
    private View addr2Layout;
    @ViewMapping(R.id.tv_addr2_name)
    private TextView addr2Name;
    @ViewMapping(R.id.tv_addr2_value)
    private TextView addr2Value;
    /**
     * Shows the active city name; tapping it opens the city picker with request code 3.
     */
    @ViewMapping(R.id.tv_city_name)
    private TextView cityNameView;
    @ViewMapping(R.id.tv_cancel)
    private TextView cancelView;

    /**
     * Built in setupAddressList over addressItems, so every list change must be made to
     * addressItems in place and followed by notifyDataSetChanged.
     */
    private AddressAdapter adapter;
    /**
     * Baidu search objects created in initSearchServices and destroyed in onDestroy; any search
     * issued before initSearchServices would hit a null field.
     */
    private PoiSearch poiSearch;
    private SuggestionSearch suggestionSearch;
    private GeoCoder geoCoder;

    /**
     * Modes passed in the "addressFrom" extra; start mode shows nearby places when the box is
     * empty, end and common modes show server entries instead.
     */
    public static final int FROM_START = 0;// 起始地址搜索
    public static final int FROM_END = 1;// 终点地址搜索
    public static final int FROM_COMMON = 2;
    public static final int FROM_MAP = 3;

    /**
     * Has the same value as FROM_COMMON, so launch sets showCommonAddr to false for a launch with
     * FROM_COMMON (2).
     */
    private static final int FROM_SETTINGS = 2;
    /**
     * Page size handed to searchInCity for each POI page.
     */
    private static final int PAGE_CAPACITY = 20;// 每页显示数量

    /**
     * Threshold compared with MapUtils.distanceBetween in filterDuplicates.
     */
    private static final int SAME_PLACE_RADIUS = 200;// 同一地点判定半径

    private static final String TAG = SelectAddressActivity.class.getSimpleName();

    private boolean showCommonAddr;// 常用地址是否可见
    /**
     * Backing list of the adapter; cleared and refilled in place, never replaced, because the
     * adapter holds this reference.
     */
    private List<LocationInfo> addressItems = new ArrayList<LocationInfo>();
    /**
     * Nearby candidates for start mode, filled from the nearby-POI request, reverse geocoding or
     * the current location, and copied into addressItems when there is no search result.
     */
    private List<LocationInfo> nearbyItems = new ArrayList<LocationInfo>();

    /**
     * Read from the intent; stays -1 when the extra is missing, which matches none of the mode
     * constants.
     */
    private int addressFrom = -1;
    private boolean useDefaultAddress = false;


    /**
     * City id returned by the city picker; onTextChanged compares it with the cached current
     * address to decide whether the list stays visible.
     */
    private String selectedCityId = "";

    /**
     * Snapshot of the last known location taken in readIntentExtras, used by addLocationAddress as
     * a fallback entry and, for its city, to fill results that lack one.
     */
    private LatLng currentLatLng;
    private String currentName;
    private String currentAddress;
    private String currentCity;
    private String currentCityId;

    /**
     * The last POI query, kept so onGetPoiResult can repeat it as a suggestion search and
     * onGetSuggestionResult can tell a first page (0) from later pages.
     */
    private String searchCity;
    private String searchKeyword;
    private int searchPageNum;

    /**
     * Kept so that a new request of the same kind cancels the older one, letting only the latest
     * response update the list.
     */
    private ApiRequest nearbyRequest;
    private ApiRequest suggestRequest;
    /**
     * Open timestamp in milliseconds; onDestroy reports the stay time from it in end mode.
     */
    private long openTime;
    /**
     * Static so the callback can be registered before the activity exists and looked up by key
     * from the instance; entries are added by launch and removed in onDestroy.
     */
    private static HashMap<String, AddressCallback> callbacks = new HashMap<String, AddressCallback>();// <key, callback>

    /**
     * Static and set only by startWithConfig; launch leaves it untouched, so a later plain launch
     * still sees the last value. Analytics and the city picker skip or pass it as is.
     */
    private static SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem;

    /**
     * Key from the intent used to find this screen's callback in callbacks; may be null, which
     * HashMap accepts as a key.
     */
    private String callbackKey;
    // 已选中、待在 onStop 中回调的地址
    private LocationInfo pendingAddress;

    /**
     * Fetches server address entries, with a type of 3 when HomeActivity.pageMode is 1 and 0
     * otherwise. Only in end or common mode does it replace addressItems, and then only with the
     * entries flagged isFromSearch. If none are flagged, the current list is left as is. A null or
     * empty response, or a start-mode screen, makes no change to the list.
     */
    private void loadCommonAddresses() {
        // Cancels an unfinished fetch so two responses cannot both write into addressItems.
        if (suggestRequest != null) {
            suggestRequest.cancel();
        }

        int type = HomeActivity.pageMode == 1 ? 3 : 0;
        suggestRequest = ServiceRequests.getAddressPrompt(
                new ResponseCallback<List<LocationInfo>>() {
                    @Override
                    public void onSuccess(ApiRequest request, List<LocationInfo> response) {
                        if ((addressFrom == FROM_END || addressFrom == FROM_COMMON) && response != null && response.size() > 0) {
                            List<LocationInfo> temp = new ArrayList<LocationInfo>();
                            for (int i = 0; i < response.size(); i++) {
                                if (response.get(i).isFromSearch()) {
                                    temp.add(response.get(i));
                                }
                            }
                            if (temp.size() > 0) {
                                addressItems.clear();
                                addressItems.addAll(temp);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(ApiRequest request, VolleyError error) {
                        // The list is redrawn unchanged on failure.
                        adapter.notifyDataSetChanged();
                    }
                }, type);
    }

    /**
     * Requests nearby POIs from the server for start mode and turns each entry that has both a
     * name and an address into a LocationInfo. Coordinates are copied only when non-zero. A null
     * or empty response leaves the list untouched. If filtering drops every entry, or the request
     * fails, the current location is appended as the only fallback item. Either way the list is
     * then rebuilt as an empty-search page 0.
     */
    private void loadNearbyPois() {
        if (nearbyRequest != null) {
            nearbyRequest.cancel();
        }

        nearbyRequest = ServiceRequests.getNearbyPois(false,
                new ResponseCallback<List<NearbyPoi>>() {
                    @Override
                    public void onSuccess(ApiRequest request, List<NearbyPoi> response) {
                        if (response == null || response.isEmpty()) {
                            return;
                        }
                        List<LocationInfo> list = new ArrayList<LocationInfo>();
                        for (NearbyPoi nearby : response) {
                            if (TextUtils.isEmpty(nearby.address) || TextUtils.isEmpty(nearby.name)) {
                                continue;
                            }
                            LocationInfo location = new LocationInfo();
                            location.name = nearby.name;
                            // A fresh LocationInfo's city is checked here, so nearby entries take
                            // the current city and id when the current city is known.
                            if (TextUtils.isEmpty(location.city) && !TextUtils.isEmpty(currentCity)) {
                                location.city = currentCity;
                                location.cityId = currentCityId;
                            }
                            location.addressDetail = nearby.address;
                            if (nearby.lat != 0) {
                                location.lat = nearby.lat;
                            }
                            if (nearby.lng != 0) {
                                location.lng = nearby.lng;
                            }
                            list.add(location);
                        }
                        if (list.size() > 0) {
                            nearbyItems.clear();
                            nearbyItems.addAll(list);
                        } else {
                            addLocationAddress();
                        }
                        // Page 0 with no results makes updateAddressList show nearbyItems in start
                        // mode.
                        updateAddressList(null, 0, 1);
                    }

                    @Override
                    public void onError(ApiRequest request, VolleyError error) {
                        addLocationAddress();
                        updateAddressList(null, 0, 1);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openTime = System.currentTimeMillis();
        setContentViewWithMapping(false);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);

        setupViews();
        refreshCommonAddresses();
        readIntentExtras(getIntent());
        initSearchServices();
        if (!ScreenUtil.isNetworkAvailable(EDJApp.getInstance())) {
            DialogUtils.showNetworkError(EDJApp.getInstance());
        } else if (!AccountManager.isLoggedIn()) {
            ToastUtil.showMessage("请登录后再试");
        }
        setupAddressList();
    }

    /**
     * Creates the adapter with the mode already read from the intent. Start mode then loads nearby
     * places, other modes load server entries. The city label is shown from the last known
     * location.
     */
    private void setupAddressList() {
        adapter = new AddressAdapter(EDJApp.getInstance(), addressItems, addressFrom);
        adapter.setOnAddressClickListener(this);
        addressList.setAdapter(adapter);
        // Clears any earlier nearby entries so fallback items from addLocationAddress are not
        // repeated.
        nearbyItems.clear();
        if (addressFrom == FROM_START) {
            loadInitialAddresses();
        } else {
            loadDefaultAddresses();
        }
        showCurrentAddress(AppConstants.API_SERVICE.getLastLocation(), false);
    }

    private void loadDefaultAddresses() {
        loadCommonAddresses();
    }

    private void initSearchServices() {
        poiSearch = PoiSearch.newInstance();
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        poiSearch.setOnGetPoiSearchResultListener(this);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

    }

    private void loadInitialAddresses() {
        loadNearbyAddresses();
    }

    private void loadNearbyAddresses() {
        loadNearbyPois();
    }

    /**
     * Sets up the search box with a limit of 50 characters, an 8 dp left padding and initial
     * focus. It wires every clickable view to this activity's onClick.
     */
    private void setupViews() {
        addressInput.setup();
        addressInput.setMaxLength(50);
        addressInput.setPadding(DensityUtils.dpToPx(getApplicationContext(), 8.0F),
                addressInput.getPaddingTop(), addressInput.getPaddingRight(),
                addressInput.getPaddingBottom());
        addressInput.getEditText().requestFocus();

        // Starts each opening with an empty box, so the first text change is typed input.
        if (addressInput.getInputText().length() > 0) {
            addressInput.setInputText("");
        }

        noDataView.setVisibility(View.GONE);
        titleBarBg.setVisibility(View.VISIBLE);

        cancelView.setOnClickListener(this);
        cityNameView.setOnClickListener(this);

        addressInput.addTextWatcher(this);
        inputBgLayout.setOnClickListener(this);

        addr1Layout.setOnClickListener(this);
        addr2Layout.setOnClickListener(this);

        addressList.setOnItemClickListener(this);
    }

    /**
     * Appends, without clearing, one entry for the current location when its coordinates are
     * valid. Its name becomes "定位位置" when the stored name is empty or marks the current position.
     * Without a valid location nothing is added.
     */
    private void addLocationAddress() {
        if (currentLatLng != null && LocationInfo.isValidCoordinate(currentLatLng.latitude, currentLatLng.longitude)) {
            LocationInfo item = LocationInfo.create();
            item.lat = currentLatLng.latitude;
            item.lng = currentLatLng.longitude;
            item.city = currentCity;
            item.cityId = currentCityId;
            item.name = currentName;
            item.addressDetail = currentAddress;
            if (item.isNameEmpty() || item.isCurrentPosition()) {
                item.name = "定位位置";
            }
            nearbyItems.add(item);
        }
    }

    /**
     * Shows the empty-result panel and empties addressItems so old results are not left under it.
     */
    private void showNoData() {
        noDataText.setText(R.string.poi_no_data_key);
        noDataView.setVisibility(View.VISIBLE);
        EdjLogger.forTag("select_poi").debug("44");
        addressItems.clear();
        adapter.notifyDataSetChanged();
    }

    public void showNoDataResult() {
        showNoData();
    }

    /**
     * Opens the city picker for a start or destination address; the picked city comes back to
     * onActivityResult under request code 3.
     */
    private void openCityChoice() {
        EditAddressWithCityActivity.AddressMode addrMode = addressFrom == FROM_START ?
                EditAddressWithCityActivity.AddressMode.StartAddress
                : EditAddressWithCityActivity.AddressMode.DestinationAddress;
        CityChoiceActivity.startForResult(this, orderConfigItem, addrMode, 3);
    }

    /**
     * Fills the two saved-address slots from the user's first two commonAddress entries; later
     * entries are ignored and null entries are skipped. Each slot shows the name as value and the
     * tag as label; empty fields get hint texts. An empty name gets a "set place" hint, and an
     * empty tag gets a numbered hint when a name exists or a "new place" hint otherwise. Nothing
     * changes when there is no user or no list, so the slots keep their layout defaults.
     */
    private void refreshCommonAddresses() {
        UserAccount userInfo = AccountManager.getUserInfo();
        if (userInfo == null) {
            return;
        }
        if (userInfo.commonAddress == null || userInfo.commonAddress.size() <= 0) {
            return;
        }
        final int size = userInfo.commonAddress.size();
        String tag;
        String name;
        for (int i = 0; i < size; i++) {
            LocationInfo info = userInfo.commonAddress.get(i);
            if (info == null) {
                continue;
            }
            tag = userInfo.commonAddress.get(i).getTag();
            name = userInfo.commonAddress.get(i).getName();
            if (i == 0) {
                // The tag holds the LocationInfo the slot displays.
                addr1Layout.setTag(info);
                if (!TextUtils.isEmpty(name)) {
                    addr1Value.setText(name);
                } else {
                    addr1Value.setText("");
                    addr1Value.setHint(getString(R.string.common_set_place1));
                }
                if (!TextUtils.isEmpty(tag)) {
                    addr1Name.setText(tag);
                } else {
                    addr1Name.setText("");
                    if (!TextUtils.isEmpty(name)) {
                        addr1Name.setHint(getString(R.string.common_place1));
                    } else
                        addr1Name.setHint(getString(R.string.common_place_new));
                }
            } else if (i == 1) {
                addr2Layout.setTag(info);
                if (!TextUtils.isEmpty(name)) {
                    addr2Value.setText(name);
                } else {
                    addr2Value.setText("");
                    addr2Value.setHint(getString(R.string.common_set_place2));
                }
                if (!TextUtils.isEmpty(tag)) {
                    addr2Name.setText(tag);
                } else if (!TextUtils.isEmpty(name)) {
                    addr2Name.setText("");
                    addr2Name.setHint(getString(R.string.common_place2));
                } else {
                    addr2Name.setText("");
                    addr2Name.setHint(getString(R.string.common_place_new));
                }
            }
        }
    }

    /**
     * Handles a tap on a saved slot. An address that is missing or has no valid coordinate opens
     * the editor with request code 2, so a refresh follows on return. A usable address is returned
     * at once. Both paths log the tap, but only when orderConfigItem is set. Action is "0" for
     * start mode and "1" otherwise, and the state is "0" for the editor path and "1" for a direct
     * pick.
     */
    private void onCommonAddressClick(int index) {
        // Reads getUserInfo without a null check, unlike refreshCommonAddresses.
        LocationInfo commonAddress = AccountManager.getUserInfo().commonAddressAt(index);
        String action = this.addressFrom == FROM_START ? "0" : "1";
        if (commonAddress == null || !commonAddress.hasValidCoordinate()) {
            if (orderConfigItem != null) {
                EventUploader.logEventWithTypeStateIndex(
                        orderConfigItem.source,
                        orderConfigItem.bookingType,
                        AnalyticsEvent.Address1.getCode(),
                        ViewAction.Click.getValue(),
                        action,
                        "0",
                        index);
            }
            EditCommonAddressTextActivity.start(this, "常用地址", index, commonAddress, false, 2);
            return;
        }
        if (orderConfigItem != null) {
            EventUploader.logEventWithTypeStateIndex(
                    orderConfigItem.source,
                    orderConfigItem.bookingType,
                    AnalyticsEvent.Address1.getCode(),
                    ViewAction.Click.getValue(),
                    action,
                    "1",
                    index);
        }
        finishWithAddress(commonAddress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns before the superclass is called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 comes back from the saved-address editor; the slots are redrawn from
            // the updated user info.
            case 2: {
                refreshCommonAddresses();
            }
            break;
            // Request code 3 comes back from the city picker. The label is switched to the new
            // city. If text is already typed, the search reruns in that city from page 0.
            // Otherwise the list is hidden when the new city differs from the cached current
            // address city, or else shown, with server entries reloaded unless the picker reports
            // start.
            case 3: {
                String cityId = data.getStringExtra("cityId");
                selectedCityId = cityId;
                String cityName = data.getStringExtra("cityName");
                boolean fromStart = data.getBooleanExtra("start", false);
                // The arguments are passed as (cityId, cityName) to a method named for name first;
                // showCurrentAddress with isCity true then reads the city from this object's name.
                LocationInfo location = LocationInfo.fromNameAndCityId(cityId, cityName);
                showCurrentAddress(location, true);
                if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(addressInput.getInputText().trim())) {
                    String key = addressInput.getInputText().trim();
                    searchPoi(cityName, key, 0);
                } else {
                    LocationInfo info = LocationCache.getInstance().getCurrentAddress();
                    if (info != null
                            && !TextUtils.isEmpty(cityId)
                            && !TextUtils.isEmpty(info.cityId)
                            && !info.cityId.equals(cityId)) {
                        addressList.setVisibility(View.INVISIBLE);
                        EdjLogger.forTag("select_poi").debug("55");
                        return;
                    }
                    addressList.setVisibility(View.VISIBLE);
                    if (!fromStart) {
                        loadCommonAddresses();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out reports RESULT_CANCELED, so a caller waiting on the activity result sees no
        // address.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        if (ScreenUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_cancel: {
                ScreenUtil.hideKeyboard(this);
                finish();
            }
            break;
            case R.id.tv_city_name: {
                ScreenUtil.hideKeyboard(this);
                openCityChoice();
            }
            break;
            case R.id.layout_addr1: {
                onCommonAddressClick(0);
            }
            break;
            case R.id.layout_addr2: {
                onCommonAddressClick(1);
            }
            break;
        }
    }


    @Override
    public void onGetPoiResult(PoiResult result) {
        if (result == null
                || result.getAllPoi() == null
                || result.getAllPoi().size() == 0) {
            suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                    .keyword(searchKeyword)
                    .city(searchCity));
            return;
        }
        try {
            List<LocationInfo> list = new ArrayList<LocationInfo>();
            for (PoiInfo poi : result.getAllPoi()) {
                // Transit lines are left out of the list.
                if (LocationInfo.isTransitLine(poi.type)) {
                    continue;
                }

                // Child POIs, when the detail info has any, become sub-items with title, display
                // name and location.
                List<LocationSubItem> subItems = null;
                PoiDetailInfo detailInfo = poi.getPoiDetailInfo();
                if (detailInfo != null) {
                    List<PoiChildrenInfo> children = detailInfo.getPoiChildrenInfoList();
                    if (children != null && children.size() > 0) {
                        subItems = new ArrayList<LocationSubItem>();
                        LocationSubItem subItem;
                        for (PoiChildrenInfo childrenInfo : children) {
                            subItem = new LocationSubItem();
                            subItem.title = childrenInfo.getName();
                            subItem.address = childrenInfo.getShowName();
                            subItem.latLng = childrenInfo.getLocation();
                            subItems.add(subItem);
                        }
                    }
                }

                LocationInfo node = new LocationInfo();

                // The name gets the type label appended when the POI has a type; an absent type
                // adds nothing.
                String type = "";
                if (poi.getType() != null) {
                    type = (node.getTypeLabel(poi.getType()));
                }

                node.name = poi.name + type;
                node.city = poi.city;
                if (subItems != null) {
                    node.subItems = subItems;
                }

                if (TextUtils.isEmpty(node.city) && !TextUtils.isEmpty(currentCity)) {
                    node.city = currentCity;
                    node.cityId = currentCityId;
                }
                node.addressDetail = poi.address;

                if (poi.location != null) {
                    node.lat = poi.location.latitude;
                    node.lng = poi.location.longitude;
                }
                node.uid = poi.uid;
                node.state = 3;
                list.add(node);
            }
            // Counts how many results remain after this page, using 10 per earlier page. Example:
            // 57 total, page 2, 20 on this page gives 57 - 2*10 - 20 = 17.
            int nextPageCapacity = result.getTotalPoiNum()
                    - result.getCurrentPageNum() * 10
                    - result.getCurrentPageCapacity();

            onSearchDone(list,
                    result.getCurrentPageNum(),
                    result.getTotalPageNum(),
                    nextPageCapacity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        if (result != null && result.getPoiList() != null && result.getPoiList().size() > 0) {
            pois.addAll(result.getPoiList());
        }
        try {
            List<LocationInfo> list = new ArrayList<LocationInfo>();
            LocationInfo node;
            for (PoiInfo poi : pois) {
                if (TextUtils.isEmpty(poi.address) || TextUtils.isEmpty(poi.name)) {
                    continue;
                }
                node = new LocationInfo();
                node.name = poi.name + (poi.type == null ? "" : node.getTypeLabel(poi.type));
                node.city = poi.city == null ? "" : poi.city;
                if (TextUtils.isEmpty(node.city) && !TextUtils.isEmpty(currentCity)) {
                    node.city = currentCity;
                    node.cityId = currentCityId;
                }
                node.addressDetail = poi.address;
                if (poi.location != null) {
                    node.lat = poi.location.latitude;
                    node.lng = poi.location.longitude;
                }
                node.uid = poi.uid;
                list.add(node);
            }


            if (list.size() > 0) {
                nearbyItems.clear();
                nearbyItems.addAll(list);
            } else {
                addLocationAddress();
            }
            updateAddressList(null, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        List<SuggestionResult.SuggestionInfo> infoList = suggestionResult.getAllSuggestions();
        if (infoList == null || infoList.size() == 0) {
            showNoDataResult();
            return;
        }
        noDataView.setVisibility(View.GONE);
        List<LocationInfo> list = new ArrayList<LocationInfo>();
        LocationInfo item;
        if (addressItems.size() > 0 && searchPageNum > 0) {
            // A copy is needed because updateAddressList clears addressItems before adding the
            // given list.
            list.addAll(addressItems);
            updateAddressList(list, 0, 1);
        } else {
            for (SuggestionResult.SuggestionInfo info : infoList) {
                if (info == null || info.pt == null) {
                    continue;
                }
                if (!LocationInfo.isValidCoordinate(info.pt.latitude, info.pt.longitude)) {
                    continue;
                }
                item = new LocationInfo();
                item.name = info.key;
                item.city = info.city;
                if (TextUtils.isEmpty(item.city) && !TextUtils.isEmpty(currentCity)) {
                    item.city = currentCity;
                    item.cityId = currentCityId;
                }
                // With no street address, the detail is built from city and district: city "X" and
                // district "Y" give "X-Y", and district alone gives "Y".
                if (TextUtils.isEmpty(info.address)) {
                    StringBuffer buffer = new StringBuffer();
                    if (!TextUtils.isEmpty(info.city)) {
                        buffer.append(info.city);
                    }
                    if (!TextUtils.isEmpty(info.district)) {
                        if (!TextUtils.isEmpty(buffer)) {
                            buffer.append("-");
                        }
                        buffer.append(info.district);
                    }
                    item.addressDetail = buffer.toString();
                } else {
                    item.addressDetail = info.address;
                }
                if (info.pt != null) {
                    item.lat = info.pt.latitude;
                    item.lng = info.pt.longitude;
                }

                item.uid = info.uid;
                item.state = 3;
                list.add(item);
            }

            updateAddressList(list, 0, 1);
        }
    }

    @Override
    public void onAddressClick(LocationInfo address) {

        finishWithAddress(address);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AddressCallback callback = getCallback(callbackKey);
        if (callback != null && pendingAddress != null) {
            pendingAddress.state = 3;
            callback.onAddressSelected(pendingAddress);
            pendingAddress = null;
        }
        EdjLogger.debug("map", "onStop, " + SelectAddressActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        ScreenUtil.hideKeyboard(this);
        long openDuration = System.currentTimeMillis();
        if (FROM_END == addressFrom) {
            EventUploader.logEventWithSec(AnalyticsEvent.EndAddress.getCode(), ViewAction.StayTime.getValue(), (openDuration - openTime) / 1000L);
        }
        poiSearch.destroy();
        suggestionSearch.destroy();
        geoCoder.destroy();
        super.onDestroy();
        EdjLogger.debug("map", "onDestroy, " + SelectAddressActivity.class.getSimpleName());
        removeCallback(callbackKey);
        callbackKey = null;
        if (addressInput != null) {
            addressInput.release();
        }
        editLayout.clearFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        if (ScreenUtil.isNetworkAvailable(EDJApp.getInstance())) {
            addressInput.requestInputFocus();

            ScreenUtil.showKeyboard(EDJApp.getInstance(), addressInput.getEditText());
        } else {
            ScreenUtil.hideKeyboard(this);
        }
        super.onResume();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        EdjLogger.debug(TAG, "onTextChanged,removeCallbacks");
        handler.removeCallbacksAndMessages(null);
        try {
            if (TextUtils.isEmpty(addressInput.getInputText().trim())) {
                LocationInfo info = LocationCache.getInstance().getCurrentAddress();
                if (info != null) {
                    if (!TextUtils.isEmpty(selectedCityId) && !TextUtils.isEmpty(info.cityId) && !info.cityId.equals(selectedCityId)) {
                        addressList.setVisibility(View.INVISIBLE);
                        EdjLogger.forTag("select_poi").debug("22");
                    } else {
                        addressList.setVisibility(View.VISIBLE);
                    }
                } else {
                    addressList.setVisibility(View.VISIBLE);
                }
                updateAddressList(null, 0, 1);
                noDataView.setVisibility(View.GONE);
            } else {
                addressList.setVisibility(View.VISIBLE);
                String city = currentCity;

                if (!TextUtils.isEmpty(city)) {
                    searchPoi(city, addressInput.getInputText().trim(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        finishWithAddress(addressItems.get(position));
        String action = this.addressFrom == FROM_START ? "0" : "1";
        if (orderConfigItem != null) {
            EventUploader.logEventWithTypeIndex(
                    orderConfigItem.source,
                    orderConfigItem.bookingType,
                    AnalyticsEvent.Address.getCode(),
                    ViewAction.Open.getValue(),
                    action,
                    "" + position);

        }
    }

    /**
     * Returns an address. Without a registered callback it sets RESULT_OK with the address under
     * "selected_address". With one, the address is parked in pendingAddress for onStop.
     * Destination picks other than the current position are added to AddressCache. The selection
     * state is marked inactive and the screen finishes.
     */
    private void finishWithAddress(LocationInfo node) {
        ScreenUtil.hideKeyboard(this);
        AddressCallback callback = getCallback(callbackKey);
        if (callback == null) {
            Intent intent = new Intent();
            intent.putExtra("selected_address", node);
            setResult(Activity.RESULT_OK, intent);
        } else {
            pendingAddress = node;
        }

        if (!node.isCurrentPosition() && FROM_END == addressFrom) {
            AddressCache.addEndAddress(node);
        }
        AddressSelectionState.setActive(false);
        finish();
    }

    /**
     * Converts PoiResult2 entries to items with state 3 and the current city, then merges them
     * through insertAddresses.
     */
    private void appendGaodeAddresses(List<PoiResult2> results) {
        List<LocationInfo> list = new ArrayList<LocationInfo>();
        LocationInfo node;
        for (PoiResult2 poi : results) {
            node = new LocationInfo();
            node.name = poi.name;
            // A new LocationInfo's city is checked here, so each entry takes the current city
            // whenever one is known.
            if (TextUtils.isEmpty(node.city) && !TextUtils.isEmpty(currentCity)) {
                node.city = currentCity;
                node.cityId = currentCityId;
            }
            node.addressDetail = poi.address;

            node.lat = poi.lat;
            node.lng = poi.lng;

            node.state = 3;
            list.add(node);
        }
        insertAddresses(list);
    }

    private static void removeCallback(String key) {
        callbacks.remove(key);
    }


    /**
     * An existing key keeps its first callback; a second registration under the same key is
     * ignored until onDestroy removes it.
     */
    private static void putCallback(String key, AddressCallback callback) {
        if (!callbacks.containsKey(key)) {
            callbacks.put(key, callback);
        }
    }

    /**
     * Opens the screen from the foremost activity after several checks. It does nothing if there
     * is no foremost activity or this screen is already in front. When offline it shows a network
     * error, and when logged out a login prompt. Only then is the callback registered under
     * callbackKey and the keyword hint, mode and key passed as extras.
     */
    public static void launch(String key, int from, String callbackKey, AddressCallback addrCallback) {

        Activity top = EDJApp.getInstance().getFirstActivity();
        if (top == null) {
            return;
        }
        if (top instanceof SelectAddressActivity) {
            return;
        }

        if (!ScreenUtil.isNetworkAvailable(top)) {
            DialogUtils.showNetworkError(top);
            return;
        }

        if (!AccountManager.isLoggedIn()) {
            LoginPrompt.show(top);
            return;
        }
        try {
            putCallback(callbackKey, addrCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(BaseApplication.getGlobalContext(), SelectAddressActivity.class);
        Bundle extra = new Bundle();
        extra.putString("keyHint", key);
        extra.putInt("addressFrom", from);
        extra.putBoolean("showCommonAddr", from != FROM_SETTINGS);
        extra.putString("callbackKey", callbackKey);
        intent.putExtras(extra);
        top.startActivity(intent);
    }

    private static AddressCallback getCallback(String callbackKey) {
        if (callbacks == null) {
            return null;
        }
        return callbacks.get(callbackKey);
    }

    /**
     * Merges extra results without duplicates (see filterDuplicates). With 3 or fewer items they
     * are appended. Otherwise they go in at the last visible position, so with 8 items and
     * position 5, two new items land at 5 and 6. A negative position (no visible rows) is treated
     * as 0.
     */
    private void insertAddresses(List<LocationInfo> list) {
        if (addressList == null) {
            return;
        }
        int lastVisiblePosition = addressList.getLastVisiblePosition();
        if (lastVisiblePosition < 0) {
            lastVisiblePosition = 0;
        }
        EdjLogger.debug(TAG, "insert gaode data pos:" + lastVisiblePosition);
        List<LocationInfo> newlist = filterDuplicates(list);
        if (newlist == null || newlist.size() <= 0) {
            return;
        }
        noDataView.setVisibility(View.GONE);
        if (addressItems == null || addressItems.size() <= 3) {
            addressItems.addAll(newlist);
        } else {
            for (int i = 0; i < newlist.size(); i++) {
                addressItems.add(lastVisiblePosition + i, newlist.get(i));
            }
        }
        EdjLogger.debug(TAG, "total size:" + addressItems.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the order config statically for analytics and the city picker, then launches as
     * usual.
     */
    public static void startWithConfig(SubmitOrderConfig.SubmitOrderConfigItem configItem,
                                       String key, int from, String callbackKey,
                                       AddressCallback addrCallback) {
        orderConfigItem = configItem;
        launch(key, from, callbackKey, addrCallback);
    }

    /**
     * Updates the city label and currentCity from either a picked city (isCity, read from name) or
     * a location (read from city). An empty name leaves the label and city as they were, but
     * currentCityId is still overwritten. A null address changes nothing.
     */
    private void showCurrentAddress(final LocationInfo addr, boolean isCity) {
        if (addr != null) {
            if (isCity) {
                if (!TextUtils.isEmpty(addr.name)) {
                    cityNameView.setText(addr.name);
                    currentCity = addr.getName();
                }
            } else {
                if (!TextUtils.isEmpty(addr.city)) {
                    cityNameView.setText(addr.city);
                    currentCity = addr.getCityName();
                }
            }
            currentCityId = addr.getCityId();
        }
    }

    /**
     * Runs a POI query through LocationApi, tagged "start" or "end" by mode. The results are
     * merged only when the box still holds the same query, so a late reply to an older keyword is
     * dropped. Errors are ignored.
     */
    private void searchByGaode(String region, final String queryString) {
        EdjLogger.debug(TAG, "start searchByGaode");
        LocationApi.searchPoi(queryString, region, addressFrom == FROM_START ? "start" : "end", response -> {
            if (response != null) {
                List<PoiResult2> pois = response.data;
                if (pois != null && pois.size() > 0) {
                    if (addressInput.getInputText().trim().equals(queryString)) {
                        appendGaodeAddresses(response.data);
                    } else {
                        EdjLogger.debug(TAG, "keywords is not same,abandon");
                    }
                }
            }
        }, error -> {
        });
    }

    /**
     * A result arriving after the box was emptied is discarded, and the default list is shown
     * instead.
     */
    public void onSearchDone(List<LocationInfo> result, Integer pageNum, Integer totalPageNum, Integer nextPageCapacity) {
        if (TextUtils.isEmpty(addressInput.getInputText().trim())) {
            updateAddressList(null, 0, 1);
            noDataView.setVisibility(View.GONE);
            EdjLogger.forTag("select_poi").debug("33");
            return;
        }
        noDataView.setVisibility(View.GONE);
        updateAddressList(result, pageNum, totalPageNum);
    }

    /**
     * Page 0 replaces the list; later pages append and hide the keyboard. With no results on page
     * 0, start mode shows nearbyItems, while end and common modes reload server entries. Since the
     * list was just cleared, that reload always runs in those modes. The adapter is always
     * notified at the end.
     */
    private void updateAddressList(List<LocationInfo> list, int pageNum, int totalPageNum) {
        if (pageNum == 0) {
            addressItems.clear();

            // 无搜索结果时: 起点显示附近地址, 终点/常用地址重新加载
            if (list == null || list.size() == 0) {
                if (addressFrom == FROM_START) {
                    addressItems.addAll(nearbyItems);
                } else if (FROM_END == addressFrom || FROM_COMMON == addressFrom) {
                    if (addressItems.size() == 0){
                        loadCommonAddresses();
                    }
                }
            }
        } else {
            ScreenUtil.hideKeyboard(this);
        }
        if (list != null && list.size() > 0) {
            addressItems.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the hint, mode, common-address flag and callback key, with defaults for missing extras
     * (empty hint, mode -1, flag true). It also takes the dynamic-config flag from the cached
     * remote config. In end mode that flag comes from isDynamicConfigShown and a visit is logged;
     * in other modes it comes from isDynamicConfigActive.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }

            String key = extras.getString("keyHint");
            key = TextUtils.isEmpty(key) ? "" : key;
            addressInput.setInputHint(key);
            addressFrom = extras.getInt("addressFrom", -1);
            showCommonAddr = extras.getBoolean("showCommonAddr", true);
            callbackKey = extras.getString("callbackKey");
            RemoteConfig config = StartConfigManager.getInstance().getCachedConfig();
            if (FROM_END == addressFrom) {
                if (config != null) {
                    useDefaultAddress = config.isDynamicConfigShown();
                }
                EventUploader.logEvent(AnalyticsEvent.EndAddress.getCode(), ViewAction.Visit.getValue());
            } else {
                if (config != null) {
                    useDefaultAddress = config.isDynamicConfigActive();
                }
            }
        }

        // The current location is taken only when its coordinates are valid; otherwise the current
        // fields stay null and nearby fallbacks add nothing.
        LocationInfo location = AppConstants.API_SERVICE.getLastLocation();
        if (location == null || !location.hasValidCoordinate()) {
            location = AppConstants.API_SERVICE.getLastLocation();
        }
        if (location != null && location.hasValidCoordinate()) {
            currentLatLng = location.getLatLng();
            currentName = location.getName();
            currentAddress = location.getAddressDetail();
            currentCity = location.getCityName();
            currentCityId = location.cityId;
            // An empty city name falls back to a fixed default city name and id so searches always
            // have a city.
            if (TextUtils.isEmpty(currentCity)) {
                currentCity = "北京";
                currentCityId = "1";
            }
        }
    }

    // 同名且距离小于判定半径的地址视为重复
    private List<LocationInfo> filterDuplicates(List<LocationInfo> list) {
        // Example: an item named "A" 150 away from an existing "A" is dropped, one 250 away is
        // kept, and a differently named item is always kept. An empty addressItems keeps the whole
        // list.
        List<LocationInfo> result = new ArrayList<LocationInfo>();
        if (addressItems.size() <= 0) {
            result.addAll(list);
            return result;
        }
        for (LocationInfo info : list) {
            boolean isSame = false;
            for (LocationInfo item : addressItems) {
                if (!info.name.equals(item.name)) {
                    continue;
                }
                if (MapUtils.distanceBetween(info.getLatLng(), item.getLatLng()) < SAME_PLACE_RADIUS) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Records the query for the suggestion fallback and starts a city search of PAGE_CAPACITY
     * results per page. The keyword is trimmed before sending. Offline it shows a network error
     * and the empty panel instead, and the stored query is not updated.
     */
    public void searchPoi(String city, String key, Integer pageNum) {
        if (ScreenUtil.isNetworkAvailable(EDJApp.getInstance())) {
            searchCity = city;
            searchKeyword = key;
            searchPageNum = pageNum;
            poiSearch.searchInCity(new PoiCitySearchOption()
                    .city(city)
                    .keyword(key.trim())
                    .pageNum(pageNum)
                    .pageCapacity(PAGE_CAPACITY)
                    .scope(2));
        } else {
            ScreenUtil.hideKeyboard(SelectAddressActivity.this);
            DialogUtils.showNetworkError(EDJApp.getInstance());
            showNoDataResult();
        }
    }

    /**
     * Receives the chosen address from onStop after the screen has stopped. It is looked up by key
     * in the static map rather than carried in the intent.
     */
    public interface AddressCallback extends Serializable {
        void onAddressSelected(LocationInfo node);
    }
}
