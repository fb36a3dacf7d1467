/*
 * Builds driver-related requests: the nearby-drivers query, a driver-info query and a city
 * activity query through ApiRequest. The nearby query's response handler rewrites shared state in
 * AddressSelectionState and AppConstants.ORDER_SERVICE and posts a NearbyDriversEvent.
 * getNearbyDrivers and getDriverInfo send POST JsonRequests through HttpManager's RequestManager
 * and return them, or null when their input checks fail. updateOrderStatus only edits an
 * IncrServiceConfig in memory.
 */
package cn.obbetor.android.client.api;

import android.text.TextUtils;

import cn.obbetor.android.client.api.net.ApiPaths;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.BaseApi;
import cn.obbetor.android.client.api.net.HttpManager;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.api.net.RequestManager;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.model.IncrServiceConfig;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.d.events.NearbyDriversEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.model.beans.DefineLongInstance;
import cn.obbetor.android.client.model.beans.DriverBackground;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.ui.submit.SubmitPresenter;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.util.DeviceInfo;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包括获取司机信息、更新状态
 */
public class DriverApi extends BaseApi implements ApiPaths {


    /**
     * Returns null, sending nothing, when location is null or fails
     * LocationInfo.isValidCoordinate. The detail path (NearbyInfo, dynamic fee, long-distance data
     * and the event) runs when refreshTime is true, and is forced on when dispatchFlag or
     * businessId is empty.
     */
    public static JsonRequest getNearbyDrivers(String orderId, String latitude, String longitude, LatLng center,
                                               LatLng location, boolean refreshTime, String dispatchFlag, String businessId,
                                               int popupFlag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        if (location == null) {
            return null;
        }

        RequestManager requestManager = HttpManager.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "c.nearby");

        // customer_lat and customer_lng are sent only when center is given.
        if (center != null) {
            map.put("customer_lat", String.valueOf(center.latitude));
            map.put("customer_lng", String.valueOf(center.longitude));
        }
        map.put("udid", DeviceInfo.getInstance().getUdid());

        if (!TextUtils.isEmpty(orderId)) {
            map.put("business", orderId);
        }
        map.put("origin", "30100");

        // city_id falls back to "0" when there is no current address or its cityId is empty.
        if (LocationCache.getInstance().getCurrentAddress() != null && !TextUtils.isEmpty(LocationCache.getInstance().getCurrentAddress().cityId)) {
            map.put("city_id", LocationCache.getInstance().getCurrentAddress().cityId);
        } else {
            map.put("city_id", "0");
        }

        if (TextUtils.isEmpty(dispatchFlag)) {
            refreshTime = true;
        }
        map.put("source", "4000");
        if (!TextUtils.isEmpty(businessId)) {
            map.put("channel", businessId);
        } else {
            map.put("channel", OrderType.Multi.getCode());
            refreshTime = true;
        }
        // Checked after the map is built; an invalid coordinate returns null without the request
        // being added.
        if (!LocationInfo.isValidCoordinate(location.latitude, location.longitude)) {
            return null;
        }

        // A preset start address from SubmitPresenter takes priority over location for latitude
        // and longitude, though nearbyLocation below is still set to location.
        if (SubmitPresenter.presetStartAddress != null) {
            map.put("latitude", String.valueOf(SubmitPresenter.presetStartAddress.lat));
            map.put("longitude", String.valueOf(SubmitPresenter.presetStartAddress.lng));
        } else {
            map.put("latitude", String.valueOf(location.latitude));
            map.put("longitude", String.valueOf(location.longitude));
        }

