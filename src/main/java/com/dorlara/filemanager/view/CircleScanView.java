/*
 * Animates a radar-style scan: up to five rings grow outward from a filled central dot and fade as
 * they expand. A Handler runnable, first posted 500ms after construction and then every 30ms,
 * grows each active ring's radius and wraps it to 0 past 100. It adds another ring once the newest
 * ring is far enough out, then invalidates. onDraw turns the dp radii into pixels and sets each
 * ring's alpha from its radius. Detaching from the window sets stopped, so the runnable stops
 * reposting itself.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.device.DensityUtils;

public class CircleScanView extends View {

    private Paint strokePaint;
    private Paint fillPaint;
    private int step = 1;
    private int ringCount = 5;
    /**
     * Radii are in dp, kept between 0 and 100, and converted to pixels only in onDraw.
     */
    private int[] ringRadii = new int[ringCount];
    boolean stopped = false;

    public CircleScanView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(Color.CYAN);
        strokePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.CYAN);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // Scheduling happens in the constructor, so the animation starts whether or not the view
        // is attached yet.
        handler.postDelayed(scanRunnable, 500);
    }

    public CircleScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopped = true;
    }

    private int visibleRings = 1;
    private Handler handler = new Handler();
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < visibleRings; i++) {
                ringRadii[i] += step;
                // A ring restarts at 0 once it passes 100, so it never gets drawn with a radius
                // above 100dp.
                if (ringRadii[i] > 100) {
                    ringRadii[i] = 0;
                }
            }
            if (visibleRings < ringCount) {   //Add rings when the previous one gets far enough
                // With step 1, the next ring starts when the newest one reaches 20, 40 and so on,
                // so active rings stay 20dp apart.
                if (ringRadii[visibleRings - 1] % (step * 20) == 0) {
                    ++visibleRings;
                }
            }
            invalidate();
            // Once stopped is set nothing reposts the runnable, and reattaching does not restart
            // it.
            if (!stopped) {
                handler.postDelayed(scanRunnable, 30);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw rings
        for (int i = 0; i < ringCount; i++) {
            // Alpha falls linearly from 255 at radius 0 to 0 at radius 100; radius 50 gives 255 -
            // 127 = 128. Rings not started yet have radius 0 and sit under the 20dp dot.
            int alpha = 255 - (int) ((float) ringRadii[i] / 100f * 255f);
            strokePaint.setAlpha(alpha);
            canvas.drawCircle(getWidth() / 2,
                    getHeight() / 2, DensityUtils.dp2px(getContext(), ringRadii[i]), strokePaint);
        }
        //draw center dot
        canvas.drawCircle(getWidth() / 2,
                getHeight() / 2, DensityUtils.dp2px(getContext(), 20), fillPaint);
    }
}
