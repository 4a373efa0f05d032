/*
 * Shows a short text label as a floating bubble that fades in and out at a point the caller gives.
 * The one TextView child is placed by hand in onDraw, because onLayout does nothing. onDraw uses
 * the coordinates and text width that showDelayed computes. Showing and hiding go through
 * animHandler messages, where 1 shows and 0 hides, so either can be delayed. hide cancels any
 * pending show before it queues a fade-out.
 */
package com.dorlara.filemanager.view.slidingArcView;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dorlara.filemanager.R;

import app.device.DensityUtils;

public class MyToast extends ViewGroup {

    private Context context;

    private TextView textView;
    private boolean shown;

    private int textSize = 12;
    private float textWidth;
    private float toastHeight;
    private int horizontalPadding;

    private int toastX;
    private int toastY;

    public MyToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.my_toast_selector);
        textView.setTextColor(context.getResources().getColorStateList(R.color.white));
        textView.setTextSize(textSize);
        // The horizontal padding from the selector background is cached once, so the width set in
        // onDraw is the text width plus both side paddings.
        horizontalPadding = textView.getPaddingLeft() + textView.getPaddingRight();
        // The height is fixed at the vertical padding plus 16dp for one line of text, whatever
        // string is later shown.
        toastHeight = textView.getPaddingTop() + textView.getPaddingBottom() + DensityUtils.dpToPx(context, 16);
        textView.setVisibility(GONE);
        addView(textView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //turn off onLayout to set the layout self in onDraw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textView != null) {
            // The right edge is x plus the measured text width plus the horizontal padding; for
            // example toastX 100, textWidth 40 and padding 20 give a right edge of 160.
            textView.layout(toastX, toastY, (int) textWidth + toastX + horizontalPadding, (int) (toastHeight + toastY));
        }
    }


    public void hide() {
        // Drops a queued show so that an earlier delayed showDelayed call cannot bring the label
        // back after hide; hides already queued are kept.
        animHandler.removeMessages(1);
        if (textView != null && textView.getVisibility() == VISIBLE) {
            animHandler.sendEmptyMessage(0);
        }
    }

    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (textView != null) {
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.my_toast_hide);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                textView.clearAnimation();
                                // Visibility becomes GONE only when the fade ends, so the hide
                                // animation stays visible while it runs.
                                textView.setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        textView.startAnimation(anim);
                        shown = false;
                    }
                    break;
                case 1:
                    if (textView != null) {
                        // The view is made visible before the fade-in starts, otherwise the show
                        // animation would run on a hidden view.
                        textView.setVisibility(VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.my_toast_show);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                textView.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        textView.startAnimation(anim);
                        shown = true;
                    }
                    break;
            }
        }
    };

    public void showDelayed(Context context, int toast_x, int toast_y, String text, long awaitTime, long keepTime) {

        textView.setTextSize(textSize);
        textView.setText(text);
        // The paint size is set in pixels from the dp value before measuring, so textWidth uses
        // the same pixel units as the layout coordinates in onDraw.
        textView.getPaint().setTextSize(DensityUtils.dpToPx(context, textSize));
        // The label sits 50dp right of and 30dp below the point passed in.
        toastX = toast_x + DensityUtils.dpToPx(context, 50);
        toastY = toast_y + DensityUtils.dpToPx(context, 30);
        textWidth = textView.getPaint().measureText(textView.getText().toString());
        animHandler.sendEmptyMessageDelayed(1, awaitTime);
        // Both delays count from this call. With awaitTime 200 and keepTime 800, the label appears
        // at 200 ms and starts fading at 800 ms. A keepTime of -1 keeps it until hide is called.
        if (keepTime != -1)
            animHandler.sendEmptyMessageDelayed(0, keepTime);

    }

    public void show(Context context, int toast_x, int toast_y, String text) {
        // No automatic hide is queued, so the label stays until hide is called.
        showDelayed(context, toast_x, toast_y, text, 200, -1);
    }


}
