/*
 * Turns a DrivingRouteLine into map overlay options. These are transparent markers at each step
 * entrance and at the last step's exit, start and end markers, and one dotted polyline through all
 * way points, textured by per-step traffic values. setRouteLine must come first, because
 * buildOptions returns null without a route. The click handlers compare the clicked item with the
 * inherited overlays list. Marker clicks pass the step index stored in the marker's Bundle to
 * selectStep. Polyline clicks set focus on the first polyline found. getRouteColor, getStartIcon
 * and getEndIcon are public non-final hooks, and buildOptions falls back to defaults when they
 * return 0 or null.
 */
package cn.obbetor.android.client.module.order.ui.specialorder.route;

import android.graphics.Color;
import android.os.Bundle;

import cn.obbetor.android.client.module.maps.BaseOverlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示一条驾车路线的覆盖物
 * 
 */
public class RouteOverlay extends BaseOverlay {
	/**
	 * Stays null until setRouteLine is called; then buildOptions returns null instead of a
	 * list.
	 */
	private DrivingRouteLine routeLine = null;
	/**
	 * Mirrors the last value passed to setFocused.
	 */
	boolean focused = false;

	public RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	/**
	 * 设置路线数据
	 * 
	 * @param routeLine
	 *            路线数据
	 */
	public void setRouteLine(DrivingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	@Override
	public final List<OverlayOptions> buildOptions() {
		if (routeLine == null) {
			return null;
		}

		List<OverlayOptions> overlayOptionList = new ArrayList<>();

		// step node
		if (routeLine.getAllStep() != null && routeLine.getAllStep().size() > 0) {

			for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
				Bundle b = new Bundle();
				// The Bundle's "index" key is what onMarkerClick reads back to call selectStep.
				// indexOf returns the first step equal to this one.
				b.putInt("index", routeLine.getAllStep().indexOf(step));
				if (step.getEntrance() != null) {
					OverlayOptions option = new MarkerOptions()
							.position(step.getEntrance().getLocation())
							.anchor((float) 0.5, (float) 0.5)
							.zIndex(10)
							.rotate((360 - step.getDirection()))
							.extraInfo(b)
							.icon(BitmapDescriptorFactory
									.fromAssetWithDpi("lbs_transparency.png"));
					overlayOptionList.add(option);
				}
				// Only the final step adds an exit marker, so the route end gets one step marker
				// rather than one per step. This marker carries no Bundle.
				if (routeLine.getAllStep().indexOf(step) == routeLine
						.getAllStep().size() - 1
						&& step.getExit() != null) {
					OverlayOptions option = new MarkerOptions()
							.position(step.getExit().getLocation())
							.anchor((float) 0.5, (float) 0.5)
							.zIndex(10)
							.icon(BitmapDescriptorFactory
									.fromAssetWithDpi("lbs_transparency.png"));
					overlayOptionList.add(option);
				}
			}
		}

		// The start and end markers use the hook icons when these are non-null, otherwise the
		// transparent asset. They carry no extraInfo, so clicks on them do nothing.
		if (routeLine.getStarting() != null) {
			OverlayOptions option = new MarkerOptions()
					.position(routeLine.getStarting().getLocation())
					.icon(getStartIcon() != null ? getStartIcon()
							: BitmapDescriptorFactory
									.fromAssetWithDpi("lbs_transparency.png"))
					.zIndex(10);
			overlayOptionList.add(option);
		}

		if (routeLine.getTerminal() != null) {
			OverlayOptions option = new MarkerOptions()
					.position(routeLine.getTerminal().getLocation())
					.icon(getEndIcon() != null ? getEndIcon()
							: BitmapDescriptorFactory
									.fromAssetWithDpi("lbs_transparency.png"))
					.zIndex(10);
			overlayOptionList.add(option);

		}

		// polyline
		if (routeLine.getAllStep() != null && routeLine.getAllStep().size() > 0) {
			List<DrivingRouteLine.DrivingStep> stepList = routeLine
					.getAllStep();
			int stepSize = stepList.size();

			List<LatLng> paths = new ArrayList<>();
			List<Integer> requiredColors = new ArrayList<>();

			for (int i = 0; i < stepSize; i++) {
				// Every step except the last drops its final way point, and the last step is added
				// whole. For example, steps with 4, 3 and 5 points give 3 + 2 + 5 = 10 points.
				// Each step before the last must have at least one way point, or subList(0, -1)
				// throws.
				if (i == stepSize - 1) {
					paths.addAll(stepList.get(i).getWayPoints());
				} else {
					paths.addAll(stepList.get(i)
							.getWayPoints()
							.subList(0,
									stepList.get(i).getWayPoints().size() - 1));
				}
				int poiSize = stepList.get(i).getWayPoints().size();
				// Traffic values from all steps are concatenated in step order. Steps with a null
				// or empty traffic list add nothing.
				if (stepList.get(i).getTrafficList() != null
						&& stepList.get(i).getTrafficList().length > 0) {
					for (int j = 0; j < stepList.get(i).getTrafficList().length; j++) {
						requiredColors
								.add(stepList.get(i).getTrafficList()[j]);
					}
				}
			}
			int traffixSize = requiredColors.size();

			// Each textureIndex value selects an entry from the customTextureList set just below:
			// 0 and 1 are green, 2 yellow, 3 red and 4 very red. A route color of 0 falls back to
			// semi-transparent blue with alpha 178. zIndex 0 keeps the line under the markers at
			// 10.
			PolylineOptions polylineOptions = new PolylineOptions()
					.points(paths)
					.textureIndex(requiredColors)
					.width(18)
					.dottedLine(true)
					.focus(true)
					.color(
							getRouteColor() != 0 ? getRouteColor() : Color
									.argb(178, 0, 78, 255)).zIndex(0);
			polylineOptions.customTextureList(getArrowIcons());
			overlayOptionList.add(polylineOptions);
		}

		return overlayOptionList;
	}

