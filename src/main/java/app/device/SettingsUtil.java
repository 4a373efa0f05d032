/*
 * Reads and writes the app's persisted preferences through Android SharedPreferences, grouped into
 * the files "settings", "REC_FILE", "THEME", "YouYoungSecret" and "shotCutVisit". Most setters
 * open the named file, write one key and call commit(), which writes to disk synchronously before
 * returning; each getter passes a default that is used while the key is absent. A setter and its
 * getter pair only by sharing a file name and key string, so changing either side silently brings
 * back the default. The shortcut-visit file is keyed by path and holds one first-visit timestamp
 * per path.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import adapter.FileBrowserAdapter;

import com.dorlara.filemanager.bean.ViewState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class SettingsUtil {

    /**
     * log tag
     */
    private static String TAG = "LocalSettingsUtils";

    public static void setDebug(Context context, boolean isDebug) {
        // MODE_PRIVATE keeps the file readable only by this app; Android caches the
        // SharedPreferences object per name, so repeating this lookup in every method is cheap.
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isDebug", isDebug);
        editor.commit();
    }

    /**
     * Reads false until setDebug has stored a value.
     */
    public static boolean isDebug(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isDebug", false);
    }

    /**
     * Only ever writes false, so once this is called isFirstStart reports false from then on; no
     * method in this class sets it back to true.
     */
    public static void setFirstStartRecord(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstStart", false);
        editor.commit();
    }

    public static boolean isFirstStart(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install or cleared app data counts as a first start.
        return sharedPreferences.getBoolean("isFirstStart", true);
    }

    public static int getViewType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Falls back to FileBrowserAdapter.listMode when no view type has been saved; setViewType
        // stores any int unchanged.
        return sharedPreferences.getInt("viewType", FileBrowserAdapter.listMode);
    }

    public static void setViewType(Context context, int viewType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("viewType", viewType);
        editor.commit();
    }

    public static boolean isShowAdvanceSettings(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Advanced settings stay hidden until setShowAdvanceSettings is called with true.
        return sharedPreferences.getBoolean("isShowAdvanceSettings", false);
    }

    public static void setShowAdvanceSettings(Context context, boolean isShow) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isShowAdvanceSettings", isShow);
        editor.commit();
    }

    public static void setLocal(Context context, boolean isLocal) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isLocal", isLocal);
        editor.commit();
    }

    public static boolean isLocal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The "isLocal" flag defaults to false when unset.
        return sharedPreferences.getBoolean("isLocal", false);
    }

    //设置是否通过dlan 或者upnp 进行视频的投屏

    public static void setCastByDLNA(Context context, boolean isCastDLNA) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isCastByDLNA", isCastDLNA);
        editor.commit();
    }

    public static boolean isCastByDLNA(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Unlike most flags here, DLNA casting defaults to true.
        return sharedPreferences.getBoolean("isCastByDLNA", true);
    }

    public static String getUsername(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Returns null, not an empty string, when no username has been saved.
        return sharedPreferences.getString("username", null);
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", username);
        editor.commit();
    }

    public static ViewState getSortOption(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Default sort is type 2, descending; the sort type travels in ViewState's position field
        // and the ascending flag in its scrolled field.
        int sortType = sharedPreferences.getInt("sortType", 2);
        boolean isAcending = sharedPreferences.getBoolean("isAscending", false);
        ViewState vs = new ViewState();
        vs.setPosition(sortType);
        vs.setScrolled(isAcending);
        return vs;
    }

    /**
     * Both keys go into one editor and one commit, so they are stored together rather than one at
     * a time.
     */
    public static void setSortOption(Context context, ViewState viewState) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sortType", viewState.getPosition());
        editor.putBoolean("isAscending", viewState.isScrolled());
        editor.commit();
    }

    public static int getObserverFileLevel(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Default observer level is 3; setObserverFileLevel stores whatever int it is given.
        return sharedPreferences.getInt("observerFileLevel", 3);
    }

    public static void setObserverFileLevel(Context context, int level) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("observerFileLevel", level);
        editor.commit();
    }

    public static boolean isShowHideFile(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Hidden files are off by default.
        return sharedPreferences.getBoolean("isShowHideFile", false);
    }

    public static void setShowHideFile(Context context, boolean isVisible) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isShowHideFile", isVisible);
        editor.commit();
    }

    public static void setHisVisitShow(Context context, boolean flag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("HisVisitShow", flag);
        editor.commit();
    }

    public static boolean isHisVisitShow(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The visit history is shown by default.
        return sharedPreferences.getBoolean("HisVisitShow", true);
    }

    public static void setHisVisitCount(Context context, final int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("hisVisitCount", count);
        editor.commit();
    }

    public static int getHisVisitCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Default history count is 30; no range is enforced, so zero or negative counts are stored
        // and returned as given.
        return sharedPreferences.getInt("hisVisitCount", 30);
    }

    public static void setRecFilePath(Context context, String filepath) {
        // Receive-path settings live in their own "REC_FILE" preferences file, apart from
        // "settings".
        SharedPreferences sharedPreferences = context.getSharedPreferences("REC_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("recFilePath", filepath);
        editor.commit();
    }

    public static String getRecFilePath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("REC_FILE", Context.MODE_PRIVATE);
        // Without a saved path, defaults to the Download folder under external storage, for
        // example "/storage/emulated/0" + "/" + "Download" where that is the external root.
        return sharedPreferences.getString("recFilePath",
                Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS);
    }

    public static void setUseExistedRecFilePath(Context context, boolean flag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("REC_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("useExistedRecFilePath", flag);
        editor.commit();
    }

    /**
     * Defaults to true until the settings' receive-path row turns it off.
     */
    public static boolean isUseExistedRecFilePath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("REC_FILE", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("useExistedRecFilePath", true);
    }

    public static void setThemeFlag(Context context, int flag) {
        // Theme values live in the "THEME" file; themeFlag defaults to 0.
        SharedPreferences sharedPreferences = context.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("themeFlag", flag);
        editor.commit();
    }

    public static int getThemeFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("themeFlag", 0);
    }

    public static void setThemeRandom(Context context, boolean flag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("themeIsRandom", flag);
        editor.commit();
    }

    public static boolean isThemeRandom(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        // Random theme defaults to true, while custom theme selection defaults to false.
        return sharedPreferences.getBoolean("themeIsRandom", true);
    }

    public static void setSelectedCustomTheme(Context context, boolean flag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SelectedCustomTheme", flag);
        editor.commit();
    }

    public static boolean isSelectedCustomTheme(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("SelectedCustomTheme", false);
    }

    public static void setYysPassword(Context context, String password) throws UnsupportedEncodingException {
        SharedPreferences sharedPreferences = context.getSharedPreferences("YouYoungSecret", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The password is stored only after passing through Base64Utils.encode, under "yysPwd" in
        // its own "YouYoungSecret" file.
        editor.putString("yysPwd", Base64Utils.encode(password));
        editor.commit();
    }

    public static String getYysPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("YouYoungSecret", Context.MODE_PRIVATE);
        String encryptedKey = sharedPreferences.getString("yysPwd", null);
        // An absent key returns null directly instead of handing null to Base64Utils.decode.
        if (null == encryptedKey) {
            return null;
        }
        return Base64Utils.decode(encryptedKey);
    }

    public static void recordShortcutVisit(Context context, String path) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("shotCutVisit", Context.MODE_PRIVATE);
        // Keeps the first visit only: if the path is already a key, its stored timestamp is left
        // unchanged and a debug line is logged.
        if (!sharedPreferences.contains(path)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The value is the current epoch time in milliseconds written as a decimal string.
            editor.putString(path, System.currentTimeMillis() + "");
            editor.commit();
        } else {
            Log.d(TAG, "------- 已经包含该信息：" + path);
        }
    }

    public static boolean hasShortcutVisit(Context context, String filepath) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("shotCutVisit", Context.MODE_PRIVATE);
        return sharedPreferences.contains(filepath);
    }

    public static Map<String, String> getAllShortcutVisits(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("shotCutVisit", Context.MODE_PRIVATE);
        // Returns every path-to-timestamp entry; the unchecked cast relies on recordShortcutVisit
        // storing each value as a String.
        return (Map<String, String>) sharedPreferences.getAll();
    }

    public static boolean removeShortcutVisit(Context context, String filepath) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("shotCutVisit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(filepath);
        // Returns commit()'s result, which is false when the change could not be written to disk.
        return editor.commit();
    }

}
