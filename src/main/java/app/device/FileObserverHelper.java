/*
 * Keeps two user-editable path lists, one of ignored paths and one of observed paths, in the
 * SharedPreferences files IgnoreLocation and OberserLocation. Each entry maps a
 * millisecond-timestamp key to one path. The add methods reject a path that is already stored. The
 * remove methods find a path's key by a linear scan of all entries, and the get methods return the
 * stored values as lists. addDefaultPaths seeds both files from the built-in arrays once and
 * records that in a third file. Every write uses commit, so it is on disk by the time the method
 * returns.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileObserverHelper {
    // 默认忽略的目录
    private static String[] IGNORE_PATHS = new String[] {
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/WeixinWork/filecache/emojimsg",

            Environment.getExternalStorageDirectory().getAbsolutePath() + "/CpsLite",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/cmb.pb",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/amap",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/autonavi",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mob",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu",
    };

    // 默认要观察的目录
    private static String[] OBSERVE_PATHS = new String[] {
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Download",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/WeChat",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/WeiXin",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/WeixinWork/filecache",
    };

    /**
     * Returns false without writing when the path is already stored. The check compares whole
     * strings, so "/a" and "/a/" count as different entries.
     */
    public static boolean addIgnoredPath(Context context, String path) {
        SharedPreferences pref = context.getSharedPreferences("IgnoreLocation", Context.MODE_PRIVATE);
        if (getIgnoredPrefs(context).containsValue(path))
            return false;   //Already added
        SharedPreferences.Editor editor = pref.edit();
        // Two adds in the same millisecond (addDefaultPaths) would share a key, so the key moves on
        // to the next free millisecond.
        long key = System.currentTimeMillis();
        while (pref.contains(String.valueOf(key))) key++;
        editor.putString(String.valueOf(key), path);
        // commit writes synchronously, so the entry is stored before this method returns true.
        editor.commit();

        return true;
    }

    public static boolean addObservedPath(Context context, String path) {
        SharedPreferences pref = context.getSharedPreferences("OberserLocation", Context.MODE_PRIVATE);
        if (getObservedPrefs(context).containsValue(path))
            return false;   //已经添加过
        SharedPreferences.Editor editor = pref.edit();
        // Same key scheme as addIgnoredPath: the current millisecond, bumped until the key is
        // unused.
        long key = System.currentTimeMillis();
        while (pref.contains(String.valueOf(key))) key++;
        editor.putString(String.valueOf(key), path);
        editor.commit();
        return true;
    }

    /**
     * Takes the storage key, not the path; removeIgnoredPath looks the key up first.
     */
    private static void removeIgnoredPrefEntry(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("IgnoreLocation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns false when the path is not stored. Only the first matching key is removed, which is
     * enough because the add methods never store a path twice.
     */
    public static boolean removeIgnoredPath(Context context, String path) {
        String key = findIgnoredPathKey(context, path);
        if (key != null) {
            removeIgnoredPrefEntry(context, key);
            return true;
        }
        return false;
    }

    private static void removeObservedPrefEntry(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("OberserLocation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }

    public static boolean removeObservedPath(Context context, String path) {
        String key = findObservedPathKey(context, path);
        if (key != null) {
            removeObservedPrefEntry(context, key);
            return true;
        }
        return false;
    }

    /**
     * Linear scan over every entry; the String cast holds because this class writes only strings
     * into the file. Returns null when no value matches.
     */
    public static String findIgnoredPathKey(Context context, String path) {
        SharedPreferences pref = context.getSharedPreferences("IgnoreLocation", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            String key = entry.getKey();
            String spath = (String) entry.getValue();
            if (spath.equals(path)) {
                return key;
            }
        }

        return null;
    }

    /**
     * Unchecked cast of the getAll snapshot, whose entries are the timestamp keys and paths
     * written by addIgnoredPath.
     */
    private static Map<String, String> getIgnoredPrefs(Context context) {
        SharedPreferences pref = context.getSharedPreferences("IgnoreLocation", Context.MODE_PRIVATE);
        return (Map<String, String>) pref.getAll();
    }

    /**
     * Mirror of findIgnoredPathKey for the observed-path file.
     */
    public static String findObservedPathKey(Context context, String path) {
        SharedPreferences pref = context.getSharedPreferences("OberserLocation", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            String key = entry.getKey();
            String spath = (String) entry.getValue();
            if (spath.equals(path)) {
                return key;
            }
        }

        return null;
    }

    private static Map<String, String> getObservedPrefs(Context context) {
        SharedPreferences pref = context.getSharedPreferences("OberserLocation", Context.MODE_PRIVATE);
        return (Map<String, String>) pref.getAll();
    }

    /**
     * 添加默认的遭忽略的和要观察的路径
     * @param context
     */
    public static void addDefaultPaths(Context context)
    {
        // Runs once: a "defaultsAdded" flag keeps default paths that the user removed from coming
        // back at the next start. It has its own file, since the two path files hold only paths.
        SharedPreferences pref = context.getSharedPreferences("ObserverDefaults", Context.MODE_PRIVATE);
        // Once the flag is set, later calls return here, so default paths the user removed stay
        // removed.
        if (pref.getBoolean("defaultsAdded", false)) {
            return;
        }
        // The add methods skip paths that are already present, so defaults left over from an
        // interrupted earlier run are not doubled.
        for (String path : OBSERVE_PATHS) {
            addObservedPath(context, path);
        }
        for (String path : IGNORE_PATHS) {
            addIgnoredPath(context, path);
        }
        // The flag is written only after both lists have been seeded.
        pref.edit().putBoolean("defaultsAdded", true).commit();
    }

    /**
     * 返回所有被忽略的路径
     * @param context
     * @return
     */
    public static List<String> getIgnoredPaths(Context context)
    {
        // The order follows the map returned by getAll, not the order in which paths were added;
        // the timestamp keys are not sorted.
        Map<String, String> preference = getIgnoredPrefs(context);
        ArrayList<String> pathVector= new ArrayList<String>();
        Iterator<Map.Entry<String, String>> it = preference.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            pathVector.add(entry.getValue());
        }
        return pathVector;
    }

    public static List<String> getObservedPaths(Context context)
    {
        // Same as getIgnoredPaths, but for the observed-path file.
        Map<String, String> preference = getObservedPrefs(context);
        ArrayList<String> pathVector= new ArrayList<String>();
        Iterator<Map.Entry<String, String>> it = preference.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            pathVector.add(entry.getValue());
        }
        return pathVector;
    }

}
