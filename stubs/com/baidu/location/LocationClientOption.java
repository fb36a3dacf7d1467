// Stand-in for the map SDK's LocationClientOption (no registry serves it): the settings a LocationClient is given.
package com.baidu.location;

/**
 * The stub LocationClient reads only coorType and needAddress; the other settings, scanSpan
 * included, are kept but change nothing.
 */
public class LocationClientOption {
    String coorType = "gcj02";
    String prodName;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needDeviceDirect;
    boolean openGps;
    boolean onceLocation;
    int scanSpan;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
