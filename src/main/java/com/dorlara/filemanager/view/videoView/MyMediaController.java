/*
 * Replaces the SeekBar inside the stock MediaController with one inflated from
 * R.layout.video_seekbar, and reports each show and hide to an optional callback. setAnchorView
 * first lets the base class build its view tree. It then uses reflection on MediaController's
 * private mRoot, mProgress and mSeekListener fields to find the original bar's parent, swap in the
 * new bar at the same index and wire it to the controller's own seek listener. show(int) and
 * hide() run the base behaviour first and only then notify the callback.
 */
package com.dorlara.filemanager.view.videoView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.dorlara.filemanager.R;

import java.lang.reflect.Field;

/**
 * 继承自MediaController添加SeekBar的MediaControlller
 */
public class MyMediaController extends MediaController {
    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaController(Context context) {
        super(context);
    }

    /**
     * Called after the controller has been shown or hidden; VideoPlayer uses it to pass these
     * events on to its own callback.
     */
    public interface MediaControllerCallback {
        public void show();
        public void onHide();
    }

    /**
     * Depth-first search for the ViewGroup that directly holds a SeekBar, returning null when none
     * is found. A SeekBar among vp's own children ends the loop at once; otherwise each child
     * group is searched in turn.
     */
    private ViewGroup findSeekBarParent(ViewGroup vp)
    {
        ViewGroup parent = null;
        for (int i=0; i<vp.getChildCount(); ++i ) {
            View v = vp.getChildAt(i);
            if ( v instanceof SeekBar ) {
                parent = (ViewGroup) v.getParent();
                break ;
            }
            else if ( v instanceof ViewGroup ) {
                parent = findSeekBarParent((ViewGroup) v);
                if ( parent != null ) break ;
            }
        }
        return parent;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);

        // 添加控件
        try
        {
            // Inflated with a null parent, so it gets its layout params only when it is added to
            // vp below.
            SeekBar sb = (SeekBar) LayoutInflater.from(getContext()).inflate(R.layout.video_seekbar,null);

            // 添加 sb 到 MediaController
            Field rootFD = MediaController.class.getDeclaredField("mRoot");
            rootFD.setAccessible(true);
            // mRoot is read after super.setAnchorView, which is when the base class has built the
            // controller's view tree.
            ViewGroup vp = findSeekBarParent((ViewGroup) rootFD.get(this));
            // 删除原来的 SeekBar
            final int n = vp.getChildCount();
            // k is the index the new bar is inserted at, so it takes the original bar's place
            // among its siblings.
            int k = 1 ;
            for (int i=0; i<n; ++i) {
                View v = vp.getChildAt(i);
                if ( v instanceof SeekBar ) {
                    k = i ;
                    break ;
                }
            }

            vp.removeViewAt(k);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the bar fill the width left over by its siblings in the LinearLayout
            // row.
            lp.weight = 1 ;

            vp.addView(sb, k, lp);

            // 设置SeekBar改变监听器
            final Field progressFD = MediaController.class.getDeclaredField("mProgress");
            progressFD.setAccessible(true);
            // Pointing mProgress at the new bar makes the base class's progress updates draw on it
            // instead of on the removed bar.
            progressFD.set(this, sb);

            final Field seekListenerFD = MediaController.class.getDeclaredField("mSeekListener");
            seekListenerFD.setAccessible(true);
            // Reusing the base class's private listener keeps drag gestures on the new bar handled
            // by the controller's own seek logic.
            sb.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)seekListenerFD.get(this));
        }
        catch (NoSuchFieldException e)
        {
            // Every failure is only printed, so setAnchorView never throws from this block.
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Optional; while null, show and hide notify nobody.
     */
    private MediaControllerCallback callback;
    @Override
    public void show(int timeout) {
        super.show(timeout);
        if(callback != null) {
            callback.show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if(callback != null) {
            callback.onHide();
        }
    }

    public MediaControllerCallback getCallback() {
        return callback;
    }

    public void setCallback(MediaControllerCallback callback) {
        this.callback = callback;
    }
}
