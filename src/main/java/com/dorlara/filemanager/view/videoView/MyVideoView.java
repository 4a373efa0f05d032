/*
 * A VideoView that keeps the video's aspect ratio when it is measured, using a size passed in
 * through setVideoSize.
 */
package com.dorlara.filemanager.view.videoView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    private int videoHeight;
    private int videoWidth;
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called both sizes are 0, and onMeasure then keeps the default measured size
     * unchanged.
     */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        if (videoWidth > 0 && videoHeight > 0) {
            // Compares the two ratios by cross-multiplying. For a 1920x1080 video in a 1000x1000
            // space, 1920*1000 is greater than 1000*1080, so height becomes 1000*1080/1920 = 562
            // and the picture is letterboxed.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
