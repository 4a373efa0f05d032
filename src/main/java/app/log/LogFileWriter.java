/*
 * Appends timestamped text and stack traces to log files, creating a missing parent directory and
 * file on first write. appendToFile turns each entry into one "[time] : text" line; writeException
 * writes a header entry through it, then the raw stack trace straight to the file with no
 * timestamp; writeCrash writes a header entry, then the whole thread and trace text as a single
 * timestamped entry. Every public entry point first checks the static start flag, which is true
 * and which this class never changes.
 */
package app.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileWriter {

	private static boolean start = true;//写文件开始标志

	/**
	 * 获取时间格式化字符串，如2018-01-01 00:00:00
	 */
	public static String formatTime(Date date) {
		// A new formatter is built on every call, so no formatter instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * 写入文本的 异常信息
	 */
	public static void writeException(String tag, Exception ex, String filePath) {
		if (!start) {
			return;
		}
		appendToFile(filePath, tag + ",Err:");
		writeStackTrace(filePath, ex);
	}

	/**
	 * 写入文本的 异常信息
	 */
	public static void writeCrash(String tag, String deviceInfo, Thread thread, Throwable throwable, String filePath) {
		if (!start) {
			return;
		}
		appendToFile(filePath, tag + ":version&device:" + deviceInfo + ",\nErr:");
		writeThrowable(filePath, thread, throwable);
	}

	/**
	 * 从Exception获取错误信息，用于写入文件
	 */
	private static void writeStackTrace(String filePath, Exception ex) {
		PrintStream ps = null;
		try {
			// The stream opens in append mode, so the trace follows the header that appendToFile
			// has just written; it does not create directories itself.
			ps = new PrintStream(new FileOutputStream(filePath, true));
			ex.printStackTrace(ps);
		} catch (FileNotFoundException ex2) {
			ex2.printStackTrace();
		} finally {
			if (null != ps) {
				ps.close();
			}
		}
	}

	/**
	 * 从Throwable获取错误信息，用于写入文件
	 */
	private static void writeThrowable(String filePath, Thread thread, Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		Throwable cause = throwable.getCause();
		// printStackTrace already prints the Caused by sections, so this loop adds each cause's
		// trace once more after the full trace.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		if (thread != null) {
			result = "Thread:" + thread + " Exception message:" + result;
		}
		appendToFile(filePath, result);
	}

	/**
	 * 写入文本内容，默认在一行起始处写入文本，并添加时间标记. append=true，文件末尾续加内容
	 *
	 * @param filePath 文件地址
	 * @param str      文本内容
	 */
	public static void appendToFile(String filePath, String str) {
		if (!start) {
			return;
		}
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				// A path with no parent makes getParentFile return null; the resulting exception
				// is only printed by the catch below.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
			// Every failure is only printed, never rethrown.
			FileWriter fw = new FileWriter(filePath, true);
			try {
				// For example, "tag,info:hi" written at 2018-01-01 00:00:00 becomes "[2018-01-01
				// 00:00:00] : tag,info:hi" followed by a newline.
				str = new StringBuilder().append("[").append(LogFileWriter.formatTime(new Date())).append("] : ").append(str).append("\n").toString();
				fw.write(str);
			} finally {
				fw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
