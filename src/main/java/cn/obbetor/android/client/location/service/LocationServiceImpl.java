/*
 * Turns broadcasts from a separate location engine into app state and event-bus notifications, and
 * resolves a selected address to a city through a server query with a host-to-IP fallback. start
 * registers the broadcast receiver. requestLocation queues a callback id and starts the engine.
 * The receiver turns each broadcast into a stored last address plus one event per queued id, then
 * empties the queue. setSelectedAddress can start requestCityName, whose failures go to
 * retryWithResolvedIp, which may rerun the query against a cached or freshly looked-up IP; stop
 * halts the engine and unregisters the receiver.
 */
package cn.obbetor.android.client.location.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.LocationApi;
import cn.obbetor.android.client.api.VolleyHelper;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AddressSelectionState;
import cn.obbetor.android.client.location.event.LocationDelayEvent;
import cn.obbetor.android.client.location.event.LocationCountEvent;
import cn.obbetor.android.client.location.event.LocationInfoEvent;
import cn.obbetor.android.client.location.event.LocationRetryEvent;
import cn.obbetor.android.client.location.event.LocationSourceEvent;
import cn.obbetor.android.client.location.event.LocationTypeEvent;
import cn.obbetor.android.client.location.event.SelectedLocationEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.order.event.EstimateResultEvent;
import cn.obbetor.android.client.util.ScreenUtil;

