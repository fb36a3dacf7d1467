/*
 * Application subclass that publishes itself as a static singleton and keeps a list of registered
 * activities, oldest first, for lookups, bulk finishing and exit. Manager getters create their
 * objects lazily: the order, order-list and unread-count managers only while AccountManager
 * reports a login, so they can return null, while the payment and push managers are built on first
 * request. A static Handler carries the one-shot startup timeout scheduled by startTimeoutTimer
 * and also runs posted Runnables. exitApp cancels location through the API service, releases
 * ShareManager, finishes every listed activity and then ends the process.
 */
package cn.obbetor.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import androidx.multidex.MultiDex;
import app.art.android.eplus.date.TimeFormatter;
import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.app.Application;
import cn.obbetor.android.base.statistics.StatisticsStrategy;
import cn.obbetor.android.client.adtrack.DataEvent;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.statistics.TalkingDataStrategy;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.traffic.ApiCallRecord;
import cn.obbetor.android.client.traffic.ApiTrafficStat;
import cn.obbetor.android.client.model.db.LocalContactModel;
import cn.obbetor.android.client.model.db.UserLocationInfo;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.order.ui.current.OrderListManager;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.payment.PayManager;
import cn.obbetor.android.client.message.unread.UnreadCounter;
import cn.obbetor.android.client.order.booking.OrderManager;
import cn.obbetor.android.client.push.PushManager;

