/*
 * Draws a page indicator: a row of identical bar-shaped markers with a single highlighted target
 * view overlaid on it. setCircleCount builds the row and the target and must be called before
 * moveTarget, which otherwise has no target view to move. moveTarget places the target at a page
 * index plus a fractional scroll offset and briefly enlarges it mid-move.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorlara.filemanager.R;

import app.device.DensityUtils;

public class CircleStatusView extends FrameLayout {

    private View targetView;
    private float circleSize = 4;
    private float circleSpacing = 4;
    private LinearLayout circlesLayout;

    public CircleStatusView(Context context) {
        super(context);
    }

    public CircleStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleCount(int count) {
        circlesLayout = new LinearLayout(getContext());
        int spacing = DensityUtils.dp2pxRounded(getContext(), circleSpacing);
        // Each marker is dp2pxRounded(8)*2 wide and dp2pxRounded(8)/4 tall with spacing on both
        // sides; at 2x density that is 32 by 4 px with 8px margins.
        LinearLayout.LayoutParams circleLayoutParam = new LinearLayout.LayoutParams(DensityUtils.dp2pxRounded(getContext(), circleSize * 2) * 2, DensityUtils.dp2pxRounded(getContext(), circleSize * 2) / 4);
        circleLayoutParam.setMargins(spacing, 0, spacing, 0);
        for (int e = 0; e < count; e++) {
            View circle = new View(getContext());
            circle.setTag(e);
            circle.setLayoutParams(circleLayoutParam);
            circle.setBackground(getContext().getDrawable(R.drawable.status_circle_selector));
            circlesLayout.addView(circle);
        }
        addView(circlesLayout);

        targetView = new View(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2pxRounded(getContext(), circleSize * 2) * 2, DensityUtils.dp2pxRounded(getContext(), circleSize * 2) / 4);
        targetView.setLayoutParams(layoutParams);
        targetView.setBackground(getContext().getDrawable(R.drawable.status_target_circle_selector));
        addView(targetView);
        // The target starts over the first marker, offset by that marker's left margin.
        targetView.setX(spacing);
    }

    public void moveTarget(int index, float positionOffset) {
        int spacing = DensityUtils.dp2pxRounded(getContext(), circleSpacing);
        // The stride equals one marker's width plus both margins when 8dp rounds to twice 4dp; at
        // 2x density it is (16 + 8) * 2 = 48, and so is 32 + 8 + 8.
        int stride = (DensityUtils.dp2pxRounded(getContext(), circleSize) * 2 + spacing) * 2;
        // For example, index 1 with offset 0.5 at 2x density gives 48 + 24 + 8 = 80.
        float x = stride * index + stride * positionOffset + spacing;
        targetView.setX(x);
        // Folding the offset makes the scale peak at 1.5 halfway between pages; offsets 0.25 and
        // 0.75 both scale by 1.25.
        if (positionOffset >= 0.5) {
            positionOffset = (float) 1 - positionOffset;
        }
        targetView.setScaleX(positionOffset + 1);
        targetView.setScaleY(positionOffset + 1);
    }
}
