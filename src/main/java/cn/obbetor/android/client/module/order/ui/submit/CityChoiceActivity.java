/*
 * Lets the user pick a start or destination city, either from a grouped list with a letter side
 * bar or by typing a name that is searched after a short pause. onCreate maps the views, reads the
 * mode and order config from the intent, then loads cities: start mode fetches opened cities, and
 * destination mode uses the CityHistory cache or else fetches all cities. A fetched list is
 * grouped by sortCities, handed to CityDataManager for searching and indexed by buildIndexBar into
 * the shared SideBar.LETTERS. A chosen city goes either to the static addressCallback or back as
 * an activity result. Long-distance destinations first pass through an address screen whose result
 * returns in onActivityResult.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.business.order.poll.city.CityDataManager;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.CityHistory;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.model.net.CityItem;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity.AddressMode;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.SideBar;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.LoginPrompt;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 选择城市
 */
@ViewMapping(R.layout.activity_city_choice)
public class CityChoiceActivity extends BaseActivity {

    @ViewMapping(R.id.country_lvcountry)
    private ListView countryListView;
    @ViewMapping(R.id.sidrbar)
    private SideBar sideBar;
    @ViewMapping(R.id.current_city)
    private TextView currentCityView;
    @ViewMapping(R.id.fl_city_list)
    private View cityListLayout;
    @ViewMapping(R.id.lv_search_result)
    private ListView searchResultListView;
    @ViewMapping(R.id.ll_no_result)
    private View noResultView;
    @ViewMapping(R.id.edt_search_city)
    private EditText searchInput;
    @ViewMapping(R.id.tv_current_city_desc)
    private View currentCityDescView;

    /**
     * Set only after a non-empty city list has loaded; until then, side bar taps are ignored.
     */
    private CityListAdapter cityAdapter;

    private PinyinComparator pinyinComparator; // 根据拼音排序
    CityDataManager cityManager;

    /**
     * Uses the same view id as searchInput, so both fields reach one EditText; this field drives
     * the search watcher and is emptied by the clear button.
     */
    @ViewMapping(R.id.edt_search_city)
    EditText searchEdit;//搜索框

    @ViewMapping(R.id.iv_clear)
    ImageView clearButton;//清除按钮

    @ViewMapping(R.id.tv_cancel)
    View cancelButton;//取消按钮

    /**
     * Created on the first search over cityList, so refilling cityList in place is what updates
     * the result list.
     */
    private SearchResultAdapter searchAdapter;

    /**
     * Request code for the address screen opened for long-distance destinations; onActivityResult
     * acts only on this code.
     */
    private final int REQUEST_SELECT_ADDRESS = 4;

    /**
     * Static so that startWithCallback can hand the callback to the instance the system creates;
     * while it is set, selections go to it instead of setResult.
     */
    private static SelectAddressActivity.AddressCallback addressCallback;

    /**
     * Kept so that onDestroy can cancel a city list request that is still in flight.
     */
    private ApiRequest cityRequest;

    private AddressMode addressMode;

    private SubmitOrderConfig.SubmitOrderConfigItem submitConfigItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithMapping(false);

        hideNaviBar();

        initViews();

        // Must run before loadCities, which branches on addressMode and reads submitConfigItem; it
        // needs the views mapped above, since it sets the search hint.
        initFromIntent();

