/*
 * Builds up to two map markers for a trip's start and end addresses, each drawn from an
 * AddressPointInfoView that is filled in and then rendered to a bitmap. Callers first store
 * addresses, tip strings, flags and distance text through the setters. buildOptions then reads
 * that state, creates a fresh view for each marker and returns the marker options. The start view
 * also takes the nearby-driver info held by AppConstants.ORDER_SERVICE, and marker and line clicks
 * are not handled here.
 */
package cn.obbetor.android.client.module.maps;

import android.content.Context;
import android.text.TextUtils;

import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.model.beans.NearbyInfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址覆盖层
 */
public class AddressOverlay extends BaseOverlay {
    private String startTip;
    private String endTip;
    private LocationInfo startAddress;
    private LocationInfo endAddress;
    private String distanceText;
    private String minutesText;
    private Context context;
    private boolean showDistance;
    private boolean hasNearby;
    private boolean callMode;
    private boolean hasNoBusy;
    private boolean showFrom;
    private String tag;

    public AddressOverlay(BaiduMap baiduMap, Context context) {
        super(baiduMap);
        this.context = context;
    }

    public void setEndAddress(LocationInfo addr) {
        endAddress = addr;
    }

    public void setStartAddress(LocationInfo addr) {
        this.startAddress = addr;
    }

    public void setAddresses(LocationInfo startAddress, LocationInfo endAddress) {
        this.startAddress = startAddress;
        this.endAddress = endAddress;
    }

    public void setDistance(String distance, String minutes) {
        this.distanceText = distance;
        this.minutesText = minutes;
    }

    /**
     * The tip string and flags are passed unchanged to both point views; the last argument is
     * stored in hasNoBusy.
     */
    public void setStartTip(String startTip, boolean showDistance, boolean hasNearby, boolean callMode, boolean showLine) {
        this.startTip = startTip;
        this.showDistance = showDistance;
        this.hasNearby = hasNearby;
        this.callMode = callMode;
        this.hasNoBusy = showLine;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setShowFrom(boolean showFrom) {
        this.showFrom = showFrom;
    }

    public void setEndTip(String endTip) {
        this.endTip = endTip;
    }



    @Override
    public List<OverlayOptions> buildOptions() {
        List<OverlayOptions> options = new ArrayList<>();

        // A null address skips its marker, so the list holds zero, one or two options.
        if (startAddress != null) {
            AddressPointInfoView startAddressPointInfoView = new AddressPointInfoView(context);
            NearbyInfo nearbyInfo = AppConstants.ORDER_SERVICE.getNearbyInfo();
            // refresh must come last in the chain, because the bitmap taken by fromView shows the
            // view as it is at that moment.
            startAddressPointInfoView.setStart(true)
                    .setAddress(startAddress)
                    .setNearbyInfo(nearbyInfo)
                    .setVisible(showFrom)
                    .setTag(tag)
                    .setTip(startTip, showDistance, hasNearby, callMode, hasNoBusy).refresh();
            options.add(new MarkerOptions().position(startAddress.getLatLng())
                  .icon(BitmapDescriptorFactory.fromView(startAddressPointInfoView))
                  .zIndex(1));
        }

        // This clearing overwrites the stored fields, so after a build with an empty start tip the
        // end marker gets no distance text until setDistance is called again.
        if (TextUtils.isEmpty(startTip)) {
            //为空时，这两个字段都设置为空
            distanceText = "";
            minutesText = "";
        }

        if (endAddress != null) {
            AddressPointInfoView endAddressPointInfoView = new AddressPointInfoView(context);
            endAddressPointInfoView.setStart(false)
                    .setAddress(endAddress)
                    .setTip(endTip, showDistance, hasNearby, callMode, hasNoBusy)
                    .setDistance(distanceText, minutesText).refresh();
            // Same zIndex as the start marker, one above the fixed-icon markers of PointOverlay.
            options.add(new MarkerOptions().position(endAddress.getLatLng())
                  .icon(BitmapDescriptorFactory.fromView(endAddressPointInfoView))
                  .zIndex(1));
        }
        return options;
    }

    public LocationInfo getEndAddress() {
        return endAddress;
    }

    public LocationInfo getStartAddress() {
        return startAddress;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
