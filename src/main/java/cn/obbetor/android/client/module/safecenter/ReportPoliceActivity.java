/*
 * Emergency-report screen. It reads an order id and entry type from its intent, asks SafeCenterApi
 * for PoliceInfo, and then shows either the driver's reported position or this phone's own
 * location. If neither is available it falls back to an empty view with a refresh or permission
 * button. The phone location comes either from API_SERVICE's last fix or later from a
 * SelectedLocationEvent on the global event bus, and both paths fill currentPosition, warningLat
 * and warningLng. Tapping the police row dials 110 and appends a ReportPoliceSaveData to
 * AddressSelectionState.reportPoliceDataList before starting EDJReportPoliceService.
 */
package cn.obbetor.android.client.module.safecenter;

import androidx.annotation.NonNull;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.SafeCenterApi;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.component.service.EDJReportPoliceService;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.location.event.SelectedLocationEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.module.safecenter.model.PoliceInfo;
import cn.obbetor.android.client.module.safecenter.model.ReportPoliceSaveData;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 一键报警页面
 */
@ViewMapping(R.layout.activity_report_police)
public class ReportPoliceActivity extends BaseActivity implements View.OnClickListener {

    @ViewMapping(R.id.empty_btn)
    private TextView emptyButton;

    @ViewMapping(R.id.tv_contact)
    private RelativeLayout contactLayout;

    @ViewMapping(R.id.tv_police)
    private RelativeLayout policeLayout;

    @ViewMapping(R.id.function_tips)
    private TextView functionTips;

    @ViewMapping(R.id.add_contact)
    private TextView addContactView;

    @ViewMapping(R.id.tv_loading)
    private TextView loadingText;

    @ViewMapping(R.id.title)
    private TextView titleView;

    @ViewMapping(R.id.driver_layout)
    private LinearLayout driverLayout;

    @ViewMapping(R.id.tv_location_title)
    private TextView locationTitle;

    @ViewMapping(R.id.tv_location)
    private TextView locationText;

    @ViewMapping(R.id.tv_driver_title)
    private TextView driverTitle;

    @ViewMapping(R.id.tv_driver)
    private TextView driverText;

    @ViewMapping(R.id.empty_view)
    private LinearLayout emptyView;

    @ViewMapping(R.id.empty_text)
    private TextView emptyText;

    /**
     * Overwritten by the order id the server returns in showPoliceInfo. From then on, reports
     * carry the server's value even if the intent carried none.
     */
    private String orderId = "";

    /**
     * Sent unchanged to getWarningInfo. It is 0 when the intent has no enter_type extra.
     */
    private int enterType = 0;

    /**
     * True only while the empty view is asking for location permission. It decides what the
     * empty-view button does and also gates the screen update in onLocationEvent.
     */
    private boolean needPermission = false;


    /**
     * This device's last address and coordinates, kept as strings. reportPolice uses them only
     * when the driver's position is not chosen.
     */
    private String currentPosition = "";
    private String warningLat = "";
    private String warningLng = "";

    /**
     * Null until the first successful load. The click handlers check it before reading links or
     * phone numbers.
     */
    private PoliceInfo policeInfo = null;

    String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Requests fine location through the app's top activity, which need not be this one. It
     * returns without asking when there is no top activity.
     */
    private void requestLocationPermission(){
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        com.anthonycr.grant.PermissionsHelper.requestPermissions(activity, locationPermissions, 0, new com.anthonycr.grant.PermissionsCallback() {
            @Override
            public void onDenied(int code, String permission) {

            }

            @Override
            public void onGranted(int code) {

            }
        });
    }

    private void bindClickListeners() {
        policeLayout.setOnClickListener(this);
        functionTips.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        emptyButton.setOnClickListener(this);
    }

    /**
     * The loading text stays visible until the request finishes. A null result leaves the screen
     * unchanged, while an error shows the refresh empty view with needPermission false.
     */
    private void loadPoliceInfo() {
        loadingText.setVisibility(View.VISIBLE);

        SafeCenterApi.getWarningInfo(enterType, orderId, new ResponseCallback<PoliceInfo>() {
            @Override
            public void onSuccess(ApiRequest request, PoliceInfo result) {
                loadingText.setVisibility(View.GONE);

                if (result != null) {
                    showPoliceInfo(result);
                }
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                loadingText.setVisibility(View.GONE);

                showEmptyState(false, "联网后可获取当前位置或行程信息", "刷新");
            }
        });
    }

