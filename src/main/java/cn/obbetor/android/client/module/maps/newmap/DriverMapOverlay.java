/*
 * Draws a driving order on a Baidu map: the pickup and drop-off markers, a moving driver marker,
 * and the map's own-location layer. Callers either push a full update through updateState or move
 * the driver directly with setDriverCoordinate; both keep the last accepted position in
 * lastPosition. The marker and the start and end places are drawn only for the Destination,
 * Completed1 and Completed states. In those states each new driver position is also handed to the
 * shared TracePlanner on a single background thread.
 */
package cn.obbetor.android.client.module.maps.newmap;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.obbetor.android.base.log.L;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DriverMapOverlay extends MapOverlayManager {

   private final int startIconRes = R.drawable.map_sign_start;
   private final int downIconRes = R.drawable.map_sign_down;
   private BaiduMap baiduMap;
   private EDJBaseMapView mapView;
   /**
    * Created on first use with a flat, centred icon at z-index 13; after that the same marker is
    * only moved.
    */
   private Marker driverMarker;
   private InfoWindow driverInfoWindow;

   /**
    * Last driver position accepted by updateState or setDriverCoordinate; compared against each
    * new position before redrawing.
    */
   private LatLng lastPosition;

   private LatLng lastPoint;

   private String lastTitle;

   private LocationInfo startLocation;

   private LocationInfo endLocation;

   private PlaceMarkerOverlay startMarker;

   private PlaceMarkerOverlay endMarker;

   private OrderStatus orderState;

   private Context context;

   private TraceOverlay overlayCallback;

   /**
    * Static, so one worker thread is shared by every instance; its single thread hands points to
    * TracePlanner one at a time, in the order they were submitted.
    */
   private static final ExecutorService TRACE_EXECUTOR = Executors.newSingleThreadExecutor();

   public DriverMapOverlay(EDJBaseMapView mapView, Context context) {
       super(mapView.getBaiduMap());
       baiduMap = mapView.getBaiduMap();

       this.mapView = mapView;
       this.context = context;
       // Runs last because it inflates a layout with context, which must already be assigned.
       initLocationLayer();
   }

   @Override
   public boolean onMarkerClick(Marker marker) {
       return false;
   }

   @Override
   public boolean onPolylineClick(Polyline polyline) {
       return false;
   }


   /**
    * Returns false and draws nothing when last is null; otherwise adds the marker once and moves
    * it to last on every call.
    */
   private boolean showDriverMarker(LatLng last) {
       if (last == null) {
           return false;
       }
       if (driverMarker == null) {
           OverlayOptions options = new MarkerOptions()
               .flat(true)
               .anchor(0.5F, 0.5F)
               .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_driver_coming))
               .position(last)
               .zIndex(13);

           driverMarker = (Marker) baiduMap.addOverlay(options);
       }
       driverMarker.setPosition(last);

       return true;
   }

   /**
    * A failure in setPosition is only printed, and the window is still hidden and shown again when
    * baiduMap is set.
    */
   private void updateDriverInfoWindow(LatLng last) {
       L.d("-------- mDriverInfoWindow is " + driverInfoWindow);
       if (driverInfoWindow != null) {
           try {
               driverInfoWindow.setPosition(last);
           } catch (Exception e) {
               e.printStackTrace();
           }

           if (baiduMap != null) {
               baiduMap.hideInfoWindow(driverInfoWindow);
               baiduMap.showInfoWindow(driverInfoWindow);
           }
       }
   }

   private void initLocationLayer() {

       View locationMarker =
           LayoutInflater.from(context).inflate(R.layout.sq_location_marker, null);

       BitmapDescriptorFactory.fromView(locationMarker);
       // Turns on the map's own-location layer; stopLocating turns it off again.
       baiduMap.setMyLocationEnabled(true);
   }

   private void showEndMarker() {
       if (endMarker == null) {
           endMarker = new PlaceMarkerOverlay(baiduMap, context);
       }
       // The PlaceMarkerOverlay is built once and reused, so each call only changes its place and
       // icon before adding its overlays again.
       endMarker.setPlace(endLocation).setIconStyle(downIconRes);
       endMarker.addOverlays();
   }

   private void showStartMarker() {
       if (startMarker == null) {
           startMarker = new PlaceMarkerOverlay(baiduMap, context);
       }
       startMarker.setPlace(startLocation).setIconStyle(startIconRes);
       startMarker.addOverlays();
   }


   public DriverMapOverlay setEndPoint(LocationInfo latLng) {
       endLocation = latLng;
       return this;
   }

   public DriverMapOverlay setStartPoint(LocationInfo latLng) {
       startLocation = latLng;
       return this;
   }

   public DriverMapOverlay setLastPosition(LatLng latLng) {
       lastPosition = latLng;
       return this;
   }

   /**
    * A null position leaves the location layer on and clears nothing.
    */
   public void stopLocating(LatLng last) {
       if (last == null) {
           return;
       }
       baiduMap.setMyLocationEnabled(false);
       if (overlayCallback != null) {
           overlayCallback.clearOverlays();
       }
   }

   public DriverMapOverlay setLastTitle(String lastTitle) {
       this.lastTitle = lastTitle;
       return this;
   }

   /**
    * 更新在路上的覆盖物，比如司机，开始地，结束地
    */
   public void updateState(OrderStatus state, final LocationInfo start, final LocationInfo end,
                           final LatLng last, String lastTitle) {
       // The state is stored before the null check, so a null state clears the stored state and
       // draws nothing.
       orderState = state;
       if (state == null) {
           return;
       }
       // The flags are all true for Destination, Completed1 and Completed, and all false for any
       // other state. In the other states positions are still stored, but nothing is drawn or
       // traced.
       boolean drawStatr = false, drawEnd = false, drawDriver = false;

       // 当前订单的状态, 需要重新绘制start和end
       if (OrderStatus.Destination.equals(state)
           || OrderStatus.Completed1.equals(state) || OrderStatus.Completed.equals(state)) {
           drawStatr = true;
           drawEnd = true;

       }

       // 当前订单状态, 需要重新清除和绘制司机
       if (OrderStatus.Destination.equals(state)
           || OrderStatus.Completed1.equals(state) || OrderStatus.Completed.equals(state)) {
           drawDriver = true;

       }


       // A stored start equal to the new one skips both the store and the redraw once drawn.
       if (start != null) {
           // The last clause redraws an unchanged start once the state first allows drawing,
           // because no marker exists yet.
           if (this.startLocation == null || !this.startLocation.equals(start)
               || (drawStatr && startMarker == null)) {

               setStartPoint(start);

               if (drawStatr) {
                   showStartMarker();
               }
           }
       }

       if (end != null) {
           // Same rule as the start: a changed end is stored, and it is drawn only when drawEnd is
           // set.
           if (this.endLocation == null || !this.endLocation.equals(end)
               || (drawEnd && endMarker == null)) {

               setEndPoint(end);

               if (drawEnd) {
                   showEndMarker();
               }

           }
       }

       if (last != null) {

           // Passes when there is no stored position, when it differs, or when latitude and
           // longitude match exactly. So a repeated driver position is stored and handed on again.
           if (this.lastPosition == null
               || !this.lastPosition.equals(last)
               || (last.latitude == this.lastPosition.latitude
                   && last.longitude == this.lastPosition.longitude)) {

               setLastPosition(last);

               if (drawDriver) {

                   showDriverMarker(this.lastPosition);

                   // The planner's work runs on TRACE_EXECUTOR instead of the calling thread; the
                   // node is built with type -1.
                   TRACE_EXECUTOR.execute(new Runnable() {
                       @Override
                       public void run() {
                           TracePlanner.getInstance().addPoint(new MapNode(last, -1));
                       }
                   });
               }
           }
       }

       if (!TextUtils.isEmpty(lastTitle)) {
           // An empty or null title never replaces the stored one. Because equalsIgnoreCase
           // returns false for a null argument, the first non-empty title is always stored.
           if (!lastTitle.equalsIgnoreCase(this.lastTitle)) {
               setLastTitle(lastTitle);
           }
       }
   }

   /**
    * Returns a fresh empty map on every call; MapOverlayManager declares no such method, so
    * nothing in the base reads it.
    */
   public HashMap<String, OverlayOptions> getOverlayOptions() {
       return new HashMap<String, OverlayOptions>();
   }

   /**
    * 地图更新司机的位置
    */
   public void setDriverCoordinate(Coordinate coordinate) {
       // Unlike updateState, this moves the marker whatever the order state is, and it feeds
       // nothing to the trace planner.
       final LatLng latLng = coordinate.toLatLng();
       if (latLng != null) {
           if (lastPosition == null
               || !this.lastPosition.equals(latLng)
               || (latLng.latitude == lastPosition.latitude
                   && latLng.longitude == lastPosition.longitude)) {
               setLastPosition(latLng);

               showDriverMarker(latLng);
           }

       }
   }

   public void previewRoute(Coordinate start, Coordinate end) {
       LatLng startLatLng = start.toLatLng();
   }

   public void setOrderState(OrderStatus s) {
       // Only records the state; nothing is redrawn until the next updateState.
       orderState = s;
   }

   void setMapViewEnabled(boolean isEnabled) {
       mapView.setEnabled(isEnabled);
   }
}
