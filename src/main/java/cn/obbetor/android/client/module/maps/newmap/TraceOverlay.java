/*
 * Draws three node lists from TracePlanner (remainTrace, driverTrace and feeTrace) on a Baidu map
 * as textured polylines. A rotating car marker sits on the map with a fee info window above it.
 * loadTraceData must run first: it resets traceIndex, refreshes the planner and reads the three
 * lists, then posts moveCarToCurrent to Globals.UI_HANDLER, which redraws them and places the car.
 * The advance methods increment traceIndex, drop remainTrace's head and reposition the car; some
 * redraw lines and one does not. The overlay lists, car marker and info window are created lazily
 * on first need and then reused.
 */
package cn.obbetor.android.client.module.maps.newmap;

import android.content.Context;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.log.L;
import cn.obbetor.android.client.R;

import app.art.android.eplus.ui.util.DensityUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TraceOverlay extends MapOverlayManager {
    /**
     * Holds the value most recently passed to setRouteFocus.
     */
    boolean focused = false;
    private Context context;
    private List<Overlay> feeOverlays;
    private List<Overlay> remainOverlays;
    private List<Overlay> extraOverlays;
    private List<Overlay> driverOverlays;
    private Marker carMarker;
    /**
     * Reset to 0 by loadTraceData and increased by one on each advance call.
     */
    private int traceIndex;
    private List<MapNode> driverTrace;
    /**
     * dropFirstPoint removes this list's head on each advance, so its first element is the car's
     * preferred position.
     */
    private List<MapNode> remainTrace;
    private List<MapNode> feeTrace;
    /**
     * Only showInfoWindowAt creates this; afterwards it is moved, and showFee re-shows it with new
     * text.
     */
    private InfoWindow infoWindow;
    private EFeeInfoView feeInfoView;
    private double lastDistance;


    public TraceOverlay(BaiduMap baiduMap, Context context) {
        super(baiduMap);
        this.context = context;
    }

    public BitmapDescriptor getStartIcon() {
        return null;
    }

    public BitmapDescriptor getEndIcon() {
        return null;
    }

    /**
     * Builds one two-point polyline per consecutive node pair, width 18, textured by the start
     * node's type. Fewer than two nodes yields no options.
     */
    private List<OverlayOptions> buildRouteArrows(List<MapNode> traces) {
        List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
        List<MapNode> rellist = new ArrayList<MapNode>();
        if (traces != null && traces.size() >= 2) {
            rellist.addAll(traces);
            for (int i = 0, l = rellist.size() - 1; i < l; i++) {
                boolean replace = false;
                MapNode startNode = rellist.get(i);
                MapNode endNode = rellist.get(i + 1);
                List<LatLng> points = new ArrayList<LatLng>();
                List<Integer> indexList = new ArrayList<Integer>();
                points.add(startNode.getLatLng());
                points.add(endNode.getLatLng());
                indexList.add(startNode.getType());
                if (indexList != null && indexList.size() > 0) {
                    replace = true;
                }
                BitmapDescriptor colorTexture =
                        BitmapDescriptorFactory.fromAsset("icon_road_gray_arrow.png");
                PolylineOptions options = new PolylineOptions().
                        points(points).width(18).dottedLine(replace).customTexture(colorTexture)
                        .textureIndex(indexList).focus(true).
                                zIndex(0);
                if (replace) {
                    options.customTextureList(getArrowTextures());
                }
                optionsList.add(options);
            }
        }
        return optionsList;
    }

    /**
     * Builds one flat, draggable blue marker per node, but only when there are at least two nodes.
     */
    private List<OverlayOptions> buildPointMarkers(List<MapNode> traces) {

        List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
        List<MapNode> rellist = new ArrayList<MapNode>();
        if (traces != null && traces.size() >= 2) {
            rellist.addAll(traces);

            for (MapNode rel : rellist) {
                LatLng point = rel.getLatLng();
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_me_blue);
                MarkerOptions markerOptions = new MarkerOptions().position(point)
                        .icon(bitmap).draggable(true).flat(true)
                        .alpha(1);
                optionsList.add(markerOptions);
            }
        }
        return optionsList;
    }

    /**
     * Builds a single width-12 polyline through all nodes, with each node's type as a texture
     * index. Fewer than two nodes yields an empty list, so nothing is drawn.
     */
    private List<OverlayOptions> buildRoutePolylines(List<MapNode> traces) {
        List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
        List<MapNode> rellist = new ArrayList<MapNode>();
        if (traces != null && traces.size() >= 2) {
            rellist.addAll(traces);
            boolean replace = false;
            List<LatLng> points = new ArrayList<LatLng>();
            List<Integer> indexList = new ArrayList<Integer>();
            for (MapNode x : rellist) {
                points.add(x.getLatLng());
                indexList.add(x.getType());
            }
            if (indexList != null && indexList.size() > 0) {
                replace = true;
                // Segments are one fewer than points, so the last node's type is removed: 4 points
                // give 3 indices.
                indexList.remove(indexList.size() - 1);
            }
            BitmapDescriptor colorTexture =
                    BitmapDescriptorFactory.fromAsset("icon_road_gray_arrow.png");
            PolylineOptions options = new PolylineOptions().
                    points(points).width(12).dottedLine(replace).
                    customTexture(colorTexture).textureIndex(indexList).focus(true).
                            zIndex(0);
            if (replace) {
                // textureIndex values pick from this list in order, so 0 is the blue arrow and 4
                // the no-focus texture.
                options.customTextureList(getArrowTextures());
            }
            optionsList.add(options);
        }
        return optionsList;
    }

    /**
     * Redraws driverTrace into driverOverlays and returns driverTrace's first node, or null when
     * the map is missing or the trace is empty.
     */
    private MapNode refreshFeeTrace() {
        if (map == null) {
            return null;
        }
        List<MapNode> mapNnodeList = driverTrace;
        List<OverlayOptions> optionses = buildRoutePolylines(mapNnodeList);
        if (this.driverOverlays == null) {
            this.driverOverlays = new ArrayList<Overlay>();
        }
        // Previous lines are removed from the map before new ones are added, so repeated refreshes
        // do not stack polylines.
        for (Overlay overlay : driverOverlays)
            overlay.remove();
        this.driverOverlays.addAll(addOverlays(optionses));
        // The redraw already happened above, so an empty trace still clears the previous drawing.
        if (mapNnodeList == null || mapNnodeList.size() <= 0) {
            return null;
        }
        return mapNnodeList.get(0);
    }

    /**
     * Redraws remainTrace into remainOverlays, also removing anything in extraOverlays, and
     * returns remainTrace's head.
     */
    private MapNode refreshDriverTrace() {
        if (map == null) {
            return null;
        }
        List<MapNode> mapNnodeList = remainTrace;
        List<OverlayOptions> optionses = buildRoutePolylines(mapNnodeList);
        if (this.remainOverlays == null) {
            this.remainOverlays = new ArrayList<Overlay>();
        }
        for (Overlay overlay : remainOverlays)
            overlay.remove();
        if (this.extraOverlays == null) {
            this.extraOverlays = new ArrayList<Overlay>();
        }
        for (Overlay overlay : extraOverlays)
            overlay.remove();
        this.remainOverlays.addAll(addOverlays(optionses));
        if (mapNnodeList == null || mapNnodeList.size() <= 0) {
            return null;
        }
        return mapNnodeList.get(0);
    }

    private MapNode refreshRemainTrace() {
        if (map == null) {
            return null;
        }
        // Each call switches TracePlanner off before drawing feeTrace into feeOverlays.
        TracePlanner.getInstance().setEnabled(false);
        List<MapNode> mapNnodeList = this.feeTrace;
        List<OverlayOptions> optionses = buildRoutePolylines(mapNnodeList);
        if (this.feeOverlays == null) {
            this.feeOverlays = new ArrayList<Overlay>();
        }
        for (Overlay overlay : feeOverlays)
            overlay.remove();
        this.feeOverlays.addAll(addOverlays(optionses));
        if (mapNnodeList == null || mapNnodeList.size() <= 0) {
            return null;
        }
        return mapNnodeList.get(0);
    }

    /**
     * When the map is null the head is kept, so the car position does not advance.
     */
    private void dropFirstPoint() {
        if (map == null) {
            return;
        }
        List<MapNode> mapNnodeList = this.remainTrace;
        if (mapNnodeList != null && mapNnodeList.size() > 0) {
            mapNnodeList.remove(0);
        }
    }

    /**
     * infoWindow is created only in showInfoWindowAt, so before the car is first shown it is still
     * null here. The hide/show pair makes the map display the updated text.
     */
    public void showFee(String tipMsg) {
        if (null == feeInfoView) {
            feeInfoView = new EFeeInfoView(context);
        }
        L.d("---------tipfee driveringrouteoverlay %s ", tipMsg);
        feeInfoView.setTipText(tipMsg).refreshTip();
        if (map != null) {
            map.hideInfoWindow(infoWindow);
            map.showInfoWindow(infoWindow);
        }
    }

    public boolean moveCarToCurrent() {
        // Call order affects only drawing; the chosen position prefers remainTrace's head, then
        // driverTrace's, then feeTrace's.
        MapNode marker = refreshRemainTrace();
        MapNode marker1 = refreshDriverTrace();
        MapNode marker2 = refreshFeeTrace();
        MapNode marker3 = null;
        if (marker1 != null) {
            marker3 = marker1;
        } else if (marker2 != null) {
            marker3 = marker2;
        } else {
            marker3 = marker;
        }
        return showCarAt(marker3);
    }

    /**
     * Redraws only remainTrace and shows the car at its new head; returns false once remainTrace
     * is empty.
     */
    public boolean advanceAlongRemain() {
        this.traceIndex++;
        dropFirstPoint();
        MapNode position = refreshDriverTrace();
        if (position == null) {
            return false;
        }
        return showCarAt(position);
    }

    /**
     * The head has already been dropped, so the new head of remainTrace is the next point.
     * Nothing is redrawn here.
     */
    public boolean advanceToNextPoint() {
        this.traceIndex++;
        dropFirstPoint();
        MapNode position;
        if (this.remainTrace != null && this.remainTrace.size() > 0) {
            position = this.remainTrace.get(0);
        } else if (this.driverTrace != null && this.driverTrace.size() > 0) {
            position = this.driverTrace.get(0);
        } else if (this.feeTrace != null && this.feeTrace.size() > 0) {
            position = this.feeTrace.get(0);
        } else {
            position = null;
        }
        return showCarAt(position);
    }

    /**
     * Redraws remainTrace and driverTrace but not feeTrace. The car goes to the first non-null
     * head in that order, with feeTrace's head as the last choice.
     */
    public boolean advanceToFirstPoint() {
        this.traceIndex++;
        dropFirstPoint();
        MapNode remainNode = refreshDriverTrace();
        MapNode driverNode = refreshFeeTrace();
        MapNode marker = remainNode;
        if (remainNode == null) {
            marker = driverNode;
            if (driverNode == null) {
                if (this.feeTrace != null && this.feeTrace.size() > 0) {
                    marker = this.feeTrace.get(0);
                } else {
                    marker = null;
                }
            }
        }
        return showCarAt(marker);
    }

    /**
     * Returns the planner's count from refreshShownTrace. The lists are read right after that
     * refresh, and drawing waits for the posted runnable.
     */
    public int loadTraceData() {
        this.traceIndex = 0;
        int count = TracePlanner.getInstance().refreshShownTrace();
        if (count <= 0) {
            L.d("+++++++ consumeDelingTrace == 0");
            if (feeTrace != null && !TracePlanner.getInstance().isEnabled()) {
                int nSize = this.feeOverlays.size();
            }
        }
        // traceIndex was just reset, so remainTrace starts at the planner's first point.
        this.remainTrace = TracePlanner.getInstance().getTraceFrom(this.traceIndex);
        this.driverTrace = TracePlanner.getInstance().getDelTrace();
        this.feeTrace = TracePlanner.getInstance().getPlanTrace();
        Globals.UI_HANDLER.post(new Runnable() {

            @Override
            public void run() {
                moveCarToCurrent();
            }
        });
        return count;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        for (Overlay mMarker : overlays.values()) {
            if (mMarker instanceof Marker) {
                if (mMarker.equals(marker)) {
                    if (marker.getExtraInfo() != null) {
                        int index = marker.getExtraInfo().getInt("index");
                        onTraceIndexClick(index);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Default hook ignores the index and returns false; subclasses can override it.
     */
    public boolean onTraceIndexClick(int index) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        boolean isSelected = false;
        for (Overlay mMarker : overlays.values()) {
            if (mMarker instanceof Polyline) {
                if (mMarker.equals(polyline)) {
                    isSelected = true;
                    break;
                }
            }
        }
        setRouteFocus(isSelected);
        return true;
    }

    private void showInfoWindowAt(LatLng point) {
        if (feeInfoView == null) {
            feeInfoView = new EFeeInfoView(context);
        }
        if (infoWindow == null) {
            // Created once with a −25 dp vertical offset; later calls only move it.
            infoWindow = new InfoWindow(feeInfoView, point,
                    DensityUtils.dpToPx(context, -25.0F));
        }
        L.d("-------- mDriverInfoWindow is " + infoWindow);
        if (infoWindow != null) {
            // A setPosition failure is printed and ignored so the window is still re-shown.
            try {
                infoWindow.setPosition(point);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map != null) {
                map.hideInfoWindow(infoWindow);
                map.showInfoWindow(infoWindow);
            }
        }
    }

    /**
     * Returns false for a null node or one without a position, leaving the marker where it was.
     * The node's weight becomes the rotation angle. The marker is added once, which needs a
     * non-null map, and afterwards is only rotated and moved.
     */
    private boolean showCarAt(MapNode node) {
        if (node == null || !node.hasPosition()) {
            return false;
        }
        LatLng point = node.getLatLng();
        float angle = (float) node.getWeight();
        if (carMarker == null) {
            MarkerOptions options = new MarkerOptions().flat(true).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_edj_car)).position(point)
                    .rotate(angle).zIndex(2);
            carMarker = (Marker) map.addOverlay(options);
        }
        carMarker.setRotate(angle);
        carMarker.setPosition(point);
        showInfoWindowAt(point);
        return true;
    }

    public List<BitmapDescriptor> getArrowTextures() {
        ArrayList<BitmapDescriptor> files = new ArrayList<BitmapDescriptor>();
        files.add(BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png"));
        files.add(BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png"));
        files.add(BitmapDescriptorFactory.fromAsset("icon_road_yellow_arrow.png"));
        files.add(BitmapDescriptorFactory.fromAsset("icon_road_red_arrow.png"));
        files.add(BitmapDescriptorFactory.fromAsset("icon_road_nofocus.png"));
        return files;
    }

    private List<Overlay> addOverlays(List<OverlayOptions> optionses) {
        // The returned Overlay objects are kept by the refresh methods so the next redraw can
        // remove them.
        return map.addOverlays(optionses);
    }

    /**
     * The break means only the first Polyline found in overlays gets the focus change.
     */
    public void setRouteFocus(boolean focus) {
        focused = focus;
        for (Overlay mMarker : overlays.values()) {
            if (mMarker instanceof Polyline) {
                ((Polyline) mMarker).setFocus(focus);
                break;
            }
        }
    }
}
