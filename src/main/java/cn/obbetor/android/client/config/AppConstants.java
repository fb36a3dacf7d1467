/*
 * Holds the app-wide singletons that other code reaches through this interface: two event buses, a
 * configured Gson, the screen-jumper proxy, three service proxies, a debug address store and a set
 * of SharedPreferences files. All of them are built in declaration order when the interface is
 * first initialized. GSON therefore exists before the debug store that uses it, and the global
 * context from BaseApplication must be available by then.
 */
package cn.obbetor.android.client.config;

import android.content.SharedPreferences;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.base.controller.ProxyInvokeHandler;
import cn.obbetor.android.base.eventbus.EventBusNew;
import cn.obbetor.android.base.jumper.JumperInvokeHandler;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.location.service.LocationService;
import cn.obbetor.android.client.location.service.LocationServiceImpl;
import cn.obbetor.android.client.order.submit.NearbyInfoStore;
import cn.obbetor.android.client.order.submit.NearbyInfoStoreImpl;
import cn.obbetor.android.client.route.DefaultRouter;
import cn.obbetor.android.client.route.Router;

import com.google.common.reflect.Reflection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public interface AppConstants extends Globals {

    int SMALL_LIMIT = 150;
    int LARGE_LIMIT = 500;

    /**
     * 事件总线
     */
    EventBusNew EVENT_BUS = new EventBusNew();
    EventBusNew GLOBAL_EVENT_BUS = new EventBusNew();

    /**
     * JSON 解析器
     */
    Gson GSON = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PRIVATE, Modifier.PROTECTED).setDateFormat
            ("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Activity跳转控制器
     */
    ActivityJumper JUMPER = Reflection.newProxy(ActivityJumper.class,
            new JumperInvokeHandler(BaseApplication.getGlobalContext()));


    /**
     * Each service field wraps a concrete implementation in ProxyInvokeHandler and casts the proxy
     * back to the interface, so callers see only the interface.
     */
    LocationService API_SERVICE = (LocationService) new ProxyInvokeHandler<>(new LocationServiceImpl())
            .createProxy();

    NearbyInfoStore ORDER_SERVICE =
            (NearbyInfoStore) new ProxyInvokeHandler<>(new NearbyInfoStoreImpl()).createProxy();

    Router DRIVER_SERVICE = (Router) new ProxyInvokeHandler<>(new DefaultRouter()).createProxy();

    /**
     * 调试工具
     */
    StorageNew<LocationInfo> DEBUG_ADDRESS_STORAGE = new StorageNew<LocationInfo>(GSON, LocationInfo.class,
                                                                                  "Debug_Address") {
        @Override
        public void save(LocationInfo locationInfo) {
            // A save with an invalid latitude or longitude is dropped without notice, and whatever
            // was stored before stays. The argument must not be null, because its fields are read
            // first.
            if (!LocationInfo.isValidCoordinate(locationInfo.lat, locationInfo.lng)) {
                return;
            }

            super.save(locationInfo);
        }
    };

    /**
     * 通过数据存储的SharePreference
     */
    SharedPreferences APP_PREFS = BaseApplication.getGlobalContext().getSharedPreferences("obbetor", 0);
    SharedPreferences ADS_PREFS = BaseApplication.getGlobalContext().getSharedPreferences("SP_ABOUT_ADS", 0);
    SharedPreferences APP_CONFIG_PREFS = BaseApplication.getGlobalContext().getSharedPreferences(
            "obbetor_app_config",
            0);
    SharedPreferences IP_PREFS = BaseApplication.getGlobalContext().getSharedPreferences("SP_IP", 0);

    /**
     * UrlConfig reads its chosen-server keys from this file, so entries here redirect UrlConfig's
     * server addresses.
     */
    SharedPreferences DEBUG_PREFS =
            BaseApplication.getGlobalContext().getSharedPreferences("SP_DEBUG", 0);

    SharedPreferences LOCATION_PREFS = BaseApplication.getGlobalContext().getSharedPreferences("SP_LOCATION", 0);

    SharedPreferences CONFIG_PREFS = BaseApplication.getGlobalContext().getSharedPreferences("SP_CONFIG", 0);

    SharedPreferences HOME_AD_CLICK_PREFS = BaseApplication.getGlobalContext().getSharedPreferences
            ("SP_HOME_AD_CLICK", 0);

    SharedPreferences CLICK_TIME_PREFS = BaseApplication.getGlobalContext().getSharedPreferences
            ("SP_CLICK_TIME", 0);

    SharedPreferences API_COUNT_PREFS = BaseApplication.getGlobalContext().getSharedPreferences
            ("SP_API_COUNT", 0);

    SharedPreferences ORDER_REMARK_PREFS = BaseApplication.getGlobalContext().getSharedPreferences
            ("SP_ORDER_REMRK_REMARK", 0);
    SharedPreferences UPGRADE_PREFS = BaseApplication.getGlobalContext().getSharedPreferences
            ("PRE_KEY_UPGRADE_MANAGER", 0);

    SharedPreferences BALANCE_TIP_PREFS = BaseApplication.getGlobalContext().getSharedPreferences
            ("SP_SHOW_BALANCE_AUTO_PAY_TIP", 0);
}
