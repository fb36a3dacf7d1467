/*
 * Holds the logging settings as static fields shared by Logger and LogWriter. init stores the
 * application context and returns a handle whose setters chain and end with configure; the handle
 * itself carries no state. LogWriter reads the encryption key and the upload listener once, when
 * its singleton is built, so both must be set before the first log write.
 */
package app.art.android.eplus.logging;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 用于配置日志的类
 */

@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public final class LogConfig {

    /**
     * 日志文件的基本路径
     */
    public static String basePath = "";

    /**
     * 日志文件的文件扩展名
     */
    public static String fileExtension = "";
    /**
     * 应用程序的上下文
     */
    private static Context appContext;
    /**
     * 为调试目的设置配置标志
     */
    public static boolean debugEnabled;

    /**
     * 保存上传日志的路径相对于 {@link #basePath}
     */
    public static String uploadDirName = "eplus_upload_logs";

    /**
     * 保存调试日志的路径相对于 {@link #basePath}
     */
    public static String debugDirName = "eplus_log";

    /**
     * 日志的保留天数
     */
    public static int retentionDays = 7 * 2;

    /**
     * 清理日志时保留的日期目录数，计算结果为{@link #retentionDays} + {@code 1}
     */
    public static int retentionLimit = retentionDays + 1;

    /**
     * 用于加密日志记录的密钥
     */
    protected static String encryptKey;

    /**
     * 上传消息监听
     */
    public static UploadListener uploadListener;

    /**
     * 配置类的默认构造函数。 此构造函数是私有的，以便外部无法实例化它。
     */
    private LogConfig() {
    }

    /**
     * 初始化配置的静态方法
     *
     * @param context 应用程序的上下文
     * @return 返回配置的实例
     */
    public static LogConfig init(Context context) {
        // A null context is rejected here because Logger and LogWriter later call getContext to
        // open assets and look up process names.
        if (context == null) {
            throw new RuntimeException("init log, context cannot be null");
        }
        LogConfig.appContext = context;
        return new LogConfig();
    }

    /**
     * 获取日志记录中的应用程序上下文
     *
     * @return 此日志配置中的上下文
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * 设置日志保留天数。
     *
     * @param days 要保留的日志天数
     */
    public LogConfig setRetentionDays(int days) {
        // retentionLimit stays one above days so cleanup keeps today plus that many earlier
        // folders; with 14 it keeps 15. Assigning retentionDays directly would leave
        // retentionLimit unchanged.
        LogConfig.retentionDays = days;
        LogConfig.retentionLimit = days + 1;
        return this;
    }

    /**
     * 密钥字符串
     *
     * @param key 在日志记录中用作 DES 加密密钥
     */
    public LogConfig setEncryptKey(String key) {
        // The key only reaches LogWriter if it is set before that singleton is first used, since
        // its cipher is built once in its constructor.
        LogConfig.encryptKey = key;
        return this;
    }

    /**
     * 配置调试标志、路径和上传监听，空值保持原配置
     *
     * @param basePath 日志记录的基本路径
     */
    public void configure(boolean isDebug,
                          String basePath,
                          String fileExtension,
                          String uploadDirName,
                          String debugDirName,
                          UploadListener listener) {
        // Null or empty strings leave the current value in place, so callers can pass null for any
        // setting they want to keep.
        if (!TextUtils.isEmpty(basePath)) {
            LogConfig.basePath = basePath;
        }
        if (!TextUtils.isEmpty(fileExtension)) {
            LogConfig.fileExtension = fileExtension;
        }
        if (!TextUtils.isEmpty(uploadDirName)) {
            LogConfig.uploadDirName = uploadDirName;
        }
        if (!TextUtils.isEmpty(debugDirName)) {
            LogConfig.debugDirName = debugDirName;
        }
        if (listener != null) {
            LogConfig.uploadListener = listener;
        }
        // Unlike the other settings, the debug flag is always overwritten, including with false.
        LogConfig.debugEnabled = isDebug;
    }

    /**
     * 上传服务对应接口监听
     */
    public interface UploadListener {

        /**
         * 上传接口
         *
         * @param file     文件地址
         * @param dateFile 日期目录名
         * @return true 上传成功
         */
        boolean upload(File file, String dateFile);
    }

}
