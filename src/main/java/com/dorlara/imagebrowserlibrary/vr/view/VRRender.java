/*
 * Shows a decoded image as a 3D scene on the GL thread, either drawn straight to the screen or
 * drawn into an offscreen frame buffer that a DistortionRenderer then warps. onSurfaceCreated
 * builds the texture, scene and distortion renderers and starts the first image load.
 * onSurfaceChanged fits a centred 16:9 viewport and sets both projections, and onDrawFrame draws
 * each frame. Image files are decoded on a worker thread, and the GL uploads are sent back to the
 * GL thread through the surface view's queueEvent. Frame rate and load results go out through the
 * surface view's callback.
 */
package com.dorlara.imagebrowserlibrary.vr.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import util.DisplayUtils;

import render.FrameBuffer;
import render.SceneRenderer;
import render.TextureRenderer;
import render.TextureRendererCallback;

import app.distortion.DistortionRenderer;

public class VRRender implements GLSurfaceView.Renderer
{
	private static String TAG = "VRRender";
	private Activity activity;
	private Context context;

	private DistortionRenderer distorter;
	private FrameBuffer frameBuffer;

	private TextureRenderer textureRenderer;
	private SceneRenderer sceneRenderer;

	/**
	 * When true the scene's aspect ratio is worked out from half the viewport width, one half per
	 * eye.
	 */
	private boolean splitScreen = false;
	private boolean distortionEnabled = false;
	private boolean released = false;
	/**
	 * Passed unchanged to every scene draw; this class never assigns them, so they stay at 0.
	 */
	private float offsetX, offsetY;

	private long lastFpsTime = 0;
	private int frameCount = 0;
	private int fpsInterval = 200;
	/**
	 * Left edge of the centred 16:9 viewport, set in onSurfaceChanged; used for the direct draw
	 * and for the distortion pass.
	 */
	int viewportX = 0;

	private int viewWidth;
	private int viewHeight;

	private VRSurfaceView surfaceView;
	
	/**
	 * 0 shows the whole image, 1 splits it into top and bottom halves, and 2 is only logged; any
	 * other value is treated like 0.
	 */
	private int imgFormat=0;
	

	/**
	 * Only the frame buffer is made here; the GL renderers need a live context, so they wait for
	 * onSurfaceCreated.
	 */
	public VRRender(Activity activity,VRSurfaceView surfaceView)
	{
		Log.d(TAG, "VRRender(VRImagePreviewActivity mainActivity, ErrorHandler errorHandler) is called!");
		this.context=activity;
		this.activity = activity;
		this.surfaceView=surfaceView;
		frameBuffer = new FrameBuffer();
	}

	// 更新FPS
	private void updateFps()
	{
		// With an interval of 200, the rate is reported every 200 frames; for example 200 frames
		// over 4000 ms gives 50.0 fps. The first report measures from the first frame.
		frameCount++;
		// A zero time means no frame has been counted yet, so the first frame starts the timing
		// window.
		if (lastFpsTime == 0)
		{
			lastFpsTime = SystemClock.elapsedRealtime();
		}
		if (frameCount % fpsInterval == 0)
		{
			long currentTime = SystemClock.elapsedRealtime();
			VRSurfaceView.VRSurfaceViewCallback vrSurfaceViewCallback=surfaceView.getVrSurfaceViewCallback();
			if (vrSurfaceViewCallback!=null) {
				vrSurfaceViewCallback.onFpsUpdate(1000.0 * (double) frameCount / (currentTime - lastFpsTime));
			}
			frameCount = 0;
			lastFpsTime = currentTime;
		}
	}

	/**
	 * Drawn instead of the scene after release(), at viewport x 0, passing -1 for the three
	 * leading arguments.
	 */
	private void drawEmptyFrame()
	{
		textureRenderer.setViewportX(0);
		textureRenderer.draw(-1, -1, -1, false, false);
	}

	/**
	 * Sized from the real display metrics, not the surface; onSurfaceChanged later gives it the
	 * surface size and ortho bounds.
	 */
	private void initTextureRenderer()
	{
		// 获取屏幕尺寸
		DisplayMetrics metrics = DisplayUtils.getRealMetrics2(context);
		// 初始化纹理渲染器
		textureRenderer = new TextureRenderer(context, metrics.widthPixels, metrics.heightPixels, null);
		// 设置监听器
		textureRenderer.setListener(new TextureRendererCallback.Listener() {});
	}

