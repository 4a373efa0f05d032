/*
 * Reads the physical display size, system bars included, from the WindowManager, and switches an
 * activity's window into sticky immersive full screen. Every method is static and keeps no state.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕尺寸与全屏模式
 */
public class DisplayUtils {

    /**
     * 包含系统栏在内的真实屏幕参数
     */
    public static DisplayMetrics getRealMetrics2(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the whole display rather than the area left over for the app
        // window.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * 真实屏幕大小 {宽, 高}
     */
    public static int[] getRealScreenSize(Activity activity) {
        DisplayMetrics metrics = getRealMetrics2(activity);
        // DisplayMetrics follows the current orientation, so index 0 is the width of the screen as
        // it is turned now.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 沉浸式全屏：隐藏状态栏和导航栏，滑动边缘时临时显示
     */
    public static void setImmersiveMode(Activity activity) {
        // The LAYOUT flags let content lie behind the bars, so the layout does not jump when the
        // bars hide or reappear.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