	/**
	 * Builds a new list of five descriptors on every call. Their order is the traffic value
	 * mapping that buildOptions relies on.
	 */
	public List<BitmapDescriptor> getArrowIcons() {
		List<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
		bitmapDescriptors.add(BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png"));
		bitmapDescriptors.add(BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png"));
		bitmapDescriptors.add(BitmapDescriptorFactory.fromAsset("icon_road_yellow_arrow.png"));
		bitmapDescriptors.add(BitmapDescriptorFactory.fromAsset("icon_road_red_arrow.png"));
		bitmapDescriptors.add(BitmapDescriptorFactory.fromAsset("icon_road_very_red_arrow.png"));
		return bitmapDescriptors;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		// Only markers from this overlay that carry extraInfo reach selectStep. The method returns
		// true even when nothing in the list matches.
		for (Overlay mMarker : overlays) {
			if (mMarker instanceof Marker && mMarker.equals(marker)) {
				if (marker.getExtraInfo() != null) {
					selectStep(marker.getExtraInfo().getInt("index"));
				}
			}
		}
		return true;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		// The flag is true only when the clicked polyline belongs to this overlay. A click on any
		// other polyline passed here unfocuses this one.
		boolean flag = false;
		for (Overlay mPolyline : overlays) {
			if (mPolyline instanceof Polyline && mPolyline.equals(polyline)) {
				flag = true;
				break;
			}
		}
		setFocused(flag);
		return true;
	}

	/**
	 * 获取路线节点
	 * 
	 * @param index
	 *            节点索引
	 * @return 始终为 false
	 */
	public boolean selectStep(int index) {

		// routeLine is dereferenced without a null check, so this needs setRouteLine first. An
		// out-of-range index throws from get.
		if (routeLine.getAllStep() != null) {
			routeLine.getAllStep().get(index);
		}

		return false;

	}

	/**
	 * Transparent (0) makes buildOptions fall back to semi-transparent blue.
	 */
	public int getRouteColor() {
		return Color.TRANSPARENT;
	}

	public BitmapDescriptor getStartIcon() {
		// Returning null makes buildOptions use the transparent asset for the start marker.
		// getEndIcon works the same way for the end marker.
		return null;
	}

	public BitmapDescriptor getEndIcon() {
		return null;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
		// Only the first Polyline in overlays is changed, because the loop breaks after it.
		for (Overlay overlay : overlays) {
			if (overlay instanceof Polyline) {
				((Polyline) overlay).setFocus(focused);
				break;
			}
		}
	}
}
