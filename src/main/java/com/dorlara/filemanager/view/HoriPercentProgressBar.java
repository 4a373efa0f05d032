/*
 * Draws a horizontal progress bar with its percentage written over it. setProgress refreshes the
 * percent text before passing the value to ProgressBar. onDraw measures that text and places it so
 * that it slides from the left edge toward the right as progress grows.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.device.DensityUtils;

/**
 * 水平进度条
 * 在上面显示进度百分比的形式
 */
public class HoriPercentProgressBar extends ProgressBar {

    public HoriPercentProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public HoriPercentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HoriPercentProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }


    Paint textPaint;

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 20));
    }

    /**
     * 获取进度所占的比例
     */
    private float getProgressPercent() {
        // Fraction of max completed, normally from 0 to 1.
        return (float) getProgress() / (float) getMax();
    }

    //百分比
    String text;

    private void setText(int progress) {
        // Integer division truncates, so 2 of 3 gives "66%"; a max of 0 throws
        // ArithmeticException.
        int percent = progress * 100 / getMax();
        text = String.valueOf(percent) + "%";
    }

    private int textColor = Color.BLACK;

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // x would centre the text; scaling it by twice the fraction puts it at the left edge at
        // 0%, centred at 50% and against the right edge at 100%. For width 400 and text centre 30,
        // x = 170 and the text starts at 170 at half progress.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        //文本位置随进度向右移动
        int leftPadding = (int) (x * 2 * getProgressPercent());
        canvas.drawText(text, leftPadding, y, textPaint);
    }

    @Override
    synchronized public void setProgress(int progress) {
        setText(progress);
        super.setProgress(progress);
    }

    public void setTextColor(int color) {
        // Takes effect on the next redraw; the view is not invalidated here.
        textColor = color;
    }
}
