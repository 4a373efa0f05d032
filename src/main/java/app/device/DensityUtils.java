/*
 * Records the system display density and font scale once per process in static fields, saves them
 * to the private "display" preferences file on request, and writes the saved values back onto an
 * activity's DisplayMetrics in applyDensity. The setDefault methods must run before applyDensity
 * for saved values to exist; otherwise applyDensity falls back to the captured system values. The
 * dp/sp conversions read the metrics of whatever context they get. On an activity already passed
 * through applyDensity, they therefore use the saved values.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕密度工具：dp/sp 与 px 的换算，以及屏幕适配。
 * 首次启动时记下屏幕的密度（setDefaultOuterDisplay）与字体缩放（setDefaultInnerDisplay），
 * 之后 applyDensity 把这组值用到页面上，使系统显示大小或字体大小的变化不影响已适配的布局。
 */
public class DensityUtils {
    private static final String PREFS = "display";
    /**
     * Zero means "not captured yet"; initDensity uses this as its only guard.
     */
    private static float systemDensity;
    private static float systemScaledDensity;

    /**
     * 记下系统当前的密度与字体缩放，只记第一次。
     */
    public static void initDensity() {
        // Only the first call captures. A later change to system display size or font size in the
        // same process is not picked up.
        if (systemDensity == 0) {
            // Resources.getSystem() gives the system-wide metrics, which an activity-level
            // override in applyDensity does not change.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            systemDensity = dm.density;
            systemScaledDensity = dm.scaledDensity;
        }
    }

    public static void init() {
        initDensity();
    }

    public static void setDefaultOuterDisplay(Context context) {
        initDensity();
        // commit writes synchronously. The value is stored under the "density" key that
        // applyDensity reads.
        prefs(context).edit().putFloat("density", systemDensity).commit();
    }

    public static void setDefaultInnerDisplay(Context context) {
        initDensity();
        prefs(context).edit().putFloat("scaledDensity", systemScaledDensity).commit();
    }

    /**
     * 把首次启动时记下的密度用到该页面；未记录时用系统值。
     */
    public static void applyDensity(Activity activity) {
        initDensity();
        SharedPreferences sp = prefs(activity);
        // When a key was never saved, the captured system value is used, so the activity keeps the
        // system density.
        float density = sp.getFloat("density", systemDensity);
        float scaledDensity = sp.getFloat("scaledDensity", systemScaledDensity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        dm.density = density;
        dm.scaledDensity = scaledDensity;
        // densityDpi is derived from density, since DENSITY_DEFAULT is 160. For example, 2.75
        // gives 440, and 2.625 gives 420 after the int cast truncates.
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void adjustDensity(Activity activity) {
        applyDensity(activity);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up for positive values. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp2pxRounded(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        // Uses scaledDensity rather than density, so text sizes follow the font scale that
        // applyDensity stores.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
