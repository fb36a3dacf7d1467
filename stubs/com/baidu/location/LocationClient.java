// Stand-in for the map SDK's LocationClient (no registry serves it): start() and requestLocation() report one network fix to the listeners on the main looper; the position is the system property stub.location ("lat,lng") or a default spot in Beijing, its address, city and city code those of the nearest place of the place table (StubPlaces).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StubPlaces;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    private static final double DEFAULT_LAT = 39.908722;
    private static final double DEFAULT_LNG = 116.397496;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        report();
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** 0 when a fix is on its way, 1 when the client is not started, 2 when no listener is registered. */
    public int requestLocation() {
        if (!started) return 1;
        if (listeners.isEmpty()) return 2;
        report();
        return 0;
    }

    private void report() {
        mainHandler.post(() -> {
            if (!started) return;
            BDLocation location = currentFix();
            for (BDAbstractLocationListener l : listeners) {
                l.onReceiveLocation(location);
            }
        });
    }

    private BDLocation currentFix() {
        double lat = DEFAULT_LAT, lng = DEFAULT_LNG;
        String setting = System.getProperty("stub.location");
        if (setting != null) {
            String[] parts = setting.split(",");
            try {
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } catch (RuntimeException e) {
                lat = DEFAULT_LAT;
                lng = DEFAULT_LNG;
            }
        }
        PoiInfo place = StubPlaces.nearest(lat, lng);
        Address address = option.needAddress ? new Address(place.address, place.city, StubPlaces.cityCode(place.city), place.area,
                place.address.substring(place.address.indexOf(place.area) + place.area.length())) : null;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return new BDLocation(lat, lng, BDLocation.TypeNetWorkLocation, 40.0f, time, option.coorType, "wf",
                "stub-" + System.currentTimeMillis(), address);
    }
}
