/*
 * Draws a vertical wheel of strings, with the selected one at the centre and the rest above and
 * below it, smaller and fainter with distance. Dragging moves a shared pixel offset, and each time
 * the offset passes half an item's spacing the list rotates by one, so the centre item changes
 * while selectedIndex stays put. On release a Timer task messages a Handler every 10 ms; the
 * Handler walks the offset back to 0 and then reports the centred string to the OnSelectListener.
 * Drawing waits until onMeasure has sized the text from the view height.
 */
package com.dorlara.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName PickerView
 */


public class PickerView extends View {


    /**
     * Pixels the offset moves toward 0 per snap message.
     */
    private static final float SPEED = 2;

    /**
     * Spacing between items, relative to the minimum text size
     */
    private static final float ITEM_SPACING = 2.8f;

    private List<String> items;
    private int viewWidth;
    private int viewHeight;
    private float textSizeMax = 80.0f;
    private float textSizeMin = 40.0f;
    private float alphaMax = 255.0F;
    private float alphaMin = 120.0F;
    /**
     * This value's alpha byte is 0, but each draw sets the alpha afterwards.
     */
    private int textColor = 0x333333;
    private Paint paint;
    private OnSelectListener selectListener;
    private Timer timer;
    private int selectedIndex;
    private float lastTouchY;
    /**
     * 文字偏移量
     */
    private float offset = 0.0f;
    /**
     * The running snap task; it is cancelled and cleared on touch down, on a new release, on
     * detach, or when the snap finishes.
     */
    private SmoothScrollTask scrollTask;
    private boolean ready = false;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PickerView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        timer = new Timer();
        items = new ArrayList<String>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    /**
     * Cleared by the first draw with two or more items, so the end-of-list adjustment in
     * drawContent runs at most once.
     */
    private boolean needsInit = true;


    /**
     * Bound to the looper of the thread that constructs the view, so offset changes driven by
     * Timer ticks happen on that thread; an offset of 7 goes to 5, 3 and 1, then snaps to 0 and
     * notifies.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(offset) < SPEED) {
                offset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else
                offset = offset - offset / Math.abs(offset) * SPEED;
            invalidate();
        }
    };

    /**
     * Both rotations reorder the list in place; after setData that is the caller's own list.
     */
    private void rotateFirstToEnd() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void rotateLastToStart() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    private void drawContent(Canvas canvas) {
        //处理滑到边界的情况
        if (needsInit && items.size() > 1) {
            needsInit = false;
            // If the selected item sits at either end, one rotation gives it a neighbour on that
            // side and the index moves to follow it: [a, b, c] at index 0 becomes [c, a, b] at
            // index 1.
            if (selectedIndex == 0) {
                rotateLastToStart();
                selectedIndex++;
            } else if (selectedIndex == items.size() - 1) {
                rotateFirstToEnd();
                selectedIndex--;
            }
        }
        // A 400 px view gives text sizes from 50 to 100; an offset of 50 against a range of 100
        // gives scale 0.75, so text size 87.5 and alpha 221.
        float scale = computeScale(viewHeight / 4f, offset);
        paint.setTextSize(scale * (textSizeMax - textSizeMin) + textSizeMin);
        paint.setAlpha((int) (scale * (alphaMax - alphaMin) + alphaMin));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + offset);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Moves the baseline by half the sum of the font's top and bottom so the text is centred
        // vertically on y.
        float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, paint);
        for (int i = 1; (selectedIndex - i) >= 0; i++)
            drawItem(canvas, i, -1);
        for (int i = 1; (selectedIndex + i) < items.size(); i++)
            drawItem(canvas, i, +1);
    }

    /**
     * Returns 1 - (modulus/maxModulus)^2, floored at 0: full size at the centre, and minimum size
     * from a quarter of the height away.
     */
    private float computeScale(float maxModulus, float modulus) {
        float m = (float) (1 - Math.pow(modulus / maxModulus, 2));
        return m < 0 ? 0 : m;
    }

    private void drawItem(Canvas canvas, int offsetItems, int type) {
        // Items sit textSizeMin * ITEM_SPACING apart (140 px when the minimum is 50); adding
        // offset * type shifts the items on both sides by the same amount in y.
        float translate = textSizeMin * ITEM_SPACING * offsetItems + offset * type;
        float scale = computeScale(viewHeight / 4f, translate);
        paint.setTextSize(scale * (textSizeMax - textSizeMin) + textSizeMin);
        paint.setAlpha((int) (scale * (alphaMax - alphaMin) + alphaMin));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + type * translate);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));
        canvas.drawText(items.get(selectedIndex + type * offsetItems), x, baseline, paint);
    }

    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchUp(MotionEvent event) {
        // A release with no drag leaves nothing to snap and does not notify.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new SmoothScrollTask(handler);
        // Runs on the Timer's thread, with the first tick at once and then one every 10 ms.
        timer.schedule(scrollTask, 0, 10);
    }

    private void onTouchMove(MotionEvent event) {
        offset = offset + (event.getY() - lastTouchY);

        // With a 140 px spacing, an offset of 75 passes the 70 px half-way mark: the previous item
        // rotates in and the offset becomes -65.
        if (offset > textSizeMin * ITEM_SPACING / 2) {
            rotateLastToStart();
            offset = offset - textSizeMin * ITEM_SPACING;
        } else if (offset < -textSizeMin * ITEM_SPACING / 2) {
            rotateFirstToEnd();
            offset = offset + textSizeMin * ITEM_SPACING;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void notifySelected() {
        if (selectListener != null)
            selectListener.onSelect(items.get(selectedIndex));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            drawContent(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        textSizeMax = viewHeight / 4.0f;
        textSizeMin = textSizeMax / 2f;
        ready = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Claims every event so the move and up events of the gesture keep arriving.
        return true;
    }

    public void setData(List<String> items) {
        this.items = items;
        // Picks the middle of the list: 5 items select index 2.
        selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Only stores the index; no redraw or listener call follows.
     */
    public void setSelected(int selected) {

        selectedIndex = selected;
    }

    class SmoothScrollTask extends TimerTask {

        Handler handler;

        public SmoothScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public interface OnSelectListener {

        void onSelect(String text);
    }

}