        // Copied into a final local because the anonymous listener cannot capture the reassigned
        // refreshTime parameter.
        final boolean getDetailInfo = refreshTime;
        JsonRequest request = new JsonRequest(Request.Method.POST, map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                try {
                    List<DriverInfo> driverInfos = new ArrayList<DriverInfo>();
                    // Shared nearby state is cleared before parsing, so if parsing throws, the
                    // catch leaves it cleared and the caller's listener is not called; a missing
                    // driverList makes length() throw this way.
                    AppConstants.ORDER_SERVICE.setNearbyInfo(null);
                    AddressSelectionState.setNearbyDrivers((List<DriverInfo>) null);

                    JSONArray jsonArray = response.optJSONArray("driverList");
                    int size = jsonArray.length();
                    int idleCount = 0;
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        DriverInfo driverInfo = new DriverInfo(jsonObj);
                        driverInfo.setBooking_id(jsonObj.optString("booking_id"));
                        driverInfos.add(driverInfo);
                        // Drivers whose state is "0" are counted as idle; for example states "0",
                        // "1", "0" give idleCount 2.
                        if ("0".equals(driverInfo.getState()))
                            idleCount++;
                    }
                    AddressSelectionState.setNearbyDrivers(driverInfos);
                    AddressSelectionState.nearbyLocation = location;

                    if (getDetailInfo) {
                        int isLongDistance = response.optInt("is_long_distance");
                        int minutesToArrive = response.optInt("minutes_to_arrive");
                        String subsidy = response.optString("subsidy");
                        String nearestDistance = response.optString("nearest_distance");
                        String commonWarmPrompt = response.optString("common_warm_prompt");
                        JSONObject jsonObj = response.optJSONObject("available_incr_service");
                        NearbyInfo info = new NearbyInfo(isLongDistance, minutesToArrive, subsidy, nearestDistance, commonWarmPrompt, jsonObj);
                        // setNo_busy_num is only called when at least one driver is idle, so with
                        // none the NearbyInfo keeps the value it was constructed with.
                        if(idleCount > 0)
                            info.setNo_busy_num(idleCount);
                        AppConstants.ORDER_SERVICE.setNearbyInfo(info);
                        
                        // optDouble without a default yields NaN when dynamic_fee is missing,
                        // while dynamic_rate and fee_max default to 0.
                        double dynamicFee = response.optDouble("dynamic_fee");
                        double dynamicRate = response.optDouble("dynamic_rate", 0);
                        double maxDynamicFee = response.optDouble("fee_max", 0);
                        //促单费最大值
                        if (AddressSelectionState.dynamicFeeInfo == null) {
                            AddressSelectionState.dynamicFeeInfo = new DynamicFeeInfo(dynamicFee, dynamicRate, maxDynamicFee);
                        } else {
                            AddressSelectionState.dynamicFeeInfo.update(dynamicFee, dynamicRate, maxDynamicFee);
                        }
                        
                        // Missing numbers in data default to 0 through optInt; when data itself is
                        // absent the long-distance settings are reset to null so earlier values do
                        // not linger.
                        JSONObject dataJSONObject = response.optJSONObject("data");
                        if (dataJSONObject != null) {
                            int flag = dataJSONObject.optInt("flag");
                            int max_fee = dataJSONObject.optInt("max_tip");
                            int per_kilometer_price = dataJSONObject.optInt("per_kilometer_price");
                            int per_kilometer_time = dataJSONObject.optInt("per_kilometer_time");
                            int reach_time = dataJSONObject.optInt("reach_time");
                            int start_kilometer = dataJSONObject.optInt("start_kilometer");
                            DefineLongInstance defineLongInstance = new DefineLongInstance();
                            defineLongInstance.flag = flag;
                            defineLongInstance.max_fee = max_fee;
                            defineLongInstance.per_kilometer_price = per_kilometer_price;
                            defineLongInstance.per_kilometer_time = per_kilometer_time;
                            defineLongInstance.reach_time = reach_time;
                            defineLongInstance.start_kilometer = start_kilometer;
                            AddressSelectionState.setDefineLongInstance(defineLongInstance);
                        } else {
                            AddressSelectionState.setDefineLongInstance(null);
                        }

                        // The event carries the same driver list and NearbyInfo stored above, and
                        // its distance field gets the dynamic_fee value.
                        NearbyDriversEvent event = new NearbyDriversEvent(true);
                        event.drivers = driverInfos;
                        event.distance = dynamicFee;
                        event.nearbyInfo = info;
                        AppConstants.GLOBAL_EVENT_BUS.post(event);
                    }

                    // The caller's listener runs after the shared state is updated, whether or not
                    // the detail path ran.
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                } catch (Exception e) {
                    ScreenUtil.logException(e);
                }

            }
        }, errorListener);
        requestManager.add(request, errorListener);
        return request;
    }

    /**
     * Sets the item's serviceStatus, and opens it for "1" or closes it for "0"; any other status
     * only changes serviceStatus. status must be non-null and position a valid index.
     */
    public static void updateOrderStatus(IncrServiceConfig incrServiceConfig, int position, String status) {
        incrServiceConfig.addValueServiceItems.get(position).serviceStatus = status;
        if (status.equals("0")) {
            incrServiceConfig.addValueServiceItems.get(position).openUse = false;
        } else if (status.equals("1")) {
            incrServiceConfig.addValueServiceItems.get(position).openUse = true;
        }
    }

    /**
     * 城市活动接口检测
     */
    public static ApiRequest getCityActivity(LocationInfo info, ResponseCallback<DriverBackground> callback) {
        // Returns null for a null location; otherwise the request asks for the image_data field as
        // a DriverBackground for callback, and it is not passed to RequestManager.add here.
        if (info == null)
            return null;
        Map<String, String> params = BaseApi.buildParams("method", "c.city.activity", "latitude", info.lat, "longitude", info.lng, "cityName", info.getCityName());
        ApiRequest request = new ApiRequest(params);
        request.requestField(DriverBackground.class, "image_data", callback);
        return request;
    }

    /**
     * 获取司机信息
     */
    public static JsonRequest getDriverInfo(String driverId, Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener) {
        // An empty driverId returns null; lat and lng are added only when a current address is
        // cached.
        if (TextUtils.isEmpty(driverId)) {
            return null;
        }

        RequestManager requestManager = HttpManager.getInstance();

        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "c.driver.info");
        map.put("driver_id", driverId);

        LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
        if (locationInfo != null) {
            map.put("lat", locationInfo.lat + "");
            map.put("lng", locationInfo.lng + "");

        }

        JsonRequest request = new JsonRequest(Request.Method.POST, map,
                listener, errorListener);

        requestManager.add(request, errorListener);
        return request;
    }
}
