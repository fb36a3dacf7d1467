/*
 * Shows one order's driver on a passenger's Baidu map through the synchronization display SDK: the
 * car marker, route, start and end markers, and a bubble over the car with distance, remaining
 * time and fee. create builds the RoleOptions from the order data, and init must run next, because
 * init stores the context and map, fills the shared displayOptions with marker icons and creates
 * the SynchronizationDisplayManager that most other methods use without a null check.
 * updateOrderState maps each OrderStatus to a numeric state for the manager. Route-plan callbacks
 * and updateFee store new values and post refreshByOrderState to the UI handler, which redraws the
 * bubble or hides the overlay. release tears everything down and nulls the shared fields.
 */
package cn.obbetor.android.client.map.order;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.module.maps.syncmap.ArrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.DrivingPointInfoView;
import cn.obbetor.android.client.module.maps.syncmap.PointMarkView;
import cn.obbetor.android.client.module.maps.syncmap.WaitingPointInfoView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.synchronization.DisplayOptions;
import com.baidu.mapapi.synchronization.RoleOptions;
import com.baidu.mapapi.synchronization.SyncCoordinateConverter;
import com.baidu.mapapi.synchronization.SynchronizationDisplayListener;
import com.baidu.mapapi.synchronization.SynchronizationDisplayManager;
import com.baidu.mapapi.synchronization.histroytrace.HistoryTraceData;
import com.baidu.mapapi.synchronization.histroytrace.HistoryTraceDisplayOptions;
import com.baidu.mapapi.synchronization.histroytrace.HistoryTraceManager;
import com.baidu.mapapi.synchronization.histroytrace.HistoryTraceQueryOptions;
import com.baidu.mapapi.synchronization.histroytrace.OnHistoryTraceListener;

import java.util.List;

public class DriverSyncOverlay implements MapStatusCodes {

	private final static String TAG = "e";

	/**
	 * Android地图渲染Map对象
	 */
	private BaiduMap baiduMap;

	private MapView mapView;

	/**
	 * 地图展示选项对象
	 */
	private DisplayOptions displayOptions = new DisplayOptions();

	/**
	 * 服务展示管理实例
	 */
	private SynchronizationDisplayManager syncDisplayManager;

	/**
	 * 服务展示监听器
	 */
	private SynchronizationDisplayListener syncDisplayListener;

	/**
	 * 历史轨迹路线管理实例
	 */
	private HistoryTraceManager historyTraceManager;

	/**
	 * 历史轨迹路线监听器
	 */
	private OnHistoryTraceListener historyTraceListener;

	/**
	 * 骑手角色实例
	 */
	private RoleOptions roleOptions;

	private String orderId;

	private String driverId;

	/**
	 * 起点位置
	 */
	private LatLng startPosition;

	private LatLng endPosition;

	private LatLng driverPosition;

	private String startPositionName;

	private String endPositionName;

	private Context context;

	// 订单当前时间、里程、费用
	private long duration;

	private float distance;

	private float fee;

	private String feeText;

	private OrderStatus orderState;

	private ArrivingPointInfoView arrivingPointInfoView;

	private WaitingPointInfoView waitingPointInfoView;

	private DrivingPointInfoView drivingPointInfoView;

	private DriverSyncOverlay(String oid, String did, LatLng startPosition, LatLng endPosition, LatLng driverPosition, String startPositionName, String endPositionName) {

		this.orderId = oid;
		// The driver id comes from the order id, so order "123" gives "driver_123"; this value is
		// what buildRoleOptions stores as the driver id.
		this.driverId = String.format("driver_%s", this.orderId);

		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.driverPosition = driverPosition;
		
		this.startPositionName = startPositionName;
		this.endPositionName = endPositionName;
		
		// roleOptions is built once, here; updateEndPosition later changes the fields but not this
		// object, which init hands to the manager and queryHistoryTrace reads ids from.
		roleOptions = buildRoleOptions(this.orderId, this.driverId, this.startPosition,
				this.endPosition, this.driverPosition, this.startPositionName, this.endPositionName);

	}

