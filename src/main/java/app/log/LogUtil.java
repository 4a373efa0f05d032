/*
 * Static logging front end that sends messages to logcat and, once init has set a path, appends
 * them to a per-session text file through LogFileWriter, while crashes go to their own timestamped
 * file. init must run before file output can happen: it sets the mode from SettingsUtil, builds
 * the log and crash directories under the external cache dir, prunes old logs, names the session
 * file, installs the CrashHandler and logs device details. isDebug gates logcat in debug, info,
 * exception and crash, and start gates file writes in debug and info; error and errorWithThrowable
 * always reach logcat.
 */
package app.log;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Date;

import app.device.SettingsUtil;

public class LogUtil {

    private static String TAG = "LogUtil";

    private static boolean start = true;    //控制文件日志的开始或关闭
    /**
     * 日志文件路径
     */
    private static String logFilePath;
    private static String crashDir;

    private static boolean isDebug = true;   //控制logcat的开始或关闭

    /**
     * @param isDebug true 代表debug模式，写到文件和写到logcat都启用
     *                false 代表release模式，写到文件和写到logcat都关闭
     */
    public static void setEnabled(boolean isDebug) {
        // Both flags always change together here, so logcat and file output are switched on or off
        // as a pair.
        if (isDebug) {
            LogUtil.isDebug = true;
            start = true;
        } else {
            LogUtil.isDebug = false;
            start = false;
        }
    }

    /**
     * 如果有15个及以上日志文件，删除最老的一个
     */
    private static void pruneOldLogs(String logDir) {
        File file = new File(logDir);
        File[] files = file.listFiles();
        // Every entry in the directory counts toward the limit of 15, and only one file is deleted
        // per call, so 17 files leave 16.
        if (files != null && files.length >= 15) {
            File minFile = null;
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                // Strict less-than keeps the first of several files that share the oldest
                // timestamp.
                if (minFile == null || f.lastModified() < minFile.lastModified()) {
                    minFile = f;
                }
            }
            // minFile cannot be null here, because at least 15 files went through the loop.
            minFile.delete();
        }
    }

    /**
     * debug 调试信息
     */
    public static void debug(String tag, String str) {
        if (isDebug) {
            Log.d(tag, str);
        }
        if (start && logFilePath != null) {
            LogFileWriter.appendToFile(logFilePath, tag + ",debug:" + str);
        }
    }

    /**
     * error 错误信息
     */
    public static void error(String tag, String str) {
        Log.e(tag, str);
        // The start flag is not checked here, so errors reach the file in release mode too.
        if (logFilePath != null) {
            LogFileWriter.appendToFile(logFilePath, tag + ",err:" + str);
        }
    }

    /**
     * 错误信息
     */
    public static void errorWithThrowable(String tag, String str, Throwable throwable) {
        Log.e(tag, str, throwable);
        if (logFilePath != null) {
            // Only the message goes to the file; the throwable's trace appears only in logcat.
            LogFileWriter.appendToFile(logFilePath, tag + ",err:" + str);
        }
    }

    /**
     * 异常信息
     */
    public static void exception(String tag, Exception e) {
        if (isDebug) {
            Log.e(tag, "异常信息：", e);
        }
        if (logFilePath != null) {
            LogFileWriter.writeException(tag, e, logFilePath);
        }
    }

    /**
     * 崩溃信息
     */
    public static void crash(String tag, Thread thread, Throwable throwable) {
        if (isDebug) {
            Log.e(tag, "异常信息：", throwable);
        }
        // crashDir stays null if init never ran or the external cache dir was unavailable, and
        // then nothing is written to a file.
        if (crashDir != null) {
            // Spaces become underscores and colons become dashes, so "2018-01-01 00:00:00" gives
            // crash_2018-01-01_00-00-00.txt.
            String now = LogFileWriter.formatTime(new Date()).replace(" ", "_").replace(":", "-");
            // The name is precise only to the second, so two crashes in the same second append to
            // one file.
            String path = crashDir + "/crash_" + now + ".txt";
            // deviceInfo starts with a newline, so the header shows the version line, an empty
            // line, then one line per device field.
            LogFileWriter.writeCrash(tag, "versionName=1.2.8,versionCode=748\n" + deviceInfo(), thread, throwable, path);
        }
    }

    private static String deviceInfo() {
        StringBuilder sb = new StringBuilder();
        // 系统信息
        sb.append("\nSystem RELEASE(系统版本)：" + Build.VERSION.RELEASE);
        sb.append("\nSDK(系统的API级别)：" + Build.VERSION.SDK_INT);
        sb.append("\nMANUFACTURER(硬件制造商)：" + Build.MANUFACTURER);
        sb.append("\nPRODUCT(产品名称)：" + Build.PRODUCT);
        sb.append("\nBRAND(品牌名称)：" + Build.BRAND);
        sb.append("\nBOARD(主板名称)：" + Build.BOARD);
        sb.append("\nDEVICE(设备名)：" + Build.DEVICE);
        sb.append("\nMODEL(型号)：" + Build.MODEL);
        sb.append("\nDISPLAY(显示屏参数)：" + Build.DISPLAY);
        sb.append("\nCPU_ABI(CPU指令集)：" + Build.CPU_ABI);
        sb.append("\nCPU_ABI2(CPU指令集2)：" + Build.CPU_ABI2);
        return sb.toString();
    }

    /**
     * 一般信息
     */
    public static void info(String tag, String str) {
        if (isDebug) {
            Log.i(tag, str);
        }
        if (start && logFilePath != null) {
            LogFileWriter.appendToFile(logFilePath, tag + ",info:" + str);
        }
    }

    public static void init(Activity content) {
        //动态设置调试模式
        setEnabled(SettingsUtil.isDebug(content));
        File extFilesDir = content.getExternalCacheDir();
        if (extFilesDir != null) {
            // With a cache dir of /x, logs go in /x/log/log and crash files in /x/log/crash.
            String logDir = extFilesDir.getPath() + File.separator + "log/log";
            crashDir = extFilesDir.getPath() + File.separator + "log/crash";
            pruneOldLogs(logDir);
            String now = LogFileWriter.formatTime(new Date()).replace(" ", "_").replace(":", "-");
            // The session file is created only by the first append, after the pruning above has
            // already counted the directory.
            logFilePath = logDir + "/log_" + now + ".txt";
        }
        //记录UncaughtException
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The crash handler passes on to the previous default handler, so the platform's crash
        // handling still runs; a later init keeps the one already installed.
        if (!(previous instanceof CrashHandler)) {
            // The handler is installed even when the cache dir was null; crashes then still reach
            // logcat through crash.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
        }
        // These entries are the first lines written to the new session file.
        info(TAG, "------------------------ 设备信息 --------------------");
        String devInfo = deviceInfo();
        info(TAG, "设备信息：" + devInfo);
        info(TAG, "------------------------ MRSDK信息 --------------------");
    }
}
