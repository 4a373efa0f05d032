/*
 * Reads and switches the Wi-Fi radio state through the system WifiManager, which is looked up from
 * the given context on each call.
 */
package app.device;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtils {
    public static boolean isWifiEnabled2(Context context) {
        WifiManager wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static void setWifiEnabled2(Context context, boolean toggle) {
        WifiManager wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(toggle);
    }
}
