/*
 * Decides whether the device is a television-only box: the UI mode must be television and
 * telephony must report no phone type.
 */
package app.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import app.log.LogUtil;

public class DeviceTypeUtil {
    /**
     * 判断是否纯电视盒子
     */
    public static boolean isPureTv(Context context){
        LogUtil.debug("jucf","isUIModeTV(context))="+isUiModeTv(context));
        LogUtil.debug("jucf","checkTelephonyIsPhone(context)="+isPhone(context));
        // Both checks also run once each for the debug log lines, so every call queries the two
        // system services twice.
        return isUiModeTv(context)&& !isPhone(context);
    }

    private static boolean isPhone(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than PHONE_TYPE_NONE, such as GSM or CDMA, counts as a phone.
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isUiModeTv(Context context) {
        UiModeManager modeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