	/**
	 * The scene renderer must exist before the load starts, because the upload queued by loadImage
	 * uploads into it.
	 */
	private void initSceneRenderer()
	{
		// 初始化场景渲染器
		sceneRenderer = new SceneRenderer(context);
		loadImage();
	}

	public boolean isDistortionEnabled()
	{
		return distortionEnabled;
	}

	public boolean isSplitScreen()
	{
		return splitScreen;
	}

	/**
	 * The path is read from the surface view when the thread runs, so loadImage(String) stores it
	 * first. Success is reported as soon as the upload is queued, before the GL thread has run it.
	 */
	public void loadImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String path = surfaceView.getImageUrl();

				Log.d(TAG,"path=="+path);
				VRSurfaceView.VRSurfaceViewCallback vrSurfaceViewCallback=surfaceView.getVrSurfaceViewCallback();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Without density scaling the bitmap keeps the file's pixel size, which is then
				// passed to the texture renderer.
				options.inScaled = false;
				if (path == null || path.equals(""))
				{
					if (vrSurfaceViewCallback!=null) {
						vrSurfaceViewCallback.onImageLoaded(false);
					}
					return;
				}
				final Bitmap bitmap =  BitmapFactory.decodeFile(path, options);
				if (bitmap == null) {
					if (vrSurfaceViewCallback!=null) {
						vrSurfaceViewCallback.onImageLoaded(false);
					}
					return;
				}
				if (imgFormat == 1) {
					// Example: a 2000-row image gives rows 0 to 999 as the main image and rows
					// 1000 to 1999 as the second image.
					final Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
					final Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight() / 2);
					surfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							if (sceneRenderer != null)
							{
								sceneRenderer.loadMainImage(bitmap1);
								sceneRenderer.loadSecondImage(bitmap2);
							}
						}
					});
					// The two halves are separate bitmaps, so the source can be recycled on the
					// worker thread while the halves wait for the GL thread.
					bitmap.recycle();
				} else 
				if (imgFormat == 2) {
					Log.d(TAG, "todo ---------- image format");
				} else {
					// A single image clears any second image left by an earlier top-and-bottom
					// load, and its texture also goes to the texture renderer.
					surfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							if (sceneRenderer != null)
							{
								sceneRenderer.loadSecondImage(null);
								int textureHandle = sceneRenderer.loadMainImage(bitmap);
								textureRenderer.setTexture(textureHandle, bitmap.getWidth() , bitmap.getHeight());
							}
						}
					});
				}
				if (vrSurfaceViewCallback!=null) {
					vrSurfaceViewCallback.onImageLoaded(true);
				}
			}
		}).start();
	}

	/**
	 * Called from the view's surfaceDestroyed; from then on onDrawFrame draws only the empty
	 * frame.
	 */
	public void release()
	{
		Log.d(TAG, "---------- onDestroy() is called!");
		released = true;
		frameBuffer.release();
	}

	public void setDistortionEnabled(boolean distortionEnabled)
	{
		this.distortionEnabled = distortionEnabled;
	}

	/**
	 * Changing the format reloads the current image so that it is split or not split again.
	 */
	public void setImgFormat(int imgFormat) {
		this.imgFormat = imgFormat;
		loadImage();
	}

	/**
	 * Needs sceneRenderer, so it only works after onSurfaceCreated. Example: at 1920x1080 split
	 * screen gives 960/1080, about 0.889, and full width gives 1920/1080, about 1.778. Near is
	 * 1/tan(pi/8), about 2.414.
	 */
	public void setSplitScreen(boolean splitScreen)
	{
		int newWidth = splitScreen ? viewWidth / 2 : viewWidth;
		float aspectRatio = (float) newWidth / viewHeight;
		sceneRenderer.setPerspective(viewWidth, viewHeight, 45.0f, aspectRatio, 1.0f / (float) Math.tan(Math.PI / 8), 500000);
		
		this.splitScreen = splitScreen;
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{ // 每帧都回调这个方法
		
		// Until released the scene is drawn; afterwards an empty frame is drawn. Both paths clear
		// colour and depth first, and the frame rate is counted on every frame.
		if (!released)
		{
			// 使用了畸变，则采用离屏渲染
			if (distortionEnabled)
			{ 
				// 绑定离屏帧缓冲
				frameBuffer.bind(viewWidth, viewHeight);
				// 清除屏幕与深度缓存
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				// The offscreen target has its own origin, so the scene starts at x 0 here and the
				// centring offset is applied only when the warped result is drawn.
				sceneRenderer.setViewportX(0);
				// 绘制并更新3D场景
				sceneRenderer.draw(-1, offsetX, offsetY, splitScreen, distortionEnabled,surfaceView.getHeadtrackerMatrix());
				// Unbinding sends the following clear and distortion draw back to the screen and
				// leaves the scene in the frame buffer's texture.
				frameBuffer.unbind();
				// 获取离屏纹理
				int offscreenTexture = frameBuffer.getTextureId();

				// 清除屏幕与深度缓存
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				// Puts the warped image inside the centred 16:9 region of the screen.
				GLES20.glViewport(viewportX, 0, viewWidth, viewHeight);
				// 进行畸变渲染
				if (distorter != null)
				{
					distorter.draw(offscreenTexture, viewWidth, viewHeight);
				}
				else {
					Log.e(TAG, "myDistorter is null");
				}
			}
			else
			{
				// 清除屏幕与深度缓存
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				// Without distortion the scene goes straight to the screen at the centring offset;
				// the head matrix is null below API 21.
				sceneRenderer.setViewportX(viewportX);
				// 绘制并更新3D场景
				sceneRenderer.draw(0, offsetX, offsetY, splitScreen, distortionEnabled,surfaceView.getHeadtrackerMatrix());
			}
		}
		else
		{
			// 清除屏幕与深度缓存
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			drawEmptyFrame();
		}

		// 更新FPS
		updateFps();
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height)
	{
		// Example: a 2400x1080 surface is not 16:9, so viewWidth becomes 16*1080/9 = 1920 and
		// viewportX is (2400-1920)/2 = 240. On a narrower surface such as 1080x1920, viewWidth is
		// 3413 and viewportX goes negative (-1166).
		Log.d(TAG, "onSurfaceChanged(GL10 glUnused, int width, int height) is called!" + "width=" + width+",height="+height);
		viewWidth = width;
		viewHeight = height;
		// Every new surface comes through here, so drawing starts again after a release.
		released = false;
		
		//宽高比不是16:9时，按16:9的宽度居中显示
		float aspectRatio = (float) width / height;
		if (aspectRatio!=(float)16/9) {
			viewWidth = (int) (16*(float)height/9);
			viewportX = (width-viewWidth)/2;
		}
		float newWidth = splitScreen ? viewWidth / 2 : viewWidth;
		float newAspectRatio = newWidth / viewHeight;
		float near = 1.0f / (float) Math.tan(Math.PI /8);
		Log.d(TAG, "near==="+near);
		Log.d(TAG, "this.width=="+this.viewWidth);
		// 设置场景渲染器的透视投影场景
		sceneRenderer.setPerspective(this.viewWidth, height, 45.0f, newAspectRatio, near, 500000);
		
		// 设置纹理渲染器的正交投影场景
		textureRenderer.setOrtho(width, height, -aspectRatio, aspectRatio, -1, 1, 0.8f, 1024.0f);
		// 设置纹理渲染器的屏幕宽高
		textureRenderer.setScreenWidth(width);
		textureRenderer.setScreenHeight(height);

	}

	/**
	 * Runs for each new EGL context and rebuilds every GL object, which also starts a new image
	 * load. The distorter is made with the view's cardboard version, so that version must be set
	 * before the surface exists.
	 */
	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
	{
		Log.d(TAG, "onSurfaceCreated(GL10 glUnused, EGLConfig config) is called!");
		// 设置背景颜色
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		// 开启背面裁剪
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		// 开启深度测试
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// 初始化纹理渲染器
		initTextureRenderer();
		// 初始化场景渲染器
		initSceneRenderer();

		distorter = new DistortionRenderer(activity,surfaceView.getCardboarVersion());
		
		
	}
}
