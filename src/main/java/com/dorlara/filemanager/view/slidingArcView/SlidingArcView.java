/*
 * Lays out image items along an arc at the right of the view and scrolls them in response to
 * touches passed to ArcTouchHandler. On the first layout pass, the resource array from setRes
 * becomes ImageView children wrapped in SlidingArcItem objects. computeLayout derives the slot
 * spacing and the arc's center and radius from the view size. Scrolling and animations run through
 * the private handler: message 0 moves every item, 1 fades the like button back in and releases
 * the click lock, and 2 re-enables all items. The resType string decides how clicks, long clicks,
 * the like button and the MyToast label behave.
 */
package com.dorlara.filemanager.view.slidingArcView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dorlara.filemanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import arc.ArcTouchHandler;
import arc.SlidingArcItem;

import app.device.DensityUtils;

public class SlidingArcView extends ViewGroup {

    private ArcTouchHandler touchHandler;

    private boolean laidOut = false;
    private Context context;
    private List<SlidingArcItem> views = new ArrayList<>();
    /**
     * The target y for the first item's center, which startMoveAnimation scrolls toward.
     */
    private int startLocation = 0;
    /**
     * The vertical distance between item slots, computed in computeLayout.
     */
    private int step;
    private boolean moving = false;
    /**
     * The tick counter of startMoveAnimation, running from 0 to 100 and reset to 0 on the last
     * tick.
     */
    private int moveStep = 0;
    private int movedDistance = 0;
    private String resType = "";
    private int[] res;
    /**
     * Passed to onArcButtonClick when the like button is pressed; it starts at -1.
     */
    private int selectedIndex = -1;

    private int layoutCenterY;
    private int layoutCenterX;
    private int layoutRadius;
    private int resSize;

    private Bitmap arcBackground;

    private ImageView slidingArcMoreUp;
    private ImageView slidingArcMoreDown;
    private Button slidingArcLikeBtn;

    public int viewSize;
    private float viewPadding;

    private MyToast toast;

    /**
     * Set by a car_color_out click or long click and cleared only when the like button's fade-in
     * ends.
     */
    private boolean clickLocked = false;

    public SlidingArcView(Context context) {
        this(context, null);
    }

    //callback
    private SlidingArcViewCallback callback;

