/*
 * Holds the physical screen size for HeadsetProfile: the given ScreenMetrics, or a default of 0.11
 * × 0.062 m with a 0.004 m border when it is null. Width and height are only checked and are not
 * kept.
 */
package app.distortion;

import android.content.Context;

/**
 * 屏幕配置类
 */

public class ScreenConfig

{
    private ScreenMetrics screen;

    public ScreenConfig(Context context, int width, int height, ScreenMetrics screen) {
        if (width <= 0) {
            DisplayUtils.getDisplayWidth(context);
        }
        if (height <= 0) {
            DisplayUtils.getDisplayHeight(context);
        }
        if (screen == null) {
            this.screen = createDefaultScreen();
        } else {
            this.screen = screen;
        }
    }

    private ScreenMetrics createDefaultScreen() {
        return new ScreenMetrics().setDimensions(0.11f, 0.062f, 0.004f);
    }

    public ScreenMetrics getScreen() {
        return this.screen;
    }


}