        loadCities();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the response callbacks from touching this activity's views after it is
        // gone.
        if (cityRequest != null) {
            cityRequest.cancel();
        }
        super.onDestroy();
        // Dropping the static callback means a later plain startForResult launch falls back to
        // setResult instead of an old caller's callback.
        addressCallback = null;
    }

    private void initFromIntent() {
        // Without extras, addressMode and submitConfigItem stay null, and loadCities then loads
        // nothing.
        if (getIntent().getExtras() != null) {
            this.addressMode = (AddressMode) getIntent().getExtras().getSerializable("fromMode");
            this.submitConfigItem = (SubmitOrderConfig.SubmitOrderConfigItem) getIntent().getExtras().getSerializable("item");
            if (addressMode == AddressMode.StartAddress) {
                searchInput.setHint("请输入出发城市");
            } else {
                searchInput.setHint("请输入目的地城市");
            }
        }
    }

    private void initViews() {

        cityManager = CityDataManager.getInstance();

        String currentCity;
        // Shows the city of the selected location, or placeholder text when no location is held.
        if (AppConstants.API_SERVICE.getSelectedLocation() != null) {
            currentCity = AppConstants.API_SERVICE.getSelectedLocation().getCityName();
        } else {
            currentCity = "定位失败";
        }
        currentCityView.setText(currentCity);

        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sideBar.setOnLetterChangedListener(new SideBar.OnLetterChangedListener() {

            @Override
            public void onLetterChanged(String s) {
                if (cityAdapter == null) {
                    return;
                }
                int position = cityAdapter.findPosition(s);
                if (position != -1) {
                    countryListView.setSelection(position);
                } else {
                    countryListView.setSelection(position);
                }

            }
        });

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from cityAdapter, which includes the header rows added by sortCities;
                // onCitySelected ignores those rows by their empty index.
                CityItem item = (CityItem) cityAdapter.getItem(position);
                onCitySelected(item);
            }
        });

        //监听输入框
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: each edit drops the pending search message and posts a new one 500 ms
                // later, so typing "bei" quickly runs one search for "bei" instead of three;
                // spaces around the text are trimmed first.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                    if (handler.hasMessages(MSG_SEARCH)) {
                        handler.removeMessages(MSG_SEARCH);
                    }
                    Message msg = Message.obtain();
                    msg.obj = s.toString().trim();
                    msg.what = MSG_SEARCH;
                    handler.sendMessageDelayed(msg, 500);
                } else {
                    // Empty text cancels any pending search and restores the full list, the
                    // current city row and its label, hiding search results and the no-result
                    // view.
                    if (handler.hasMessages(MSG_SEARCH)) {
                        handler.removeMessages(MSG_SEARCH);
                    }
                    currentCityDescView.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    currentCityView.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                    cityListLayout.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                }
            }
        });

        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search rows map one to one onto cityList, which searchCities refills with each
                // non-empty result.
                CityItem item = cityList.get(position);
                onCitySelected(item);
            }
        });
    }

    private void loadCities() {
        // Makes sure the shared side bar letter list has at least one entry before any city data
        // arrives.
        if (SideBar.LETTERS == null || SideBar.LETTERS.size() <= 0)
            SideBar.LETTERS.add("A");

        // Start mode asks for cities with the "opened" filter; destination mode prefers the
        // CityHistory cache and otherwise asks for "all"; any other mode, including null, loads
        // nothing.
        if (addressMode == AddressMode.StartAddress) {
            String bookingType = getBookingType(submitConfigItem);
            String sourceCode = getSourceCode(submitConfigItem);
            showWaiting();
            cityRequest = ServiceRequests.getCityList(bookingType, "opened", sourceCode, new ResponseCallback<List<CityItem>>() {
                @Override
                public void onSuccess(ApiRequest request, List<CityItem> response) {
                    hideLoading();
                    // A null or empty response, like an error, only hides the loading indicator
                    // and leaves the list and side bar untouched.
                    if (response != null && response.size() > 0) {
                        // sortCities rewrites response in place into header and city rows, so this
                        // same list then feeds the search manager, the index bar and the adapter.
                        sortCities(response, "opened");
                        cityManager.setCities(response);
                        buildIndexBar(response);
                        sideBar.setVisibility(View.VISIBLE);
                        cityAdapter = new CityListAdapter(CityChoiceActivity.this, response);
                        countryListView.setAdapter(cityAdapter);
                    }
                }

                @Override
                public void onError(ApiRequest request, VolleyError error) {
                    hideLoading();
                }
            });
        } else if (addressMode == AddressMode.DestinationAddress) {
            // Cached cities are shown as stored, without going through sortCities.
            if (CityHistory.getCities().size() > 0) {
                buildIndexBar(CityHistory.getCities());
                sideBar.setVisibility(View.VISIBLE);
                cityAdapter = new CityListAdapter(CityChoiceActivity.this, CityHistory.getCities());
                countryListView.setAdapter(cityAdapter);
                cityManager.setCities(CityHistory.getCities());
            } else {
                String bookingType = getBookingType(submitConfigItem);
                String sourceCode = getSourceCode(submitConfigItem);
                showWaiting();
                cityRequest = ServiceRequests.getCityList(bookingType, "all", sourceCode, new ResponseCallback<List<CityItem>>() {
                    @Override
                    public void onSuccess(ApiRequest request, List<CityItem> response) {
                        hideLoading();
                        if (response != null && response.size() > 0) {
                            sortCities(response, "all");
                            cityManager.setCities(response);
                            buildIndexBar(response);
                            sideBar.setVisibility(View.VISIBLE);
                            cityAdapter = new CityListAdapter(CityChoiceActivity.this, response);
                            countryListView.setAdapter(cityAdapter);
                        }
                    }

                    @Override
                    public void onError(ApiRequest request, VolleyError error) {
                        hideLoading();
                    }
                });
            }
        }
    }

    /**
     * Returns config.source only for long-distance or female orders; otherwise, and for a null
     * config, it returns "0".
     */
    private String getSourceCode(SubmitOrderConfig.SubmitOrderConfigItem config) {
        String sourceCode;
        if (config == null) {
            sourceCode = "0";
        } else if (config.isLongDistance() || config.isFemaleOrder()) {
            sourceCode = config.source;
        } else {
            sourceCode = "0";
        }
        return sourceCode;
    }

    /**
     * Built during field setup on the main thread, so searchCities runs on that thread and may
     * update views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH) {
                searchCities((String) msg.obj);
            }
            return false;
        }
    });
    /**
     * Message code of the delayed search; posting, removing and handling all compare against it.
     */
    private int MSG_SEARCH = 17;

    private void searchCities(String search) {
        if (searchAdapter == null) {
            searchAdapter = new SearchResultAdapter(this, cityList);
            searchResultListView.setAdapter(searchAdapter);
        }

        cityManager.search(search, new CityDataManager.CitySearchCallback() {

            @Override
            public void onResult(List<CityItem> list) {
                // An empty result shows only the no-result view and leaves cityList as it was.
                if (list.isEmpty()) {
                    noResultView.setVisibility(View.VISIBLE);
                    cityListLayout.setVisibility(View.GONE);
                    currentCityView.setVisibility(View.GONE);
                    currentCityDescView.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.GONE);
                } else {
                    noResultView.setVisibility(View.GONE);
                    cityListLayout.setVisibility(View.GONE);
                    currentCityView.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.VISIBLE);
                    // cityList is cleared and refilled rather than replaced, because the search
                    // adapter and the search row click listener both hold this same list object.
                    cityList.clear();
                    cityList.addAll(list);
                    searchAdapter.notifyDataSetChanged();
                    currentCityDescView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the address screen is handled; a cancel leaves this
        // activity open so another city can be chosen.
        if (resultCode == BaseActivity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_ADDRESS:
                    // With a callback, the address in the "selected_address" extra is passed on;
                    // without one, the returned intent is forwarded unchanged as this activity's
                    // result. In both cases this activity then finishes.
                    if (addressCallback != null) {
                        if (data.getExtras() != null) {
                            LocationInfo selectedAddress = (LocationInfo) data.getExtras().getSerializable("selected_address");
                            addressCallback.onAddressSelected(selectedAddress);
                        }
                    } else {
                        setResult(RESULT_OK, data);
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * Shared backing list for the search results; see searchCities.
     */
    private ArrayList<CityItem> cityList = new ArrayList<>();

    /**
     * Returns without launching when activity is null, when the network is down (an error dialog
     * is shown) or when the user is not logged in (a login prompt is shown). The chosen city
     * arrives in the caller's onActivityResult under requestCode.
     */
    public static void startForResult(Activity activity, SubmitOrderConfig.SubmitOrderConfigItem config,
                                      AddressMode addressMode, int requestCode) {
        if (activity == null) {
            return;
        }
        if (!ScreenUtil.isNetworkAvailable(activity)) {
            DialogUtils.showNetworkError(activity);
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            LoginPrompt.show(activity);
            return;
        }

        Intent intent = new Intent(activity, CityChoiceActivity.class);
        intent.putExtra("fromMode", addressMode);
        if (config != null) {
            intent.putExtra("item", config);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs the same checks as startForResult against the app's top activity, then launches without
     * a result. The selection is delivered through the stored callback, and a later call replaces
     * an earlier callback.
     */
    public static void startWithCallback(SubmitOrderConfig.SubmitOrderConfigItem config,
                                         AddressMode addressMode, SelectAddressActivity.AddressCallback callback) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        if (!ScreenUtil.isNetworkAvailable(activity)) {
            DialogUtils.showNetworkError(activity);
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            LoginPrompt.show(activity);
            return;
        }

        addressCallback = callback;

        Intent intent = new Intent(activity, CityChoiceActivity.class);
        intent.putExtra("fromMode", addressMode);
        if (config != null) {
            intent.putExtra("item", config);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;

            case R.id.iv_clear:
                // Emptying the text triggers the watcher's empty branch, which restores the full
                // list.
                searchEdit.setText("");
                break;

            default:
                break;
        }
    }

    private void onCitySelected(CityItem item) {
        String cityId = item.getCity_id();
        String cityName = item.getName();
        String index = item.getIndex();
        // Header rows built by sortCities have an empty index, so tapping one does nothing.
        if (TextUtils.isEmpty(index)) {
            return;
        }

        // On a long-distance order in destination mode, picking a city only opens the address
        // screen with that city preset, and the final result comes back through onActivityResult.
        // In other non-start modes the tap is ignored and the activity stays open.
        if (addressMode != AddressMode.StartAddress && submitConfigItem != null && submitConfigItem.isLongDistance()) {
            if (addressMode == AddressMode.DestinationAddress) {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.cityId = cityId;
                locationInfo.city = cityName;
                EditAddressWithCityActivity.startForResult(this, "您要去哪儿",
                        locationInfo, REQUEST_SELECT_ADDRESS, AddressMode.DestinationAddress);

            }
            return;
        }

        if (addressCallback != null) {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.cityId = cityId;
            locationInfo.city = cityName;
            addressCallback.onAddressSelected(locationInfo);
        } else {
            Intent intent = new Intent();
            intent.putExtra("cityId", cityId);
            intent.putExtra("cityName", cityName);
            // True only in start mode, which tells the caller which address the city belongs to.
            intent.putExtra("start", addressMode == AddressMode.StartAddress);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 按首字母分组排序城市，热门城市单独成组；结果同时写回传入的列表
     */
    private ArrayList<CityItem> sortCities(List<CityItem> date, String type) {
        ArrayList<CityItem> mSortList = new ArrayList<>();

        try {
            // 使用封装了的比较器实现
            pinyinComparator = new PinyinComparator();

            // 整理数据
            HashMap<String, ArrayList<CityItem>> m = new HashMap<>();
            // keySet is a live view of m, so the contains checks below also see groups that are
            // put later in the loop.
            Set<String> set = m.keySet();

            for (CityItem sortModel : date) {
                // Rows without an index are dropped from the result.
                if (TextUtils.isEmpty(sortModel.getIndex())) {
                    continue;
                }
                // The original's hot flag is always reset to "0". Only when type is not "opened"
                // is a copy flagged "1" added to the 热门城市 group, so with "all" a hot city appears
                // twice: in that group and under its letter.
                if (sortModel.getHot().equals("1")) {
                    sortModel.setHot("0");
                    if (!"opened".equals(type)) {
                        CityItem item = sortModel.copy();
                        item.setHot("1");
                        if (!set.contains("热门城市")) {
                            m.put("热门城市", new ArrayList<CityItem>());
                        }
                        ArrayList<CityItem> m_list = m.get("热门城市");
                        m_list.add(item);
                    }
                }
                // The check, put and get all use the upper-cased index, so cities whose index
                // differs only in case share one group.
                if (set.contains(sortModel.getIndex().toUpperCase())) {
                    ArrayList<CityItem> m_list = m.get(sortModel.getIndex().toUpperCase());
                    m_list.add(sortModel);
                } else {
                    m.put(sortModel.getIndex().toUpperCase(), new ArrayList<CityItem>());
                    ArrayList<CityItem> m_list = m.get(sortModel.getIndex().toUpperCase());
                    m_list.add(sortModel);
                }
            }

            // 获取现有集和
            Set<String> s = m.keySet();
            ArrayList<String> mList = new ArrayList<>();
            mList.addAll(s);
            Collections.sort(mList, pinyinComparator);
            // 添加项目
            for (String str : mList) {
                // Each group becomes a header row named by its key with an empty index, followed
                // by its members, and the hot group's header also gets hot "1". For example, keys
                // "B" and "S" holding 北京 and 上海 give header B, 北京, header S, 上海, in
                // PinyinComparator order.
                CityItem temp = new CityItem();
                temp.setName(str);
                temp.setIndex("");
                if ("热门城市".equals(str)) {
                    temp.setHot("1");
                }

                mSortList.add(temp);
                mSortList.addAll(m.get(str));
            }

            // 清除全部，重新添加
            date.clear();
            date.addAll(mSortList);

        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable th) {
            }
        }
        return mSortList;
    }

    /**
     * Make a right Letter Index
     **/
    private void buildIndexBar(List<CityItem> date) {
        // Rebuilds the shared static letter list: each distinct non-empty index is added as it is,
        // the list is sorted ignoring case, and "#" goes last. Indexes "b", "A", "b" plus empty
        // header indexes give A, b, #.
        if (SideBar.LETTERS != null) {
            SideBar.LETTERS.clear();
        }
        for (CityItem sortModel : date) {
            if (!TextUtils.isEmpty(sortModel.index)
                    && !SideBar.LETTERS.contains(sortModel.index)) {
                SideBar.LETTERS.add(sortModel.index);
            }
        }
        Collections.sort(SideBar.LETTERS, String.CASE_INSENSITIVE_ORDER);
        SideBar.LETTERS.add("#");
    }

    private String getBookingType(SubmitOrderConfig.SubmitOrderConfigItem config) {
        // Defaults to the OneKey order type code; only long-distance and female orders use the
        // config's own booking type.
        String bookingType = OrderType.OneKey.getCode();
        if (config != null && (config.isLongDistance() || config.isFemaleOrder())) {
            bookingType = config.bookingType;
        }
        return bookingType;
    }
}
