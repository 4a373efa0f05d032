/*
 * Static getters and setters over a private SharedPreferences file that holds the FTP server's
 * port, home directory, anonymous flag, user name and password. Each call fetches the preferences
 * from the given Context, and each setter saves with apply. The getters return defaults until a
 * value is saved: port 2121, the external storage root, anonymous on, user admin and an empty
 * password. FtpConfigBuilder reads these values to build the server's user entry.
 */
package ftp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * FTP服务器设置（端口、主目录、匿名或用户名密码登录），保存在SharedPreferences中
 */
public class FtpSettings {
    private static final String PREFS = "ftp_server_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getPort(Context context) {
        // Falls back to 2121 when no port has been saved.
        return prefs(context).getInt("port", 2121);
    }

    public static void setPort(Context context, int port) {
        // apply writes to disk in the background, but a getter called right after it already
        // returns the new value.
        prefs(context).edit().putInt("port", port).apply();
    }

    public static String getHomeDir(Context context) {
        // With no saved value, the home directory is the absolute path of the external storage
        // root.
        return prefs(context).getString("homeDir", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static void setHomeDir(Context context, String homeDir) {
        prefs(context).edit().putString("homeDir", homeDir).apply();
    }

    public static boolean isAnonymous(Context context) {
        // Defaults to true, so a fresh install builds an anonymous user and ignores the user name
        // and password.
        return prefs(context).getBoolean("anonymous", true);
    }

    public static void setAnonymous(Context context, boolean anonymous) {
        prefs(context).edit().putBoolean("anonymous", anonymous).apply();
    }

    public static String getUsername(Context context) {
        return prefs(context).getString("username", "admin");
    }

    public static void setUsername(Context context, String username) {
        prefs(context).edit().putString("username", username).apply();
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("password", "");
    }

    public static void setPassword(Context context, String password) {
        prefs(context).edit().putString("password", password).apply();
    }
}
