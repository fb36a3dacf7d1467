/*
 * Keeps per-API call counters in a shared preferences store. Each API name has one string entry of
 * the form "success,failed", and a separate entry records when counting began. record increments
 * one counter under the class lock, creating both the entry and the start-time marker on first
 * use. loadAll reads every entry back into ApiStatistics objects, skipping the marker and deriving
 * the total. clear wipes all entries including the marker, so the next record starts a new
 * counting period with a fresh start time.
 */
package cn.obbetor.android.client.module.setting.develop;

import android.text.TextUtils;

import app.art.android.eplus.date.TimeFormatter;

import cn.obbetor.android.client.config.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 统计接口调用情况
 */
public class ApiStatistics implements AppConstants {
    /* 服务器API名称 */
    public String name;
    /* 成功调用次数 */
    public int success;
    /*失败调用次数 */
    public int failed;
    /*总调用次数 */
    public int total;

    /*
     * 标识开始计时的时间Key
     */
    private final static String KEY_START_TIME = "KEY_START_TIME";

    /**
     * 清空存储的API调用统计信息，包括记录的开始计时时间
     */
    public static void clear() {
        // Removes every key, KEY_START_TIME included, so getStartTime returns an empty string
        // until the next record call; commit writes synchronously.
        API_COUNT_PREFS.edit().clear().commit();
    }

    /**
     * 记录每次请求的情况，需要进行上锁(synchronized)，防止多次重入 <br>
     *
     * @param key 服务器API名称
     * @param isSuccess 是否成功
     */
    public synchronized static void record(String key, boolean isSuccess) {
        int successCount = 0;
        int failedCount = 0;
        // Null or empty names return before anything is written, so no entry, not even the
        // start-time marker, is created for them.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        //若不包含开始时间标记，则说明是第一次记录，需要保存开始计时的时间
        if (!API_COUNT_PREFS.contains(KEY_START_TIME)) {
            String timeStr = TimeFormatter.currentDateTime();
            API_COUNT_PREFS.edit().putString(KEY_START_TIME, timeStr).commit();
        }

        //如果之前有记录，则进行累加，否则新建
        if (API_COUNT_PREFS.contains(key)) {
            // The stored value holds the success count before the comma and the failed count after
            // it, e.g. "3,1" gives 3 and 1.
            String str = API_COUNT_PREFS.getString(key, ",");
            String[] arr = str.split(",");
            successCount = Integer.parseInt(arr[0]);
            failedCount = Integer.parseInt(arr[1]);
        }

        if (isSuccess) {
            successCount++;
        } else {
            failedCount++;
        }
        // Example: a stored "3,1" with isSuccess false becomes "3,2"; commit makes the write
        // visible to a loadAll that follows.
        API_COUNT_PREFS.edit().putString(key, successCount + "," + failedCount).commit();
    }

    /**
     * 获取开始计时的时间信息 <br>
     *
     * @return 开始计时的时间
     */
    public static String getStartTime() {
        return API_COUNT_PREFS.getString(KEY_START_TIME, "");
    }

    /**
     * 加载所有的API调用信息，包括成功次数、失败次数、总调用次数 <br>
     *
     * @return 存储的调用信息
     */
    public static List<ApiStatistics> loadAll() {

        List<ApiStatistics> list = new ArrayList<ApiStatistics>();

        // getAll also returns the KEY_START_TIME entry, which is why the loop skips it before
        // parsing counts.
        Map<String, ?> map = API_COUNT_PREFS.getAll();
        Set<String> keys = map.keySet();
        // 遍历所有保存的key值
        for (String key : keys) {
            // 跳过开始时间标记，只对请求API的信息进行加载
            if (KEY_START_TIME.equals(key)) {
                continue;
            }

            if (API_COUNT_PREFS.contains(key)) {
                String str = API_COUNT_PREFS.getString(key, ",");
                String[] arr = str.split(",");
                int success = Integer.parseInt(arr[0]);
                int failed = Integer.parseInt(arr[1]);
                ApiStatistics model = new ApiStatistics();
                model.name = key;
                model.success = success;
                model.failed = failed;
                // Total is derived rather than stored: an entry "3,2" yields total 5.
                model.total = success + failed;
                list.add(model);
            }
        }
        return list;
    }

}