	/**
	 * 设置地图起点图标和终点图标，以及覆盖物的可见性等属性
	 * @param synOverlay
	 */
	private void setupMarkers(DriverSyncOverlay synOverlay) {
		// A null overlay leaves every icon unset.
		if (synOverlay == null) {
			return;
		}

		// 起点图标
		PointMarkView startIconView = new PointMarkView(context);
		// The marker is a laid-out view holding the address and drawable, which
		// MapResources.createViewIcon turns into a bitmap for the map.
		startIconView.setAddress(synOverlay.getStartPositionName()).setIconResId(R.drawable.map_sign_start)
				.updateViews();
		BitmapDescriptor startIcon = MapResources.createViewIcon(startIconView);
		synOverlay.setStartPositionIcon(startIcon);

		// 终点图标
		PointMarkView endIconView = new PointMarkView(context);
		endIconView.setAddress(synOverlay.getEndPositionName()).setIconResId(R.drawable.map_sign_down).updateViews();
		BitmapDescriptor endIcon = MapResources.createViewIcon(endIconView);
		synOverlay.setEndPositionIcon(endIcon);

		// Icons are registered but start, end and passenger markers stay hidden;
		// setCarMarkerMode(false) picks the 2D car icon and shows it. Because these edits happen
		// before init creates the manager with displayOptions, they are in place from the first
		// frame.
		synOverlay.setStartPositionIconVisible(false) //
				.setEndPositionIconVisible(false) //
				.setCarMarkerMode(false) //
				.setPassengerIconVisible(false);

		synOverlay.setRouteLineWidth(16);
	}

	/**
	 * 设置MarkerIcon的图标、标题等属性
	 */
	private void initMarkers() {
		// Runs setupMarkers on this instance; it needs context, so it only works after init has
		// stored it.
		setupMarkers(this);
	}

	/**
	 * 创建历史轨迹数据查询管理实例并且设置其监听器
	 */
	private void initHistoryTrace() {
		/**
		 * 创建历史轨迹数据查询管理实例
		 */
		historyTraceManager = new HistoryTraceManager();
		/**
		 * 创建历史轨迹数据查询监听器实例
		 */
		historyTraceListener = new HistoryTraceListener();
		/**
		 * 设置历史轨迹数据查询监听器到历史轨迹数据查询管理实例
		 */
		historyTraceManager.setOnHistoryTraceListener(historyTraceListener);
	}

	/**
	 * 构造历史轨迹数据查询对象 并执行历史轨迹数据查询
	 */
	private void queryHistoryTrace() {
		// The manager and its listener are created lazily on the first query.
		if (historyTraceManager == null) {
			initHistoryTrace();
		}
		HistoryTraceQueryOptions historyTraceQueryOptions = new HistoryTraceQueryOptions();
		// Role type 0 matches buildRoleOptions; query state 4 and current state 5 are the same
		// codes updateOrderState sends for Driving and for Destination through Settled.
		historyTraceQueryOptions.setRoleType(0);
		historyTraceQueryOptions.setOrderId(roleOptions.getOrderId());
		historyTraceQueryOptions.setUserId(roleOptions.getUserId());
		historyTraceQueryOptions.setQueryOrderState(4);
		historyTraceQueryOptions.setCurrentOrderState(5);

		historyTraceManager.queryHistoryTraceData(historyTraceQueryOptions);
	}

	/**
	 * Every path returns true, so each marker click is consumed; only a click on a marker at the
	 * car's coordinates passes feeText to DRIVER_SERVICE.handleUrl. updateDrivingInfo installs
	 * this listener.
	 */
	private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

