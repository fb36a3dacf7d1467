// Stand-in for the map SDK's BDLocation (no registry serves it): one position fix with its type, accuracy, time and address.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private int locType;
    private float radius;
    private float speed;
    private float direction = -1;
    private String time;
    private String coorType;
    private String networkLocationType;
    private int operators;
    private String locationID;
    private Address address;

    BDLocation(double latitude, double longitude, int locType, float radius, String time, String coorType,
               String networkLocationType, String locationID, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.radius = radius;
        this.time = time;
        this.coorType = coorType;
        this.networkLocationType = networkLocationType;
        this.locationID = locationID;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Speed and operators are never set in this stub, so they always read 0, and direction always
     * reads -1; the SDK fills them from the fix.
     */
    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    /** The fix time as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getNetworkLocationType() {
        return networkLocationType;
    }

    public int getOperators() {
        return operators;
    }

    public String getLocationID() {
        return locationID;
    }

    public Address getAddress() {
        return address;
    }

    public String getCity() {
        return address == null ? null : address.city;
    }

    public String getCityCode() {
        return address == null ? null : address.cityCode;
    }

    public String getStreet() {
        return address == null ? null : address.street;
    }
}
