package model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

/**
 * FTP客户端的连接设置，保存在SharedPreferences中
 */
public class FtpConnectionInfo {
    private static final String PREFS = "ftp_client_settings";
    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private SharedPreferences prefs;

    public FtpConnectionInfo(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getIp() {
        return prefs.getString("ip", "127.0.0.1");
    }

    /** 与getIp相同 */
    public String getHost() {
        return getIp();
    }

    public void setIp(String ip) {
        prefs.edit().putString("ip", ip).apply();
    }

    public int getPort() {
        return prefs.getInt("port", 2121);
    }

    public void setPort(int port) {
        prefs.edit().putInt("port", port).apply();
    }

    public String getDownloadPath() {
        // With no saved value, files go to a Download folder under the external storage root.
        return prefs.getString("downloadPath",
                new File(Environment.getExternalStorageDirectory(), "Download").getAbsolutePath());
    }

    public void setDownloadPath(String downloadPath) {
        prefs.edit().putString("downloadPath", downloadPath).apply();
    }

    public boolean isAnonymous() {
        // Defaults to true, so the client is in anonymous mode until this is changed.
        return prefs.getBoolean("anonymous", true);
    }

    public void setAnonymous(boolean anonymous) {
        prefs.edit().putBoolean("anonymous", anonymous).apply();
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public void setUsername(String username) {
        prefs.edit().putString("username", username).apply();
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void setPassword(String password) {
        prefs.edit().putString("password", password).apply();
    }

    /** IPv4地址格式校验 */
    public boolean isValidIp(String ip) {
        // null returns false instead of throwing.
        return ip != null && IP_PATTERN.matcher(ip).matches();
    }
}
