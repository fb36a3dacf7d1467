/*
 * Stores log lines in dated folders and uploads them. write and writeUploadLog only queue
 * messages; one handler thread then appends the lines in posting order, encrypted under the upload
 * root or plain under the debug root. The upload methods walk the dated folders under the upload
 * root, gzip each file into an upload_ sibling and pass it to the listener captured from
 * LogConfig. deleteExpiredLogs removes folders outside the retention window under both roots. The
 * enum instance reads the key and listener only once, so LogConfig must be configured before first
 * use.
 */
package app.art.android.eplus.logging;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import app.art.android.eplus.util.common.CryptoUtil;
import app.art.android.eplus.date.DateUtils;
import app.art.android.eplus.util.process.ProcessUtils;
import app.art.android.eplus.util.storage.FileStore;

/**
 * 一个可以将日志跟踪写入其相应目录和文件的类
 */
@SuppressLint("SimpleDateFormat")
public enum LogWriter {
    /**
     * Single instance. Field initializers run in order, so the thread is started before the
     * handler takes its looper.
     */
    INSTANCE;
    /**
     * 写入信息
     */
    private static final int MSG_WRITE = 0;
    /**
     * 上传信息
     */
    private static final int MSG_UPLOAD = 1;
    /**
     * Unicode 行分隔符
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\n|\r");
    /**
     * Unicode 制表符分隔符
     */
    private static final Pattern TAB_PATTERN = Pattern.compile("\t");
    /**
     * 初始化标志
     */
    private static boolean initialized = false;
    /**
     * 为日志编写器创建专用线程
     */
    private final HandlerThread writerThread = new HandlerThread("log-writer") {
        /*
         * 将线程一次性启动
         * */
        {
            // Started in the initializer so that getLooper in the handler field below returns a
            // looper instead of null.
            start();
        }
    };
    /**
     * 上传监听
     */
    private LogConfig.UploadListener uploadListener = LogConfig.uploadListener;
    /**
     * 时间格式线程局部变量
     */
    private ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<>();
    /**
     * 在写入线程中处理写入消息
     */
    private final Handler handler = new Handler(writerThread.getLooper()) {

        /**
         *
         * @param msg 消息
         */
        @Override
        public void handleMessage(Message msg) {
            // This runs only on the log-writer thread, so appends from all callers are serialized
            // in posting order.
            switch (msg.what) {
                //写入上传日志
                case MSG_WRITE: {
                    // Each line is sanitized to one physical line, then encrypted and appended to
                    // today's per-process file under the upload root. Any failure drops the line
                    // silently.
                    try {
                        //写入文本文件并加密消息
                        FileStore.writeTextFile(getUploadLogPath(0), encrypt(String.format("%s\n", sanitize((String) msg.obj))));
                    } catch (Exception e) {
                        // 写入失败时忽略
                    }
                    break;
                }
                case MSG_UPLOAD: {
                    // The pair holds the file name from the matching config item and the already
                    // formatted line, as Logger passes them.
                    Pair<String, String> holder = (Pair<String, String>) msg.obj;
                    if (TextUtils.isEmpty(holder.first) || TextUtils.isEmpty(holder.second))
                        return;
                    // getDebugLogPath ends in the process suffix, which becomes a directory here.
                    // The result is debugRoot/yyyy-MM-dd/suffix/name.extension, written without
                    // encryption.
                    FileStore.writeTextFile(getDebugLogPath(0) + File.separator + holder.first + "." + LogConfig.fileExtension, String.format("%s\n", sanitize(holder.second)));
                    break;
                }
            }
        }
    };
    /**
     * 用于加密日志文本的 DES 加密。
     */
    private Cipher cipher;

    /**
     * 日志写入器的默认构造函数。
     */
    @SuppressLint("GetInstance")
    LogWriter() {
        try {
            // Without a key the cipher stays null and encrypt returns text unchanged.
            if (TextUtils.isEmpty(LogConfig.encryptKey)) return;
            //使用 DES 算法初始化密码
            cipher = Cipher.getInstance("DES");
            // DESKeySpec takes the first 8 bytes of the key's default-charset bytes and throws for
            // shorter keys. Errors are logged here rather than thrown.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(LogConfig.encryptKey.getBytes())), new SecureRandom());
        } catch (Exception e) {
            //记录意外异常
            Logger.logThrowable(e);
        }
    }

