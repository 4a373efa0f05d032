/*
 * Draws a filled, anti-aliased circle centred in the view, with a radius of half the view's width.
 * setColorId stores a color resource and redraws, and onDraw resolves that resource on each draw.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private Paint paint;
    private int colorId;

    public CircleView(Context context) {
        super(context);
        initPaint();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public int getColorId() {
        return colorId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A colorId of 0 or below leaves the paint's current color, which is black for a fresh
        // Paint. The radius uses only the width, so a view shorter than it is wide clips the
        // circle.
        if (colorId > 0) {
            paint.setColor(getContext().getResources().getColor(colorId));
        }
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
        invalidate();
    }
}