		public boolean onMarkerClick(final Marker marker) {
			if(marker == null || syncDisplayManager == null) {
				return true;
			}

			Marker carMarker = syncDisplayManager.getCarMarker();
			if(carMarker == null) {
				return true;
			}
			LatLng markerPosition = marker.getPosition();
			LatLng carPosition =	carMarker.getPosition();


			// The clicked marker is matched to the car by coordinates, not by object identity.
			if(isSamePosition(markerPosition,carPosition)) {

				AppConstants.DRIVER_SERVICE.handleUrl(feeText,false);
			}

			return true;
		}

	};

	/**
	 * Exact double equality; two nulls count as the same place, one null as different. Both the
	 * click handler and updateEndPosition rely on this.
	 */
	private boolean isSamePosition(LatLng first ,LatLng second) {

		if(first == null && second == null) {
			return true;
		}
		
		if(first == null || second == null) {
			return false;
		}
		
		if(first.longitude == second.longitude && first.latitude == second.latitude) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Makes the car marker clickable and the start and end markers not, each only if the manager
	 * has created it.
	 */
	private void setMarkersClickable() {
		Marker carMarker = syncDisplayManager.getCarMarker();
		if (carMarker != null) {
			carMarker.setClickable(true);
		}

		Marker startMarker = syncDisplayManager.getStartPositionMarker();
		if (startMarker != null) {
			startMarker.setClickable(false);
		}

		Marker endMarker = syncDisplayManager.getEndPositionMarker();
		if (endMarker != null) {
			endMarker.setClickable(false);
		}
	}

	/**
	 * 设置服务展示监听器实例，监听处理服务展示的回调函数<br>
	 * 实现SynchronizationDisplayListener类编写具体的回调逻辑 注册服务展示监听器
	 */
	private class RouteSyncListener implements SynchronizationDisplayListener {

		@Override
		public void onSynchronizationProcessResult(int rspCode, String msg) {
			// Processing results are only logged.
			Log.e("MySyncDisplayListener", rspCode + " " + msg);
		}

		@Override
		public void onDriverPositionUpdated(LatLng position, long locationTime) {

		}

		@Override
		public void onRoutePlanInfoFreshFinished(float distance, long duration) {

			Log.i(TAG, String.format("mySync eta: %f, %d", distance, duration));

			// Exact float and long comparison: a callback repeating 1200 m and 300 s is ignored,
			// while 1199 m triggers a redraw.
			if (distance == DriverSyncOverlay.this.distance && duration == DriverSyncOverlay.this.duration) {
				// 无变化， 不更新
				Log.i(TAG, String.format("mySync eta: 值无变化 不更新"));
				return;
			}

			DriverSyncOverlay.this.distance = distance;
			DriverSyncOverlay.this.duration = duration;
			// The view work is posted to UI_HANDLER rather than done inside the SDK callback.
			refreshOnUiThread();
		}

	}

	/**
	 * 回刷界面
	 */
	private void refreshOnUiThread() {
		Globals.UI_HANDLER.post(new Runnable() {

			@Override
			public void run() {
				// release nulls displayOptions, so a refresh queued before release does nothing
				// when it runs.
				if (displayOptions == null) {
					return;
				}
				refreshByOrderState();
			}
		});
	}

	/**
	 * 更新骑手位置标记展示，展示其气泡页
	 */
	private void updateArrivingInfo() {

		// Built once and reused; later calls only reset the distance and arrival time texts.
		if (arrivingPointInfoView == null) {
			arrivingPointInfoView = new ArrivingPointInfoView(context);
			arrivingPointInfoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		arrivingPointInfoView.setTip1Text(DistanceTextFormatter.INSTANCE.formatDistanceToUser(distance))

		.setTip2Text(DistanceTextFormatter.INSTANCE.formatEtaArrival(duration)) //
				.updateViews();

		// The manager shows this view as the car's info window.
		syncDisplayManager.updateCarPositionInfoWindowView(arrivingPointInfoView);
	}

	/**
	 * Starts true and is mirrored into displayOptions by setCarInfoWindowVisible. hideCarIcon and
	 * release set it to false; updateDrivingInfo sets it to whether there is data to show.
	 */
	boolean carInfoWindowVisible = true;

	/**
	 * Pushes the current displayOptions to the manager; before init it does nothing. Returns this
	 * for chaining.
	 */
	private DriverSyncOverlay applyDisplayOptions() {
		if (syncDisplayManager != null) {
			syncDisplayManager.updateDisplayOptions(displayOptions);
		}
		return this;
	}

	/**
	 * 更新骑手到终点的气泡页
	 */
	private void updateDrivingInfo() {
		
		// No data means distance, duration and fee are all zero.
		boolean noData = this.distance == 0 && this.duration == 0 && this.fee == 0;
		// The window changes only when it disagrees with the data: visible with all zeros hides
		// it, hidden with distance 1200 shows it, and only then are options pushed.
		if (noData == carInfoWindowVisible) {
			this.setCarInfoWindowVisible(!noData);
			this.applyDisplayOptions();
		}
		
		if(!carInfoWindowVisible) {
			return;
		}
		
		// A fresh view is built on every refresh, unlike the reused arriving and waiting views.
		drivingPointInfoView = null;
		drivingPointInfoView = new DrivingPointInfoView(context);
		drivingPointInfoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		DistanceTextFormatter formatter =	DistanceTextFormatter.INSTANCE;

		// Each zero value shows as empty text, so distance 0, duration 600 and fee 35 give an
		// empty first tip and formatted time and price.
		drivingPointInfoView //
				.setTip1Text(this.distance == 0 ? "" : formatter.formatDistanceToDestination(this.distance)) //
				.setTip2Text(this.duration == 0 ? "" :formatter.formatEtaRemaining(this.duration)) //
				.setFeeText(this.fee == 0 ? "" : formatter.formatPrice(this.fee)) //
				.updateViews();
		syncDisplayManager.updateCarPositionInfoWindowView(drivingPointInfoView);

		// The click listener is reset on every driving refresh, and any Exception or Error from it
		// is printed, not thrown.
		try {
			baiduMap.setOnMarkerClickListener(markerClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}
	}

	private void updateWaitingInfo() {

		// The waiting view is built once and shown with no text set here.
		if (waitingPointInfoView == null) {
			waitingPointInfoView = new WaitingPointInfoView(context);
			waitingPointInfoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		syncDisplayManager.updateCarPositionInfoWindowView(waitingPointInfoView);
	}

	/**
	 * 刷新终点Marker和气泡
	 */
	private void refreshEndMarker() {

		// Rebuilds the end icon from the current endPositionName, so a renamed destination gets a
		// new label, then pushes the options.
		PointMarkView endIconView = new PointMarkView(context);
		endIconView.setAddress(getEndPositionName()).setIconResId(R.drawable.map_sign_down).updateViews();
		setEndPositionIcon(MapResources.createViewIcon(endIconView));

		applyDisplayOptions();

	}

	/**
	 * 根据订单状态进行处理
	 */
	private void refreshByOrderState() {

		OrderStatus state = this.orderState;
		// No state is set until updateOrderState runs, so an earlier refresh does nothing.
		if (state == null) {
			return;
		}
		switch (state) {
		// States before Driving leave the display as it is.
		case Booking:
		case Calling1:
		case Calling2:
		case Accepted:
		case Waiting:
			break;

		case Driving:
			updateDrivingInfo();
			break;

		// Destination and later states, and any unlisted state, hide the car, its bubble, both end
		// markers and the route, then push the options.
		case Destination:
		case Completed:
		case Completed1:
		case Settled:
		default:
			hideCarIcon()//
					.setStartPositionIconVisible(false)//
					.setEndPositionIconVisible(false)//
					.setRoutePlanVisible(false)//
					.applyDisplayOptions();

			break;

		}

	}

	/**
	 * True shows the 3D car from an icon list and hides the flat icon; false does the reverse.
	 */
	private DriverSyncOverlay setCarMarkerMode(boolean is3DCarMarkerMode) {
		if (is3DCarMarkerMode) {
			setCarIconList(MapResources.createTaxiIcons());
			displayOptions.showCarIcon(false);
			displayOptions.showCarIconInSpan(false);
			displayOptions.set3DCarMarkerEnable(true);

		} else {
			setCarIcon(MapResources.createCarIcon());
			displayOptions.showCarIcon(true);
			displayOptions.showCarIconInSpan(true);
			displayOptions.set3DCarMarkerEnable(false);
		}

		return this;
	}

	/**
	 * 设置骑手位置标记气泡页的可见性
	 * 
	 * @param carInfoWindowVisible
	 * @return
	 */
	private DriverSyncOverlay setCarInfoWindowVisible(boolean carInfoWindowVisible) {
		// The field and displayOptions are kept in step; the manager sees the change only when the
		// options are pushed.
		this.carInfoWindowVisible = carInfoWindowVisible;
		displayOptions.showCarInfoWindow(carInfoWindowVisible);
		return this;
	}

	/**
	 * 设置路线可见性
	 * 
	 * @param routePlanVisible
	 * @return
	 */
	private DriverSyncOverlay setRoutePlanVisible(boolean routePlanVisible) {
		displayOptions.showRoutePlan(routePlanVisible);
		return this;
	}

	/**
	 * 静态创建实例方法
	 * 
	 * @param oid
	 *            订单ID
	 * @param did
	 *            骑手ID
	 * @param startPosition
	 *            起点位置
	 * @param endPosition
	 *            终点位置
	 * @param driverPosition
	 *            骑手位置
	 * @param startPositionName
	 *            起点名称
	 * @param endPositionName
	 *            终点名称
	 * @return 一个DriverSyncOverlay实例
	 */
	public static DriverSyncOverlay create(String oid, String did, LatLng startPosition, LatLng endPosition,
			LatLng driverPosition, String startPositionName, String endPositionName) {
		// create needs no context; call init before anything that uses the manager.
		DriverSyncOverlay synOverlay = new DriverSyncOverlay(oid, did, startPosition, endPosition, driverPosition,
				startPositionName, endPositionName);
		return synOverlay;
	}

	/**
	 * 设置骑手位置标记图标
	 * 
	 * @param carIcon
	 * @return
	 */
	public DriverSyncOverlay setCarIcon(BitmapDescriptor carIcon) {
		// Car marker and bubble use z-index 13, above the start and end markers at 11.
		this.displayOptions.setCarIcon(carIcon);
		displayOptions.setCarPositionMarkerZIndex(13);
		displayOptions.setCarPositionInfoWindowZIndex(13);
		return this;
	}

	/**
	 * Turns off both the 2D and 3D car and the bubble; returns this so refreshByOrderState can
	 * chain.
	 */
	private DriverSyncOverlay hideCarIcon() {
		displayOptions.showCarIcon(false);
		displayOptions.showCarIconInSpan(false);
		displayOptions.set3DCarMarkerEnable(false);

		this.setCarInfoWindowVisible(false);

		return this;
	}
	
	public DriverSyncOverlay setCarIconList(List<BitmapDescriptor> listCarIcon) {
		displayOptions.setCarPositionMarkerZIndex(13);
		displayOptions.setCarPositionInfoWindowZIndex(13);
		// The list is stored only when none is set, so later calls keep the first list.
		List<BitmapDescriptor> old = displayOptions.get3DCarMarkerIconList();
		if(old == null || old.size() == 0) {
			displayOptions.set3DCarMarkerIconList(listCarIcon);
		}
		return this;
	}

	/**
	 * 设置终点图标可见性
	 * 
	 * @param endPositionIconVisible
	 * @return
	 */
	public DriverSyncOverlay setEndPositionIconVisible(boolean endPositionIconVisible) {
		displayOptions.showEndPositionIcon(endPositionIconVisible);
		return this;
	}

	/**
	 * 设置起点图标可见性
	 * 
	 * @param startPositionIconVisible
	 * @return
	 */
	public DriverSyncOverlay setStartPositionIconVisible(boolean startPositionIconVisible) {
		displayOptions.showStartPositionIcon(startPositionIconVisible);
		return this;
	}



	/**
	 * 设置骑手位置标记气泡页的view
	 * 
	 * @param carInfoWindowView
	 *            骑手位置标记气泡页的view
	 */
	public void setCarInfoWindowView(View carInfoWindowView) {
		// This and the setters below change displayOptions only; none of them pushes the options
		// to the manager.
		this.displayOptions.setCarInfoWindowView(carInfoWindowView);
	}

	/**
	 * 设置起点图标的气泡页的view
	 * 
	 * @param positionInfoWindowView
	 *            起点图标的气泡页的view
	 */
	public void setStartPositionInfoWindowView(View positionInfoWindowView) {
		this.displayOptions.setStartPositionInfoWindowView(positionInfoWindowView);
	}

	/**
	 * 
	 * 设置终点图标的气泡页的view
	 * 
	 * @param positionInfoWindowView
	 *            终点图标的气泡页的view
	 */
	public void setEndPositionInfoWindowView(View positionInfoWindowView) {
		this.displayOptions.setEndPositionInfoWindowView(positionInfoWindowView);
	}

	public void setMapViewPadding(int left, int top, int right, int bottom) {

		this.displayOptions.setMapViewPadding(left, top, right, bottom);
	}

	/**
	 * 生成一个当前订单的角色对象<br>
	 * 设置角色ID，角色，坐标系 如果oid，did，起点，终点，订单状态等不为空<br>
	 * 则设置到当前角色对象
	 * 
	 * @param oid
	 *            订单ID
	 * @param did
	 *            骑手ID
	 * @param startPosition
	 *            起点位置
	 * @param endPosition
	 *            终点位置
	 * @param driverPosition
	 *            骑手位置
	 * @param startPositionName
	 *            起点位置名称
	 * @param endPositionName
	 *            终点位置名称
	 * @return 角色实例
	 */
	private RoleOptions buildRoleOptions(String oid, String did, LatLng startPosition, LatLng endPosition,
			LatLng driverPosition, String startPositionName, String endPositionName) {
		// Role type 0 is the passenger role, and coordinates are read as BD09LL.
		RoleOptions roleOptions = new RoleOptions();

		// 角色ID
		roleOptions.setUserId("demo000000");
		// 角色，乘客
		roleOptions.setRoleType(0);

		roleOptions.setCoordType(SyncCoordinateConverter.CoordType.BD09LL);

		// Null or empty ids are skipped, as are null positions and names; an empty name is still
		// set.
		if (!TextUtils.isEmpty(oid)) {
			roleOptions.setOrderId(oid);
		}

		if (!TextUtils.isEmpty(did)) {
			roleOptions.setDriverId(did);
		}

		if (startPosition != null) {
			roleOptions.setStartPosition(startPosition);
		}

		if (startPositionName != null) {
			roleOptions.setStartPositionName(startPositionName);
		}

		if (endPosition != null) {
			roleOptions.setEndPosition(endPosition);
		}

		if (endPositionName != null) {
			roleOptions.setEndPositionName(endPositionName);
		}

		if (driverPosition != null) {
			roleOptions.setDriverPosition(driverPosition);
		}

		return roleOptions;
	}

	public void resume() {
		// Forwards the host's lifecycle; throws before init because the manager is null.
		syncDisplayManager.onResume();
	}

	public void pause() {
		syncDisplayManager.onPause();
	}

	// 初始化

	public void init(Context context, BaiduMap baiduMap, MapView mapView) {

		// The order matters: context must be set before initMarkers builds views, and the icons
		// must be in displayOptions before the manager is created with it.
		this.context = context;
		this.baiduMap = baiduMap;
		this.mapView = mapView;

		// 设置起点终点的图标信息
		initMarkers();

		syncDisplayListener = new RouteSyncListener();
		syncDisplayManager = new SynchronizationDisplayManager(this.context, this.baiduMap, roleOptions, displayOptions);
		syncDisplayManager.registerSynchronizationDisplayListener(syncDisplayListener);
		// Sets the driver position refresh interval to 3, in the unit the SDK uses.
		setDriverPositionFreshFrequency(3);

	}

	/**
	 * 设置骑手位置刷新频率
	 * 
	 * @param frequency
	 *            间隔时间
	 */
	public void setDriverPositionFreshFrequency(int frequency) {
		this.syncDisplayManager.setDriverPositionFreshFrequency(frequency);
	}

	public void release() {
		// Runs first, while displayOptions still exists.
		setCarInfoWindowVisible(false);

		if (syncDisplayManager != null) {
			// The listener is removed before release so no callback reaches this object
			// afterwards.
			syncDisplayManager.unRegisterSynchronizationDisplayListener(syncDisplayListener);
			syncDisplayManager.release();
		}

		if (historyTraceManager != null) {
			historyTraceManager.release();
		}

		// After this, methods that touch displayOptions, baiduMap or context throw; only posted
		// refreshes check for it.
		displayOptions = null;
		syncDisplayListener = null;
		arrivingPointInfoView = null;
		waitingPointInfoView = null;
		drivingPointInfoView = null;
		baiduMap = null;
		mapView = null;
		context = null;
	}

	public void updateOrderState(OrderStatus status) {

		this.orderState = status;

		// A null status throws here. Booking and both Calling states send 1, Accepted 2, Waiting
		// 3, Driving 4, and the finished states 5.
		switch (status) {
		case Booking:
		case Calling1:
		case Calling2:
			syncDisplayManager.updateOrderState(1);

			break;
		case Accepted:
			syncDisplayManager.updateOrderState(2);
			break;

		case Waiting:
			syncDisplayManager.updateOrderState(3);
			break;

		case Driving:
			// Driving does not redraw here; the bubble appears on the next route callback or fee
			// change.
			syncDisplayManager.updateOrderState(4);
			break;

		case Destination:
		case Completed:
		case Completed1:
		case Settled:
			syncDisplayManager.updateOrderState(5);
			// Finished states also post a refresh, which hides the overlay.
			refreshOnUiThread();
			break;
		default:
			// Any other state just pushes the current options.
			syncDisplayManager.updateDisplayOptions(displayOptions);
			break;
		}

	}

	/**
	 * 订单终点位置变化
	 * 
	 * @param position
	 */
	public void updateEndPosition(LatLng position, String endPositionName) {

		// Skips only when the position matches and the name is equal and non-null; a null name
		// always updates.
		if (isSamePosition(this.endPosition, position) && (endPositionName != null && endPositionName.equals(this.endPositionName))) {
			return;
		}

		this.endPosition = position;
		this.endPositionName = endPositionName;

		if (syncDisplayManager != null) {
			// The new end point goes to the manager in MapResources.coordType, then the map span
			// is readjusted, which needs init to have run.
			syncDisplayManager.updateOrderEndPositionInfo(position, endPositionName, null, MapResources.coordType);
		}

		adjustVisibleSpan();
	}

	public void updateFee(float fee, String feeText) {

		// When both the new and stored texts are empty, nothing updates, even if fee changed: fee
		// 35 with "" over a null text is ignored.
		if (TextUtils.isEmpty(feeText) && TextUtils.isEmpty(this.feeText)) {
			Log.i(TAG, String.format("mySync fee: 值无变化 不更新"));
			return;
		}
		
		// The same fee with the same non-empty text is skipped; any other change is stored and
		// redrawn.
		if(fee == this.fee && !TextUtils.isEmpty(feeText) && feeText.equals(this.feeText)) {
			// feeText值一样 fee值一样 不更新
			Log.i(TAG, String.format("mySync fee: 值无变化 不更新"));
			return;
		}

		this.fee = fee;
		this.feeText = feeText;

		refreshOnUiThread();
	}

	private void setRouteLineWidth(int routeLineWidth) {
		displayOptions.setRouteLineWidth(routeLineWidth);
	}

	public void adjustVisibleSpan() {
		// Throws before init.
		syncDisplayManager.adjustVisibleSpanByUser();
	}
	
	public LatLng getCarPosition() {
		// Returns null until the manager has created the car marker.
		if(syncDisplayManager.getCarMarker() != null) { 
			return syncDisplayManager.getCarMarker().getPosition();
		}
		
		return null;
	}

	public String getEndPositionName() {
		return endPositionName;
	}

	public String getStartPositionName() {
		return startPositionName;
	}

	/**
	 * 历史轨迹监听器
	 */
	private class HistoryTraceListener implements OnHistoryTraceListener {

		@Override
		public void onQueryHistroyTraceData(int rspCode, String msg, HistoryTraceData historyTraceData) {

			if(historyTraceData != null) {
				// Query data is logged at error level whenever present.
				EdjLogger.error(TAG, "onQueryHistroyTraceData historyTraceData = " + historyTraceData.toString());
			}
			// The trace is drawn only on response code 0 and only while the manager still exists.
			if (rspCode == 0) {
				HistoryTraceDisplayOptions historyTraceDisplayOptions = new HistoryTraceDisplayOptions();
				if (historyTraceManager != null) {
					historyTraceManager.renderHistoryTrace(baiduMap, historyTraceData,
							historyTraceDisplayOptions,
							5);
				}
			}
		}

		@Override
		public void onRenderHistroyTrace(int rspCode, String msg) {
			Log.e(TAG, "onRenderHistroyTrace status = " + rspCode + "; message = " + msg);
		}

	}

	
	public void setMyLocation(boolean enable, MyLocationData data) {
		
		
		// The map's own location layer is always turned off; enable instead sets the passenger
		// icon through displayOptions, and the location data is still passed to the map.
		baiduMap.setMyLocationEnabled(false);
		setPassengerIconVisible(enable);
		baiduMap.setMyLocationData(data);
	}
	
	public void setPassengerIconVisible(boolean passengerIconVisible) {
		displayOptions.showPassengereIcon(passengerIconVisible);
	}

	public void setStartPositionIcon(BitmapDescriptor startPositionIcon) {
		this.displayOptions.setStartPositionIcon(startPositionIcon);
		// Start and end markers use z-index 11, below the car's 13.
		displayOptions.setStartPositionMarkerZIndex(11);
		displayOptions.setStartPositionInfoWindowZIndex(11);
	}

	public void setEndPositionIcon(BitmapDescriptor endPositionIcon) {
		this.displayOptions.setEndPositionIcon(endPositionIcon);
		displayOptions.setEndPositionMarkerZIndex(11);
		displayOptions.setEndPositionInfoWindowZIndex(11);
	}

}
