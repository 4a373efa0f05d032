/*
 * A GLSurfaceView that owns a VRRender, passes it the image path and format, provides the
 * head-tracking matrix for each frame, and turns horizontal flings into swipe callbacks. Head
 * tracking starts and stops with the surface, and destroying the surface releases the renderer.
 * All events go to the single callback that has been set. Its methods run on different threads:
 * frame-rate updates come from the GL thread, load results from the loader thread, and swipes from
 * the touch thread.
 */
package com.dorlara.imagebrowserlibrary.vr.view;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import sensor.HeadTracker;

public class VRSurfaceView extends GLSurfaceView{
	private static String TAG = "VRSurfaceView";
	private VRRender vrRender;

	private Activity activity;
	private Context context;
	private String cardboarVersion;
	private GestureDetector gestureDetector;
	private VRSurfaceViewCallback vrSurfaceViewCallback;
	private HeadTracker headTracker;
	/**
	 * One array reused on every call: each read overwrites it, and callers get the same array
	 * back.
	 */
	private float[] headtrackerMatrix=new float[16];
	private String imageUrl;
	
	/**
	 * The head tracker and cardboard version are set before the renderer is made, because the
	 * renderer reads both once the surface exists.
	 */
	public VRSurfaceView(Activity activity,float density,String cardboarVersion) {
		super(activity);
		context=activity;
		this.activity=activity;
		this.setCardboarVersion(cardboarVersion);

		// The head tracker is only created on API 21 and above; below that it stays null.
		if (Build.VERSION.SDK_INT>=21) {
			headTracker = HeadTracker.createFromContext(context);
		}
		initRenderer();
		initGestureDetector();
	}

	/**
	 * GLSurfaceView needs the client version set before setRenderer, so these two steps must stay
	 * in this order.
	 */
	private void initRenderer() {
		//设置渲染器版本
		setEGLContextClientVersion(2);
		vrRender = new VRRender(activity,this);
		setRenderer(vrRender);
	}

	private void initGestureDetector() {
		// The checks run in order: more than 100 px vertical drift, or a horizontal speed under
		// 150 px/s, ends the gesture with no callback. Otherwise a move of more than 200 px picks
		// the side. Example: x from 800 to 500, 40 px vertical drift and speed -900 gives
		// onSwipeLeft.
		gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(e1.getRawY() - e2.getRawY()) > 100) {
					return true;
				}
				if (Math.abs(velocityX) < 150) {
					return true;
				}
				if (e1.getRawX() - e2.getRawX() > 200) {
					if (vrSurfaceViewCallback!=null) {
						vrSurfaceViewCallback.onSwipeLeft();
					}
					return true;
				} else if (e2.getRawX() - e1.getRawX() > 200) {
					if (vrSurfaceViewCallback!=null) {
						vrSurfaceViewCallback.onSwipeRight();
					}
					return true;
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}
	/**
	 * The path is stored before the load starts, because the loader thread reads it through
	 * getImageUrl.
	 */
	public void loadImage(String imgPath) {
		this.imageUrl = imgPath;
		vrRender.loadImage();
	}
	
	public String getCardboarVersion() {
		return cardboarVersion;
	}

	/**
	 * Called by the renderer on every frame; returns null when no head tracker exists (below API
	 * 21).
	 */
	public float[] getHeadtrackerMatrix() {
		if (headTracker == null) {
			return null;
		}
		headTracker.getLastHeadView(headtrackerMatrix, 0);
		return headtrackerMatrix;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public VRRender getVrRender() {
		return vrRender;
	}

	public VRSurfaceViewCallback getVrSurfaceViewCallback() {
		return vrSurfaceViewCallback;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Every touch is consumed, so the detector sees whole gestures from down to up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public void setCardboarVersion(String cardboarVersion) {
		this.cardboarVersion = cardboarVersion;
	}

	/**
	 * Unlike loadImage(String), this only stores the path and does not start a load.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * The format goes to the renderer, which reloads the current image at once.
	 */
	public void setImgFormat(int format) {
		//0,普通图
		//1 上下图
		vrRender.setImgFormat(format);
	}

	public void setVrRender(VRRender vrRender) {
		this.vrRender = vrRender;
	}
	public void setVrSurfaceViewCallback(VRSurfaceViewCallback vrSurfaceViewCallback) {
		this.vrSurfaceViewCallback = vrSurfaceViewCallback;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		
		if (headTracker != null) {
			headTracker.startTracking();
		}
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    Log.d(TAG, "----------- surfaceDestroyed(SurfaceHolder holder) is called!");
	    // The renderer is released after GLSurfaceView has handled the surface loss;
	    // onSurfaceChanged clears the released state for the next surface.
	    super.surfaceDestroyed(holder);
	    if (headTracker != null) {
	        headTracker.stopTracking();
	    }
	    if (vrRender != null) {
			vrRender.release();
		}

	}
	
	
	
	/**
	 * A single listener receives swipe gestures, image load results and frame rates, with the rate
	 * measured every 200 frames.
	 */
	public interface VRSurfaceViewCallback {
		public void onSwipeLeft();

		public void onSwipeRight();

		public void onImageLoaded(boolean success);

		public void onFpsUpdate(double fps);
	}
}