import com.activeandroid.Configuration;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class EDJApp extends Application {

    public static long launchTime;
    public static String appVersionName = "";
    public static String appChannel = "";
    private static final String TAG = "EDJApp";
    // 启动后16秒触发超时
    private final static long TIMEOUT_MS = 16000;
    // 消息键
    public static final int WHAT_TIMEOUT = 0;
    /**
     * Built when the class is first loaded, so it uses the Looper of that thread. It routes
     * WHAT_TIMEOUT to the singleton's onTimeout, which needs onCreate to have already set
     * instance.
     */
    public static Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_TIMEOUT) {
                EdjLogger.debug(TAG, "after 16 seconds ");
                getInstance().onTimeout();
            }
        }
    };
    private static EDJApp instance;
    /**
     * Guards startTimeoutTimer so the delayed message is queued at most once per process.
     */
    private boolean started = false;
    /**
     * Set once by onTimeout and never cleared afterwards.
     */
    private boolean timeoutFired;
    private OrderManager mainModule;
    private OrderListManager currentOrderModule;
    private UnreadCounter homeModule;
    private PayManager paymentModule;
    private PushManager locationManager;

    // Activity管理列表
    private LinkedList<Activity> activityStack = new LinkedList<Activity>();

    /**
     * A null context falls back to the global context. CLEAR_TOP reuses a running HomeActivity and
     * finishes the activities above it. NEW_TASK is added for non-activity contexts, because
     * starting an activity from one without it throws.
     */
    public static void startHomeActivity(Context context) {
        if (context == null) {
            context = BaseApplication.getGlobalContext();
        }
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("close_menu", true);
        intent.putExtra("show_anim", false);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static EDJApp getInstance() {
        return instance;
    }

    /**
     * 禁用非sdk api警告
     */
    private void disableHiddenApiWarning() {

        // The first block only makes a hidden constructor accessible. The second gets the current
        // ActivityThread from its static accessor and sets its mHiddenApiWarningShown field to
        // true. Each block catches its own exception, so a failure in one does not skip the other.
        try {
            Class clz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = clz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            //获取主线程对象
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exceptions thrown while finishing are caught, and the list is still cleared afterwards, so
     * no references remain whether or not every finish call succeeded.
     */
    private void finishAllActivities() {
        try {
            for (Activity activity : activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activityStack.clear();
    }

    // 使用系统默认的证书校验
    public static void initDefaultSsl() {

        try {
            // Initializing with a null KeyStore loads the platform's default trusted certificates.
            // The resulting TLS socket factory then becomes the process-wide default for
            // HttpsURLConnection. Any exception leaves the previous default in place.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, factory.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {

        }
    }

    private void enableStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Installing MultiDex here, before onCreate, makes classes in secondary dex files loadable
     * before any application code uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void removeActivity(Activity activity) {
        this.activityStack.remove(activity);
    }

    /**
     * Returns null while logged out if nothing was created yet. Once built, the instance is reused
     * even after logout, until setMainModule replaces or clears it.
     */
    public OrderManager getMainModule() {
        if (mainModule == null && AccountManager.isLoggedIn()) {
            mainModule = new OrderManager();
        }
        return mainModule;
    }

    /**
     * Activities are appended by addActivity, so index 0 is the oldest registered one. Returns
     * null when none are registered.
     */
    public Activity getFirstActivity() {
        if (activityStack.size() == 0) {
            return null;
        }
        return activityStack.get(0);
    }

    public Activity getTopActivity() {
        if (activityStack.size() == 0) {
            return null;
        }
        return activityStack.get(activityStack.size() - 1);
    }

    public Activity getLiveTopActivity() {
        // A finishing activity stays listed until onDestroy; the newest one still running is returned.
        for (Iterator<Activity> it = activityStack.descendingIterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public OrderListManager getCurrentOrderModule() {
        if (currentOrderModule == null && AccountManager.isLoggedIn()) {
            currentOrderModule = new OrderListManager();
        }
        return currentOrderModule;
    }

    public UnreadCounter getHomeModule() {
        if (homeModule == null && AccountManager.isLoggedIn()) {
            homeModule = new UnreadCounter();
        }

        return homeModule;
    }

    /**
     * Each call builds a new configuration for the "obbetor.db" database at schema version 15,
     * with five registered model classes.
     */
    @Override
    public Configuration getDB() {
        Configuration.Builder configurationBuilder = new Configuration.Builder(this);
        configurationBuilder.setDatabaseName("obbetor.db");
        configurationBuilder.setDatabaseVersion(15);
        configurationBuilder.addModelClass(ApiCallRecord.class);
        configurationBuilder.addModelClass(ApiTrafficStat.class);
        configurationBuilder.addModelClass(LocalContactModel.class);
        configurationBuilder.addModelClass(DataEvent.class);
        configurationBuilder.addModelClass(UserLocationInfo.class);
        return configurationBuilder.create();
    }

    @Override
    public Gson getGson() {
        // Returns a fresh Gson instance on every call, not a shared one.
        return new Gson();
    }

    /**
     * 获取支付模块
     */
    public PayManager getPaymentModule() {
        // Unlike the order and unread-count getters, this one does not check the login state.
        if (paymentModule == null) {
            paymentModule = new PayManager();
        }
        return paymentModule;
    }

    /**
     * 获取定位module
     */
    public PushManager getLocationManager() {
        if (locationManager == null) {
            // Gets the application context rather than an activity, so the cached manager outlives
            // any screen.
            locationManager = new PushManager(getApplicationContext());
        }
        return locationManager;
    }

    /**
     * Being synchronized, together with the started flag, keeps concurrent callers from queuing
     * two timeouts. The message arrives 16000 ms after the first call.
     */
    public synchronized void startTimeoutTimer() {
        if (!started) {
            started = true;
            timeoutHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, TIMEOUT_MS);
            cn.obbetor.android.client.f.util.EdjLogger.logEvent("start");
        }
    }

    // 超时事件
    public void onTimeout() {
        // Only records that the timeout fired. Later calls change nothing.
        if (!timeoutFired) {
            timeoutFired = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EdjLogger.debug(TAG, "EdjApp, onCreate, currentTime = " + TimeFormatter.currentDateTime());
        // Assigned right after super.onCreate so that getInstance is valid for the steps below and
        // for the timeout handler.
        instance = this;
        initDefaultSsl();
        disableHiddenApiWarning();
        EdjLogger.error("JIKEAD", "EDJApp -> onCreate");
        enableStrictMode();
    }

    @Override
    public StatisticsStrategy onCreateStatisticsStrategy() {
        return new TalkingDataStrategy(this);
    }

    @Override
    protected void onInitializeCrashHandler() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        exitApp();
    }

    // 查找Activity是否存在
    public Activity findActivity(Class<? extends Activity> activityClass) {
        // Compares exact classes, so a subclass instance does not match. Returns the earliest
        // registered match, or null if there is none.
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(activityClass)) {
                return activity;
            }
        }

        return null;
    }

    /**
     * Matching uses instanceof, so subclasses of HomeActivity and LoginActivity are also kept.
     * Finished activities are not removed from the list here.
     */
    public void finishAllExceptHomeAndLogin() {
        try {
            for (Activity activity : activityStack) {
                if (!(activity instanceof HomeActivity) && !(activity instanceof LoginActivity)) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitApp() {

        // Cleanup runs before finishing the activities. System.exit(0) ends the process, so
        // nothing after it runs.
        AppConstants.API_SERVICE.cancelLocation(null);
        ShareManager.getInstance().release();
        finishAllActivities();
        System.exit(0);
    }

    public void addActivity(Activity activity) {
        // Appends without checking for duplicates, which makes the last element the newest
        // registration, as getTopActivity expects.
        activityStack.add(activity);
    }

    /**
     * Uses the same exact-class match as findActivity.
     */
    public boolean hasActivity(Class<? extends Activity> activityClass) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(activityClass)) {
                return true;
            }
        }

        return false;
    }

    public void postToMainThread(Runnable runnable) {
        // The Runnable runs on the Looper the static handler was bound to.
        this.timeoutHandler.post(runnable);
    }

    public void setMainModule(OrderManager mainModule) {
        // Passing null lets getMainModule build a new manager on its next call while logged in.
        this.mainModule = mainModule;
    }

    public void setCurrentOrderModule(OrderListManager currentModule) {
        this.currentOrderModule = currentModule;
    }
}
