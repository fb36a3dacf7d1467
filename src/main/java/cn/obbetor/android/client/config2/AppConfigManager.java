/*
 * Keeps a process-wide cache of server-driven configuration objects. Each is a class annotated
 * with ConfigClass, whose value names its entry in the server's JSON. Reads go through getCached,
 * which falls back to the JSON stored in the app-config preferences and memoizes the result.
 * refreshWithCallback sends one request covering every listed class, and applyResponse writes each
 * parsed hit to both the cache and preferences, then drains the queued callbacks and posts a
 * CheckedEvent. Per-class requests through requestByKey parse one entry the same way and answer on
 * the main thread. Both kinds of response are parsed on one single-thread executor, so parses run
 * one at a time in submission order; several bus events trigger refreshes.
 */
package cn.obbetor.android.client.config2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.art.android.eplus.callback.functional.Consumer2;
import app.art.android.eplus.thread.TaskScheduler;

import cn.obbetor.android.base.ReflectUtils;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.api.SystemApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.data.appconfig.model.AdditionalConfig;
import cn.obbetor.android.client.config.model.ApiError;
import cn.obbetor.android.client.config.model.BaseConfig;
import cn.obbetor.android.client.config.model.BookingDispatchParameters;
import cn.obbetor.android.client.config.model.BusinessExtension;
import cn.obbetor.android.client.config.model.BusinessTabsConfig;
import cn.obbetor.android.client.config.model.CancelReasonsReady;
import cn.obbetor.android.client.config.model.CancelReasonsReceived;
import cn.obbetor.android.client.config.model.CustomerPrivileges;
import cn.obbetor.android.client.config.model.CustomerServiceConfig;
import cn.obbetor.android.client.config.model.DataReportConfig;
import cn.obbetor.android.client.config.model.DiscountOrderConfig;
import cn.obbetor.android.client.config.model.DriverRemarks;
import cn.obbetor.android.client.config.model.FemaleDriverParameters;
import cn.obbetor.android.client.config.model.HomeSecretTip;
import cn.obbetor.android.client.config.model.HomeUserIncrService;
import cn.obbetor.android.client.config.model.HomeUserSwitchConfig;
import cn.obbetor.android.client.config.model.HomepageTabsConfig;
import cn.obbetor.android.client.config.model.IncrServiceConfig;
import cn.obbetor.android.client.config.model.LongDistanceParameters;
import cn.obbetor.android.client.config.model.MenuAd;
import cn.obbetor.android.client.config.model.MenuListConfig;
import cn.obbetor.android.client.config.model.OrderCancelReasons;
import cn.obbetor.android.client.config.model.PayConfig;
import cn.obbetor.android.client.config.model.PollingTips;
import cn.obbetor.android.client.config.model.PrivacyAgreementConfig;
import cn.obbetor.android.client.config.model.RechargeConfig;
import cn.obbetor.android.client.config.model.RoutePlanConfig;
import cn.obbetor.android.client.config.model.SecretConfig;
import cn.obbetor.android.client.config.model.ThirdAppSchema;
import cn.obbetor.android.client.config.model.UserTipsConfig;
import cn.obbetor.android.client.d.events.BooleanStateEvent;
import cn.obbetor.android.client.d.events.CheckedEvent;
import cn.obbetor.android.client.d.events.CloseEvent;
import cn.obbetor.android.client.route.home.homeview.HomeBanner;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.event.EstimateResultEvent;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.module.account.event.ExitEvent;
import cn.obbetor.android.client.module.account.event.ResetPasswordEvent;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigManager {

  public HashMap<String, String> extraConfig;
  /**
   * Set by ConfigResponseTask only after a full response has been applied. Its initial 0 means the
   * first onResumeEvent check always exceeds the hour.
   */
  long lastUpdateTime;
  /**
   * Starts true so the first refresh always goes to the server. applyResponse clears it only when
   * both the city and the token were present at request time, and refreshConfig sets it again.
   * refreshWithCallback short-circuits only while it is false.
   */
  private boolean needsRefresh = true;
  /**
   * Set just before a full request is sent and cleared either by its error listener or at the end
   * of the parse task.
   */
  boolean loading = false; //标记，是否正在加载数据
  /**
   * Guarded by its own monitor. refreshWithCallback appends entries, which may be null, and
   * notifyCallbacks runs and then clears them. Each queued entry is therefore answered by at most
   * one response or error.
   */
  private List<Consumer2<Boolean, Boolean>> pendingCallbacks = new ArrayList<>();  //回调函数们，请求到数据时回调
  // 配置缓存，运行周期内有效
  HashMap<Class, Object> configCache = new HashMap<>();
  // 当前进行中的请求
  private JsonRequest pendingRequest = null;
  // 请求执行器
  ExecutorService executor = Executors.newSingleThreadExecutor();
  Handler mainHandler = new Handler(Looper.getMainLooper()); // 用于回调执行
  /**
   * Last cityId accepted by onAppInfoEvent. It starts null, so the first event carrying a
   * LocationInfo always triggers a refresh.
   */
  private String lastShopId = null;
  /**
   * 所有需要解析的配置类，延迟初始化
   */
  private static List<Class> configClasses = null;

  public AppConfigManager() {
    // Registration is what routes the @Event methods below. getInstance creates the object once,
    // so that path registers it only once.
    AppConstants.GLOBAL_EVENT_BUS.register(this);
  }

  private static AppConfigManager instance = null;

  /**
   * The stored JSON is overwritten with an empty string rather than removed. loadFromPrefs treats
   * an empty string as absent, so getCached returns null for this class until a later fetch stores
   * a value.
   */
  private void clearConfig(Class configCls) {
    synchronized (configCache) {
      configCache.remove(configCls);
    }
    String prefsName = String.format("app_config_%s", getConfigKey(configCls));
    AppConstants.APP_CONFIG_PREFS.edit().putString(prefsName, "").apply();
  }

  /**
   * Lazy singleton; the class lock makes concurrent first calls share one instance.
   */
  public static synchronized AppConfigManager getInstance() {
    if (instance == null) {
      instance = new AppConfigManager();
    }

    return instance;
  }

  /**
   * Forcing needsRefresh makes the request go out even after a complete earlier load. The null
   * callback is queued and then skipped by notifyCallbacks.
   */
  private void refreshConfig() {
    needsRefresh = true;
    refreshWithCallback(null);
  }

  /**
   * Returns the annotation's value, which defaults to an empty string. parseConfig reads an empty
   * key as "use the whole response". Null means the class has no ConfigClass annotation or the
   * class is null.
   */
  private String getConfigKey(Class configCls) {
    if (configCls == null) {
      return null;
    }
    ConfigClass classAnnotation = (ConfigClass) configCls.getAnnotation(ConfigClass.class);
    return classAnnotation != null ? classAnnotation.value() : null;
  }

  private static List<Class> getConfigClasses() {
    // Built once on first use. A full refresh fills only these classes, in this order; any other
    // annotated class is filled only through requestByKey.
    if (configClasses == null) {
      configClasses = new ArrayList<>();
      configClasses.add(BookingDispatchParameters.class);
      configClasses.add(LongDistanceParameters.class);
      configClasses.add(FemaleDriverParameters.class);
      configClasses.add(CancelReasonsReceived.class);
      configClasses.add(CancelReasonsReady.class);
      configClasses.add(OrderCancelReasons.class);
      configClasses.add(DriverRemarks.class);
      configClasses.add(MenuListConfig.class);
      configClasses.add(HomeBanner.class);
      configClasses.add(PayConfig.class);
      configClasses.add(RechargeConfig.class);
      configClasses.add(ThirdAppSchema.class);
      configClasses.add(CustomerServiceConfig.class);
      configClasses.add(MenuAd.class);
      configClasses.add(BusinessExtension.class);
      configClasses.add(CustomerPrivileges.class);
      configClasses.add(HomepageTabsConfig.class);
      configClasses.add(BusinessTabsConfig.class);
      configClasses.add(IncrServiceConfig.class);
      configClasses.add(DataReportConfig.class);
      configClasses.add(HomeSecretTip.class);
      configClasses.add(HomeUserIncrService.class);
      configClasses.add(UserTipsConfig.class);
      configClasses.add(HomeUserSwitchConfig.class);
      configClasses.add(DiscountOrderConfig.class);
      configClasses.add(PrivacyAgreementConfig.class);
      configClasses.add(PollingTips.class);
      configClasses.add(RoutePlanConfig.class);
      configClasses.add(SecretConfig.class);
      configClasses.add(AdditionalConfig.class);
    }
    return configClasses;
  }

  // 根据配置类获取配置数据
  @SuppressWarnings("unchecked")
  public <T> T getCached(Class configCls) {
    // A stored null counts as a miss. If the map holds the class with a null value, preferences
    // are read again and the result, even null, is put back. The lookup and load share the
    // configCache lock, so concurrent first reads that find stored JSON parse it only once.
    Object config;
    synchronized (configCache) {
      config = configCache.containsKey(configCls) ? configCache.get(configCls) : null;
      if (config == null) {
        config = loadFromPrefs(configCls);
        configCache.put(configCls, config);
      }
    }

    return (T) config;
  }

  // 异步获取配置
  @SuppressWarnings("unchecked")
  public <T> void getAsync(Class configCls, Consumer2<T, ConfigResult> callback) {
    // A hit answers synchronously on the caller's thread with a null ConfigResult. A miss starts a
    // fetch for this class and also a full refresh, and the full refresh reaches the server only
    // while needsRefresh is set.
    Object config = getCached(configCls);
    if (config != null) {
      if (callback != null) {
        callback.accept((T) config, null);
      }
    } else {
      fetchConfig(configCls, callback);
      refreshWithCallback(null);
    }
  }

  public <T> void getWithPolicy(boolean fetchFromServer, Class configCls, Consumer2<T, ConfigResult> callback) {
    // True bypasses the cache and preferences entirely, so the callback only ever sees the
    // server's answer.
    if(fetchFromServer) {
      fetchConfig(configCls, callback);
    } else {
      getAsync(configCls, callback);
    }
  }

  // 仅从服务器获取并更新配置
  public <T> void fetchConfig(Class configCls, Consumer2<T, ConfigResult> callback) {
    // Sends type "0" with an empty key, whereas getKeyed sends type "1" with the caller's key.
    requestByKey(configCls, "0", "", callback);
  }
  public <T> void fetchWithKey(Class configCls, String key, Consumer2<T, ConfigResult> callback) {
    // Delegates to getKeyed, so it also throws on an empty key.
    getKeyed(configCls, key, callback);
  }

  // 按个性化 key 从服务器获取配置，key 不能为空
  public <T> void getKeyed(Class configCls, String key, Consumer2<T, ConfigResult> callback) {
    // A null or empty key throws IllegalArgumentException before any request is made.
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("\u83b7\u53d6init\u4e2a\u6027\u5316\u914d\u7f6e\uff0ckey\u503c\u4e0d\u80fd\u4e3a\u7a7a");
    }
    requestByKey(configCls, "1", key, callback);
  }

  /**
   * Handed to callbacks only on failure, with one flag set per case. error carries a network
   * failure, noData means the response had no usable entry, and keyMissing means the class lacks
   * ConfigClass. A null result means success.
   */
  public static class ConfigResult {

    VolleyError error;
    boolean noData;
    boolean keyMissing;
  }

  private void notifyCallbacks(boolean success, boolean hasShopId) {
    // The drain is deferred through TaskScheduler with zero delay instead of running inline. Every
    // queued callback receives the same pair of values, and an error reports (false, false).
    TaskScheduler.postDelayed(() -> {
      synchronized (pendingCallbacks) {
        Iterator<Consumer2<Boolean, Boolean>> it = pendingCallbacks.iterator();
        while (it.hasNext()) {
          Consumer2 callback = it.next();
          if (callback != null) {
            callback.accept(success, hasShopId);
          }
        }
        pendingCallbacks.clear();
      }
    }, 0);
  }

  // 从服务器刷新配置
  private void refreshWithCallback(Consumer2<Boolean, Boolean> callback) {
    // With no refresh due, the callback runs at once on the caller's thread with (true, true) and
    // never joins the queue.
    if (!needsRefresh) {
      if(null != callback) {
        callback.accept(true, true);
      }
      return;
    }
    synchronized (pendingCallbacks) {
      pendingCallbacks.add(callback);
    }
    loading = true;

    // A newer full request cancels the one in flight. Callbacks queued for the cancelled request
    // stay in the list and are answered by the newer response.
    if (pendingRequest != null) {
      pendingRequest.cancel();
    }
    // hasShopId is true only when a current address exists and its cityId is non-empty. loginfo is
    // true whenever a token exists. Both values are captured here and carried by the listener, so
    // the response is judged against the state at the time of the request.
    final LocationInfo shopId = LocationCache.getInstance().getCurrentAddress();
    boolean hasShopId = shopId == null ? false
        : !TextUtils.isEmpty(shopId.cityId);
    boolean loginfo = AccountManager.getToken() == null ? false : true;
    pendingRequest = SystemApi.requestConfigDefault(
        "",
        new ConfigResponseListener(AppConfigManager.this, hasShopId, loginfo),
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // Answers every queued callback, and clearing pendingRequest stops the next refresh
            // from cancelling a request that has already finished.
            notifyCallbacks(false, false);
            pendingRequest = null;
            loading = false;
          }
        });
  }

  /**
   * Runs on the executor thread. A class whose entry is missing or fails to parse keeps its
   * previous cached and stored value, because only non-null results are written. For example, a
   * logged-out user with a known city (hasShopId true, loginfo false) leaves needsRefresh true, so
   * the next refresh call still goes to the server.
   */
  private void applyResponse(JSONObject response, boolean hasShopId, boolean loginfo) {
    //遍历配置类，解析JSON数据，存入缓存中
    for (Class cfgCls : getConfigClasses()) {
      String key = getConfigKey(cfgCls);
      if (key == null) {
        continue;
      }

      Object config = parseConfig(response, key, cfgCls);
      if (config != null) {
        synchronized (configCache) {
          configCache.put(cfgCls, config);
        }
        saveToPrefs(config);
      }
    }

    //更新检测数据
    if (hasShopId && loginfo) {
      needsRefresh = false;
    }

    // Callbacks and the event go out only after every class has been written to the cache, so
    // listeners read the new values.
    notifyCallbacks(true, hasShopId);
    AppConstants.GLOBAL_EVENT_BUS.post(new CheckedEvent(hasShopId));
  }

  //用于按 key 请求配置，统一处理解析与回调逻辑
  private <T> void requestByKey(Class configCls, String type, String key, Consumer2<T, ConfigResult> callback) {
    // A class without ConfigClass gets an immediate keyMissing result and no request is made.
    // These requests are not kept in pendingRequest, so nothing here cancels them and several may
    // be in flight at once.
    String configKey = getConfigKey(configCls);
    if (configKey == null) {
      if (callback != null) {
        ConfigResult result = new ConfigResult();
        result.error = null;
        result.noData = false;
        result.keyMissing = true;
        callback.accept(null, result);
      }
      return;
    }

    SystemApi.requestConfigInit(configKey, type, key,
        new ConfigKeyResponseListener(AppConfigManager.this, configKey, configCls, callback),
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            if (callback != null) {
              ConfigResult result = new ConfigResult();
              result.error = error;
              result.noData = false;
              result.keyMissing = false;
              callback.accept(null, result);
            }
          }
        });
  }

  /**
   * Returns null when the entry is absent, is the wrong JSON kind for the class's isArray flag,
   * carries a non-zero error_code, or fails to deserialize. For example, on a BaseConfig subclass,
   * {"error_code":3,"code":0} also wipes the local copy, while {"error_code":3,"code":1} only
   * yields null and the old value stays.
   */
  @SuppressWarnings("unchecked")
  private <T> T parseConfig(JSONObject response, String key, Class configCls) {
    //驾驶员备注信息 做了特殊处理
    if (configCls == DriverRemarks.class) {
      //指向JSONObject对象
      JSONObject jobj = response.optJSONObject(key);
      // DriverRemarks ignores the isArray flag; a missing or non-object entry gives null.
      return (T) parseNestedConfig(jobj);
    }

    // Callers reach this point only after getConfigKey returned non-null, which requires the
    // annotation, so the cast target exists.
    boolean isArray = ((ConfigClass) configCls.getAnnotation(ConfigClass.class)).isArray();

    String json = null;
    if (TextUtils.isEmpty(key)) {
      json = response.toString();
    } else {
      if (isArray) {
        JSONArray archiveJarr = response.optJSONArray(key);
        if (archiveJarr != null) {
          json = archiveJarr.toString();
        }
      } else {
        //指向JSONObject对象
        JSONObject archiveObj = response.optJSONObject(key);
        if (archiveObj != null) {
          // A missing error_code counts as 0 and the object is accepted. A missing code in the
          // branch below also reads as 0.
          int error_code = archiveObj.optInt("error_code", 0);
          if (error_code == 0) {
            json = archiveObj.toString();
          } else {
            // 服务端返回特定错误码时清空本地配置
            if (ReflectUtils.isSubclassOf(configCls, BaseConfig.class)
                && error_code == 3
                && archiveObj.optInt("code") == 0
            ) {
              clearConfig(configCls);
            }
          }
        }
      }
    }

    T config = null;
    if (!TextUtils.isEmpty(json)) {
      try {
        // Array configs become a fresh instance in which each ConfigField-marked field receives
        // the whole array, parsed as that field's own generic type. For example, a List<Foo> field
        // gets the array as a List<Foo>. Unmarked fields keep the values set by the constructor.
        if (!isArray) {
          config = (T) AppConstants.GSON.fromJson(json, configCls);
        } else {
          config = (T) ReflectUtils.newInstance(configCls);
          Field[] fields = configCls.getDeclaredFields();
          for (Field f : fields) {
            if (f.getAnnotation(ConfigField.class) != null) {
              Type type = f.getGenericType();
              Object fv = AppConstants.GSON.fromJson(json, type);
              f.set(config, fv);
            }
          }
        }
      } catch (Throwable e) {
        // Any Throwable, including reflection failures, ends in null, so callers keep the previous
        // value.
        e.printStackTrace();
        config = null;
      }
    }

    return config;
  }

  /**
   * Only keys whose values are arrays are kept, each parsed as a List<ApiError>. For example,
   * {"a":[...],"b":1} yields a map holding just "a". An empty object still yields a non-null
   * DriverRemarks with an empty map, which replaces the cached one.
   */
  private DriverRemarks parseNestedConfig(JSONObject wrapper) {
    if (wrapper == null) {
      return null;
    }
    DriverRemarks remarksCfg = new DriverRemarks();
    remarksCfg.remarks = new HashMap<>();
    Iterator<String> keys = wrapper.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      JSONArray jarr = wrapper.optJSONArray(key);
      if (jarr != null) {
        ParameterizedType oType = TypeUtils.parameterized(List.class, ApiError.class);
        String jstring = jarr.toString();
        List<ApiError> jobj = AppConstants.GSON.fromJson(jstring, oType);
        remarksCfg.remarks.put(key, jobj);
      }
    }

    return remarksCfg;
  }

  /**
   * The preference name comes from the object's runtime class and matches the "app_config_" names
   * used by loadFromPrefs and clearConfig. apply() writes to disk asynchronously.
   */
  private void saveToPrefs(Object cfgObj) {
    if (cfgObj == null) {
      return;
    }
    String cfgKey = getConfigKey(cfgObj.getClass());
    String prefsName = String.format("app_config_%s", cfgKey);
    AppConstants.APP_CONFIG_PREFS.edit()
        .putString(prefsName, AppConstants.GSON.toJson(cfgObj)).apply();
  }

  /**
   * A null or empty stored string yields null. A non-empty string that Gson cannot parse throws
   * out of this method, through getCached.
   */
  @SuppressWarnings("unchecked")
  private <T> T loadFromPrefs(Class configCls) {
    String prefsName = String.format("app_config_%s", getConfigKey(configCls));
    String sJson = AppConstants.APP_CONFIG_PREFS.getString(prefsName, null);
    return !TextUtils.isEmpty(sJson) ? (T) AppConstants.GSON.fromJson(sJson, configCls) : null;
  }

  /**
   * value is the response key, and an empty value means the whole response. isArray switches
   * parseConfig to filling ConfigField fields from a JSON array.
   */
  public @Target(ElementType.TYPE)
  @Retention(RetentionPolicy.RUNTIME)
  @interface ConfigClass {

    // 配置数据对应的请求的key
    String value() default "";

    // 配置数据是否为JSON数组
    boolean isArray() default false;
  }

  /**
   * Marks the fields of an isArray config that receive the parsed array; runtime retention lets
   * parseConfig find it.
   */
  public @Target(ElementType.FIELD)
  @Retention(RetentionPolicy.RUNTIME)
  @interface ConfigField {

  }

  /**
   * Static nested listener that holds its manager explicitly and carries the flags captured when
   * the request was built.
   */
  static class ConfigResponseListener implements Response.Listener<JSONObject> {

    final AppConfigManager manager;
    final boolean hasShopId;
    final boolean loginfo;
    ConfigResponseListener(AppConfigManager manager, boolean hasShopId, boolean loginfo) {
      this.manager = manager;
      this.hasShopId = hasShopId;
      this.loginfo = loginfo;
    }

    @Override
    public void onResponse(JSONObject response) {
      // Volley delivers on the main thread; parsing is moved to the executor so large responses
      // don't block it.
      // A delivered response belongs to the current request, since a newer one cancels it first.
      manager.pendingRequest = null;
      manager.executor.submit(new ConfigResponseTask(this, response));
    }

    static class ConfigResponseTask implements Runnable {

      final ConfigResponseListener listener;
      final JSONObject response;
      ConfigResponseTask(ConfigResponseListener listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
      }

      @Override
      public void run() {
        listener.manager.applyResponse(response, listener.hasShopId, listener.loginfo);
        // The timestamp and loading flag change only after applyResponse returns, so the hourly
        // check in onResumeEvent is measured from the end of parsing.
        listener.manager.lastUpdateTime = System.currentTimeMillis();
        listener.manager.loading = false;
      }
    }
  }

  /**
   * Shares the manager's single executor with full responses, so a keyed parse and a full parse of
   * the same class never interleave, and the later one writes last.
   */
  static class ConfigKeyResponseListener implements Response.Listener<JSONObject> {
    final AppConfigManager manager;
    final String key;
    final Class configClass;
    final Consumer2 callback;
    ConfigKeyResponseListener(AppConfigManager manager, String key, Class configClass,
        Consumer2 callback) {
      this.manager = manager;
      this.key = key;
      this.configClass = configClass;
      this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
      manager.executor.submit(new ConfigKeyResponseTask(this, response));
    }

    static class ConfigKeyResponseTask implements Runnable {
      final ConfigKeyResponseListener listener;
      final JSONObject response;
      ConfigKeyResponseTask(ConfigKeyResponseListener listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
      }

      @Override
      public void run() {
        // Only a non-null result is cached and stored, but the callback task is posted to the main
        // thread either way.
        Object config = listener.manager.parseConfig(response, listener.key, listener.configClass);
        if (config != null) {
          synchronized (listener.manager.configCache) {
            listener.manager.configCache.put(listener.configClass, config);
          }
          listener.manager.saveToPrefs(config);
        }
        listener.manager.mainHandler.post(new ConfigKeyCallbackTask(this, config));
      }

      static class ConfigKeyCallbackTask implements Runnable {
        final ConfigKeyResponseTask task;
        final Object value; // may be null
        ConfigKeyCallbackTask(ConfigKeyResponseTask task, Object value) {
          this.task = task;
          this.value = value;
        }
        @Override
        public void run() {
          if (task.listener.callback == null) {
            return;
          }
          // A response with nothing usable becomes a noData result with no error attached.
          if (value == null) {
            ConfigResult err = new ConfigResult();
            err.error = null;
            err.noData = true;
            err.keyMissing = false;
            task.listener.callback.accept(null, err);
            return;
          }
          task.listener.callback.accept(value, null);
        }
      }
    }
  }

  /**
   * Refreshes when no city is known yet or when the event brings a different non-empty cityId. For
   * example, with lastShopId "10", an event with "11" refreshes and remembers "11", while an event
   * with an empty cityId is ignored. If the first accepted cityId was empty, the next event
   * refreshes again.
   */
  @Event(runOn = ThreadType.MAIN)
  public void onAppInfoEvent(EstimateResultEvent event) {
    if (event == null) {
      return;
    }
    LocationInfo info = event.getData();
    if (info == null) {
      return;
    }
    if (TextUtils.isEmpty(lastShopId) || (!TextUtils.isEmpty(info.cityId)
        && !lastShopId.equals(info.cityId))) {
      lastShopId = info.cityId;
      refreshConfig();
    }
  }

  @Event(runOn = ThreadType.MAIN)
  public void onResumeEvent(CloseEvent event) {
    // 1000 * 60 * 60 = 3,600,000 ms, so the refresh runs only when more than an hour has passed
    // since the last applied full response.
    if (System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 60) { // 超过1小时更新配置
      refreshConfig();
    }
  }

  /**
   * Unconditionally re-enables and sends the full request.
   */
  @Event(runOn = ThreadType.MAIN)
  public void onAccountChanged(ResetPasswordEvent event) {
    refreshConfig();
  }

  /**
   * Same forced refresh as above, triggered by a different event.
   */
  @Event(runOn = ThreadType.MAIN)
  public void onLogin(ExitEvent event) {
    refreshConfig();
  }

  @Event(runOn = ThreadType.MAIN)
  public void onForegroundChanged(BooleanStateEvent event) {
    //更新配置
    if (AppConstants.APP_PREFS.getBoolean("check_config", false) && event.isChecked()) {
      refreshConfig();
    }

    if (event.isChecked()) {
      // When HomeActivity is on top, the foreground event is not logged and
      // AddressSelectionState.inBackground is left as it was. The unchecked branch always sets the
      // flag and logs.
      if (!(EDJApp.getInstance().getTopActivity() instanceof HomeActivity)) {
        AddressSelectionState.inBackground = false;
        EventUploader.logEvent(
            AnalyticsEvent.AppEnterForeGround.getCode(),
            ViewAction.Visit.getValue());
      }
    } else {
      AddressSelectionState.inBackground = true;
      EventUploader.logEvent(
          AnalyticsEvent.AppEnterBackGround.getCode(),
          ViewAction.Visit.getValue());
    }
  }
}
