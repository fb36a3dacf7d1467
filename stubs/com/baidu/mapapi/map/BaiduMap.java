// Stand-in for the map SDK's BaiduMap (no registry serves it): holds what the app puts on the map (overlays, info windows, camera, location data, listeners) and calls the listeners when the camera changes or the map is tapped.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    private static final LatLng DEFAULT_TARGET = new LatLng(39.914935, 116.403119);

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private final List<InfoWindow> infoWindows = new CopyOnWriteArrayList<>();
    private final List<OnMarkerClickListener> markerClickListeners = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus mapStatus = new MapStatus(DEFAULT_TARGET, 12f, null, null);
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapTouchListener touchListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean loaded;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private boolean buildingsEnabled = true;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---- overlays ----

    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null) return null;
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public final List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        if (options == null) return added;
        for (OverlayOptions o : options) {
            added.add(addOverlay(o));
        }
        return added;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes every overlay and info window. */
    public final void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        hideInfoWindow();
    }

    // ---- info windows ----

    public final void showInfoWindow(InfoWindow infoWindow) {
        showInfoWindow(infoWindow, true);
    }

    public final void showInfoWindow(InfoWindow infoWindow, boolean hideOthers) {
        if (infoWindow == null) return;
        if (hideOthers) hideInfoWindow();
        infoWindows.remove(infoWindow);
        infoWindows.add(infoWindow);
        if (mapView != null) mapView.attachInfoWindow(infoWindow);
    }

    public final void hideInfoWindow() {
        for (InfoWindow w : infoWindows) {
            hideInfoWindow(w);
        }
    }

    public final void hideInfoWindow(InfoWindow infoWindow) {
        if (infoWindow == null) return;
        infoWindows.remove(infoWindow);
        if (mapView != null) mapView.detachInfoWindow(infoWindow);
    }

    public final List<InfoWindow> getAllInfoWindows() {
        return new ArrayList<>(infoWindows);
    }

    // ---- camera ----

    public final MapStatus getMapStatus() {
        return withWindow(mapStatus);
    }

    public final void setMapStatus(MapStatusUpdate update) {
        apply(update, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * Both this and setMapStatus move the camera at once with no animation, unlike the SDK's
     * animated move, and both report the developer-animation reason.
     */
    public final void animateMapStatus(MapStatusUpdate update) {
        apply(update, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * durationMs is ignored in this stub; the change is applied at once.
     */
    public final void animateMapStatus(MapStatusUpdate update, int durationMs) {
        apply(update, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
    }

    private void apply(MapStatusUpdate update, int reason) {
        if (update == null) return;
        MapStatus before = mapStatus;
        MapStatus after = update.change.apply(before, width(), height());
        moveTo(before, withWindow(after), reason);
    }

    /** Stores the new status, and lets the status-change listener see start, change and finish on the main looper. */
    private void moveTo(final MapStatus before, final MapStatus after, final int reason) {
        mapStatus = after;
        relayoutInfoWindows();
        final OnMapStatusChangeListener l = statusChangeListener;
        if (l == null) return;
        mainHandler.post(() -> {
            l.onMapStatusChangeStart(before);
            l.onMapStatusChangeStart(before, reason);
            l.onMapStatusChange(after);
            l.onMapStatusChangeFinish(after);
        });
    }

    /** Info-window views follow their positions on the next layout pass (posted, so any thread may move the camera). */
    private void relayoutInfoWindows() {
        if (mapView != null && !infoWindows.isEmpty()) mainHandler.post(mapView::requestLayout);
    }

    private MapStatus withWindow(MapStatus s) {
        WinRound r = new WinRound();
        r.right = width();
        r.bottom = height();
        return new MapStatus(s.target, s.zoom, s.targetScreen, r);
    }

    public final Projection getProjection() {
        return new Projection(mapStatus, width(), height());
    }

    /** The map view's size, or the screen's while the view is not laid out yet. */
    private int width() {
        if (mapView == null) return 0;
        return mapView.getWidth() > 0 ? mapView.getWidth() : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        if (mapView == null) return 0;
        return mapView.getHeight() > 0 ? mapView.getHeight() : mapView.getResources().getDisplayMetrics().heightPixels;
    }

    // ---- settings ----

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Traffic, buildings and the my-location settings below are only stored; this stub draws no
     * traffic, building or location layer, which the SDK does.
     */
    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public final void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    /**
     * Reorders nothing in this stub: it only returns true when both layers are non-null.
     */
    public final boolean switchLayerOrder(MapLayer first, MapLayer second) {
        return first != null && second != null;
    }

    // ---- my location layer ----

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public final void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        setMyLocationConfiguration(configuration);
    }

    // ---- listeners ----

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public final void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.remove(listener);
    }

    /** The callback runs on the main looper once the map view is attached (at once if it already is). */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) postLoaded();
    }

    /**
     * The stub counts the map as loaded once the view is attached, whereas the SDK waits for the
     * map itself to finish loading.
     */
    void onViewAttached() {
        if (!loaded) {
            loaded = true;
            postLoaded();
        }
    }

    private void postLoaded() {
        final OnMapLoadedCallback c = loadedCallback;
        if (c != null) mainHandler.post(c::onMapLoaded);
    }

    // ---- touch, called by MapView ----

    void dispatchTouch(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
    }

    /** A finger drag begins: the status-change listener gets its start (reason: gesture). */
    void dragStart() {
        final MapStatus at = mapStatus;
        post(l -> {
            l.onMapStatusChangeStart(at);
            l.onMapStatusChangeStart(at, OnMapStatusChangeListener.REASON_GESTURE);
        });
    }

    /** Moves the camera by a finger drag of dx, dy pixels; the listener gets onMapStatusChange. */
    void dragBy(float dx, float dy) {
        // Only the scroll setting is honoured; the stub has no pinch zoom, rotate or overlook
        // gestures, which the SDK offers.
        if (!uiSettings.scrollGestures) return;
        Projection p = getProjection();
        Point c = p.toScreenLocation(mapStatus.target);
        LatLng target = p.fromScreenLocation(new Point(Math.round(c.x - dx), Math.round(c.y - dy)));
        final MapStatus after = withWindow(new MapStatus.Builder().target(target).over(mapStatus));
        mapStatus = after;
        relayoutInfoWindows();
        post(l -> l.onMapStatusChange(after));
    }

    /** The drag ends: the listener gets onMapStatusChangeFinish. */
    void dragEnd() {
        final MapStatus at = mapStatus;
        post(l -> l.onMapStatusChangeFinish(at));
    }

    private void post(final java.util.function.Consumer<OnMapStatusChangeListener> call) {
        final OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) mainHandler.post(() -> call.accept(l));
    }

    /** A tap at x, y: the top-most marker under it gets the marker listeners. */
    boolean tap(float x, float y) {
        Projection p = getProjection();
        Marker hit = null;
        for (Overlay o : overlays) {
            if (!(o instanceof Marker) || !((Marker) o).clickable || ((Marker) o).position == null) continue;
            Marker m = (Marker) o;
            if (contains(p, m, x, y) && (hit == null || m.zIndex >= hit.zIndex)) hit = m;
        }
        if (hit != null) {
            for (OnMarkerClickListener l : markerClickListeners) {
                if (l.onMarkerClick(hit)) break;
            }
            return true;
        }
        return false;
    }

    private static boolean contains(Projection p, Marker m, float x, float y) {
        Point at = p.toScreenLocation(m.position);
        // Without a loadable icon bitmap, the stub hit-tests a 60 by 60 pixel box placed by the
        // anchor.
        int w = 60, h = 60;
        android.graphics.Bitmap b = m.icon == null ? null : m.icon.getBitmap();
        if (b != null) {
            w = b.getWidth();
            h = b.getHeight();
        }
        float left = at.x - m.anchorX * w;
        float top = at.y - m.anchorY * h;
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }

    // ---- listener types ----

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Unlike the SDK, BaiduMap here has no setter for this listener, so polyline taps reach
     * nobody.
     */
    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
