/*
 * Reads a string resource through the given context's resources.
 */
package app.util;

import android.content.Context;

/**
 * 资源读取
 */
public class ResUtil {
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
