/*
 * Turns vertical drags into item movement on a SlidingArcView by passing each move's Y delta to
 * moveViews and redrawing.
 */
package arc;

import android.content.Context;
import android.view.MotionEvent;

import com.dorlara.filemanager.view.slidingArcView.SlidingArcView;

/**
 * Vertical drags on a SlidingArcView slide its items along the arc.
 */
public class ArcTouchHandler {
    private final SlidingArcView view;
    /**
     * Y of the previous touch event; each move is measured from it.
     */
    private float lastY;

    public ArcTouchHandler(Context context, SlidingArcView view) {
        this.view = view;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves by the delta since the last event, truncated to int. For example, going
                // from 100 to 112.6 moves the items by 12.
                view.moveViews((int) (event.getY() - lastY));
                lastY = event.getY();
                view.invalidate();
                break;
        }
        // Always consumes the event, so later MOVE events keep coming to this handler.
        return true;
    }
}
