/*
 * Reports scroll start, each scroll step and scroll stop to a listener. The first change while
 * idle fires the start and posts a check; the check re-posts itself until no change has come for
 * longer than debounceDelay, then returns to idle and fires the stop.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private long debounceDelay = 100;
    /**
     * -1 means idle; otherwise it holds the time in ms of the latest scroll change.
     */
    private long lastScrollTime = -1;

    private OnScrollListener listener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != listener) {
            if (lastScrollTime == -1l) {
                listener.onScrollStarted();
                postDelayed(scrollCheckTask, debounceDelay);
            }
            lastScrollTime = System.currentTimeMillis();
            listener.onScrolled(t, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollListener listener) {
        this.listener = listener;
    }

    private Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // With the 100 ms delay and the last change 80 ms after the start, the check at 100 ms
            // sees a gap of 20 ms and re-posts; the check at 200 ms sees 120 ms and reports the
            // stop.
            if (currentTime - lastScrollTime > debounceDelay) {
                lastScrollTime = -1l;
                if (null != listener) {
                    listener.onScrollStopped();
                }
            }else{
                postDelayed(this,debounceDelay);
            }
        }
    };

    public interface OnScrollListener {
        void onScrolled(int currentY, int oldY);

        void onScrollStarted();

        void onScrollStopped();
    }
}
