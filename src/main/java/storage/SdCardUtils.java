/*
 * Stores and reads back one SD card tree Uri as a string in private shared preferences, using the
 * application context so any Context works.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 外置 SD 卡的访问授权：保存用户在存储访问框架（SAF）里选中的 SD 卡根目录 tree Uri。
 */
public class SdCardUtils {

    private static final String PREFS = "sdcard_access";
    private static final String KEY_TREE_URI = "treeUri";

    /** 保存授权的 tree Uri */
    public static void grantAccess(Context context, Uri treeUri) {
        // apply() writes asynchronously; a null treeUri throws on toString().
        prefs(context).edit().putString(KEY_TREE_URI, treeUri.toString()).apply();
    }

    /** 已授权的 tree Uri；没有授权时为 null */
    public static Uri getTreeUri(Context context) {
        String s = prefs(context).getString(KEY_TREE_URI, null);
        return s == null ? null : Uri.parse(s);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
