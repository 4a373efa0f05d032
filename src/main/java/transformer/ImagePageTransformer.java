/*
 * Shrinks and fades pages by their distance from the centre, so the current page shows at full
 * size and opacity while its neighbours recede.
 */
package transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画：离开中间的页面缩小并变淡
 */
public class ImagePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else {
            // At position 0.4 the scale is 1 - 0.4 * 0.15 = 0.94 and the alpha is 0.5 + 0.6 * 0.5
            // = 0.8. At ±1 both reach their minimums, which matches pages that are further away.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (1 - Math.abs(position)) * (1 - MIN_ALPHA));
        }
    }
}
