/*
 * Collects analytics events and uploads them in batches. Each log method builds report parameters;
 * logWithParams drops the event when a cached report config disables recording, and otherwise
 * flattens the parameters into one string. recordEvent stamps the event with account, city and
 * time and adds it to an in-memory pending list. startUpload then runs uploadPending on a worker
 * thread, which writes pending events to the database, reads back every stored row and sends them
 * with the device info. The uploading flag, guarded by the class lock, allows one upload at a
 * time, and reset starts the next one once the server answers.
 */
package cn.obbetor.android.client.adtrack;

import android.text.TextUtils;

import cn.obbetor.android.client.AppConfig;
import cn.obbetor.android.client.api.ReportApi;
import cn.obbetor.android.client.api.net.JsonRequest;
import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.config.model.DataReportConfig;
import cn.obbetor.android.client.location.model.LocationInfo;
import cn.obbetor.android.client.order.submit.LocationCache;
import cn.obbetor.android.client.module.account.data.UserAccount;
import cn.obbetor.android.client.logging.EdjLogger;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 采集数据上报
 */
public class EventUploader {

    /**
     * Built lazily on the first upload and reused for every later one, so its account and version
     * fields reflect that first upload.
     */
    private static DeviceInfo deviceInfo;//设备信息

    /**
     * Read and written only inside the synchronized methods startUpload and reset.
     */
    private static boolean uploading;//是否正在上传中
    
    /**
     * Events that have been logged but not yet written to the database. Adds, and the
     * save-and-clear step, both hold this list's monitor.
     */
    private static List<DataEvent> pendingEvents = new ArrayList<>();
    /**
     * The rows read for the current upload. They are deleted from the database only after the
     * server accepts them.
     */
    private static List<DataEvent> cachedEvents;//缓存的采集事件

    /**
     * Called from the executor thread: the pending events are stored, then every stored event goes
     * to the server in one report. The rows are deleted once the server has them; after a failure
     * they stay stored for the next upload.
     */
    static void uploadPending() {
        // Writing first means the select below also returns the events just logged, together with
        // any rows left from earlier failed uploads.
        savePendingEvents();
        cachedEvents = new Select().from(DataEvent.class).execute();
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        // On success the uploaded rows are deleted before reset; on error only reset runs, so the
        // rows stay stored for a later upload.
        JsonRequest request = ReportApi.reportData(cachedEvents, deviceInfo, false, response -> {
            clearCachedEvents();
            reset();
        }, error -> reset());
        // A null request means no callback will come, so the flag is cleared here. Without this,
        // the next upload could never start.
        if (request == null) {
            reset();
        }
    }

    /** Ends this upload; events recorded meanwhile start the next one. */
    private static synchronized void reset() {
        uploading = false;
        // Starts another upload only if new events arrived meanwhile. Rows kept after a failure
        // wait until the next event is logged.
        startUpload();
    }

    private static void clearCachedEvents() {
        // Nothing has been read yet, so there is nothing to delete.
        if (cachedEvents == null)
            return;
        // All deletes share one transaction. If one throws, the transaction ends without being
        // marked successful and none of the deletes are committed.
        ActiveAndroid.beginTransaction();
        try {
            for (DataEvent event : cachedEvents) {
                event.delete();
            }
            cachedEvents.clear();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Short form with empty source and channel and no extra parameters.
     */
    public static void logEvent(String eventType, String action) {
        logEvent(eventType, action, new ReportParams());
    }

    public static void logEvent(String eventType, String action, ReportParams reportParams) {
        logWithParams("", "", eventType, action, reportParams);
    }

    public static void logEventWithState(String eventType, String action, String state) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setState(state).build());
    }

