/*
 * Draws one place as a marker whose bitmap is an EPointInfoView holding the place name, a subtitle
 * and an icon. Callers chain setPlace and setIconStyle, and the marker options then come from
 * createOverlayOptions; adding them to the map is inherited.
 */
package cn.obbetor.android.client.module.maps.newmap;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import app.art.android.eplus.ui.util.DensityUtils;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.location.model.LocationInfo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;

public class PlaceMarkerOverlay extends OverlayManager {

    private LatLng position;
    private String subtitle;
    private String title;
    private Context context;
    private int iconStyle;

    public PlaceMarkerOverlay(BaiduMap baiduMap, Context context) {
        super(baiduMap);
        this.context = context;
    }

    /**
     * Drawable resource id passed to the view as its icon.
     */
    public PlaceMarkerOverlay setIconStyle(int iconRes) {
        this.iconStyle = iconRes;
        return this;
    }

    @Override
    public HashMap<String, OverlayOptions> createOverlayOptions() {
        // No options are made until there is a position, which needs a setPlace call with a
        // non-null place.
        if (this.position == null) {
            return null;
        }

        HashMap<String, OverlayOptions> options = new HashMap<String, OverlayOptions>();

        // The view is filled and refreshed before fromView turns it into the marker bitmap, so a
        // later change to the title or icon needs a new call.
        EPointInfoView infoWindow = new EPointInfoView(context);
        infoWindow
                .setAddressText(title)
                .setTipText(subtitle)
                .setIconRes(iconStyle).refreshViews();

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(position).icon(BitmapDescriptorFactory.fromView(infoWindow)).zIndex(1);

        // The key joins the current time with the options' hash, so repeated calls give a distinct
        // key for each marker made.
        options.put(System.currentTimeMillis() + "_" + markerOption.hashCode(), markerOption);

        if (!TextUtils.isEmpty(title)) {
           TextOptions txtOpt = new TextOptions().text(title).typeface(Typeface.DEFAULT_BOLD)
                    .fontSize(DensityUtils.dpToPx(context, 12.0f)).fontColor(context.getResources().getColor(R.color.color_09a6ed))
                    .position(position);
        }

        return options;
    }

    /**
     * A null place keeps the previous position and title; the subtitle is left unchanged.
     */
    public PlaceMarkerOverlay setPlace(LocationInfo locationInfo) {

        if (locationInfo != null) {

            this.position = locationInfo.getLatLng();
            this.title = locationInfo.getName();
        }

        return this;
    }

    private PlaceMarkerOverlay setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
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