    /**
     * 清理文本以避免日志中不必要的行和选项卡
     *
     * @param text 来自日志记录的原始文本。
     * @return 删除制表符并将换行替换为制表符后的文本。
     */
    @SuppressWarnings("WeakerAccess")
    public static String sanitize(String text) {
        // Tabs are removed before newlines become tabs, so the tabs added as separators survive.
        // For example "a\tb\nc" becomes "ab\tc", and \r\n yields two tabs.
        if (TextUtils.isEmpty(text)) return "";
        text = TAB_PATTERN.matcher(text).replaceAll("");
        text = NEWLINE_PATTERN.matcher(text).replaceAll("\t");
        return text;
    }

    /**
     * 提交文件
     *
     * @param dir "yyyy-MM-dd"为格式
     */
    private boolean uploadFolder(String dir) {
        // A missing or empty folder gives true. One failed file makes the result false, but the
        // remaining files are still tried.
        boolean result = true;
        String locatPath = getUploadRoot() + File.separator + dir;
        Logger.verbose("MsgSubmit   locatPath:%s", locatPath);
        File root = new File(locatPath);
        File[] files = root.listFiles();

        if (files != null && files.length > 0) {

            for (File file : files) {
                // This skips the upload_ archives that uploadFile creates beside each source, so a
                // rerun does not compress them again.
                if (file.exists() && !file.getName().startsWith("upload_")) {
                    Logger.verboseIfEnabled("MsgSubmit exists success");
                    if (!uploadFile(file, dir)) {
                        Logger.verbose("MsgSubmit uploadToDituiUPY failed!");
                        result = false;
                    }
                }
            }

        }

        return result;
    }

    /**
     * 构造要用于上传的日志根目录
     */
    private String getUploadRoot() {
        return LogConfig.basePath + File.separator + LogConfig.uploadDirName;
    }

    /**
     * 上传保留期内的所有日志。
     *
     * @return true 如果所有日志都已成功上传，否则为 false。
     */
    public boolean uploadAll() {
        return uploadDate("");
    }

    /**
     * 加密要写在日志记录中的内容。
     *
     * @param ciphertext 要加密的内容
     * @return 加密的内容字符串格式
     */
    public String encrypt(String ciphertext) throws Exception {
        // Each call encrypts one line on its own and Base64-encodes it, so every stored line
        // decodes independently. Without a key or cipher the text is returned as is.
        if (!TextUtils.isEmpty(LogConfig.encryptKey) && cipher != null)
            ciphertext = CryptoUtil.Base64Codec.encode(cipher.doFinal(ciphertext.getBytes()));
        return ciphertext;
    }

    /**
     * 将给定内容写入上传日志文件
     *
     * @param context 日志中的内容
     */
    public void write(String context) {
        // The line is dropped when no upload location is configured. Otherwise it is posted, so
        // the caller never waits on disk I/O.
        if (TextUtils.isEmpty(LogConfig.basePath) || TextUtils.isEmpty(LogConfig.uploadDirName)) {
            return;
        }
        handler.obtainMessage(MSG_WRITE, context).sendToTarget();
    }

    /**
     * 上传参数中给出的日期的日志文件。
     *
     * @param date 上传日期
     * @return 成功上传返回信息
     */
    public boolean uploadDate(String date) {
        return uploadRange(date, date);
    }

    /**
     * 将给定内容写入调试日志文件
     *
     * @param filePath 文件地址
     * @param context  日志中的内容
     */
    public void writeUploadLog(String filePath, String context) {
        if (TextUtils.isEmpty(LogConfig.basePath) || TextUtils.isEmpty(LogConfig.debugDirName)) {
            return;
        }
        // filePath is used as a file name inside today's per-process debug folder, not as a full
        // path.
        Message msg = handler.obtainMessage(MSG_UPLOAD);
        msg.obj = Pair.create(filePath, context);
        handler.sendMessage(msg);
    }

