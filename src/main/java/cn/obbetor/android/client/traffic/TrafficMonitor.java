/*
 * Records per-API traffic into the ActiveAndroid tables and writes text logs under a netTraffic
 * folder below FileStore's storage root. recordApiCall saves one ApiCallRecord per call and
 * creates or updates that method's ApiTrafficStat; saveAnalysis appends dumps of both tables to
 * separate files. Free-form text goes through appendLog into a shared buffer, which writeLog
 * appends to apilog.txt once it passes BUFFER_LIMIT or when flush is called.
 */
package cn.obbetor.android.client.traffic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.logging.EdjLogger;

import app.art.android.eplus.util.storage.FileStore;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrafficMonitor {

    public static TrafficMonitor instance = null;
    public StringBuffer buffer = new StringBuffer();
    private final static String TRAFFIC_DIR = "" + File.separator + "netTraffic";
    /**
     * A limit in characters, since StringBuffer.length counts chars; a flush happens only once the
     * length exceeds 5120.
     */
    private static final int BUFFER_LIMIT = 5120;
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("");

    public static TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;

    }

    /**
     * Cumulative bytes sent by the UID as TrafficStats reports them; the difference between two
     * readings gives one call's traffic, as ApiCallRecord computes.
     */
    public static long getTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }
    
    /**
     * Returns -1 when the package is not found; the exception is printed, not rethrown.
     */
    public static int getUidForPackage(Context context, String packageName) {
        int uid = -1;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            EdjLogger.debug("", info.uid + "");
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return uid;
    }
    
    private void saveApiAnalysis(Context context){
        List<ApiTrafficStat> apiAnalysisList = new Select().from(ApiTrafficStat.class).execute();
        
        // An empty table writes nothing, not even the header line.
        if (apiAnalysisList == null || apiAnalysisList.size() == 0) {
            return;
        }
        
        // If the file is absent, getLogFile creates the folder and file; if that throws, the error
        // is printed and file keeps its first value.
        File dir = new File(FileStore.getStorageRoot(context) + File.separator + TRAFFIC_DIR);
        File file = new File(dir, "apiAnalysis.txt");
        if (!file.exists()) {
            try {
                file = getLogFile(context, "apiAnalysis.txt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String date = DATE_FORMAT.format(new Date()) + ",timestamp=" + System.currentTimeMillis();
        StringBuffer buffer = new StringBuffer();
        buffer.append(
                "method \t tx \t rx \t total \t count \t tx_average \t rx_average \t average \t time_start \t time_end\n");
        for(ApiTrafficStat record:apiAnalysisList){
            buffer.append(record.toString() + "\n");
        }
        FileStore.appendText(file.getAbsolutePath(),
                String.format("", date,buffer.toString()));
    }

    private void saveApiRecord(Context context) {
        List<ApiCallRecord> apiRecordList = new Select().from(ApiCallRecord.class).execute();
        if (apiRecordList == null || apiRecordList.size() == 0) {
            return;
        }

        File dir = new File(FileStore.getStorageRoot(context) + File.separator + TRAFFIC_DIR);
        File file = new File(dir, "apiAnalysisRecord.txt");
        if (!file.exists()) {
            try {
                file = getLogFile(context, "apiAnalysisRecord.txt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String date = DATE_FORMAT.format(new Date()) + ",timestamp=" + System.currentTimeMillis();
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        for (ApiCallRecord record : apiRecordList) {
            buffer.append(record.toString() + "\n");
        }
        FileStore.appendText(file.getAbsolutePath(),
                String.format("", date,
                        buffer.toString()));

    }

    private File getLogFile(Context context, String fileName) throws IOException {
        File dir = new File(FileStore.getStorageRoot(context) + File.separator + TRAFFIC_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static long getRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    /**
     * The limit check runs before appending, so the new text waits for the next flush. With 5000
     * chars buffered, adding 300 leaves 5300, which is written by the next append or flush.
     */
    public StringBuffer appendLog(String log) {
        flushIfOverLimit(BaseApplication.getGlobalContext());
        return buffer.append(log);
    }

    /**
     * A null context or an empty buffer skips the write and leaves the buffer unchanged; the
     * buffer is cleared only after writeLog returns.
     */
    public void flush(Context context) {
        if (buffer.length() > 0 && context != null) {
            writeLog(context, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    public void flushIfOverLimit(Context context) {
        if (buffer.length() > BUFFER_LIMIT && context != null) {
            writeLog(context, buffer.toString());
            buffer.delete(0, buffer.length());
        }

    }

    private List<ApiCallRecord> newRecordList() {
        return new ArrayList<ApiCallRecord>();
    }

    public void saveAnalysis(Context context) {
        // Each dump reads its whole table and nothing is deleted, so repeated calls append the
        // full history again.
        saveApiRecord(context);
        saveApiAnalysis(context);
    }

    public void writeLog(Context context, String log) {
        File dir = new File(FileStore.getStorageRoot(context) + File.separator + TRAFFIC_DIR);
        File file = new File(dir, "apilog.txt");
        if (!file.exists()) {
            try {
                file = getLogFile(context, "apilog.txt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String date = DATE_FORMAT.format(new Date()) + ",timestamp=" + System.currentTimeMillis();
        FileStore.appendText(file.getAbsolutePath(),
                String.format("", date, log));
    }

    /**
     * 记录每次api访问的数据流量
     */
    public void recordApiCall(String method, String startTime, long txStart, long rxStart, long txEnd, long rxEnd) {
        // Saves the raw record first, then loads the method's stats row. A new row takes the first
        // call's deltas, and an existing one is updated; either way it is saved so the running
        // totals persist. Example: tx 1000→1500 and rx 2000→2300 add 500 sent and 300 received.
        ApiCallRecord record = new ApiCallRecord(method, startTime, txStart,
                rxStart, txEnd, rxEnd);
        record.save();

        ApiTrafficStat totalStat = new Select().from(ApiTrafficStat.class).where("method = ?", method)
                .executeSingle();
        if (totalStat == null) {
            totalStat = new ApiTrafficStat(method, txEnd - txStart, rxEnd - rxStart, startTime);
        } else {
            totalStat.update(txEnd - txStart, rxEnd - rxStart, startTime);
        }
        totalStat.save();

    }
    
}
