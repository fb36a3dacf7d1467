/*
 * Runs single-shot location requests with one automatic retry and reports each outcome as an
 * in-process local broadcast. startLocation resets the attempt count, starts the client, asks for
 * a fix and arms a 30-second timeout on the main-thread handler. The listener either turns a
 * usable fix into a LocationInfo success broadcast or falls into retryLocate, which restarts once
 * and then broadcasts failure. A compass watcher runs alongside and posts the stored coordinates
 * with each new heading on the global event bus.
 */
package app.location;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.art.android.eplus.date.TimeFormatter;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.event.MyLocationEvent;
import cn.obbetor.android.client.f.util.EdjLogger;
import cn.obbetor.android.client.ui.view.OrientationWatcher;
import cn.obbetor.android.client.util.ScreenUtil;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class LocationManager2 {

    private static final Object INSTANCE_LOCK = new Object();
    private static final String TAG = "LocationManager";
    private static final int RETRY_DELAY_MS = 30000;
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static LocationManager2 instance;
    private Handler handler;
    private LocationClient locationClient = null;
    private Runnable task;

    /**
     * Last coordinates reported by the client, stored even for fixes whose type counts as failure,
     * and read by the compass listener.
     */
    private double latitude;
    private double longitude;
    private float direction;
    private OrientationWatcher compass;
    /**
     * Attempt number for the current cycle: startLocation sets it to 1, each retry adds one, and
     * retryLocate restarts only while it is below 2.
     */
    private int retryTimes = 0;
    private boolean locating = false;
    private float updateInterval = 60f;

    private LocationManager2() {

        handler = new Handler(Looper.getMainLooper());
        initLocation();
    }

    public static LocationManager2 getInstance() {

        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new LocationManager2();
            }
            return instance;
        }
    }

    /**
     * Creates the timeout Runnable once and reuses it, so the removeCallbacks in cancelRetry
     * matches whatever scheduleRetry posted.
     */
    private Runnable getTask() {

        if (task == null) {
            task = new Runnable() {
                @Override
                public void run() {

                    // The pending request is treated as dead, so locating is cleared before
                    // retryLocate either restarts or broadcasts failure.
                    locating = false;
                    retryLocate();
                }
            };
        }
        return task;
    }

    private void initLocation() {

        LocationClientOption option = new LocationClientOption();

        /**
         * 设置定位结果的类型
         */
        option.setCoorType("bd09ll");
        option.setProdName("DemoApp");
        option.setIsNeedAddress(false);
        // Single-fix mode: the client delivers one result per request, which is why each attempt
        // is started, requested and stopped explicitly.
        option.setOnceLocation(true);
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // This later call overrides the setIsNeedAddress(false) above, so results carry the
        // address data handleLocation reads.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(false);
        option.setNeedDeviceDirect(true);

        locationClient = new LocationClient(EDJApp.getInstance());
        locationClient.setLocOption(option);
        compass = new OrientationWatcher(EDJApp.getInstance());
        compass.setListener(new OrientationWatcher.OnValueChangedListener() {

            @Override
            public void onValueChanged(float orientation) {

                // Each heading change republishes the stored coordinates with it, so the posted
                // position may come from an older fix, or be 0,0 before any fix arrives.
                direction = orientation;
                MyLocationData locationData = new MyLocationData.Builder().direction(direction).latitude(latitude)
                        .longitude(longitude).build();
                AppConstants.GLOBAL_EVENT_BUS.post(new MyLocationEvent(locationData));
            }
        });
        compass.start();

        /**
         * 注册定位监听(定位结果在监听中获得)
         */
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                // Stopping first ends this attempt and removes the pending timeout, so the timeout
                // does not also trigger a retry for it.
                stopLocating();
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    int errorCode = location.getLocType();//定位类型 err返回码
                    // Only these four types count as a usable fix; any other code is treated as
                    // failure and retried, and the code is logged in both cases.
                    if (errorCode == BDLocation.TypeGpsLocation
                            || errorCode == BDLocation.TypeNetWorkLocation
                            || errorCode == BDLocation.TypeOffLineLocation
                            || errorCode == BDLocation.TypeCacheLocation

                            ) {

                        handleLocation(location);
                    } else {
                        retryLocate();
                        HashMap<String, Object> m = new HashMap<>();
                        m.put("type", String.valueOf(errorCode));
                        EdjLogger.logEventWithParams("location.fail", m);
                    }
                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(),
                            "location.android", String.valueOf(errorCode));
                    cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "listener.onReceiveLocation, location.getSpeed() = " + location.getSpeed()
                            + ", location.getLocType() = " + location.getLocType() + ", location.getRadius() = " + location.getRadius()
                            + ", location.getLatitude() = " + location.getLatitude() + ", location.getLongitude() = " + location.getLongitude());

                } else {
                    retryLocate();
                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(),
                            "location.android", "noType");
                    HashMap<String, Object> m = new HashMap<>();
                    m.put("type", "noType");
                    EdjLogger.logEventWithParams("location.fail", m);
                    cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "onReceiveLocation, location = null");
                }
            }
        });
    }

    /**
     * Worked case: startLocation sets retryTimes to 1, the first failure sees 1 < 2 and restarts
     * with retryTimes 2, and the second failure sees 2 and sends ACTION_LOCATION_FAILED, so a
     * cycle makes at most two attempts.
     */
    private void retryLocate() {

        boolean isScreenOn = ScreenUtil.isScreenOn();
        cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "onFailed, retrytimes = " + retryTimes);
        if (retryTimes < 2) {
            stopLocating();
            requestLocation(true);
        } else {
            sendBroadcast(LocationMessage.ACTION_LOCATION_FAILED, null);
        }
    }

    private void cancelRetry() {

        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    private void startLocating() {

        if (locationClient != null) {
            locationClient.start();
        }
        locating = true;
    }

    /**
     * Cancelling first keeps at most one timeout pending, so repeated requests do not stack
     * several 30-second callbacks.
     */
    private void scheduleRetry() {

        cancelRetry();
        handler.postDelayed(getTask(), RETRY_DELAY_MS);
    }

    public void stopLocating() {

        if (locationClient != null) {
            locationClient.stop();
        }
        locating = false;
        cancelRetry();
    }

    public void startLocation() {

        requestLocation(false);
    }

    public boolean isLocating() {

        return locating;
    }

    /**
     * Copies a successful fix into a new LocationInfo and broadcasts it; the time falls back to
     * now when the fix's time string does not parse.
     */
    private void handleLocation(BDLocation location) {

        cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "onGetLocation, Latitude=" + location.getLatitude() + ", Longitude=" + location.getLongitude() + ", LocType=" + location.getLocType() + ", City="
                + location.getCity() + ", NetworkLocationType=" + location.getNetworkLocationType() + ", Street=" + location.getStreet() + ", getTime=" + location.getTime() + ", CityCode=" + location.getCityCode() + ", Operators=" + location.getOperators() + ",location id=" + location.getLocationID());

        LocationInfo l = new LocationInfo();
        l.latitude = location.getLatitude();
        l.longitude = location.getLongitude();
        l.radius = location.getRadius();
        l.speed = location.getSpeed();
        l.bearing = location.getDirection();
        l.cityCode = location.getCityCode();
        l.city = location.getCity();
        long time = parseTime(location.getTime());
        l.time = time;
        l.coordType = location.getCoorType();
        l.address = location.getAddress() == null ? "" : location.getAddress().address;
        // GPS and network fixes get matching source constants and platform provider names; offline
        // and cached fixes reach the default branch with type 4 and an empty provider.
        switch (location.getLocType()) {
            case BDLocation.TypeGpsLocation:
                l.locType = LocationInfo.LocationSource.SOURCE_GPS;
                l.provider = LocationManager.GPS_PROVIDER;
                break;
            case BDLocation.TypeNetWorkLocation:
                l.locType = LocationInfo.LocationSource.SOURCE_NETWORK;
                l.provider = LocationManager.NETWORK_PROVIDER;
                break;
            default:
                l.locType = 4;
                l.provider = "";
                break;
        }

        sendBroadcast(LocationMessage.ACTION_LOCATION_SUCCESS, l);
    }

    /**
     * retry true continues the current cycle by incrementing retryTimes; false starts a new cycle
     * at 1, so each startLocation call grants one fresh retry.
     */
    private void requestLocation(boolean retry) {

        if (retry) {
            retryTimes++;
        } else {
            retryTimes = 1;
        }

        cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "requestLoc, ------------------ " + TimeFormatter.currentDateTime());
        cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "requestLoc, isRetry = " + retry + ", retryTimes = 第" + retryTimes + "次");
        startLocating();
        int result = locationClient.requestLocation();
        cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "requestLoc, result = " + result);
        // The timeout is armed after every request, including restarts, and stopLocating removes
        // it again when the listener gets a result.
        scheduleRetry();
    }

    private long parseTime(String t) {

        try {
            // On a string that does not match TIME_FORMAT the exception is swallowed and the
            // current time is returned instead.
            return TIME_FORMAT.parse(t).getTime();
        } catch (ParseException e) {
        }
        return System.currentTimeMillis();
    }

    private static void sendBroadcast(String action, LocationInfo l) {
        Intent i = new Intent(action);
        // Failure broadcasts pass null, so their intent carries no KEY_LOCATION extra; receivers
        // must check the action before reading it.
        if (l != null) {
            i.putExtra(LocationMessage.KEY_LOCATION, l);
        }
        LocalBroadcastManager.getInstance(EDJApp.getInstance()).sendBroadcast(i);
        cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "sendLocalBroadcast = " + action);
    }

    /**
     * Action names and the extra key that receivers register for and read; the success intent
     * holds a Serializable LocationInfo under KEY_LOCATION.
     */
    public interface LocationMessage {
        String ACTION_LOCATION_SUCCESS = "MSG_ACTION_LOCATION_ADDRESS_SUCCESS";

        String ACTION_LOCATION_FAILED = "MSG_ACTION_LOCATION_ADDRESS_FAILED";

        String KEY_LOCATION = "Location";

    }

}
