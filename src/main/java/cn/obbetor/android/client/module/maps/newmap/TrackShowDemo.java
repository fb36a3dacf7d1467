/*
 * Demo activity that draws a fixed closed route as a red polyline and drives a car marker around
 * it. A background thread walks each pair of consecutive ROUTE_POINTS in small steps along the
 * straight line between them. It posts each new position, plus one heading per segment, to the
 * main thread through mainHandler. The slope, intercept and step helpers turn a segment into
 * per-step coordinate changes, and angleBetween turns it into the marker's rotation. onDestroy
 * interrupts the thread and nulls mapView, which every posted update checks before touching the
 * marker.
 */
package cn.obbetor.android.client.module.maps.newmap;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.obbetor.android.client.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

// 绘制路线和移动
public class TrackShowDemo extends Activity {
    private MapView mapView;
    private BaiduMap baiduMap;

    private Polyline routeLine;
    private Marker carMarker;

    // 主线程Handler
    private Handler mainHandler;

    // 动画线程
    private Thread animationThread;

    // 轨迹点集合
    private static final LatLng[] ROUTE_POINTS = new LatLng[]{
            new LatLng(40.055826, 116.307917),
            new LatLng(40.055916, 116.308455),
            new LatLng(40.055967, 116.308549),
            new LatLng(40.056014, 116.308574),
            new LatLng(40.056440, 116.308485),
            new LatLng(40.056816, 116.308352),
            new LatLng(40.057997, 116.307725),
            new LatLng(40.058022, 116.307693),
            new LatLng(40.058029, 116.307590),
            new LatLng(40.057913, 116.307119),
            new LatLng(40.057850, 116.306945),
            new LatLng(40.057756, 116.306915),
            new LatLng(40.057225, 116.307164),
            new LatLng(40.056134, 116.307546),
            new LatLng(40.055879, 116.307636),
            new LatLng(40.055826, 116.307697),
    };


    // 移动间隔步长，单位（经纬度）
    private static final double STEP = 0.00002;

