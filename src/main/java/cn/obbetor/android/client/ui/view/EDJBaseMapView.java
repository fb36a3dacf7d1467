/*
 * Hosts a Baidu MapView with relocation, region and tool controls inflated from view_edj_mapview,
 * and holds map moves back until the map is both loaded and resumed. postRunnable queues a task
 * after a 10 ms delay. runPendingRunnables drains the queue one task per pass, but only while
 * mapLoaded (set by onMapLoaded) and resumed (set by resumeMap, cleared by pauseMap) are both
 * true. Tasks queued earlier therefore wait for whichever of those comes last, and none run until
 * resumeMap has been called. setMapPadding shifts the map centre and the location mark, and stores
 * paddings that fitBounds later subtracts.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import app.art.android.eplus.ui.util.DensityUtils;
import app.art.android.eplus.util.storage.FileStore;
import app.art.android.eplus.thread.TaskScheduler;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.location.event.LocationRetryEvent;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.model.beans.Size;
import cn.obbetor.android.client.module.maps.LocationMarkInfoView;
import cn.obbetor.android.client.module.order.ui.driver.HomeDiscoveryAdView;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.util.MapUtils;
import cn.obbetor.android.client.util.ScreenUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EDJBaseMapView extends RelativeLayout implements BaiduMap.OnMapLoadedCallback {

    public EDJLocationView locationView;
    protected MapView mapView;
    @ViewMapping(R.id.btn_relocation)
    protected View relocationButton;
    @ViewMapping(R.id.img_relocation)
    protected ImageView relocationImage;
    @ViewMapping(R.id.pb_relocation)
    protected View relocationProgress;
    @ViewMapping(R.id.btn_region_type)
    protected View regionTypeButton;
    @ViewMapping(R.id.img_region_type)
    protected ImageView regionTypeImage;
    @ViewMapping(R.id.map_tools)
    protected RelativeLayout mapTools;

    protected static final int DEFAULT_ZOOM = 19;

    protected BaiduMap baiduMap;

    /**
     * Queue of map tasks waiting for the map to be loaded and resumed. It is guarded by its own
     * monitor, appended to by postRunnable and drained from the front by runPendingRunnables.
     */
    private final List<Runnable> pendingRunnables = new ArrayList<>();

    protected Context context;

    protected Handler handler = new Handler();

    protected UiSettings uiSettings;
    /**
     * The two gates for runPendingRunnables: mapLoaded turns true once in onMapLoaded, while
     * resumed follows resumeMap and pauseMap.
     */
    private boolean mapLoaded = false;
    private boolean resumed = false;
    /**
     * Chooses where moveToCurrentLocation reads the position from.
     */
    public boolean useDriverMap;

    protected LocationMarkInfoView locationMarkInfo;

    public  HomeDiscoveryAdView  discoveryAdView;
    public  View bottomButtonLayout;
    /**
     * Pixel paddings stored by setMapPadding, including its fixed 40dp and 30dp extras. Both stay
     * 0 until setMapPadding runs, and fitBounds subtracts them from the view height.
     */
    private int topPadding;
    private int bottomPadding;
    public EDJBaseMapView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    /**
     * Runs at most one task per call, the oldest, and removes it before running it. It then
     * reposts itself after 10 ms while tasks remain, so three queued tasks run on three passes
     * about 10 ms apart. Each task runs while both this view and the queue are locked. If either
     * gate is false nothing runs, and the queue waits for onMapLoaded or resumeMap to call this
     * again.
     */
    private synchronized void runPendingRunnables() {
        if (!mapLoaded || !resumed) {
            return;
        }
        synchronized (pendingRunnables) {
            if (pendingRunnables.size() > 0) {
                Runnable pendingRunnable = pendingRunnables.get(0);
                if (pendingRunnable != null) {
                    pendingRunnables.remove(pendingRunnable);

                    // The log shows only the part of toString from the last '@', so separate tasks
                    // can be told apart.
                    String flag = pendingRunnable.toString();
                    DebugView.log("rm runnable= " + flag.substring(flag.lastIndexOf("@")));
                    pendingRunnable.run();
                }
            }
        }
        if (pendingRunnables.size() > 0) {
            EDJBaseMapView.this.postDelayed(new Runnable() {

                @Override
                public void run() {
                    runPendingRunnables();
                }
            }, 10);
        }
    }

    public void setLocationMarkTopMargin(int topMargin) {
        // LayoutParams here is RelativeLayout.LayoutParams. New wrap-content params are used when
        // the mark has none yet; the top margin is set and the other three are reset to 0.
        LayoutParams  params = (LayoutParams) locationMarkInfo.getLayoutParams();
        if (null == params) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(0, topMargin, 0, 0);
        locationMarkInfo.setLayoutParams(params);
    }

    public void setToolsBottomMargin(int bottomMargin) {
        // Keeps the other three margins and replaces only the bottom one; mapTools must already
        // have layout params.
        LayoutParams params = (LayoutParams) mapTools.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
        mapTools.setLayoutParams(params);
    }

    public void resetZoom() {
        // Changes only the zoom to DEFAULT_ZOOM and leaves the centre where it is.
        MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(DEFAULT_ZOOM).build());
        baiduMap.setMapStatus(status);
    }

    public BaiduMap getBaiduMap() {
        // Fetches the map lazily if it was never set and a MapView exists; otherwise returns the
        // cached one, which may be null.
        if (null == baiduMap && null != mapView) {
            baiduMap = mapView.getMap();
        }
        return baiduMap;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void applyCustomStyle() {
        // The style file lives under the storage root in obbeTor/custom_map_config.sty. A missing
        // file, or one of 10 bytes or less, is treated as absent and copied again from the assets.
        // Failures opening the asset are printed and ignored.
        File file = new File(FileStore.getStorageRoot(BaseApplication.getGlobalContext()) + File.separator + "obbeTor", "custom_map_config.sty");
        if (!file.exists() || file.length() <= 10) {
            try {
                FileStore.saveStreamAsync(BaseApplication.getGlobalContext(), null, "custom_map_config.sty", BaseApplication.getGlobalContext().getAssets().open("custom_map_config.sty"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Checked again after the copy request, so the style path is set only when a file of more
        // than 10 bytes exists at this moment.
        if (file.exists() && file.length() > 10) {

            mapView.setMapCustomStylePath(file.getAbsolutePath());
        }
    }

    public void  destroyMap() {
        mapView.onDestroy();
    }

    public void pauseMap() {
        mapView.onPause();
        // With resumed false, queued tasks wait until resumeMap is called.
        resumed = false;
    }

    public void resumeMap() {
        mapView.onResume();
        resumed = true;
        // Drains tasks queued while paused, provided the map has already loaded.
        runPendingRunnables();
    }

    public void hideLocationMark() {
        locationMarkInfo.setVisibility(View.GONE);
    }

    public void alignToolsLeft() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mapTools.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mapTools.setLayoutParams(params);
    }

    public void alignToolsRight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mapTools.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mapTools.setLayoutParams(params);
    }

    public EDJBaseMapView(Context context, AttributeSet attrs, boolean useDriverMap) {
        super(context, attrs);
        this.context = context;
        // Inflates into this view; the @ViewMapping fields are then assigned here by findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_edj_mapview, this);
        mapView = findViewById(R.id.map_view);
        relocationButton = findViewById(R.id.btn_relocation);
        relocationImage = findViewById(R.id.img_relocation);
        relocationProgress = findViewById(R.id.pb_relocation);
        regionTypeButton = findViewById(R.id.btn_region_type);
        regionTypeImage = findViewById(R.id.img_region_type);
        mapTools = findViewById(R.id.map_tools);
        locationMarkInfo = findViewById(R.id.view_location_mark);
        discoveryAdView =  findViewById(R.id.layout_discovery_ad);
        bottomButtonLayout=  findViewById(R.id.layout_button_bottom);

        // baiduMap and uiSettings must be set before initMap, which uses both.
        baiduMap = mapView.getMap();
        uiSettings = baiduMap.getUiSettings();

        this.useDriverMap = useDriverMap;

        // Order: apply the style file, configure the map, hide the region controls, then queue a
        // move to the current location.
        applyCustomStyle();
        initMap();
        hideRegionButtons();
        moveToCurrentLocation();

        // Uses the same file path as applyCustomStyle. The custom style is switched on only if the
        // file exists at this point, whatever its size.
        String configPath = FileStore.getStorageRoot(getContext()) + File.separator + "obbeTor" + File.separator + "custom_map_config.sty";
        File configFile = new File(configPath);
        if (configFile.exists()) {
            EdjLogger.debug("EDJBaseMapView", "config exists");
            mapView.setMapCustomStyleEnable(true);
        } else {
            EdjLogger.debug("EDJBaseMapView", "config not exists");
        }
    }

    @Override
    public void onMapLoaded() {
        // Registered in initMap via setOnMapLoadedCallback; opens the load gate and drains any
        // tasks already queued.
        mapLoaded = true;
        runPendingRunnables();
    }

    public void setLocationView(EDJLocationView locationView) {
        setLocationView(locationView, false);
    }

    /**
     * Swaps the relocation controls for the ones owned by the given EDJLocationView. It then
     * reapplies the hiding and the location move, since useDriverMap may have changed. The
     * one-argument overload passes false.
     */
    public void setLocationView(EDJLocationView locationView, boolean useDriverMap) {
        this.locationView = locationView;
        this.useDriverMap = useDriverMap;
        relocationButton = locationView.relocationView;
        relocationImage = locationView.relocationIcon;
        relocationProgress = locationView.relocationProgress;
        hideRegionButtons();
        moveToCurrentLocation();
    }

    public void hideRegionButtons() {
        regionTypeButton.setVisibility(View.GONE);
        locationMarkInfo.setVisibility(View.GONE);
        discoveryAdView.setVisibility(View.GONE);
    }

    /**
     * The driver map uses the last located position. Otherwise the selected location is used,
     * falling back to the cached current address when none is selected. With no location or no
     * LatLng nothing is queued; otherwise an animated move is queued and runs only after the map
     * is loaded and resumed.
     */
    public void moveToCurrentLocation() {
        LocationInfo locationInfo = null;
        if (useDriverMap) {
            locationInfo =	AppConstants.API_SERVICE.getLastLocation();
        } else {
            locationInfo = AppConstants.API_SERVICE.getSelectedLocation();
            if(locationInfo==null){
                locationInfo = LocationCache.getInstance().getCurrentAddress();
            }
        }
        final LatLng latlng = (locationInfo != null) ? locationInfo.getLatLng() : null;
        if (latlng != null) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    MapUtils.moveToPoint(mapView, latlng, true);
                }
            });
        }
    }

    public void postRunnable(final Runnable runnable) {

        // The add and the drain happen inside a task that TaskScheduler runs 10 ms later, so queue
        // order follows the order in which those delayed tasks run.
        TaskScheduler.postDelayed(() -> {
            synchronized (pendingRunnables) {
                pendingRunnables.add(runnable);
                String flag = runnable.toString();
                DebugView.log("add runnable= " + flag.substring(flag.lastIndexOf("@")));
            }
            runPendingRunnables();
        }, 10);
    }

    public void moveToLatLng(LatLng latLng, Boolean isZoom, Boolean animated) {
        // Any exception, including a NullPointerException from unboxing a null isZoom, is printed
        // and swallowed.
        try {
            if (isZoom) {
                MapUtils.moveToPointZoom17(mapView, latLng, animated);
            } else {
                MapUtils.moveToPoint(mapView, latLng, animated);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fitBounds(List<LatLng> latLngs, LatLng centre, Boolean animated) {
        // The fit area is the view minus the stored paddings: a 1080x1000 view with topPadding 200
        // and bottomPadding 150 fits into 1080x650.
        MapUtils.fitPointsWithPadding(mapView, latLngs, centre, new Size(getWidth(), getHeight() - getTopPadding() - getBottomPadding()), animated);
    }

    protected void initMap() {
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

        // The child at index 1 is hidden only if it is an ImageView or ZoomControls; any other
        // child there is left alone.
        View zoomView = mapView.getChildAt(1);
        if (zoomView instanceof ImageView || zoomView instanceof ZoomControls) {
            zoomView.setVisibility(View.GONE);
        }

        baiduMap.setTrafficEnabled(false);
        baiduMap.setBuildingsEnabled(false);
        baiduMap.setOnMapLoadedCallback(this);

        MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(DEFAULT_ZOOM).build());
        baiduMap.setMapStatus(status);

        // Tilt and rotate gestures are off, so the map stays flat and north-up.
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        baiduMap.setMyLocationEnabled(true);
    }

    public void moveToLocation(final Integer locationType) {
        // Returns at once while a location request is already running.
        if (AppConstants.API_SERVICE.isLocating()) return;

        try {
            // Nearby info is cleared before the network check, so it is cleared even when no
            // request is made.
            AppConstants.ORDER_SERVICE.setNearbyInfo(null);
            boolean isOk = ScreenUtil.isNetworkAvailable(EDJApp.getInstance());
            // Without a network, a LocationRetryEvent carrying the same type is posted instead of
            // a request.
            if (!isOk) {
                LocationRetryEvent event = new LocationRetryEvent(locationType);
                AppConstants.GLOBAL_EVENT_BUS.post(event);
                return;
            }
            AppConstants.API_SERVICE.requestLocation(locationType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The stored paddings get fixed extras, but the map centre and the mark use the raw arguments.
     * Example: measured height 1000, top 200 and bottom 100 give Y = 700 / 2 + 200 = 550, centred
     * horizontally on the screen width. markPadding is then 350 minus 88dp (264 px at density 3) =
     * 86, so the mark's top margin is 286. Before the first measure the height is 0 and these
     * values go negative.
     */
    public void setMapPadding(int topPadding, int bottomPadding) {
        EdjLogger.forTag("setMapPadding").debug("setMapPadding--top" + topPadding+"--bottom"+bottomPadding);

        this.topPadding = DensityUtils.dpToPx(context, 40.0F) + topPadding;
        this.bottomPadding = DensityUtils.dpToPx(context, 30.0F) + bottomPadding;
        int Y = (getMeasuredHeight() - topPadding - bottomPadding) / 2 + topPadding;
        Point point = new Point(ScreenUtil.getScreenWidth(context) / 2, Y);
        MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().targetScreen(point).build());

        baiduMap.setMapStatus(status);
        int markPadding = (getMeasuredHeight() - topPadding - bottomPadding) / 2 - DensityUtils.dpToPx(context, 88.0F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationMarkInfo.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(0, topPadding + markPadding, 0, 0);
        locationMarkInfo.setLayoutParams(params);
    }
    public void showLocationMark() {
        locationMarkInfo.setVisibility(View.VISIBLE);
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Turns zoom and scroll gestures on or off, and shows or hides the attached location view
        // along with them.
        uiSettings.setZoomGesturesEnabled(enabled);
        uiSettings.setScrollGesturesEnabled(enabled);
        if (locationView != null) {
            locationView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

}