    /**
     * Builds one report entry. If the server says not to use the app position and supplies a
     * driver, the driver's latitude, longitude and address are used; otherwise this device's last
     * values are used. Empty strings are skipped, so those fields keep whatever defaults
     * ReportPoliceSaveData has.
     */
    private void reportPolice(){
        Intent intent = new Intent(this, EDJReportPoliceService.class);
        ReportPoliceSaveData saveData = new ReportPoliceSaveData();
        if (!TextUtils.isEmpty(orderId)) {
            saveData.order_id = orderId;
        }

        if (policeInfo != null && !policeInfo.useAppPosition && policeInfo.driver != null) {
            if (!TextUtils.isEmpty(policeInfo.driver.latitude)) {
                saveData.warning_lat = policeInfo.driver.latitude;
            }
            if (!TextUtils.isEmpty(policeInfo.driver.longitude)) {
                saveData.warning_lng = policeInfo.driver.longitude;
            }
            if (!TextUtils.isEmpty(policeInfo.driver.position)) {
                saveData.position = policeInfo.driver.position;
            }
        } else {
            if (!TextUtils.isEmpty(warningLat)) {
                saveData.warning_lat = warningLat;
            }
            if (!TextUtils.isEmpty(warningLng)) {
                saveData.warning_lng = warningLng;
            }
            if (!TextUtils.isEmpty(currentPosition)) {
                saveData.position = currentPosition;
            }
        }

        // The time is stamped at the moment of the tap, before the service is started.
        saveData.warning_time = TimeFormatter.currentDateTime();

        // The shared static list is created on first use, and each tap appends one entry. The
        // intent passes no extras, so this list is the only thing this method hands over.
        if (AddressSelectionState.reportPoliceDataList == null){
            AddressSelectionState.reportPoliceDataList = new ArrayList<>();
        }
        AddressSelectionState.reportPoliceDataList.add(saveData);

        startService(intent);
    }

