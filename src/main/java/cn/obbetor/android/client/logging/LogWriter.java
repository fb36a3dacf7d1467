/*
 * Moves log file writes onto one background HandlerThread, so logging callers do no file I/O
 * themselves. Each writer packs directory, file name, text and an online flag into a Message
 * through sendMessage. writeHandler then either hands online records to LogUploader.appendLog, or
 * appends a time-stamped plain line to the named file, creating the directory and file as needed.
 * A single looper handles the messages, so lines reach their files in the order they were queued.
 * The class also deletes old files by date and triggers uploads, and that work runs on the
 * caller's thread.
 */
package cn.obbetor.android.client.logging;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import cn.obbetor.android.client.component.service.GetuiIntentService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class LogWriter {
	static final String appDirName = "valetapp";
	/**
	 * Directory of the online, encrypted logs. LogUploader cleans and uploads it, and
	 * EdjLogger.getLogDir returns it.
	 */
	public static final String netLogDir = "mnt/sdcard/Android/data/cn.obbetor.android.client/net";
	private static final String statisticsFileName = "statistics.txt";
	private static final String logFileName = "log.txt";
	/**
	 * Shared formatter. Every use locks on this instance because SimpleDateFormat keeps mutable
	 * state.
	 */
	static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
	public static final String externalLogDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/" + appDirName;
	public static final String logDetailDir = externalLogDir + "/LogDetail";

	public static final String txtSuffix = ".txt";

	/**
	 * The HandlerThread starts itself in its instance initializer, so getLooper has a running
	 * thread to wait on. Messages are handled one at a time on that thread.
	 */
	public static final Handler writeHandler = new Handler(new HandlerThread("write_log") {
		{
			start();
		}
	}.getLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			String filePath = bundle.getString("filePath");
			String fileName = bundle.getString("fileName");
			String log = bundle.getString("log");
			boolean online = bundle.getBoolean("isOnline");

			// A message missing a path or a name is dropped. A null log is still written, as the
			// text "null".
			if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
				return;
			}

			if (online) {
				LogUploader.appendLog(filePath, fileName, log);
			} else {
				File dir = new File(filePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(dir, fileName);
				FileWriter writer = null;
				try {
					if (!file.exists()) {
						file.createNewFile();
					}

					// Append mode keeps the existing lines.
					writer = new FileWriter(file, true);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (writer == null) {
					return;
				}

				try {
					// The stamp has no year, matching the online lines before encryption.
					synchronized (timeFormat) {
						log = timeFormat.format(new Date()) + " : " + log + "\n";
					}
					writer.write(log);
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};


	/**
	 * Plain log calls take the online path with file prefix "log", so they end up encrypted in
	 * netLogDir.
	 */
	static void writeLog(String log) {
		writeOnlineLog("log", log);
	}

	public static void writeNetworkLog(String log) {
		if (TextUtils.isEmpty(log)) {
			return;
		}
		sendMessage(logDetailDir, "Network.txt", log, false);
	}

	public static void writeGetuiLog(String log) {
		if (TextUtils.isEmpty(log)) {
			return;
		}
		sendMessage(logDetailDir, GetuiIntentService.class.getSimpleName() + ".txt", log, false);
	}

	/**
	 * The thread id is prefixed without a separator: id 12 and "hi" give "12hi". The name becomes
	 * name.txt in logDetailDir, and an empty name drops the record.
	 */
	public static void writeNamedLog(String name, String msg) {
		String log = Thread.currentThread().getId() + msg;
		if (!TextUtils.isEmpty(name)) {
			sendMessage(logDetailDir, name + ".txt", log, false);
		}
	}

	/**
	 * subDir is used as the file-name prefix for LogUploader.getLogFile, not as a directory.
	 */
	static void writeOnlineLog(String subDir, String log) {
		long threadId = Thread.currentThread().getId();
		log = threadId + log;
		sendMessage(netLogDir, subDir, log, true);
	}

	private static void sendMessage(String filePath, String fileName, String log,
									boolean isOnline) {
		// The Bundle keys must match the ones handleMessage reads.
		Message msg = writeHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		bundle.putString("fileName", fileName);
		bundle.putString("log", log);
		bundle.putBoolean("isOnline", isOnline);
		msg.setData(bundle);
		writeHandler.sendMessage(msg);
	}

	/**
	 * fileName arrives without an extension; .txt is added here. The thread id is prefixed even if
	 * the record is then dropped.
	 */
	public static void appendLogFile(String dirPath, String fileName, String log) {
		log = Thread.currentThread().getId() + log;
		if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
			return;
		}
		sendMessage(dirPath, fileName + txtSuffix, log, false);
	}

	/**
	 * Uses a three-day limit and parseFileDate, whose pattern does not need the _NN suffix. Any
	 * exception stops the sweep and is only printed.
	 */
	public static synchronized void deleteExpiredLogs(String dir) {
		try {
			File filePath = new File(dir);
			File[] files = filePath.listFiles();
			if (files == null || files.length == 0) {
				return;
			}
			for (File file : files) {
				long time = parseFileDate(file.getName());
				if (time > 0) {
					// 3天
					if ((System.currentTimeMillis() - time) > 3 * 24 * 60 * 60 * 1000) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the caller's thread and does file and network I/O there. Expired files are deleted
	 * first so they are not uploaded.
	 */
	public static void uploadLogs() {
		LogUploader.deleteExpiredFiles(netLogDir);
		LogUploader.uploadFiles(netLogDir);
	}

	/**
	 * The greedy leading .* makes this match the last yyyy-MM-dd in the name. It returns local
	 * midnight of that day in millis, or 0 when the name has no such date.
	 */
	public static long parseFileDate(String str) {
		// .*(\d{4})\-(\d{2})\-(\d{2})
		String rex = ".*(\\d{4})\\-(\\d{2})\\-(\\d{2})";

		Pattern p1 = Pattern.compile(rex);
		Matcher m = p1.matcher(str);
		if (m.find()) {
			String year = m.group(1);
			String month = m.group(2);
			String date = m.group(3);

			Calendar cal = Calendar.getInstance();
			cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(date), 0,
					0, 0);
			return cal.getTimeInMillis();
		}

		return 0;
	}
}
