// Stand-in for the map SDK's MapView (no registry serves it): a plain FrameLayout that owns a BaiduMap, hosts its info-window views and turns taps and drags into map events.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.IdentityHashMap;
import java.util.Map;

public final class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Map<InfoWindow, View> infoWindowViews = new IdentityHashMap<>();
    private boolean zoomControlsShown = true;
    private boolean scaleControlShown = true;
    private String customStylePath;
    private boolean customStyleEnabled;
    private boolean destroyed;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This and the other lifecycle calls below do nothing in the stub, except onDestroy, which
     * clears the map; the SDK's MapView uses them to run and release the map.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    /** Metres shown by the scale bar at the current zoom (the SDK's scale steps, 5 m at zoom 21 up to 2000 km at zoom 3). */
    public int getMapLevel() {
        int[] metres = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 200,
                100, 50, 20, 10, 5};
        int zoom = Math.round(map.getMapStatus().zoom);
        return metres[Math.max(0, Math.min(metres.length - 1, zoom - 3))];
    }

    /**
     * Zoom and scale controls, like the custom style below, are only stored; the stub draws none
     * of them.
     */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void setMapCustomStylePath(String path) {
        customStylePath = path;
    }

    public void setMapCustomStyleEnable(boolean enable) {
        customStyleEnabled = enable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.onViewAttached();
    }

    // ---- info windows: the view (or the image) is a child placed above its position ----

    void attachInfoWindow(InfoWindow w) {
        View v = w.view;
        if (v == null && w.bitmapDescriptor != null) {
            android.widget.ImageView image = new android.widget.ImageView(getContext());
            image.setImageBitmap(w.bitmapDescriptor.getBitmap());
            if (w.listener != null) {
                final InfoWindow.OnInfoWindowClickListener l = w.listener;
                image.setOnClickListener(x -> l.onInfoWindowClick());
            }
            v = image;
        }
        if (v == null) return;
        if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        infoWindowViews.put(w, v);
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void detachInfoWindow(InfoWindow w) {
        View v = infoWindowViews.remove(w);
        if (v != null && v.getParent() == this) removeView(v);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection p = map.getProjection();
        for (Map.Entry<InfoWindow, View> e : infoWindowViews.entrySet()) {
            if (e.getKey().position == null) continue;
            View v = e.getValue();
            Point at = p.toScreenLocation(e.getKey().position);
            int l = at.x - v.getMeasuredWidth() / 2;
            int t = at.y - v.getMeasuredHeight() + e.getKey().yOffset;
            v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
        }
    }

    // ---- touch: every event goes to the touch listener; a drag pans the map, a tap clicks a marker or polyline ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only one-finger drags and taps are handled; pinch and double-tap zoom, which the SDK
     * supports, do nothing here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                    map.dragStart();
                }
                if (dragging) {
                    map.dragBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.dragEnd();
                } else {
                    // A tap only tries markers here; polylines get no click.
                    map.tap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.dragEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