    /**
     * Static entry point. order_id is added only when it is nonempty. FLAG_ACTIVITY_CLEAR_TOP
     * closes activities above an existing instance in the task. A failure to start is printed
     * rather than thrown.
     */
    public static void start(Context context, int enterType, String orderId) {
        Intent intent = new Intent(context, ReportPoliceActivity.class);
        if (!TextUtils.isEmpty(orderId)) {
            intent.putExtra("order_id", orderId);
        }
        intent.putExtra("enter_type", enterType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // All handled views share this listener. The add-contact view is only wired once
        // showPoliceInfo makes it visible.
        switch (v.getId()){
            case R.id.empty_btn:
                // The empty-view button asks for permission or reloads, depending on which empty
                // state showEmptyState set last.
                if (needPermission) {
                    requestLocationPermission();
                } else {
                    emptyView.setVisibility(View.GONE);
                    loadPoliceInfo();
                }
                break;
            case R.id.add_contact:
                if (policeInfo != null) {
                    AppConstants.DRIVER_SERVICE.openWebLink(this, policeInfo.contactUrl);
                }
                break;
            case R.id.function_tips:
                if (policeInfo != null) {
                    AppConstants.DRIVER_SERVICE.openWebLink(this, policeInfo.warnInterH5);
                }
                break;
            case R.id.tv_contact:
                // Dials otherPhone when it is known and otherwise shows a toast. The toast also
                // appears if the row is tapped before any PoliceInfo has loaded.
                if (policeInfo != null && !TextUtils.isEmpty(policeInfo.otherPhone)) {
                    ScreenUtil.dial(policeInfo.otherPhone);
                } else {
                    ToastUtil.showMessage("乘车人电话为空");
                }
                break;
            case R.id.tv_police:
                // Calls dial with 110 first and then records a report entry, so each tap adds one
                // more entry to the shared list.
                ScreenUtil.dial("110");
                reportPolice();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setTitleText(getString(R.string.report_police_title));
        setTitleBar("","");
        setLeftButtonIcon(R.drawable.btn_title_back);

        // Registered before the first load so that SelectedLocationEvent can reach
        // onLocationEvent. onDestroy unregisters it.
        AppConstants.GLOBAL_EVENT_BUS.register(this);

        // Extras override the defaults. A missing order_id keeps the empty string, and a missing
        // enter_type keeps 0.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("order_id")) {
                orderId = intent.getStringExtra("order_id");
            }
            if (intent.hasExtra("enter_type")) {
                enterType = intent.getIntExtra("enter_type", 0);
            }
        }

        bindClickListeners();
        loadPoliceInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConstants.GLOBAL_EVENT_BUS.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to the grant library before anything else.
        com.anthonycr.grant.PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

        // Reacts only when the result covers exactly one permission, fine location, and it was
        // granted. An empty grantResults passes isAllGranted but fails the length check.
        if (isAllGranted(grantResults) && permissions.length == 1 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            emptyView.setVisibility(View.GONE);
            // The loading text is left visible on purpose. onLocationEvent fills the screen only
            // while it is showing.
            loadingText.setVisibility(View.VISIBLE);
            
            AppConstants.API_SERVICE.start();
            // The location service is started first, and the location is requested one second
            // later on the UI handler.
            Globals.UI_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppConstants.API_SERVICE.requestLocation(1);
                }
            }, 1000);
        }
    }

    /**
     * Runs on the main thread. The location fields are updated on every non-null event. The views
     * change only in the permission flow, where needPermission is true and the loading text is
     * still showing. needPermission becomes true only in showPoliceInfo after policeInfo is set,
     * so policeInfo is loaded whenever this branch runs.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLocationEvent(SelectedLocationEvent event){
        LocationInfo location = event.getData();
        if (location == null) {
            return;
        }

        currentPosition = location.addressDetail;
        warningLat = String.valueOf(location.lat);
        warningLng = String.valueOf(location.lng);

        if (!TextUtils.isEmpty(location.addressDetail) && needPermission
                && loadingText != null && loadingText.getVisibility() == View.VISIBLE) {
            driverLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);

            locationTitle.setText("当前位置(仅供参考)");
            locationText.setText(location.addressDetail);

            if (policeInfo.driver != null && !TextUtils.isEmpty(policeInfo.driver.driverName) && !TextUtils.isEmpty(policeInfo.driver.driverId)) {
                driverTitle.setVisibility(View.VISIBLE);
                driverText.setVisibility(View.VISIBLE);
                driverText.setText(policeInfo.driver.driverName + " " + policeInfo.driver.driverId);
            } else {
                driverTitle.setVisibility(View.GONE);
                driverText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the info block and shows the empty view. The flag stored here is read by the
     * empty-view button and by onLocationEvent.
     */
    private void showEmptyState(boolean needPermission, String desc, String buttonText) {
        this.needPermission = needPermission;
        driverLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText(desc);

        emptyButton.setText(buttonText);
    }

    /**
     * Adopts the server's order id as given, even when it is null or empty, and keeps the whole
     * info object for the click handlers.
     */
    private void showPoliceInfo(final PoliceInfo info) {
        orderId = info.orderId;
        policeInfo = info;

        if (!TextUtils.isEmpty(info.warnHeader)) {
            titleView.setText(info.warnHeader);
        }

        // The add-contact link appears only when contactStatus is exactly "0". Its click listener
        // is attached here rather than in bindClickListeners.
        if (!TextUtils.isEmpty(info.contactStatus) && "0".equals(info.contactStatus)) {
            addContactView.setVisibility(View.VISIBLE);
            addContactView.setOnClickListener(this);
        } else {
            addContactView.setVisibility(View.GONE);
        }

        // When the app position is not used, the driver's reported position is shown, and the
        // contact row is shown only when otherPhone is set. Without a driver position, the refresh
        // empty state is shown instead.
        if (!info.useAppPosition) {
            if (!TextUtils.isEmpty(info.otherPhone)) {
                contactLayout.setVisibility(View.VISIBLE);
            } else {
                contactLayout.setVisibility(View.GONE);
            }

            if (info.driver != null && !TextUtils.isEmpty(info.driver.position)) {
                driverLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                locationTitle.setText("司机当前位置(仅供参考)");
                locationText.setText(info.driver.position);

                if (!TextUtils.isEmpty(info.driver.driverName) && !TextUtils.isEmpty(info.driver.driverId)) {
                    driverTitle.setVisibility(View.VISIBLE);
                    driverText.setVisibility(View.VISIBLE);
                    driverText.setText(info.driver.driverName + " " + info.driver.driverId);
                } else {
                    driverTitle.setVisibility(View.GONE);
                    driverText.setVisibility(View.GONE);
                }
            } else {
                showEmptyState(false, "联网后可获取当前位置或行程信息", "刷新");
            }
        } else {
            contactLayout.setVisibility(View.GONE);

            // Below Android 6 there are no runtime permissions, so location counts as granted.
            // From Android 6 on, the check uses the top activity as context.
            boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true :
                    (androidx.core.content.ContextCompat.checkSelfPermission(EDJApp.getInstance().getTopActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            if (hasPermission) {
                driverLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                locationTitle.setText("当前位置(仅供参考)");

                // Uses the last cached fix only if it has an address. Otherwise the location text
                // and the saved coordinates are left as they were.
                LocationInfo location = AppConstants.API_SERVICE.getLastLocation();
                if (location != null && !TextUtils.isEmpty(location.addressDetail)) {
                    currentPosition = location.addressDetail;
                    warningLat = String.valueOf(location.lat);
                    warningLng = String.valueOf(location.lng);
                    locationText.setText(location.addressDetail);
                }

                if (info.driver != null && !TextUtils.isEmpty(info.driver.driverName) && !TextUtils.isEmpty(info.driver.driverId)) {
                    driverTitle.setVisibility(View.VISIBLE);
                    driverText.setVisibility(View.VISIBLE);
                    driverText.setText(info.driver.driverName + " " + info.driver.driverId);
                } else {
                    driverTitle.setVisibility(View.GONE);
                    driverText.setVisibility(View.GONE);
                }

            } else {
                // Without permission, this empty state's button calls requestLocationPermission.
                // After a grant, onRequestPermissionsResult and onLocationEvent fill the screen.
                showEmptyState(true, "开启定位权限后可获得当前位置", "设置");
            }
        }
    }

    /**
     * Any denied result makes this false. An empty array counts as all granted.
     */
    private boolean isAllGranted(int[] grantResults){
        for (int result : grantResults){
            if (result != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }
}
