/*
 * Holds the screen's width, height and border in meters, either set directly through the chained
 * setDimensions or measured from the display and its dpi.
 */
package app.distortion;

import android.content.Context;

public class ScreenMetrics

{
    private float border;
    private float height;
    private float width;

    public ScreenMetrics() {
    }

    public ScreenMetrics setDimensions(float width, float height, float border) {
        this.width = width;
        this.height = height;
        this.border = border;
        return this;
    }

    public float getBorder() {
        return this.border;
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }


    /**
     * Pixels divided by dots per inch give inches, and inches × 0.0254 give meters, so 1920 px at
     * 480 dpi is 4 in, about 0.1016 m; the border arrives in millimetres and is scaled by 0.001.
     */
    public ScreenMetrics(Context context, float xdpi, float ydpi, float borderMm) {
        int screenWidth = DisplayUtils.getDisplayWidth(context);
        float screenHeight = (float) DisplayUtils.getDisplayHeight(context);
        float f = (float) screenWidth;
        // widths of non-16:9 screens are taken as a 16:9 width of the same height
        float screenWidth2 = (f / screenHeight != 16.0f / 9.0f) ? ((float) ((int) (16.0f * screenHeight / 9.0f))) : f;
        setDimensions(0.0254f / xdpi * screenWidth2, 0.0254f / ydpi * screenHeight,
                borderMm * 0.001f);
    }

}