    /**
     * 上传 参数{@code from} 给出的日期范围的日志文件和参数{@code to}
     *
     * @param from 以“yyyy-MM-dd”格式表示，范围起始日期
     * @param to   以“yyyy-MM-dd”格式表示，范围结束日期
     * @return 全部上传成功返回 true
     */
    public boolean uploadRange(String from, String to) {
        // A parse result of 0 is treated as an open bound and replaced below.
        boolean result = true;
        long fromLong = DateUtils.parseTime("yyyy-MM-dd", from);
        long toLong = DateUtils.parseTime("yyyy-MM-dd", to);
        long todayLong = System.currentTimeMillis();

        // 一天为 86400000 毫秒
        long thresholdLong = DateUtils.parseTime("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", (todayLong - ((LogConfig.retentionDays + 1) * 86400000L))));
        // The threshold is the day retentionDays + 1 days ago. Both it and today are round-tripped
        // through the yyyy-MM-dd pattern so only the day is kept. With 14 retention days, an open
        // range spans 16 folders, from 15 days ago through today.
        todayLong = DateUtils.parseTime("yyyy-MM-dd", DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis()));

        //从无效 from 日期重置为确定的上传阈值
        if (fromLong == 0L) fromLong = thresholdLong;
        //从无效 to 数据重置为今天
        if (toLong == 0L) toLong = todayLong;

        boolean currentDayResult;
        // The loop steps one day in milliseconds and includes toLong. A failed day marks the
        // result false without stopping later days. If from is after to, no folder is visited and
        // true is returned.
        for (long current = fromLong; current <= toLong; current += 86400000L) {
            currentDayResult = uploadFolder(DateUtils.formatMillis("yyyy-MM-dd", current));
            if (!currentDayResult) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 将时间格式定义线程局部变量初始化为“yyyy-MM-dd”格式。
     */
    private void ensureDateFormat() {
        // SimpleDateFormat keeps mutable state, so each thread gets its own instance. Formatting
        // happens both on the writer thread and on callers' threads, as in deleteExpiredLogs.
        if (dateFormat.get() == null) dateFormat.set(new SimpleDateFormat("yyyy-MM-dd"));
    }

    /**
     * 上传文件
     *
     * @param file     启动文件
     * @param fileName 文件名称
     * @return 反馈提交结果
     */
    private boolean uploadFile(File file, String fileName) {
        // Returns false when the archive cannot be replaced or created, when no listener is set,
        // or when the listener reports failure. An IOException is logged and also gives false.
        boolean success = false;
        try {
            //准备要将该文件压缩到的兄弟 upload*.gz 文件
            File uploadingFile = new File(file.getParent(), "upload_" + file.getName() + ".gz");
            if (uploadingFile.exists() && !uploadingFile.delete()) {
                return false;
            }
            if (!uploadingFile.createNewFile()) {
                return false;
            }
            //将源压缩到目的地
            FileStore.compressFile(file, uploadingFile);
            // A compressed file of size 0 is deleted and counted as success, so it does not make
            // the folder result false.
            if (FileStore.getFileSize(uploadingFile) > 0L) {
                if (uploadListener != null) {
                    success = uploadListener.upload(uploadingFile, fileName);
                }
            } else {
                // 压缩文件为空时直接删除文件
                Logger.verbose("LogWriter.uploadFile file is empty for filePath " + uploadingFile + ", delete it");
                FileStore.deleteRecursively(uploadingFile);
                success = true;
            }
        } catch (IOException e) {
            Logger.logThrowable(e);
        }
        return success;
    }

    /**
     * 构造用于写入上传日志的文件路径
     */
    private String getUploadLogPath(int subtract) {
        Calendar calendar = Calendar.getInstance();
        //滚动日期执行从当前日期减去
        calendar.roll(Calendar.DAY_OF_YEAR, -subtract);
        //确保日期格式定义为“yyyy-MM-dd”
        ensureDateFormat();
        // 进程名后缀，主进程为 main
        String eplus = "main";
        // Each process writes its own file, named by the text after the first colon of the process
        // name, or main when there is none. A process named app:push writes to .../push.
        String processName = ProcessUtils.getProcessName(LogConfig.getContext());
        if (processName.contains(":")) {
            eplus = processName.substring(processName.indexOf(":") + 1);
        }
        return getUploadRoot() + File.separator + dateFormat.get().format(calendar.getTime()) + File.separator + eplus;
    }

    /**
     * 构造要用于调试的日志根目录
     */
    private String getDebugRoot() {
        return LogConfig.basePath + File.separator + LogConfig.debugDirName;
    }

    /**
     * 构造根目录加上根目录下一个直接子目录，其名称是计算从现在到数量提供的天数之前的日期。
     *
     * @param subtract 要减去的天数
     * @return 子目录的路径类似于 {@link LogConfig#basePath}/日志目录/yyyy-MM-dd
     */
    private String getDatedDirectory(int subtract, boolean debug) {

        // add carries into the month and year, so subtracting days early in a year gives a folder
        // name in the previous year.
        Calendar calendar = Calendar.getInstance();
        //从当前日期减去天数
        calendar.add(Calendar.DAY_OF_YEAR, -subtract);
        //确保日期格式定义为“yyyy-MM-dd”
        ensureDateFormat();
        if (debug) {
            return getDebugRoot() + File.separator + dateFormat.get().format(calendar.getTime());
        }
        return getUploadRoot() + File.separator + dateFormat.get().format(calendar.getTime());
    }


    /**
     * 返回初始化标志。
     *
     * @return 初始化标志
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 构建用于写入调试日志的文件路径
     */
    private String getDebugLogPath(int subtract) {
        Calendar calendar = Calendar.getInstance();
        //滚动日期执行从当前日期减去
        calendar.roll(Calendar.DAY_OF_YEAR, -subtract);
        //确保日期格式定义为“yyyy-MM-dd”
        ensureDateFormat();
        // 进程名后缀，主进程为 main
        String eplus = "main";

        String processName = ProcessUtils.getProcessName(LogConfig.getContext());
        if (processName.contains(":")) {
            eplus = processName.substring(processName.indexOf(":") + 1);
        }
        return getDebugRoot() + File.separator + dateFormat.get().format(calendar.getTime()) + File.separator + eplus;
    }

    /**
     * 删除超出保留天数的上传日志和调试日志目录
     */
    public void deleteExpiredLogs() {
        // Only entries whose path equals one of the retentionLimit dated names are kept. Anything
        // else directly under the root, dated or not, is deleted.
        File upFiles = new File(getUploadRoot());
        if (upFiles.listFiles() != null && upFiles.listFiles().length > 0) {
            List<String> saveFiles = new ArrayList<>();
            // idx 0 is today, so with retentionLimit 15 the kept names cover today and the 14 days
            // before it.
            for (int idx = 0; idx < LogConfig.retentionLimit; idx++) {
                saveFiles.add(getDatedDirectory(idx, false));
            }
            Logger.verboseIfEnabled("LogWrite.deleteUploadLogFile saveFiles:%s", saveFiles.toString());
            File[] dateFiles = upFiles.listFiles();
            String directory;
            for (File file : dateFiles) {
                directory = file.getPath();
                // Matching is by exact path string, so kept names must be built from the same root
                // text that File.getPath reports for children.
                if (!saveFiles.contains(directory)) {
                    FileStore.deleteFile(directory);
                    Logger.verboseIfEnabled("LogWriter.deleteUploadLogFile path:%s", directory);
                }
            }
        }
        // The debug root is pruned by the same rule, with names built by getDatedDirectory(idx,
        // true).
        File debug = new File(getDebugRoot());
        if (debug.listFiles() != null && debug.listFiles().length > 0) {
            List<String> saveFiles = new ArrayList<>();
            for (int idx = 0; idx < LogConfig.retentionLimit; idx++) {
                saveFiles.add(getDatedDirectory(idx, true));
            }
            Logger.verboseIfEnabled("LogWrite.deleteDebugLogFile saveFiles:%s", saveFiles.toString());
            File[] dateFiles = debug.listFiles();
            String directory;
            for (File file : dateFiles) {
                directory = file.getPath();
                if (!saveFiles.contains(directory)) {
                    FileStore.deleteFile(directory);
                    Logger.verboseIfEnabled("LogWriter.deleteDebugLogFile path:%s", directory);
                }
            }
        }
    }

}
