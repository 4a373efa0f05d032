/*
 * Keeps a list of visited paths as JSON in a file under the app's external cache folder. Each
 * change loads the whole list through loadHistory, edits it in memory, and writes the whole list
 * back to the same path. Clearing deletes the file, so the next load starts from an empty list.
 */
package app.device;

import android.content.Context;

import app.log.LogUtil;

import com.dorlara.filemanager.bean.RecentFiles;

import java.io.File;

/**
 * 访问记录的工具类
 *
 */
public class AccessRecords {

    //输出调试信息的类名
    private static String tag = "AccessRecordsUtils";

    //标识记录功能是否启用
    public static boolean enabled = true;


    /**
     * 添加一条访问历史到配置文件
     *
     * @param context
     * @param visitUrl
     */
    public synchronized static void addRecord(Context context, String visitUrl) {

        // Gives an empty RecentFiles when the file does not exist yet, and creates its folder so
        // the write at the end has somewhere to go.
        RecentFiles accessHis = loadHistory(context);

        accessHis.recordPath(visitUrl);

        int size = accessHis.getEntries().size();
        // Trims from the end after adding, since a visit may merge into an existing entry.
        // With a limit of 10 and 10 entries, a new entry drops the oldest, leaving 10.
        while (size > SettingsUtil.getHisVisitCount(context)) {
            // Decrementing first turns size into the last valid index, so each pass removes the
            // newest-indexed entry.
            size--;
            accessHis.removeEntry(size);
        }

        String accessHistoryJson = JsonUtil.getInstance().toJson(accessHis);

        LogUtil.debug(tag, "accessHistoryJson=" + accessHistoryJson);

        // Replaces the file with the trimmed list; this path must match the one loadHistory and
        // clear use.
        FileUtils.writeFile(context.getExternalCacheDir() + "/accessHis/access.his", accessHistoryJson);
    }

    public static void clear(Context context) {
        String cacheFileAbsPath = context.getExternalCacheDir() + "/accessHis/access.his";
        File file = new File(cacheFileAbsPath);
        // Only the file is removed; the accessHis folder stays, and the next loadHistory returns
        // an empty list.
        file.delete();
    }

    /**
     * 从配置文件中删除一条历史记录
     *
     * @param context
     * @param pos
     */
    public static void removeRecord(Context context, int pos) {

        RecentFiles accessHis = loadHistory(context);
        int size = accessHis.getEntries().size();
        // A pos at or beyond size is only logged, and the file is left as it was.
        if (pos < size) {
            //删除配置文件中的url
            accessHis.removeEntry(pos);

            //保存配置文件
            String accessHistoryJson = JsonUtil.getInstance().toJson(accessHis);

            LogUtil.debug(tag, "accessHistoryJson=" + accessHistoryJson);
            FileUtils.writeFile(context.getExternalCacheDir() + "/accessHis/access.his", accessHistoryJson);
        } else {
            LogUtil.error(tag, "数组越界，pos=" + pos + ",size=" + size);
        }
    }

    public static RecentFiles loadHistory(Context context) {
        String cacheFileAbsPath = context.getExternalCacheDir() + "/accessHis/access.his";
        LogUtil.debug(tag, "cacheFileAbsPath=" + cacheFileAbsPath);
        RecentFiles accessHis;
        File file = new File(cacheFileAbsPath);
        if (file.exists()) {
            accessHis = JsonUtil.getInstance().fromJsonFile(file, RecentFiles.class);
        } else {
            // The parent is the accessHis folder; creating it here lets a later writeFile to this
            // path succeed on first use.
            File cacheFile = file.getParentFile();
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            accessHis = new RecentFiles();
        }
        return accessHis;
    }
}
