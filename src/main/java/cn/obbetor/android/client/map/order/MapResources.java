/*
 * Holds constant settings for the order map and builds its marker bitmaps. The static fields give
 * the start and end marker drawables, the sampling settings and BD09LL coordinate type for
 * driver-position sync, a debug switch and zoom levels. Minimum and car zoom are 11, route zoom is
 * 12, and default zoom equals the maximum, 13. createTaxiIcons returns a new list of 72 rotated
 * taxi images, one per 5 degrees, while createCarIcon and createViewIcon each return a single
 * descriptor. Nothing here holds mutable state.
 */
package cn.obbetor.android.client.map.order;

import android.view.View;

import cn.obbetor.android.client.R;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.synchronization.SyncCoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * defaultZoom may refer to maxZoom before its declaration because the qualified name
 * MapResources.maxZoom is a compile-time constant. It is inlined, so defaultZoom reads 13 rather
 * than an uninitialised 0.
 */
public class MapResources {

    /**
     * 起点 位图资源
     */
    public static final int startIconRes = R.drawable.map_sign_start;


    /**
     * 终点 位图资源
     */
    public static final int endIconRes = R.drawable.map_sign_down;

    /**
     * 同步签名Key
     */
    public static final String signKey = "SYNC_SIGN_KEY_PLACEHOLDER";


    /**
     * 同步司机数据时要每隔几个点同步一次
     */
    public static final int sampleCount = 3;


    /**
     * 同步数据间隔
     */
    public static final int sampleInterval = 5;


    /**
     * 坐标系设置：BD09LL
     */
    public final static SyncCoordinateConverter.CoordType coordType = SyncCoordinateConverter.CoordType.BD09LL;


    /**
     * 坐标系名称：BD09LL
     */
    public final static String coordTypeName = "bd09ll";


    /**
     * 是否启用地图同步Debug模式
     */
    public final static boolean debugEnabled = false;

    /**
     * 缺省的地图放大级别
     */
    public static final int defaultZoom = MapResources.maxZoom;

    /**
     * 地图最小放大级别
     */
    public static final int minZoom = 11;

    /**
     * 显示司机时的地图放大级别
     */
    public static final int carZoom = 11;

    /**
     * 显示路线时的地图放大级别
     */
    public static final int routeZoom = 12;

    /**
     * 地图最大放大级别
     */
    public static final int maxZoom = 13;


    /**
     * Returns one descriptor per 5-degree step, 72 in all, loaded from the icon_taxi_90px asset
     * folder. The list starts at 270 degrees rather than 0, so an angle h that is a multiple of 5
     * sits at index ((h - 270 + 360) % 360) / 5. For example, h = 90 gives 180 / 5 = 36
     * (icon_taxi_90), and h = 0 gives 18, the image named 360, because there is no icon_taxi_0
     * entry.
     */
    public static List<BitmapDescriptor> createTaxiIcons() {
        // Capacity 72 equals the number of add calls below: 19 entries from 270 through 360 plus
        // 53 from 5 through 265.
        List<BitmapDescriptor> list = new ArrayList<BitmapDescriptor>(72);

        // Order is the only link between index and angle here: position i holds angle 270 + 5 × i,
        // wrapping after 360. Inserting, removing or reordering a line shifts every later angle by
        // one step.
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_270.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_275.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_280.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_285.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_290.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_295.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_300.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_305.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_310.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_315.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_320.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_325.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_330.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_335.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_340.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_345.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_350.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_355.png"));
        // Index 18 holds the 360 image, which also stands for 0 degrees.
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_360.png"));

        // From index 19 the angles restart at 5 and climb to 265 at index 71, closing the circle
        // just before the 270 image at index 0.
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_5.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_10.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_15.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_20.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_25.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_30.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_35.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_40.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_45.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_50.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_55.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_60.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_65.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_70.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_75.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_80.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_85.png"));
        // Index 36, the 90-degree image, matching the worked example of the index formula.
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_90.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_95.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_100.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_105.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_110.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_115.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_120.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_125.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_130.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_135.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_140.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_145.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_150.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_155.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_160.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_165.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_170.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_175.png"));
        // Index 54 holds 180 degrees, opposite the 0-degree image at index 18. Opposite angles are
        // always 36 positions apart, half of 72.
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_180.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_185.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_190.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_195.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_200.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_205.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_210.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_215.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_220.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_225.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_230.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_235.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_240.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_245.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_250.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_255.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_260.png"));
        list.add(BitmapDescriptorFactory.fromAssetWithDpi("icon_taxi_90px/icon_taxi_265.png"));

        // Each call runs all 72 loads again and returns a separate new list.
        return list;
    }

    /**
     * 创建司机图标
     *
     * @return BitmapDescriptor
     */
    public static BitmapDescriptor createCarIcon() {
        // A single unrotated image taken from R.drawable, unlike the per-angle asset images of
        // createTaxiIcons.
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_map_edj_car);
    }

    /**
     * Turns the given View into a descriptor through the map SDK factory, so any view can serve as
     * a marker image.
     */
    public static BitmapDescriptor createViewIcon(View view) {
        return BitmapDescriptorFactory
                .fromView(view);
    }
}
