/*
 * Appends JSON records of app actions to a per-user file on external storage. logEvent and
 * logEventWithParams hand a LogTask to one shared single-thread executor, which builds an object
 * of action, time in seconds and parameters and writes it through writeLog and appendLine in the
 * order tasks were submitted. appendLine joins records with a comma and newline, so the file grows
 * as a comma-separated run of objects. The file path is fixed when the class loads, using the user
 * ID encoded at that moment, and logDir must be initialized before logFile, as its field order
 * ensures.
 */
package cn.obbetor.android.client.f.util;

import android.os.Environment;
import android.text.TextUtils;

import cn.obbetor.android.client.config2.AccountManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录本地log
 */
public class EdjLogger {
    /** 日志文件存放路径 */
    private static String logDir = Environment.getExternalStorageDirectory()
            .getPath() + "/logedj";
    /** 线程池 */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /** 日志文件 */
    private static File logFile = new File(logDir + "/" + getEncodedUserId()
            + "edj_log.log");
    /** 日志目录 */
    private static File logDirFile = new File(logDir);

    /** 记录的事件 */
    static void writeLog(String content) {
        // Runs on the calling thread; LogTask calls it from the executor thread.
        appendLine(content);
    }

    /**
     * 记录信息
     * 
     * @param action
     *            [OrderEventNames]里面定义常量
     */
    public static void logEvent(final String action) {
        // Returns at once; the record is built and written later on the executor thread, with an
        // empty params array.
        executor.execute(new LogTask(action, null));
    }

    private static void appendLine(String content) {
        FileWriter fileWriter = null;
        try {
            try {
                // Creates the directory and file first so isLogEmpty and FileWriter find them.
                ensureLogFile();
                // The separator goes before every record but the first, e.g. a second record is
                // written as ",\n{...}"; isLogEmpty returns false on read errors, which also adds
                // it.
                String line = isLogEmpty() ? content : ",\n" + content;
                // true opens the file in append mode, keeping earlier records.
                fileWriter = new FileWriter(logFile, true);
                BufferedWriter bw = new BufferedWriter(fileWriter);
                bw.write(line);
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void logEventWithParams(final String action,
            final HashMap<String, Object> params) {
        // The map is read later on the executor thread, so changes made to it after this call can
        // show up in the record.
        executor.execute(new LogTask(action, params));
    }

    /**
     * Holds one pending record's action and params until the executor runs it.
     */
    static class LogTask implements Runnable {

        private String action;

        private HashMap<String, Object> params;

        LogTask(String action, HashMap<String, Object> params) {
            this.action = action;
            this.params = params;
        }

        @Override
        public void run() {
            JSONObject logObj = new JSONObject();
            try {
                logObj.put("action", action);
                // Seconds since the epoch as a string, e.g. 12345 ms becomes "12".
                logObj.put("time", System.currentTimeMillis() / 1000 + "");
                JSONArray paramsArray = new JSONArray();
                // Each entry becomes its own one-key object, e.g. {a=1, b=2} gives
                // [{"a":1},{"b":2}]; HashMap order decides array order, and a null value leaves an
                // empty object because put with null removes the key.
                if (null != params && params.size() > 0) {
                    for (String pKey : params.keySet()) {
                        JSONObject paramObj = new JSONObject();
                        paramObj.put(pKey, params.get(pKey));
                        paramsArray.put(paramObj);
                    }
                }
                logObj.put("params", paramsArray);

                // A JSONException skips this line, so the whole record is dropped and nothing is
                // written.
                writeLog(logObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once, while logFile is initialized, so a later login or logout does not move the
     * file. Not logged in or an empty ID gives the name "edj_log.log"; otherwise digits 1 to 4
     * become letters, e.g. "5123" becomes "5acd".
     */
    private static String getEncodedUserId() {
        String userId = "";
        if (AccountManager.isLoggedIn()) {
            userId = AccountManager.getUserInfo().userId;
        }
        if (!TextUtils.isEmpty(userId)) {
            userId = userId.replace("1", "a").replace("2", "c")
                    .replace("3", "d").replace("4", "f");
        }
        return userId;
    }

    /**
     * Acts only when the file is missing; failures are just printed, and the write that follows
     * then throws and is caught in appendLine.
     */
    private static void ensureLogFile() {
        if (!logFile.exists()) {
            try {
                logDirFile.mkdirs();
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads one byte: -1 means an empty file. Any IOException yields false, so the file is treated
     * as non-empty.
     */
    public static boolean isLogEmpty() {
        InputStream is = null;
        try {
            ensureLogFile();
            is = new FileInputStream(logFile);
            int first = is.read();
            is.close();
            return first == -1;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public static final String DEFAULT_KEY = "12345678";


    /**
     * Action names for logEvent; each is stored as the action field of a record.
     */
    public static class OrderEventNames {
        public static final String FAST_ORDER = "fast.order";
        public static final String REMOTE_ORDER = "remote.order";

        public static final String NO_DRIVER = "nodriver";
        public static final String LOCATION_FAIL = "location.fail";
        public static final String COST = "cost";
        public static final String PRICE_COST = "price.cost";
        public static final String PAY = "pay";
        public static final String NOTE = "note";
        public static final String SMS = "sms";

        public static final String MANDARIN = "mandarin";
        public static final String GLOVES = "gloves";
        public static final String ON_TIME = "ontime";
        public static final String BACK_FORTH = "backforth";
        public static final String FRIENDLY = "friendly";

        public static final String APPOINTMENT = "appointment";
        public static final String APPOINTMENT_OK = "appointment.ok";
        public static final String APPOINTMENT_CITY = "appointment.city";
        public static final String APPOINTMENT_USER = "appointment.user";
        public static final String APPOINTMENT_LEVEL = "appointment.level";

        public static final String TEL = "tel";

        public static final String ORIGIN = "origin";

    }

}