    public static void logEventWithSelect(String eventType, String action, String select) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setSelect(select).build());
    }

    public static void logEventWithIndex(String eventType, String action, String index) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setIndex(index).build());
    }

    public static void logEventWithId(String eventType, String action, String id) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setId(id).build());
    }

    public static void logEventWithConfirm(String eventType, String action, String confirm) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setConfirm(confirm).build());
    }

    /**
     * Calls logWithParams directly with empty source and channel, which is the same call that
     * logEvent with params makes.
     */
    public static void logEventWithCfee(String eventType, String action, String cfee) {
        logWithParams("", "", eventType, action, ReportParams.Builder.createBuilder().setCfee(cfee).build());
    }

    public static void logEventWithCur(String eventType, String action, String cur) {
        logWithParams("", "", eventType, action, ReportParams.Builder.createBuilder().setCur(cur).build());
    }

    public static void logEventWithCfeeSel(String eventType, String action, String cfee, String sel) {
        logWithParams("", "", eventType, action, ReportParams.Builder.createBuilder().setCfee(cfee).setSel(sel).build());
    }

    public static void logEventWithCode(String eventType, String action, String code) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setCode(code).build());
    }

    public static void logEventWithFeeType(String eventType, String action, String fee, String type) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setFee(fee).setType(type).build());
    }

    public static void logEventWithType(String eventType, String action, String type) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setType(type).build());
    }

    public static void logEventWithContent(String eventType, String action, String content) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setContent(content).build());
    }

    public static void logEventWithStateIdCur(String eventType, String action, String state, String id, String cur) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setState(state).setId(id).setCur(cur).build());
    }

    /**
     * The overloads that take source and channel set them on the event; empty values leave those
     * fields null.
     */
    public static void logEventWithSelect(String source, String channel, String eventType, String action, String select) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setSelect(select).build());
    }

    /**
     * The order time is converted to its decimal string before it is stored as a parameter.
     */
    public static void logOrderEvent(String eventType, String action, String name, String id, String bookingId, long orderTime) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setName(name).setId(id).setBookingId(bookingId).setOrderTime("" + orderTime).build());
    }

    public static void logOrderEvent(String eventType, String action, String bookingId, long orderTime) {
        logWithParams("", "", eventType, action, ReportParams.Builder.createBuilder().setBookingId(bookingId).setOrderTime("" + orderTime).build());
    }

    public static void logEventWithSecStateIdCur(String eventType, String action, long sec, String state, String id, String cur) {
        logWithParams("", "", eventType, action, ReportParams.Builder.createBuilder().setSec("" + sec).setState(state).setId(id).setCur(cur).build());
    }

    public static void logEventWithSecCur(String eventType, String action, long sec, String cur) {
        logWithParams("", "", eventType, action, ReportParams.Builder.createBuilder().setCur(cur).setSec("" + sec).build());
    }

    public static void logEventWithSec(String eventType, String action, long sec) {
        logEvent(eventType, action, ReportParams.Builder.createBuilder().setSec("" + sec).build());
    }

    public static void logEventWithSec(String source, String channel, String eventType, String action, long sec) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setSec("" + sec).build());
    }

    public static void logEventWithSecState(String source, String channel, String eventType, String action, long sec, String state) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setSec("" + sec).setState(state).build());
    }

    public static void logEventWithSelectState(String source, String channel, String eventType, String action, String select, String state) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setSelect(select).setState(state).build());
    }

    public static void logEventWithTypeIndex(String source, String channel, String eventType, String action, String type, String index) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setType(type).setIndex(index).build());
    }

    public static void logEventWithCount(String source, String channel, String eventType, String action, String count) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setCount(count).build());
    }

    /**
     * Unlike the other log methods, this one skips the record-enabled check and stores the given
     * string unchanged as the event's reserved data. EventReporter uses it to send ad JSON.
     */
    public static void logEvent(String eventType, String action, String reserved) {
        recordEvent(null, null, eventType, action, reserved);
    }

    public static void logEventWithNameId(String source, String channel, String eventType, String action, String name, String id) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setName(name).setId(id).build());
    }

    public static void logEventWithConfirmCount(String source, String channel, String eventType, String action, String confirm, String count) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setConfirm(confirm).setCount(count).build());
    }

    public static void logEventWithState(String source, String channel, String eventType, String action, String state) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setState(state).build());
    }

    public static void logEventWithVerify(String source, String channel, String eventType, String action, String verify) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setVerify(verify).build());
    }

    public static void logEventWithConfirm(String source, String channel, String eventType, String action, String confirm) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setConfirm(confirm).build());
    }

    public static void logEventWithId(String source, String channel, String eventType, String action, String id) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setId(id).build());
    }

    public static void logEventWithCur(String source, String channel, String eventType, String action, String cur) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setCur(cur).build());
    }

    public static void logEvent(String source, String channel, String eventType, String action) {
        logWithParams(source, channel, eventType, action, new ReportParams());
    }

    public static void logEventWithIdDefConfirm(String source, String channel, String eventType, String action, String id, String def, String confirm) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setId(id).setDef(def).setConfirm(confirm).build());
    }

    public static void logEventWithNameIdConfirm(String source, String channel, String eventType, String action, String name, String id, String confirm) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setName(name).setId(id).setConfirm(confirm).build());
    }

    /**
     * The int index becomes a decimal string, so 3 becomes "3".
     */
    public static void logEventWithTypeStateIndex(String source, String channel, String eventType, String action, String type, String state, int index) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setType(type).setState(state).setIndex("" + index).build());
    }

    /**
     * The tag is stored in the type parameter.
     */
    public static void logEventWithTag(String source, String channel, String eventType, String action, String tag) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setType(tag).build());
    }

    /**
     * The position goes into the index parameter; the next method also puts the value into count.
     */
    public static void trackOrderEventAtPosition(String source, String channel, String eventType, String action, String position) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setIndex(position).build());
    }

    public static void trackOrderEventWithValue(String source, String channel, String eventType, String action, String position, String value) {
        logWithParams(source, channel, eventType, action, ReportParams.Builder.createBuilder().setIndex(position).setCount(value).build());
    }

    private static void logWithParams(String source, String channel, String eventType, String action, ReportParams reportParams) {
        // A config that has not been fetched yet (null) does not block recording. Only a cached
        // config with recording turned off drops the event.
        DataReportConfig dataReportConfig = (DataReportConfig) AppConfigManager.getInstance().getCached(DataReportConfig.class);
        if (dataReportConfig != null && !dataReportConfig.isRecordEnabled()) {
            return;
        }

        // Rebuilds the parameters through the builder from the twenty fields read off the caller's
        // object. The checks and the string below use this new object.
        reportParams = ReportParams.Builder.createBuilder().setName(reportParams.name)
                .setCount(reportParams.count)
                .setMsgId(reportParams.msgId)
                .setId(reportParams.id)
                .setConfirm(reportParams.confirm)
                .setBookingId(reportParams.bookingId)
                .setOrderTime(reportParams.orderTime)
                .setContent(reportParams.content)
                .setVerify(reportParams.verify)
                .setCode(reportParams.code)
                .setSec(reportParams.sec)
                .setType(reportParams.type)
                .setState(reportParams.state)
                .setIndex(reportParams.index)
                .setSelect(reportParams.select)
                .setFee(reportParams.fee)
                .setDef(reportParams.def)
                .setCfee(reportParams.cfee)
                .setSel(reportParams.sel)
                .setCur(reportParams.cur)
                .build();

        String params = null;
        // The parameters are stored only when at least one of the twenty fields is non-empty. When
        // all are null or empty, params stays null and setReserved leaves the event's reserved
        // field null. For example, logEventWithSec with sec 0 stores "0" and so keeps its
        // parameters.
        if (!TextUtils.isEmpty(reportParams.count)
                || !TextUtils.isEmpty(reportParams.msgId)
                || !TextUtils.isEmpty(reportParams.id)
                || !TextUtils.isEmpty(reportParams.name)
                || !TextUtils.isEmpty(reportParams.confirm)
                || !TextUtils.isEmpty(reportParams.bookingId)
                || !TextUtils.isEmpty(reportParams.orderTime)
                || !TextUtils.isEmpty(reportParams.content)
                || !TextUtils.isEmpty(reportParams.verify)
                || !TextUtils.isEmpty(reportParams.code)
                || !TextUtils.isEmpty(reportParams.sec)
                || !TextUtils.isEmpty(reportParams.type)
                || !TextUtils.isEmpty(reportParams.state)
                || !TextUtils.isEmpty(reportParams.index)
                || !TextUtils.isEmpty(reportParams.select)
                || !TextUtils.isEmpty(reportParams.fee)
                || !TextUtils.isEmpty(reportParams.def)
                || !TextUtils.isEmpty(reportParams.cfee)
                || !TextUtils.isEmpty(reportParams.sel)
                || !TextUtils.isEmpty(reportParams.cur)) {
            params = reportParams.toString();
        }

        recordEvent(source, channel, eventType, action, params);
    }

    private static void recordEvent(String source, String channel, String eventType, String action, String reserved) {
        // Empty strings are the fallbacks when no account or location is known. Values read from
        // an existing account or location are used as they are, even when null.
        String uid = "";
        String phoneMd5 = "";
        UserAccount account = AccountManager.getUserInfo();
        if (account != null) {
            uid = account.userId;
            phoneMd5 = account.phoneMd5;
        }
        String cityId = "";
        LocationInfo locationInfo = LocationCache.getInstance().getCurrentAddress();
        if (locationInfo != null) {
            cityId = locationInfo.cityId;
        }
        // The event is stamped with the current time here, so its time is when it was logged, not
        // when it was uploaded.
        DataEvent dataEvent = DataEvent.create(uid, phoneMd5, cityId, eventType, action).setSource(source).setChannel(channel).setReserved(reserved);

        // The list is a plain ArrayList, so it is added to under its own lock, which
        // savePendingEvents also holds.
        synchronized (pendingEvents) {
            pendingEvents.add(dataEvent);
        }
        // Runs on the logging thread; only the upload itself moves to a worker thread.
        startUpload();
    }

    /**
     * Without privacy consent it returns early. Events then keep collecting in memory and are
     * neither saved nor sent until a later log call finds consent given.
     */
    private static synchronized void startUpload() {
        //未同意隐私协议时,不上传采集信息
        if (!AppConfig.isSecretAgreed()) {
            return;
        }

        // The uploading flag is set here and cleared by reset when the upload ends, so one upload
        // runs at a time.
        if (pendingEvents.size() > 0 && !uploading) {
            uploading = true;
            // A new one-thread pool is made per upload and shut down once its task is queued.
            ExecutorService singleThreadExecutor = Executors.newFixedThreadPool(1);
            // The worker thread runs uploadPending, which does the database work and issues the
            // report request away from the caller's thread.
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    EdjLogger.debug("continueUpload", "继续开始上传...");
                    EventUploader.uploadPending();
                }
            });
            singleThreadExecutor.shutdown();
        } else {
            // Reached when nothing is pending or an upload is already running. Events logged now
            // are picked up by reset when that upload ends.
            EdjLogger.debug("continueUpload", "暂停上传...");
        }
    }

    /**
     * Moves the pending events into the database inside one transaction, then empties
     * cachedEvents, the list that clearCachedEvents deletes from.
     */
    public static void savePendingEvents() {
        // Holding the list's monitor stops recordEvent from adding while the loop iterates and the
        // list is cleared.
        synchronized (pendingEvents) {
            ActiveAndroid.beginTransaction();
            try {
                for (DataEvent event : pendingEvents) {
                    // Null entries are skipped, not saved.
                    if (event != null) {
                        event.save();
                    }
                }
                pendingEvents.clear();
                ActiveAndroid.setTransactionSuccessful();
            } catch (ConcurrentModificationException e) {
                // If iteration fails, the transaction is not marked successful, so the saves roll
                // back. The clear above was also skipped, so the events stay pending.
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        // Runs after the lock is released. At the start of uploadPending this only drops the
        // previous batch before the fresh select.
        if (cachedEvents != null) {
            cachedEvents.clear();
        }
    }
}
