/*
 * Keeps encrypted, size-rolled log files in a directory and uploads them to UpYun storage.
 * appendLog stamps each record with LogWriter.timeFormat, encrypts it, and appends it to the file
 * that getLogFile picks. Files are named name_yyyy-MM-dd_NN.txt, and getLogFile moves to the next
 * NN once 1 MiB would be reached. uploadFiles sends each plain file and deletes the ones whose
 * upload returned a response. deleteExpiredFiles removes files whose name date is more than two
 * days old. appendLog, uploadFiles and deleteExpiredFiles are static synchronized on the class, so
 * they never run at the same time.
 */
package cn.obbetor.android.client.logging;

import cn.obbetor.android.client.component.service.EDJUploadService;
import cn.obbetor.android.client.f.util.DesCipher;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LogUploader {

	static {
		// Runs one cleanup of netLogDir on a single-use thread when the class loads. shutdown lets
		// the queued task finish, and then the thread exits.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Runnable() {
			@Override
			public void run() {
				deleteExpiredFiles(LogWriter.netLogDir);
			}
		});
		executor.shutdown();
	}


	static synchronized void appendLog(String dirPath, String fileName, String log) {
		// Locks the shared formatter with the same lock LogWriter's handler uses, because
		// SimpleDateFormat holds mutable state.
		synchronized (LogWriter.timeFormat) {
			log = LogWriter.timeFormat.format(new Date()) + " : " + log + "\n";
		}

		try {
			// If encryption throws, the plain stamped line is written instead. On success, a fixed
			// suffix follows each encrypted record.
			log = DesCipher.encrypt(log, "CHANGEME") + "valetapp";
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The encrypted length is passed so the roll-over check counts the record about to be
		// added.
		File file = getLogFile(dirPath, fileName, log.length());
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If the file cannot be opened, the record is dropped and only the stack trace is printed.
		if (writer == null) {
			return;
		}

		try {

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

	/**
	 * Returns the two digits after the date. A name ending _07 gives 7. No match gives 0, so the
	 * caller rolls to _01.
	 */
	private static int parseHour(String str) {
		// .*\d{4}\-\d{2}\-\d{2}_(\d{2})
		String rex = ".*\\d{4}\\-\\d{2}\\-\\d{2}_(\\d{2})";
		Pattern p1 = Pattern.compile(rex);
		Matcher m = p1.matcher(str);
		if (m.find()) {
			String hourString = m.group(1);
			return Integer.parseInt(hourString);
		}

		return 0;
	}

	/**
	 * Converts the yyyy-MM-dd before the _NN suffix into local midnight of that day in millis.
	 * Names use 1-based months and Calendar uses 0-based months, hence the -1. Names without the
	 * pattern give 0, which callers treat as undated.
	 */
	private static long parseDateTimeFromName(String str) {
		// .*(\d{4})\-(\d{2})\-(\d{2})_\d{2}
		String rex = ".*(\\d{4})\\-(\\d{2})\\-(\\d{2})_\\d{2}";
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

	/**
	 * Files stay in place unless Uploader.upload returned a non-null string, so a failed upload is
	 * retried on a later call.
	 */
	static synchronized void uploadFiles(String dirPath) {
		String uploadPath = EDJUploadService.getUploadDir();
		File filePath = new File(dirPath);
		File[] files = filePath.listFiles();
		if (files == null) {
			return;
		}

		for (File file : files) {
			if (!file.isDirectory()) {
				// Policy expiry in epoch seconds, 50000 s (about 13.9 hours) after now.
				long uploadDayTime = System.currentTimeMillis() / 1000 + 50000;
				String retString = null;
				try {
					String filePathOnCerver = File.separator + uploadPath + File.separator + "net"
							+ File.separator + System.currentTimeMillis() + "_" + file.getName();
					String policy = UpYunUtils.makePolicy(filePathOnCerver, uploadDayTime, "clientlog");
					// The signature is computed over the policy joined with the form secret. The
					// bucket passed to upload must match the one in the policy.
					String signString = UpYunUtils.signature(policy + "&YOUR_UPYUN_FORM_API_SECRET");

					retString = Uploader.upload(
							policy,
							signString, "clientlog",
							file.getPath());

				} catch (UpYunException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (retString != null) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Only names with a parsable date are considered. A file is deleted when now is more than
	 * 172,800,000 ms past that date's midnight: a file dated three days ago goes, and yesterday's
	 * file stays.
	 */
	static synchronized void deleteExpiredFiles(String dir) {
		File filePath = new File(dir);
		File[] files = filePath.listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		for (File file : files) {
			long time = parseDateTimeFromName(file.getName());
			if (time > 0) {
				// 2天
				if ((System.currentTimeMillis() - time) > 2 * 24 * 60 * 60 * 1000) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Roll-over threshold: 1024 * 1024 = 1,048,576.
	 */
	private final static int UPLOAD_FILE_SIZE = 1024 * 1024;

	/**
	 * Among files that start with name_today, the lexically greatest name is the current file. NN
	 * is zero-padded, so _09 sorts before _10.
	 */
	private static File getLogFile(String dirPath, String name, int length) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String today = formatter.format(new Date());

		today = name + "_" + today;
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		File ret = null;
		if (files != null && files.length > 0) {
			String max = null;
			for (File file : files) {

				if (file.getName().startsWith(today)) {
					if (max == null) {
						max = file.getName();
						ret = file;
					} else if (file.getName().compareTo(max) > 0) {
						max = file.getName();
						ret = file;
					}
				}
			}
		}
		// Starts at index 00 when today has no file yet, including when the directory is empty or
		// unreadable.
		if (ret == null) {
			// 第一次创建
			ret = new File(dir, today + "_00" + LogWriter.txtSuffix);
		}

		// Rolls when appending would reach the threshold. For example, _03 at 1,048,000 bytes plus
		// a 600-char record gives 1,048,600, so the record goes to _04.
		if (ret.exists() && (ret.length() + length >= UPLOAD_FILE_SIZE)) {
			int num = parseHour(ret.getName());
			ret = new File(dir, today + "_" + padLeft(String.valueOf(num + 1), '0', 2)
					+ LogWriter.txtSuffix);
		}

		return ret;
	}

	// 在字符前补齐
	private static String padLeft(String oldString, char padChar, int length) {
		String newString = oldString;
		// Pads only short input: "4" with '0' to length 2 gives "04", and "12" is returned
		// unchanged.
		if (oldString.length() < length) {
			int numPadChars = length - oldString.length();
			for (int i = 0; i < numPadChars; i++) {
				newString = padChar + newString;
			}
		}

		return newString;
	}
}
