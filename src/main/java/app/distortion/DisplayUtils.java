/*
 * Supplies screen size, dpi and a fixed border width for the distortion math. Width and height are
 * normalised to landscape, and lerp interpolates between two values.
 */
package app.distortion;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 畸变计算用的屏幕参数（横屏像素、dpi、边框）
 */
public class DisplayUtils {

    /**
     * 手机屏幕下边框到屏幕可视区的距离，单位毫米
     */
    private static final float BORDER_SIZE_MM = 3.0f;

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics measures the full display, including areas under the system bars.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static float getBorderSizeMm(Activity activity) {
        // Returns a constant; the activity argument is not read.
        return BORDER_SIZE_MM;
    }

    public static float[] getScreenDpi(Activity activity) {
        DisplayMetrics metrics = getRealMetrics(activity);
        return new float[]{metrics.xdpi, metrics.ydpi};
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayWidth(activity);
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayHeight(activity);
    }

    /**
     * 横屏时的宽（长边）
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        // max/min makes the result independent of the current orientation. For example, a portrait
        // 1080x2340 display gives a width of 2340 and a height of 1080.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 横屏时的高（短边）
     */
    public static int getDisplayHeight(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static double lerp(double a, double b, double t) {
        // t = 0 gives a, t = 1 gives b, and t = 0.5 gives the midpoint. Values of t outside 0..1
        // extrapolate.
        return a + t * (b - a);
    }
}
