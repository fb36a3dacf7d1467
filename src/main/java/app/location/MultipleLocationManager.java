/*
 * Keeps the location client scanning at a fixed interval and saves each usable fix to the local
 * location database with the current service order ids. startLocation resets the attempt count,
 * starts the client, requests a fix and arms a 30-second timeout. The first usable result cancels
 * that timeout, while failures and the timeout go through retryLocate, which restarts the client
 * at most once per cycle. The client is not stopped after a fix, so results keep arriving until
 * stopLocating is called.
 */
package app.location;

import android.os.Handler;
import android.os.Looper;

import app.art.android.eplus.date.TimeFormatter;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config.model.RemoteConfig;
import cn.obbetor.android.client.f.util.EdjLogger;
import cn.obbetor.android.client.model.db.UserLocationInfo;
import cn.obbetor.android.client.module.safecenter.LocationDbHelper;
import cn.obbetor.android.client.util.ScreenUtil;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class MultipleLocationManager {

    private static final Object INSTANCE_LOCK = new Object();
    private static final String TAG = "LocationMultipleManager";
    private static final int RETRY_DELAY_MS = 30000;
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static MultipleLocationManager instance;
    private Handler handler;
    private LocationClient locationClient = null;
    private Runnable task;
    private int retryTimes = 0;
    /**
     * Scan interval in milliseconds: 3000 unless the cached remote config supplies a non-zero
     * updateSpacing in seconds.
     */
    private int scanSpan = 3000;
    private boolean locating = false;

    private MultipleLocationManager() {

        handler = new Handler(Looper.getMainLooper());
        initLocation();
    }

    /**
     * Cancels any pending timeout before posting, so at most one is queued.
     */
    private void scheduleRetry() {

        cancelRetry();
        handler.postDelayed(getTask(), RETRY_DELAY_MS);
    }

    public static MultipleLocationManager getInstance() {

        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new MultipleLocationManager();
            }
            return instance;
        }
    }

    private Runnable getTask() {

        if (task == null) {
            task = new Runnable() {
                @Override
                public void run() {

                    // The request is treated as failed: locating is cleared and retryLocate
                    // decides whether to restart.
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

        /**
         * 根据Config的秒数设置扫描间隔
         */
        RemoteConfig cachedConfig = StartConfigManager.getInstance().getCachedConfig();
        // Read once while the singleton is built; for example an updateSpacing of 10 gives a scan
        // span of 10000 ms, and a missing config or 0 keeps 3000.
        if (cachedConfig != null && cachedConfig.getUpdateSpacing() != 0) {
            scanSpan = cachedConfig.getUpdateSpacing() * 1000;
        }
        option.setScanSpan(scanSpan);
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Overrides the earlier setIsNeedAddress(false).
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(false);
        option.setNeedDeviceDirect(true);

        locationClient = new LocationClient(EDJApp.getInstance());
        locationClient.setLocOption(option);

        /**
         * 注册定位监听(定位结果在监听中获得)
         */
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                if (location != null) {
                    int errorCode = location.getLocType();//定位类型 err返回码
                    // The same four types as in the single-shot manager count as a usable fix;
                    // anything else goes to retryLocate and is logged with its code.
                    if (errorCode == BDLocation.TypeGpsLocation
                            || errorCode == BDLocation.TypeNetWorkLocation
                            || errorCode == BDLocation.TypeOffLineLocation
                            || errorCode == BDLocation.TypeCacheLocation

                            ) {

                        // Only the timeout is cancelled, not the client, so scanning continues;
                        // after this no timeout is pending until the next requestLocation.
                        cancelRetry();
                        uploadLocation(location);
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
     * Worked case: startLocation sets retryTimes to 1, so the first failure restarts with
     * retryTimes 2 and later failures are only logged. Nothing is broadcast when retries run out,
     * and only a new startLocation call grants another restart.
     */
    private void retryLocate() {

        boolean isScreenOn = ScreenUtil.isScreenOn();
        cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "onFailed, retrytimes = " + retryTimes);
        if (retryTimes < 2) {
            stopLocating();
            requestLocation(true);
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

    public void startLocation() {

        requestLocation(false);
    }

    /**
     * Stops scanning and drops the pending timeout; retryLocate also calls it before each restart.
     */
    public void stopLocating() {

        if (locationClient != null) {
            locationClient.stop();
        }
        locating = false;
        cancelRetry();
    }

    public boolean isLocating() {

        return locating;
    }

    /**
     * Builds a database row from the fix: coordinates as decimal strings, the fix's time parsed
     * and reformatted with TimeFormatter.dateTimeFormat, and the main module's service order ids
     * at this moment.
     */
    private void uploadLocation(BDLocation location) {

        cn.obbetor.android.client.logging.EdjLogger.logOnline(TAG, "onGetLocation, Latitude=" + location.getLatitude() + ", Longitude=" + location.getLongitude() + ", LocType=" + location.getLocType() + ", City="
                + location.getCity() + ", NetworkLocationType=" + location.getNetworkLocationType() + ", Street=" + location.getStreet() + ", getTime=" + location.getTime() + ", CityCode=" + location.getCityCode() + ", Operators=" + location.getOperators());

        String lat = String.valueOf(location.getLatitude());
        String lng = String.valueOf(location.getLongitude());
        String timeString = TimeFormatter.formatMillis(TimeFormatter.dateTimeFormat, TimeFormatter.parseMillis(TimeFormatter.dateTimeFormat, location.getTime()));
        int locType = location.getLocType();
        LocationDbHelper.saveLocation(UserLocationInfo.create(lat, lng, timeString + "", EDJApp.getInstance().getMainModule().getServiceOrderIds()));
    }

    /**
     * retry true increments retryTimes within the cycle; false resets it to 1 and starts a new
     * cycle.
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
        // Armed after every request, including restarts, so each attempt gets its own 30 seconds.
        scheduleRetry();
    }

}
