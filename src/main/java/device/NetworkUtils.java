/*
 * Combines WifiManager's radio state with NetworkUtil's active-connection check to decide whether
 * Wi-Fi is usable.
 */
package device;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * WiFi可用性
 */
public class NetworkUtils {
    /** WiFi已打开且已连接网络 */
    public static boolean isWifiAvailable(Context context) {
        // The service is looked up through the application context; a null manager gives false.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled() && NetworkUtil.isWifiConnected(context);
    }
}
