/*
 * Keeps the device location and the user-selected map location, persisting each as Gson JSON in
 * the app config preferences and restoring both when the singleton is built. The constructor
 * registers the instance on the global event bus. For each LocationSourceEvent, onLocationChanged
 * runs on the main thread, pulls fresh values from API_SERVICE, stores the changed ones and posts
 * follow-up events. getCurrentAddress prefers the map location over the device location.
 */
package cn.obbetor.android.client.order.submit;

import android.text.TextUtils;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.event.LocationErrorEvent;
import cn.obbetor.android.client.location.event.LocationSourceEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.event.EstimateResultEvent;

public class LocationCache {
    private static LocationCache instance;
    /**
     * lastLocation is the current address last seen by onLocationChanged and is used to detect a
     * change of city.
     */
    private LocationInfo mapAddress, locationAddress, lastLocation = null;

    private LocationCache() {
        super();
        mapAddress = loadMapAddress();
        locationAddress = loadLocationAddress();
        AppConstants.GLOBAL_EVENT_BUS.register(this);
    }

    private LocationInfo loadLocationAddress() {
        return readAddress("location_address");
    }

    private LocationInfo loadMapAddress() {
        return readAddress("map_address");
    }

    /**
     * Synchronized so that one instance is built and registered on the bus.
     */
    public static synchronized LocationCache getInstance() {
        if (instance == null) {
            instance = new LocationCache();
        }
        return instance;
    }

    public LocationInfo getCurrentAddress() {
        if (mapAddress != null) {
            return mapAddress;
        } else {
            return locationAddress;
        }
    }

    public LocationInfo getLocationAddress() {
        return locationAddress;
    }

    public LocationInfo getMapAddress() {
        return mapAddress;
    }

    private void saveLocationAddress(LocationInfo locationInfo) {
        persistAddress("location_address", locationInfo);
    }

    private void saveMapAddress(LocationInfo locationInfo) {
        persistAddress("map_address", locationInfo);
    }


    @Event(runOn = ThreadType.MAIN)
    public void onLocationChanged(LocationSourceEvent event) {
        if (event == null) {
            return;
        }
        LocationInfo newLocation = AppConstants.API_SERVICE.getLastLocation();
        // Locations without a city id are ignored. The comparison is by reference, so a new object
        // with equal fields is still saved.
        if (newLocation != null && !TextUtils.isEmpty(newLocation.cityId)) {
            if (locationAddress != newLocation) {
                saveLocationAddress(newLocation);
                locationAddress = newLocation;
            }
        }

        LocationInfo newMapLocation = AppConstants.API_SERVICE.getSelectedLocation();
        if (newMapLocation != null && !TextUtils.isEmpty(newMapLocation.cityId)) {
            if (mapAddress != newMapLocation) {
                saveMapAddress(newMapLocation);
                mapAddress = newMapLocation;

                // A changed map location also posts a LocationErrorEvent with argument 1 after
                // saving it.
                AppConstants.GLOBAL_EVENT_BUS.post(new LocationErrorEvent(1));
            }
        }

        LocationInfo currentLocation = getCurrentAddress();
        // lastLocation is updated whenever the current address object changes, but an
        // EstimateResultEvent is posted only when the city id differs. On the first pass lastCity
        // is the empty string, so any address with a non-empty city id triggers the event.
        if (currentLocation != null && currentLocation != lastLocation) {
            String lastCity = (lastLocation != null) ? lastLocation.cityId : "";
            if (!lastCity.equals(currentLocation.cityId)) {
                // the city of the current address differs from the last one
                AppConstants.GLOBAL_EVENT_BUS.post(new EstimateResultEvent(currentLocation));
            }
            lastLocation = currentLocation;
        }

    }

    private void persistLocation(LocationInfo locationInfo) {
        AppConstants.APP_CONFIG_PREFS.edit()
                .putString("jike_location_address", AppConstants.GSON.toJson(locationInfo)).commit();
    }

    private void persistAddress(String key, LocationInfo locationInfo) {
        // commit writes synchronously on the calling thread, which is the main thread for saves
        // driven by events.
        AppConstants.APP_CONFIG_PREFS.edit().putString(key, AppConstants.GSON.toJson(locationInfo)).commit();
    }

    /**
     * A missing or empty entry, or JSON that Gson cannot parse, yields null; parse errors are only
     * printed.
     */
    private LocationInfo readAddress(String key) {
        try {
            String addressString = AppConstants.APP_CONFIG_PREFS.getString(key, null);
            if (TextUtils.isEmpty(addressString)) {
                return null;
            } else {
                return AppConstants.GSON.fromJson(addressString, LocationInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
