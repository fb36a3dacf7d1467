package cn.obbetor.android.client.location.service;

import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.share.ShareListener;

public interface LocationService extends ShareListener {

    /**
     * start location
     */
    void start();

    /**
     * stop location
     */
    void stop();

    /**
     * save last request location time
     */
    void saveLastLocationTime();

    /**
     * get city id of the last city query
     */
    String getCityId();

    /**
     * get lastest location info, null after a failed location
     */
    LocationInfo getLastLocation();

    /**
     * get selected address
     */
    LocationInfo getSelectedLocation();

    /**
     * is locating now
     */
    boolean isLocating();

    /**
     * get provider name
     */
    String getProviderName();

    /**
     * set selected address
     *
     * @param info
     */
    void setSelectedAddress(LocationInfo info, boolean reqCityName, int mode, boolean changeCity);

    /**
     * request location
     *
     * @param callbackId
     */
    void requestLocation(Integer callbackId);

    /**
     * cancel call requestlocation
     *
     * @param callbackId
     */
    void cancelLocation(Integer callbackId);

    /**
     * for debug event location
     *
     * @param default_lati
     * @param default_long
     */
    void updateLocation(double default_lati, double default_long);

    /**
     * if coordinate out of china
     *
     * @param lat
     * @param lng
     */
    boolean isOutOfChina(double lat, double lng);

}