    // 每个点之间移动间隔时间
    private static final int INTERVAL_MS = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mapdemo);
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.bmapView);
        // The Baidu MapView gets the activity's lifecycle calls here and in onResume, onPause,
        // onSaveInstanceState and onDestroy, as the SDK expects.
        mapView.onCreate(this, savedInstanceState);

        // 获取地图实例引用
        baiduMap = mapView.getMap();
        MapStatus.Builder builder = new MapStatus.Builder();
        // Centres the camera inside the route's bounding box at zoom 19.
        builder.target(new LatLng(40.056865, 116.307766)).zoom(19f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));


        // Created before startAnimation because the animation thread posts every marker change
        // through it.
        mainHandler = new Handler(Looper.getMainLooper());

        // drawRoute must run before startAnimation: it sets routeLine and carMarker, which the
        // rotation helper and the posted updates use.
        drawRoute();

        // 开始模拟车辆行驶动画
        startAnimation();
        mapView.showZoomControls(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt makes the sleeping animation thread return. Nulling mapView below stops
        // updates already queued on this main thread from moving the marker.
        if (animationThread != null) {
            animationThread.interrupt();
        }
        mapView.onDestroy();
        baiduMap.clear();
        mapView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    // 绘制路线和小车
    private void drawRoute() {
        // 路线点，末尾追加起点使路线闭合
        List<LatLng> latLng = new ArrayList<>();
        for (int i = 0; i < ROUTE_POINTS.length; i++) {
            LatLng will = ROUTE_POINTS[i];
            latLng.add(will);
        }
        // The 16 corners plus the repeated first one give the polyline 17 points, so
        // computeRotationAt accepts indices 0 to 15. routeLine must be assigned before the marker
        // options below call it.
        latLng.add(ROUTE_POINTS[0]);

        // 线对象配置
        PolylineOptions polylineOptions = new PolylineOptions().points(latLng)
                .width(10).color(Color.RED);
        // 添加线对象到地图，同时也会产生线实例对象
        routeLine = (Polyline) baiduMap.addOverlay(polylineOptions);

        // 构建小车配置
        MarkerOptions co = new MarkerOptions().flat(true)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_edj_car))
                .position(latLng.get(0))
                .rotate((float) computeRotationAt(0));
        // 添加小车
        carMarker = (Marker) baiduMap.addOverlay(co);
    }

    // 计算偏转角度
    private double computeRotationAt(int index) {
        // Reads points from the drawn polyline, not from ROUTE_POINTS. An index with no following
        // point throws.
        LatLng currentLatLng;
        LatLng nextLatLng;

        // 检查索引
        if (index + 1 >= routeLine.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        } else {
            currentLatLng = routeLine.getPoints().get(index);
            nextLatLng = routeLine.getPoints().get(index + 1);
        }

        return angleBetween(currentLatLng, nextLatLng);
    }


    /**
     * Slope is the latitude change per longitude change. Equal longitudes would divide by zero, so
     * Double.MAX_VALUE marks a due north or south segment. For the first segment, 0.000090 /
     * 0.000538 gives about 0.1673.
     */
    private double computeSlope(LatLng from, LatLng to) {
        if (to.longitude == from.longitude) {
            return Double.MAX_VALUE;
        }
        return (to.latitude - from.latitude) / (to.longitude - from.longitude);
    }

    /**
     * Latitude part of one STEP-long move along a line of this slope, STEP·|slope|/√(slope²+1);
     * for slope 0.1673 that is about 0.0000033. Both special slopes fall back to the full STEP.
     */
    private double computeStepX(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return STEP;
        }
        return Math.abs(STEP * slope / Math.sqrt(slope * slope + 1));
    }


    /**
     * Returns the marker rotation in degrees: 0 for due north, 180 due south, -90 due east and 90
     * due west. Identical points take the north-south branch and give 180.
     */
    private double angleBetween(LatLng from, LatLng to) {
        float base = 0;
        double slope = computeSlope(from, to);
        if (slope == Double.MAX_VALUE) {
            if (to.latitude > from.latitude) {
                return 0;
            } else {
                return 180;
            }
        } else if (slope == 0) {
            if (to.longitude > from.longitude) {
                return -90;
            } else {
                return 90;
            }
        } else {
            // Δlat·slope equals Δlat²/Δlng, so it is negative exactly when the move heads west.
            // Those cases get 180 added because atan covers only -90 to 90.
            if ((to.latitude - from.latitude) * slope < 0) {
                base = 180;
            }
            // Example: the first segment's slope of 0.1673 gives atan ≈ 9.5° and base 0, so -80.5,
            // just short of due east's -90.
            return Math.atan(slope) / Math.PI * 180 + base - 90;
        }
    }

    /**
     * Intercept b of the line lat = slope·lng + b through point; the animation inverts it as lng =
     * (lat − b)/slope.
     */
    private double computeIntercept(double slope, LatLng point) {
        return point.latitude - slope * point.longitude;
    }

    /**
     * Longitude part of one STEP move, which simplifies to STEP/√(slope²+1), about 0.0000197 for
     * slope 0.1673; both special slopes give STEP.
     */
    private double computeStepY(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return STEP;
        }
        return Math.abs((STEP / slope) / Math.sqrt((1 / (slope * slope)) + 1));
    }



    // 创建小车移动动画
    public void startAnimation() {
        // The outer loop never ends by itself; only an interrupt during the sleep stops the
        // thread. Each pass restarts at ROUTE_POINTS[0] and ends at the last corner. The
        // polyline's closing segment is not walked, so the next pass's first post places the
        // marker back at the start.
        animationThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    // 路线中各个拐角点
                    for (int i = 0; i < ROUTE_POINTS.length - 1; i++) {
                        // Posting the exact corner first starts each segment from the true point,
                        // whatever position the previous steps reached.
                        final LatLng from = ROUTE_POINTS[i];
                        final LatLng to = ROUTE_POINTS[i + 1];
                        // 在主线程中设置旋转角
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // onDestroy also runs on the main thread, so this check reliably
                                // sees the null it sets.
                                if (mapView == null) {
                                    return;
                                }
                                // 设置小车当前起点
                                carMarker.setPosition(from);
                                carMarker.setRotate((float) angleBetween(from, to));
                            }
                        });

                        // 计算斜率
                        double slope = computeSlope(from, to);
                        // y is true when heading south and x when heading west. The while test
                        // keeps stepping while the current position is still on the same side of
                        // the target as the start.
                        boolean y = from.latitude > to.latitude ? true : false;
                        boolean x = from.longitude > to.longitude ? true : false;
                        LatLng reLatLng;
                        double intercept = computeIntercept(slope, from);
                        // Signs are chosen so the subtractions in the loop move toward the target.
                        // Heading north makes yMoveDistance negative, so tempX -= yMoveDistance
                        // raises latitude.
                        double xMoveDistance = x ? computeStepY(slope) : computeStepY(slope) * -1;
                        double yMoveDistance = y ? computeStepX(slope) : -1 * computeStepX(slope);
                        // tempX holds latitude and tempY longitude. Only the slope-0 branch
                        // changes tempY; elsewhere latitude alone decides when the segment ends.
                        double tempX = from.latitude, tempY = from.longitude;

                        // 沿直线从起点向终点滑动，越过终点时结束
                        while ((tempX > to.latitude) == y && (tempY > to.longitude) == x) {

                            // 计算小车即将移动到的坐标点
                            // 斜率无穷大时导致Y轴不动
                            if (slope == Double.MAX_VALUE) {
                                // The position is taken before stepping, so the first emitted
                                // point is the corner itself.
                                reLatLng = new LatLng(tempX, tempY);
                                tempX -= yMoveDistance;
                            } else if (slope == 0) {
                                tempY -= xMoveDistance;
                                reLatLng = new LatLng(tempX, tempY);
                            } else {
                                // Longitude comes from the line equation, so only latitude
                                // advances. On the first segment latitude rises about 0.0000033
                                // per step over 0.000090, giving about 28 positions, roughly 2.2
                                // seconds at 80 ms each.
                                reLatLng = new LatLng(tempX, (tempX - intercept) / slope);
                                tempX -= yMoveDistance;
                            }

                            // 跳过 (0, 0) 坐标点
                            if (reLatLng.latitude != 0 || reLatLng.longitude != 0) {
                                // 设置小车即将移动到的坐标点
                                final LatLng pointcopy = reLatLng;

                                // 在主线程中移动小车
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mapView == null) {
                                            return;
                                        }
                                        carMarker.setPosition(pointcopy);
                                    }
                                });

                                try {
                                    // The pause sets the speed at one STEP-long move per
                                    // INTERVAL_MS; an interrupt here ends the thread.
                                    Thread.sleep(INTERVAL_MS);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }

                        }
                    }
                }
            }
        };
        animationThread.start();
    }





}
