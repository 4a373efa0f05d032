/*
 * Writes a message at debug level through Log.d under the given tag.
 */
package app.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogHelper {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
