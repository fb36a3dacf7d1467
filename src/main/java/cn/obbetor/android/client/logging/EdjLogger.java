/*
 * Sends tagged messages to the Android system log and to per-tag files at the usual log levels.
 * Instance methods forward to the static overloads with the stored tag. Each static overload
 * checks isLoggable, formats the message, and writes it to android.util.Log and to
 * LogWriter.writeNamedLog. The class initializer first clears the enabled flag and then configures
 * the Logger library at LogLevel.NONE, so isLoggable returns false for every level once the class
 * has loaded. logToFile, logOnline and getLogDir pass straight through to LogWriter.
 */
package cn.obbetor.android.client.logging;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Printer;

import java.io.Serializable;

@SuppressWarnings("serial")
public final class EdjLogger implements Serializable {
	/**
	 * Gate read by isLoggable. The static block sets it to false before any method can run, so the
	 * initial true is never seen by callers.
	 */
	private static boolean enabled = true;

	/**
	 * Lowest level that passes. Android's VERBOSE is below DEBUG, so verbose calls fail this check
	 * even when enabled is true.
	 */
	private static final int minLevel = android.util.Log.DEBUG;

	/**
	 * Default tag, always replaced by the only constructor.
	 */
	private String tag = "AppLogger";

	static {
		disableLogging();
		configureLogger();
	}

	private EdjLogger(String tag) {
		this.tag = tag;
	}

	public static EdjLogger forTag(String tag) {
		return new EdjLogger(tag);
	}

	/**
	 * Sets the library's global tag and turns its output off with LogLevel.NONE, which also
	 * governs the Printer instances returned by getLogger.
	 */
	public static void configureLogger() {
		Logger.init("valetapp_log")
				.methodCount(0)
				.methodOffset(5)
				.logLevel(LogLevel.NONE);
	}

	private static void disableLogging() {
		enabled = false;
	}

	/**
	 * Goes through the library settings from configureLogger, not through the enabled flag.
	 */
	public static Printer getLogger(String tag) {
		return Logger.t(tag);
	}

	/**
	 * The instance methods only supply the stored tag; level filtering and formatting happen in
	 * the static overloads.
	 */
	public void verbose(String msg, Object... args) {
		verbose(tag, msg, args);
	}

	public void debug(String msg, Object... args) {
		debug(tag, msg, args);
	}

	public void info(String msg, Object... args) {
		info(tag, msg, args);
	}

	public void warn(String msg, Object... args) {
		warn(tag, msg, args);
	}

	public void error(String msg, Object... args) {
		error(tag, msg, args);
	}

	public void assertion(String msg, Object... args) {
		assertion(tag, msg, args);
	}

	/**
	 * Both conditions must hold. With enabled true, WARN (5) >= DEBUG (3) passes while VERBOSE (2)
	 * fails.
	 */
	public static boolean isLoggable(int level) {
		return enabled && level >= minLevel;
	}

	public static void verbose(String tag, String msg, Object... args) {
		if (isLoggable(android.util.Log.VERBOSE)) {
			// msg is a String.format pattern, so a literal % in it must be written as %%. The text
			// is formatted once for each destination.
			android.util.Log.v(tag, String.format(msg, args));
			LogWriter.writeNamedLog(tag, String.format(msg, args));
		}
	}

	public static void debug(String tag, String msg, Object... args) {
		if (isLoggable(android.util.Log.DEBUG)) {
			android.util.Log.d(tag, msg);
			LogWriter.writeNamedLog(tag, msg);
		}
	}

	public static void info(String tag, String msg, Object... args) {
		if (isLoggable(android.util.Log.INFO)) {
			android.util.Log.i(tag, String.format(msg, args));
			LogWriter.writeNamedLog(tag, String.format(msg, args));
		}
	}

	public static void warn(String tag, String msg, Object... args) {
		if (isLoggable(android.util.Log.WARN)) {
			android.util.Log.w(tag, String.format(msg, args));
			LogWriter.writeNamedLog(tag, String.format(msg, args));
		}
	}

	/**
	 * Builds the message from whichever of msg and throwable is non-null. Both gives "msg :
	 * throwable", only throwable gives its toString, and neither gives a fixed placeholder. The
	 * result is still used as a format pattern in error.
	 */
	public static void errorWithThrowable(String tag, Throwable throwable, String msg,
										  Object... args) {
		if (throwable != null && msg != null)
			msg += " : " + throwable.toString();
		if (throwable != null && msg == null)
			msg = throwable.toString();
		if (msg == null)
			msg = "No msg/exception is set";
		error(tag, msg, args);
	}

	public static void error(String tag, String msg, Object... args) {
		if (isLoggable(android.util.Log.ERROR)) {
			android.util.Log.e(tag, String.format(msg, args));
			LogWriter.writeNamedLog(tag, String.format(msg, args));
		}
	}

	public static void assertion(String tag, String msg, Object... args) {
		if (isLoggable(android.util.Log.ASSERT)) {
			android.util.Log.wtf(tag, String.format(msg, args));
			LogWriter.writeNamedLog(tag, String.format(msg, args));
		}
	}

	/**
	 * Goes into the encrypted online log with file prefix "log", not into the per-tag files.
	 */
	public static void logToFile(String msg) {
		LogWriter.writeLog(msg);
	}


	public static void logOnline(String subDir, String msg) {
		LogWriter.writeOnlineLog(subDir, msg);
	}

	public static String getLogDir() {
		return LogWriter.netLogDir;
	}
}