import app.location.LocationManager2;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class LocationServiceImpl implements LocationService {

    private final static String PROVIDER_NAME = "baidu";

    /**
     * Ids waiting for the next location outcome. requestLocation adds each id at most once, and
     * every success or failure posts one event per entry and then clears the list.
     */
    private ArrayList<Integer> pendingCallbacks = new ArrayList<Integer>();

    private final static String LOG_TAG = "b";

    private LocationInfo selectedAddress;

    private LocationInfo lastAddress;

    /**
     * City id from the most recent city query that reached the street component; it comes from
     * optString, so it is an empty string when the response omits it.
     */
    private String cityId;

    /**
     * The in-flight city query, kept so that a new query can cancel the previous one.
     */
    private JsonRequest cityRequest;

    private void registerReceiver() {

        // A non-null filter marks the receiver as registered, so calling start repeatedly
        // registers it only once.
        if (locationFilter == null) {
            locationFilter = new IntentFilter();
            locationFilter.addAction("MSG_ACTION_LOCATION_ADDRESS_SUCCESS");
            locationFilter.addAction("MSG_ACTION_LOCATION_ADDRESS_FAILED");
            LocalBroadcastManager.getInstance(EDJApp.getInstance())
                    .registerReceiver(locationReceiver, locationFilter);
        }
    }

    private void unregisterReceiver() {
        // Only unregisters when registered, and clears the filter so a later start can register
        // again.
        if (locationFilter != null) {
            LocalBroadcastManager.getInstance(EDJApp.getInstance()).unregisterReceiver(locationReceiver);
            locationFilter = null;
        }
    }

    /**
     * @return the isLocating
     */
    @Override
    public boolean isLocating() {
        return LocationManager2.getInstance().isLocating();
    }

    /**
     * @return the selectedAddress
     */
    @Override
    public LocationInfo getSelectedLocation() {
        return selectedAddress;
    }

    /**
     * @return the lastAddress
     */
    @Override
    public LocationInfo getLastLocation() {
        return lastAddress;
    }

    /**
     * @return the cityId
     */
    @Override
    public String getCityId() {
        return cityId;
    }

    @Override
    public void saveLastLocationTime() {
        // Stores the current time in milliseconds; apply writes asynchronously.
        AppConstants.LOCATION_PREFS.edit().putLong("key_last_location", System.currentTimeMillis())
                .apply();
    }

    @Override
    public void start() {
        registerReceiver();
    }

    @Override
    public void stop() {
        // Callback ids still in the queue are kept after stop and are served by the next outcome
        // that arrives after start.
        LocationManager2.getInstance()
                .stopLocating();
        unregisterReceiver();
    }

    private void onLocationSuccess(LocationInfo address) {

        EdjLogger.logOnline("LocationManager", "impl, onGetLocationSuccess");

        // In debug-location mode, an address saved by updateLocation replaces whatever the engine
        // reported, when one is stored.
        if (AppConstants.DEBUG_PREFS.getBoolean("key_debug_location", false)) {

            LocationInfo location = AppConstants.DEBUG_ADDRESS_STORAGE.get();
            if (location != null) {
                address = location;
            }
        }
        // setLastAddress inherits a missing city and city id from the previous address and sets
        // state 2.
        setLastAddress(address);

        // The selection event is posted only when the fix carries street address text.
        if (!TextUtils.isEmpty(address.addressDetail)) {
            AppConstants.GLOBAL_EVENT_BUS.post(new SelectedLocationEvent(address));
        }

        // Every id queued before this success receives exactly one LocationDelayEvent, and the
        // list is then emptied.
        for (Integer callbackId : pendingCallbacks) {
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationDelayEvent(callbackId));
        }

        pendingCallbacks.clear();
    }

    @Override
    public void cancelLocation(Integer callbackId) {

        // A null id drops all waiting ids without posting events. A queued id is removed and gets
        // a LocationCountEvent, and an unknown id posts nothing. The engine is stopped in every
        // case, even when other ids are still waiting.
        if (callbackId == null) {
            pendingCallbacks.clear();
        } else if (pendingCallbacks.contains(callbackId)) {
            // Because callbackId is an Integer, this calls remove(Object), which removes by value
            // rather than by index.
            pendingCallbacks.remove(callbackId);
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationCountEvent(callbackId));
        }
        LocationManager2.getInstance().stopLocating();
    }

    @Override
    public boolean isOutOfChina(double lat, double lng) {
        return LocationInfo.isValidCoordinate(lat, lng);
    }

    private IntentFilter locationFilter;

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A success broadcast whose extra is not the engine's LocationInfo type is handled as
            // a failure.
            if ("MSG_ACTION_LOCATION_ADDRESS_SUCCESS".equals(intent.getAction())) {
                Serializable data = intent.getSerializableExtra("Location");
                if (data instanceof app.location.LocationInfo) {
                    app.location.LocationInfo nfo = (app.location.LocationInfo) data;
                    // Copies the engine fields into the app model. city and cityId are not set
                    // here; setLastAddress fills them from the previous address, and a city query
                    // sets them later.
                    LocationInfo address = new LocationInfo();
                    address.name = nfo.name;
                    address.lat = nfo.latitude;
                    address.lng = nfo.longitude;
                    address.speed = nfo.speed;
                    address.locType = nfo.locType;
                    address.radius = nfo.radius;
                    address.direction = nfo.bearing;
                    address.sdkCityId = nfo.cityCode;
                    address.sdkCity = nfo.city;
                    address.locTypeValue = nfo.provider;
                    address.coorTypeValue = nfo.coordType;
                    address.timeMilli = nfo.time;
                    address.addressDetail = nfo.address;
                    onLocationSuccess(address);
                } else {
                    onLocationFailed();
                }
            } else if ("MSG_ACTION_LOCATION_ADDRESS_FAILED".equals(intent.getAction())) {
                onLocationFailed();
            }
        }
    };

    private void setLastAddress(LocationInfo address) {

        // Example: if the previous address has city X and the new fix has no city, the new one
        // takes X. A null address skips this and clears lastAddress.
        if (address != null && lastAddress != null) {
            if (TextUtils.isEmpty(address.city)) {
                address.city = lastAddress.city;
            }
            if (TextUtils.isEmpty(address.cityId)) {
                address.cityId = lastAddress.cityId;
            }
        }

        lastAddress = address;

        if (lastAddress != null) {
            // Address states used in this class: 2 after a fix, 3 after a successful city query,
            // and -3 after a failed one.
            lastAddress.state = 2;
        }
    }

    private void onLocationFailed() {

        EdjLogger.logOnline("LocationManager", "impl, onGetLocationFailed");
        // After a failure, getLastLocation returns null until the next success.
        setLastAddress(null);

        for (Integer callbackId : pendingCallbacks) {
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationRetryEvent(callbackId));
        }
        pendingCallbacks.clear();
    }

    @Override
    public void requestLocation(Integer callbackId) {

        // With location services off, the id gets a retry event immediately, without being queued
        // and without starting the engine.
        if (!ScreenUtil.isLocationEnabled(EDJApp.getInstance())) {
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationRetryEvent(callbackId));
            return;
        }

        // An id is queued once, so it gets one event per outcome however often it was requested.
        if (!pendingCallbacks.contains(callbackId)) {
            pendingCallbacks.add(callbackId);
        }

        LocationManager2.getInstance().startLocation();
    }

    @Override
    public void setSelectedAddress(LocationInfo address, boolean reqCityName, int callbackId, boolean changeCity) {
        // The selection is stored even when null. A city query runs only for a non-null address
        // when reqCityName is true and the top activity is alive.
        this.selectedAddress = address;
        EdjLogger.debug("mark", "setSelectedAddress reqCityName = " + reqCityName + " ,address = " + address);
        if (selectedAddress != null && reqCityName && ScreenUtil.isActivityAlive(
                EDJApp.getInstance().getTopActivity())) {
            requestCityName(selectedAddress, callbackId, changeCity);
        }
    }

    @Override
    public void updateLocation(double latitude, double longitude) {

        // Saves the coordinate as the debug address and requests with id 1. The fix is replaced by
        // this address only while the debug-location preference is on.
        LocationInfo address = LocationInfo.fromCoordinates(latitude, longitude);

        AppConstants.DEBUG_ADDRESS_STORAGE.save(address);

        requestLocation(1);
    }

    /**
     * 获取城市ID
     *
     * @param address
     */
    private void requestCityName(final LocationInfo address, final Integer callbackId, final boolean changeCity) {
        Log.d("xiadan11", "getCityName");

        // Cancelling the previous query means only the latest selection receives the parsed city
        // data.
        if (cityRequest != null) {
            cityRequest.cancel();
        }

        cityRequest = LocationApi.uploadLocation(address, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A null response is passed on as a ServerError, so it goes down the same IP
                // fallback path as a server failure.
                if (response == null) {
                    retryWithResolvedIp(new ServerError(), address, callbackId);
                    return;
                }
                boolean isSuc = true;
                String cityID = null;

                try {
                    JSONObject mJsonObj = response.optJSONObject("location");
                    if (mJsonObj != null) {
                        JSONObject mGps = mJsonObj.optJSONObject("gps");

                        // GPS coordinates are posted only when changeCity is false. optDouble
                        // yields NaN for a missing key.
                        if (!changeCity) {
                            LocationInfo gpsInfo = null;
                            if (mGps != null) {
                                gpsInfo = new LocationInfo();
                                double d = mGps.optDouble("longitude");
                                gpsInfo.lng = d;

                                d = mGps.optDouble("latitude");
                                gpsInfo.lat = d;
                                AppConstants.GLOBAL_EVENT_BUS.post(new LocationInfoEvent(gpsInfo));
                            }
                        }


                        JSONObject mStreet = mJsonObj.optJSONObject("street");
                        if (mStreet != null) {
                            final JSONObject mComponent = mStreet.optJSONObject("component");
                            if (mComponent != null) {
                                String city = mComponent.optString("city");
                                // Drops a trailing 市 only if its first occurrence is the last
                                // character and the name is longer than one character. Example: a
                                // three-character name ending in it loses one character, a lone 市
                                // stays as it is, and 市X市 is unchanged because the first index is
                                // 0, not 2.
                                if (city.contains("市") && city.indexOf("市") == city.length() - 1 && city.length() > 1) {
                                    city = city.substring(0, city.length() - 1);
                                }
                                cityID = mComponent.optString("city_id");
                                cityId = cityID;
                                String name = mStreet.optString("name");
                                address.city = TextUtils.isEmpty(city) ? "" : city;
                                address.cityId = TextUtils.isEmpty(cityID) ? "" : cityID;
                                // An address that already has a name keeps it; only a blank name
                                // takes the street name.
                                if (TextUtils.isEmpty(address.getName())) {
                                    address.name = TextUtils.isEmpty(name) ? "" : name;
                                }
                                address.addressDetail = TextUtils.isEmpty(mComponent.optString(
                                        "formatted_address")) ? "" : mComponent.optString("formatted_address");

                                address.city = address.city.trim();
                                address.cityId = address.cityId.trim();
                                address.name = address.name.trim();
                                // State 3 marks the address as resolved by the server.
                                address.state = 3;
                            } else {
                                isSuc = false;
                            }
                        } else {
                            isSuc = false;
                        }
                    } else {
                        isSuc = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuc = false;
                }

                if (isSuc) {
                    try {
                        AppConstants.GLOBAL_EVENT_BUS.post(new LocationSourceEvent(callbackId));

                        // 城市切换的逻辑
                        {
                            // Compares the new city with the last saved city id. Example: saved 1
                            // and new 2 set cityChanged, post EstimateResultEvent, and save 2. An
                            // empty saved id, as on first use, never counts as a change.
                            String lastestCityId = AppConstants.APP_PREFS.getString("key_lastest_city_id", "");
                            AddressSelectionState.currentCityId = address.cityId;
                            EdjLogger.error("JIKEAD", " >>> lastCityId:" + lastestCityId + ",currentCityId:" + address.cityId);
                            AddressSelectionState.cityChanged = !TextUtils.isEmpty(lastestCityId)
                                    && !address.cityId.equals(lastestCityId);

                            if (!TextUtils.isEmpty(lastestCityId) && !address.cityId.equals(lastestCityId)) {
                                AppConstants.GLOBAL_EVENT_BUS.post(new EstimateResultEvent(address));
                            }

                            AppConstants.APP_PREFS.edit().putString("key_lastest_city_id", cityID).apply();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The failure path sets state -3 and posts LocationTypeEvent for the caller's id.
                if (!isSuc) {
                    EdjLogger.debug("mark", "getCityName !isSuc -3");
                    address.state = -3;
                    AppConstants.GLOBAL_EVENT_BUS.post(new LocationTypeEvent(callbackId));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                retryWithResolvedIp(error, address, callbackId);
            }
        });
    }


    /**
     * Counts how many times the cached IP has been tried as an override. It is shared by all
     * queries of this instance and reset only when a fresh IP lookup starts.
     */
    private int ipChangeCount = 0;

    private void retryWithResolvedIp(VolleyError error, final LocationInfo address, final Integer callbackId) {
        /**
         * 根据域名重新获取IP，重新请求一次
         */
        EdjLogger.debug("mark", "changeHost2IP url = " + UrlConfig.getRestUrlAlt());

        // The fallback runs only when the alternate REST URL equals the default and the error is a
        // ServerError. Any other case fails at once with state -3.
        if (UrlConfig.getRestUrlAlt()
                .equals(UrlConfig.DEFAULT_ALT_URL)) {
            if (error instanceof ServerError) {
                final String host = UrlConfig.extractHost(UrlConfig.getRestUrlAlt());
                String lastIP = AppConstants.IP_PREFS.getString(host, "");
                // Age of the cached IP in whole hours by integer division, so 5h59m gives 5 and
                // still counts as under 6. A missing timestamp defaults to 0, which gives a very
                // large age.
                long dTime = System.currentTimeMillis() - AppConstants.IP_PREFS.getLong(
                        "key_lastest_host2ip_time", 0L);
                long dHour = dTime / 1000 / 3600;
                EdjLogger.debug("mark", "changeHost2IP host = " + host + " ,lastIP =  ,dHour = " + dHour);
                if (!TextUtils.isEmpty(lastIP) && (dHour < 6)) {
                    // Alternates between the cached IP and the host name. Trace from count 0:
                    // override set with count 1 and retry, then cleared and retry, then set with
                    // count 2 and retry, then cleared and retry, then set with count 3. Since 3 is
                    // not below 3, that last step fails with state -3 instead of retrying.
                    if (!TextUtils.isEmpty(UrlConfig.HOST_OVERRIDE) || ipChangeCount >= 3) {
                        UrlConfig.HOST_OVERRIDE = null;
                    } else {
                        ipChangeCount += 1;
                        UrlConfig.HOST_OVERRIDE = lastIP;
                    }
                    EdjLogger.debug("mark", "changeHost2IP IPChangeCount = " + ipChangeCount);
                    if (ipChangeCount < 3) {
                        // Retries always pass changeCity false, so a retry posts GPS coordinates
                        // even if the original call passed true.
                        requestCityName(address, callbackId, false);
                    } else {
                        EdjLogger.debug("mark", "changeHost2IP 上次缓存的IP至今未超过6小时 请求多次");
                        address.state = -3;
                        AppConstants.GLOBAL_EVENT_BUS.post(new LocationTypeEvent(callbackId));
                    }
                } else {
                    // With no cached IP, or one 6 or more hours old, the counter and override are
                    // reset and the host's IP is looked up over HTTP.
                    ipChangeCount = 0;
                    UrlConfig.HOST_OVERRIDE = null;
                    Response.Listener<String> listener = new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            String ip = null;
                            if (!TextUtils.isEmpty(response)) {
                                // response format: ip1,ip2;ttl
                                String[] strings = response.split(",");
                                // Example: "ipA,ipB;60" splits on commas to "ipA", and then on
                                // semicolons still to "ipA". A single "ipA;60" becomes "ipA". The
                                // IP and the lookup time are committed synchronously as two
                                // separate edits.
                                if (strings.length > 0) {
                                    strings = strings[0].split(";");
                                    if (strings.length > 0) {
                                        ip = strings[0];
                                        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                                            AppConstants.IP_PREFS.edit()
                                                    .putString(host, ip)
                                                    .commit();
                                            AppConstants.IP_PREFS.edit()
                                                    .putLong("key_lastest_host2ip_time",
                                                            System.currentTimeMillis())
                                                    .commit();
                                            EdjLogger.debug("mark", "changeHost2IP host = " + host + " ,ip = " + ip);
                                        }
                                    }
                                }
                            }
                            // If the lookup gave no IP, any older cached IP is used, and it may be
                            // empty. The retry then starts with count 0, so a further ServerError
                            // within 6 hours of a fresh save goes through the alternating branch.
                            if (TextUtils.isEmpty(ip)) {
                                ip = AppConstants.IP_PREFS.getString(host, "");
                            }
                            UrlConfig.HOST_OVERRIDE = ip;
                            EdjLogger.debug("mark", "changeHost2IP ip = " + ip);
                            requestCityName(address, callbackId, false);
                        }
                    };
                    Response.ErrorListener errorLis = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            EdjLogger.debug("mark", "changeHost2IP onErrorResponse error = " + error);
                            // A failed lookup ends the query with state -3 and a
                            // LocationTypeEvent.
                            address.state = -3;
                            AppConstants.GLOBAL_EVENT_BUS.post(new LocationTypeEvent(callbackId));
                        }
                    };
                    String dnsUrl = "http://119.29.29.29/d?ttl=1&dn=" + host;
                    VolleyHelper.sendJsonRequest(dnsUrl, listener, errorLis);
                }
            } else {
                EdjLogger.debug("mark", "changeHost2IP error is not ServerError, error = " + error);
                address.state = -3;
                AppConstants.GLOBAL_EVENT_BUS.post(new LocationTypeEvent(callbackId));
            }
        } else {
            EdjLogger.debug("mark", "changeHost2IP 测试环境");
            address.state = -3;
            AppConstants.GLOBAL_EVENT_BUS.post(new LocationTypeEvent(callbackId));
        }
    }

    @Override
    public String getProviderName() {
        // Returns the fixed provider constant, whatever the engine reports.
        return PROVIDER_NAME;
    }
}
