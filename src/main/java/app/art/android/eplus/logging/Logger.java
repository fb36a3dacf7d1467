/*
 * Formats log messages and matches each one by its caller's class to the first item loaded from
 * the assets file log.xml. The line is stored in LogWriter's upload store whenever the matching
 * item enables upload, even with debug off. Console output and the item's optional plain file are
 * written only while LogConfig.debugEnabled is set. Items are parsed once when the class loads, so
 * LogConfig.init must run before any Logger method is first called.
 */
package app.art.android.eplus.logging;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.art.android.eplus.util.process.ProcessUtils;

/**
 * 日志记录
 */
@SuppressLint("SimpleDateFormat")
public final class Logger {

    /**
     * 无配置项的默认日志 TAG
     */
    private static final String TAG = "log";
    /**
     * 堆栈跟踪的深度偏移
     */
    private static final int STACK_DEPTH = 5;
    /**
     * 配置列表
     */
    private static final List<LogConfigItem> configs = new ArrayList<>();
    /**
     * 时间格式线程局部变量
     */
    private static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<>();

    /**
     * 静态块。 加载日志资源配置并将其放入 {@link #configs}。
     */
    static {
        InputStream is = null;
        // getContext is null until LogConfig.init has run. The resulting exception, like any parse
        // error, is caught, leaving configs with only the items read before it.
        try {
            is = LogConfig.getContext().getAssets().open("log.xml");
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "UTF-8");
            String pkgName = "";
            int event = parser.getEventType();
            LogConfigItem item = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Depth 1 is the root element. If its first attribute is named package, it
                        // sets the prefix that relative ranges such as "." or ".ui" in later items
                        // expand against; any other first attribute clears it.
                        int depth = parser.getDepth();
                        switch (depth) {
                            case 1:
                                if (parser.getAttributeCount() > 0) {
                                    String name = parser.getAttributeName(0);
                                    if (name.equalsIgnoreCase("package")) {
                                        pkgName = parser.getAttributeValue(0);
                                    } else {
                                        pkgName = "";
                                    }
                                }
                                break;
                            case 2:
                                // Each child of the root becomes one item, whose constructor reads
                                // the element's text. List order is the match order that write
                                // uses.
                                item = new LogConfigItem(parser, pkgName);
                                configs.add(item);
                                break;
                        }
                        break;

                }
                event = parser.next();
            }
        } catch (Exception e) {
            logThrowable(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
    }

    private Logger() {
    }

    /**
     * 记录信息
     *
     * @param message 消息提示
     * @param args    参数
     */
    public static void info(String message, Object... args) {
        logWithoutTag(Log.INFO, null, message, args);
    }

    /**
     * 记录错误
     *
     * @param message 消息提示
     * @param args    参数
     */
    public static void error(String message, Object... args) {
        logWithoutTag(Log.ERROR, null, message, args);
    }

    /**
     * 记录调试信息
     *
     * @param message 消息提示
     * @param args    参数
     */
    public static void debug(String message, Object... args) {
        logWithoutTag(Log.DEBUG, null, message, args);
    }

    /**
     * 记录详细信息
     *
     * @param message 消息提示
     * @param args    参数
     */
    public static void verbose(String message, Object... args) {
        logWithoutTag(Log.VERBOSE, null, message, args);
    }

    /**
     * 仅在调试模式开启时记录详细信息
     *
     * @param message 消息提示
     * @param args    参数
     */
    public static void verboseIfEnabled(String message, Object... args) {
        // This check also skips the upload store. Plain verbose, by contrast, stores the line
        // regardless of the debug flag when the item allows upload.
        if (LogConfig.debugEnabled) {
            verbose(message, args);
        }
    }

    /**
     * 记录警告
     *
     * @param message 消息提示
     * @param args    参数
     */
    public static void warn(String message, Object... args) {
        logWithoutTag(Log.WARN, null, message, args);
    }

    /**
     * 记录日志
     *
     * @param throwable 需要记录堆栈跟踪的异常或错误
     */
    public static void logThrowable(Throwable throwable) {
        logThrowable(throwable, "");
    }

    /**
     * 记录日志
     *
     * @param throwable 需要记录堆栈跟踪的异常或错误
     * @param msgFormat 消息提示
     */
    public static void logThrowable(Throwable throwable, String msgFormat) {
        // Logged at WARN. With no args the format string is used verbatim, so % characters in it
        // are not interpreted.
        logWithoutTag(Log.WARN, throwable, msgFormat);
    }

    /**
     * 记录日志
     *
     * @param priority  Android 日志记录级别
     * @param msgFormat 消息提示
     * @param tr        异常或错误处理
     * @param args      与 {@code msgFormat} 相关的参数列表
     */
    private static void logWithoutTag(int priority, Throwable tr, String msgFormat, Object... args) {
        // A null tag makes write derive the tag from the caller's class name.
        write(priority, tr, null, msgFormat, args);
    }

    /**
     * 记录调试信息
     *
     * @param tag       日志记录的指定标签
     * @param msgFormat 消息提示
     * @param args      与 {@code msgFormat} 相关的参数列表
     */
    public static void debug(String tag, String msgFormat, Object... args) {
        write(Log.DEBUG, null, tag, msgFormat, args);
    }

    /**
     * 记录信息
     *
     * @param priority  Android 日志记录级别
     * @param tr        异常或错误处理
     * @param tag       日志记录的指定标签
     * @param msgFormat 消息提示
     * @param args      与 {@code msgFormat} 相关的参数列表
     */
    @SuppressWarnings("WeakerAccess")
    public static void write(int priority, Throwable tr, String tag, String msgFormat, Object... args) {
        String content;
        try {
            // String.format runs only when args are given. A format error is logged, and its
            // message replaces the content.
            if (tr != null) {
                content = Log.getStackTraceString(tr) + "\n"
                        + ((args != null && args.length != 0) ? String.format(msgFormat, args) : msgFormat);
            } else {
                content = (args != null && args.length != 0) ? String.format(msgFormat, args) : msgFormat;
            }
        } catch (Exception e) {
            logThrowable(e);
            content = e.getMessage();
        }
        ensureDateFormat();
        // The stored line is the time, epoch milliseconds, process name and content, separated by
        // spaces. Console output uses the content alone.
        String time = dateFormat.get().format(new Date()) + "   " + System.currentTimeMillis();
        String line = time + "   " + ProcessUtils.getProcessName(LogConfig.getContext()) + " " + content;
        if (tag == null) {
            // Frames from index 5 onward are scanned past any still in Logger, which covers extra
            // wrappers such as verboseIfEnabled or logThrowable(Throwable). The first other
            // frame's fully qualified class name becomes the tag, and the loop never moves beyond
            // the last frame.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int depth = STACK_DEPTH;
            while (depth < stack.length - 1 && Logger.class.getName().equals(stack[depth].getClassName())) {
                depth++;
            }
            tag = stack[depth].getClassName();
        }
        // 查找与标签匹配的配置项
        LogConfigItem config = null;
        // The first item whose range is a prefix of the tag wins. An explicit tag from debug(tag,
        // ...) is matched the same way.
        for (LogConfigItem c : configs) {
            if (c.matchesPackage(tag)) {
                config = c;
                break;
            }
        }
        // Upload storage depends only on the item, so it happens before, and regardless of, the
        // debug check.
        if (config != null && config.isUploadEnabled()) {
            LogWriter.INSTANCE.write(config.getTag() + "\t" + line);
        }
        if (!LogConfig.debugEnabled) {
            return;
        }
        // Without a match the default tag is used. A matching item prints under its own tag when
        // its level accepts the priority or it is enabled, and then also copies the full line to
        // its file under the debug root.
        if (config == null) {
            Log.println(priority, TAG, content);
        } else if (config.getLevel().isLoggable(priority) || config.isEnabled()) {
            Log.println(priority, config.getTag(), content);
            if (!TextUtils.isEmpty(config.getFilePath())) {
                LogWriter.INSTANCE.writeUploadLog(config.getFilePath(), line);
            }
        } else {
            Log.println(priority, TAG, content);
        }
    }

    /**
     * 初始化时间格式线程变量。
     */
    private static void ensureDateFormat() {
        // Each thread gets its own formatter because write can run on any caller's thread and
        // SimpleDateFormat keeps mutable state.
        if (dateFormat.get() == null) {
            dateFormat.set(new SimpleDateFormat("MM-dd HH:mm:ss"));
        }
    }

}