    public SlidingArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        viewSize = DensityUtils.dpToPx(context, 32);
        viewPadding = context.getResources().getDimension(R.dimen.common_margin_value);
        touchHandler = new ArcTouchHandler(context, this);
    }

    public interface SlidingArcViewCallback {
        public void onArcItemSelected(View view, int index, String resType);

        public void onArcButtonClick(View view, int index);
    }

    public void setSlidingArcViewCallback(SlidingArcViewCallback callback) {
        this.callback = callback;
    }

    private void rebuildViews() {
        views.clear();
        removeAllViews();
        // The listener reads selectedIndex when clicked, not when it is set here.
        slidingArcLikeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onArcButtonClick(v, selectedIndex);
            }
        });
        // Only the last branch builds item views, so for "car_wheel", "car_color_out" and
        // "car_feature" the item list stays empty after the clear above.
        if (resType.equals("car_wheel")) {
            slidingArcLikeBtn.setVisibility(GONE);
        } else if (resType.equals("car_color_out")) {
            slidingArcLikeBtn.setVisibility(VISIBLE);
        } else if (resType.equals("car_feature")) {
            slidingArcLikeBtn.setVisibility(GONE);
        } else {
            slidingArcLikeBtn.setVisibility(GONE);
            setDrawableView(res);
        }
        // With more than four items the down arrow is shown, and the up arrow's visibility is left
        // as it was.
        if (resSize > 4) {
            slidingArcMoreDown.setVisibility(VISIBLE);
        } else {
            slidingArcMoreUp.setVisibility(GONE);
            slidingArcMoreDown.setVisibility(GONE);
        }
    }

    public List<SlidingArcItem> getViews() {
        return views;
    }

    public int getLayoutCenterY() {
        return layoutCenterY;
    }

    public int getLayoutCenterX() {
        return layoutCenterX;
    }

    public int getLayoutRadius() {
        return layoutRadius;
    }

    public int getStep() {
        return step;
    }

    public int getStartLocation() {
        return startLocation;
    }

    public int getResSize() {
        return resSize;
    }

    public MyToast getMyToast() {
        return toast;
    }

    public float getViewPadding(){
        return viewPadding;
    }

    public int getViewSize(){
        return  viewSize;
    }

    /**
     * computes the item step, start location, background and arc center/radius from the view size;
     */

    private void computeLayout() {
        int width = getWidth();
        int height = getHeight();
        // With four or more items the height is split into four slots, so four fit on screen;
        // fewer items share the full height. For example, height 800, padding 16 and six items
        // give step 768/4 = 192 and startLocation 96+16 = 112, while three items give step 256 and
        // startLocation 144.
        if (resSize >= 4) {
            step = (int) ((getHeight() - viewPadding * 2) / 4);
            startLocation = (int) (step / 2 + viewPadding);
        } else {
            step = (int) ((getHeight() - viewPadding * 2) / resSize);
            startLocation = (int) (step / 2 + viewPadding);
        }

        arcBackground = ((BitmapDrawable) getResources().getDrawable(R.mipmap.sliding_arc_bg)).getBitmap();
        //find center + radius;
        layoutCenterY = height / 2 - DensityUtils.dpToPx(context, 10);
        // The arc center lies right of the view. For example, width 400, height 800 and viewSize
        // 64 give radius 600 and centerX 50+600+32 = 682, with centerY at 400 minus 10dp.
        layoutRadius = height * 3 / 4;
        layoutCenterX = width / 8 + layoutRadius + viewSize / 2;
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setClickable(true);
    }


    private void setDrawableView(int[] res) {
        // resSize must be set before computeLayout, which divides the height by it when there are
        // fewer than four items.
        resSize = res.length;
        computeLayout();
        for (int i = 0; i < res.length; i++) {
            ImageView view = new ImageView(this.getContext());
            int centerPadding = DensityUtils.dpToPx(context, 2);
            view.setPadding(centerPadding, centerPadding, centerPadding, centerPadding);
            view.setImageDrawable(getResources().getDrawable(res[i]));
            view.setBackgroundResource(R.drawable.sliding_arc_view_selector);
            // The index i identifies the item; the car_feature branch of onItemClicked compares it
            // to disable the others.
            SlidingArcItem item = new SlidingArcItem(this, view, i);
            views.add(item);
            addView(view);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        // The background bitmap is drawn at the top-left at alpha 95 of 255, and the items are
        // drawn over it.
        paint.setAlpha(95);
        canvas.drawBitmap(arcBackground, 0, 0, paint);
        paint.setAlpha(255);
        for (SlidingArcItem item : views) {
            item.draw();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The children are rebuilt only on the first layout pass. After that, setRes rebuilds
        // directly, so later layout passes do not recreate the items.
        if (!laidOut) {
            laidOut = true;
            rebuildViews();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.handleTouch(event);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The moveVal posted by startMoveAnimation is negative when the first item
                    // lies below startLocation, which shifts the items up.
                    int moveVal = msg.getData().getInt("moveVal");
                    moveViews(moveVal);
                    invalidate();
                    break;
                case 1:
                    // The fade-in runs only when the button is hidden, and clickLocked is cleared
                    // only when that fade-in ends.
                    if (slidingArcLikeBtn.getVisibility() != VISIBLE) {
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.my_toast_show);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                slidingArcLikeBtn.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                slidingArcLikeBtn.clearAnimation();
                                clickLocked = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        slidingArcLikeBtn.startAnimation(anim);
                    }
                    break;

                case 2:
                    // Re-enables the items that the car_feature branch of onItemClicked disabled.
                    for (SlidingArcItem item : views) {
                        item.getView().setEnabled(true);
                    }
                    break;
            }
        }
    };

    public void moveViews(int step) {
        for (SlidingArcItem item : views) {
            item.move(step);
        }
    }


    public Button getSlidingArcLikeBtn() {
        return slidingArcLikeBtn;
    }

    public ImageView getSliding_arc_more_up() {
        return slidingArcMoreUp;
    }

    public ImageView getSliding_arc_more_down() {
        return slidingArcMoreDown;
    }

    public boolean isMoving() {
        return moving;
    }


    public void dismissToast() {
        // For any other resType nothing happens.
        if (resType.equals("car_color_out")) {
            toast.hide();
            // 200 ms after the toast starts fading, message 1 brings back the like button and
            // unlocks clicks.
            handler.sendEmptyMessageDelayed(1, 200);
        }
    }

    public void onItemClicked(SlidingArcItem item) {
        if (resType.equals("car_wheel")) {
            item.setSelected(true);
        } else if (resType.equals("car_color_out")) {
            // While clickLocked is set, further clicks are ignored until message 1's fade-in
            // finishes.
            if (!clickLocked) {
                clickLocked = true;
                item.setSelected(true);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.my_toast_hide);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        slidingArcLikeBtn.clearAnimation();
                        slidingArcLikeBtn.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                slidingArcLikeBtn.startAnimation(anim);
                // The like button returns 1200 ms after the click, once the toast (shown from 200
                // to 800 ms) has begun fading.
                handler.sendEmptyMessageDelayed(1, 1200);
                toast.showDelayed(context, item.getCenterX(), item.getCenterY(), "test", 200, 800);
                // The index argument is always 0 here, not the item's own index.
                callback.onArcItemSelected(item.getView(), 0, resType);
            }
        } else if (resType.equals("car_feature")) {
            item.setSelected(true);
            for (SlidingArcItem other : views) {
                // Compares by item index, so every other item stays disabled until message 2
                // arrives.
                if (item.getIndex() != other.getIndex())
                    other.getView().setEnabled(false);
            }
        }
    }

    public void setRes(int[] res) {
        this.res = res;
        // Before the first layout, onLayout builds the items from the array stored above.
        if (laidOut) {
            rebuildViews();
        }
    }

    public boolean onItemLongClicked(SlidingArcItem item) {
        // Returns true in every branch, so a long press is always reported as consumed.
        if (resType.equals("car_color_out")) {
            if (!clickLocked) {
                clickLocked = true;
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.my_toast_hide);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        slidingArcLikeBtn.clearAnimation();
                        slidingArcLikeBtn.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                slidingArcLikeBtn.startAnimation(anim);
                // The toast has no automatic hide, so it and clickLocked stay until dismissToast
                // runs.
                toast.show(context, item.getCenterX(), item.getCenterY(), "test");
                return true;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void startMoveAnimation() {
        // Needs at least one item; the scroll brings the first item's center to startLocation.
        int firstCenterY = views.get(0).getCenterY();
        int moveValue = firstCenterY - startLocation;
        Timer timer = new Timer();

        // The distance is split into 100 ticks. A Timer thread runs each tick every 1 ms and posts
        // message 0 to the handler.
        double stepLen = (double) moveValue / 100;
        moving = true;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                moveStep++;
                // Each tick moves by the difference of truncated cumulative positions, so the
                // ticks add up to (int)(100*stepLen) without rounding drift. For example,
                // moveValue 250 gives stepLen 2.5 and ticks of 2, 3, 2, 3 and so on, totalling
                // 250.
                int oldStep = (int) ((moveStep - 1) * stepLen);
                double nextStep = moveStep * stepLen;
                int nStep = (int) nextStep - oldStep;
                movedDistance += nStep;
                Message message = handler.obtainMessage();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("moveVal", -nStep);
                message.setData(bundle);
                handler.sendMessage(message);
                // After the hundredth tick the counters are reset, moving becomes false for
                // isMoving callers, and the timer is cancelled.
                if (moveStep == 100) {
                    movedDistance = 0;
                    moving = false;
                    moveStep = 0;
                    timer.cancel();
                }
            }
        }, 0, 1);
    }


}
