/*
 * Shows a live camera preview on a TextureView and feeds the same frames, as YUV images, to
 * FaceFrameListener. The constructor starts a background HandlerThread. When the surface becomes
 * available, the camera's supported sizes are read, previewSize is chosen, and camera "1" is
 * opened through CameraStateCallback. startPreview2 takes the opened device, builds one preview
 * request aimed at both the screen surface and an ImageReader, and creates the session through
 * SessionStateCallback. The callbacks receive this object and use its getters and setters;
 * destroy2 releases native state, the session, the device, the reader and the thread.
 */
package app.ui;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.fragment.FaceSmartorFragment;
import com.dorlara.jni.FaceSmartor;

import app.log.LogUtil;
import listeners.CameraStateCallback;
import listeners.FaceFrameListener;
import listeners.SessionStateCallback;

import java.util.Arrays;

public class CameraPreview implements TextureView.SurfaceTextureListener {
    // 调试用
    private static String tag = "Preview";

    private TextureView textureView;
    private CaptureRequest.Builder previewRequest;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private FaceSmartorFragment fragment;
    private Handler backgroundHandler;
    private MainActivity activity;
    /**
     * Owns the looper behind backgroundHandler. The camera, session and image callbacks all run on
     * it, and destroy2 quits it.
     */
    private HandlerThread backgroundThread;
    /**
     * Set in onSurfaceTextureAvailable and read in startPreview2 to size the ImageReader, so that
     * callback must run before the preview starts.
     */
    private Size previewSize;

    /**
     * 选择面积最大的预览尺寸
     */
    private Size chooseLargest(Size[] choices) {
        // Starts from the first entry and switches only on a strictly larger pixel count, so ties
        // keep the earlier size. Example: {1280x720, 1920x1080, 1440x1080} gives 1920x1080, whose
        // 2,073,600 pixels beat 1,555,200 and 921,600.
        Size sizeMax = null;
        if (choices != null) {
            sizeMax = choices[0];
            for (Size size : choices) {
                Log.d(tag, "------- size.getWidth()===" + size.getWidth() + ",size.getHeight()===" + size.getHeight());
                if (size.getWidth() * size.getHeight() > sizeMax.getWidth() * sizeMax.getHeight()) {
                    sizeMax = size;
                }
            }
        }

        Log.d(tag, "------- sizeMax.getWidth()===" + sizeMax.getWidth() + ",sizeMax.getHeight()===" + sizeMax.getHeight());

        return sizeMax;
    }

    /**
     * 优先选择1920x1080,否则选择面积最大的尺寸
     */
    private Size chooseOptimalSize(Size[] choices) {
        // An exact 1920x1080 entry wins wherever it appears in the array. Otherwise the largest
        // area is used, so {640x480, 4000x3000} gives 4000x3000. A null array yields null.
        Size sizeOptimal = null;
        if (choices != null) {
            for (Size size : choices) {
                Log.d(tag, "------- size.getWidth()===" + size.getWidth() + ",size.getHeight()===" + size.getHeight());
                if (size.getWidth() == 1920 && size.getHeight() == 1080) {
                    sizeOptimal = size;
                    break;
                }
            }

            if (sizeOptimal == null) {
                sizeOptimal = chooseLargest(choices);
            }

        }

        return sizeOptimal;
    }

    public CameraPreview(FaceSmartorFragment faceSmartor, TextureView mPreview) {
        LogUtil.debug(tag, "---- Preview(MainActivity mainActivity, TextureView mPreview) is called!");
        setFragment(faceSmartor);
        this.activity = (MainActivity) faceSmartor.getActivity();
        this.textureView = mPreview;


        // The thread must be started before its looper is read. The handler built on it is later
        // passed to openCamera, the ImageReader listener and the session, so their callbacks run
        // off the UI thread.
        backgroundThread = new HandlerThread("Preview");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public void destroy2() {
        LogUtil.debug(tag, "------------ destroy() is called!");
        // Native face state is released first. The session is then closed before the device that
        // owns it, and the reader whose surface the session targeted is closed last.
        FaceSmartor.destroy();// 销毁JNI

        System.out.println("------------- session close start --------- ");
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }

        System.out.println("------------- session close end --------- ");
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        System.out.println("------------- camera close end --------- ");

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        System.out.println("------------- imagereader close end --------- ");
        if (previewRequest != null) {
            previewRequest = null;
        }

        if (backgroundThread != null) {
            // quitSafely still handles messages that are already due before the looper stops.
            // Nulling the field makes a second call skip this step.
            backgroundThread.quitSafely();
            backgroundThread = null;
        }
    }

    public FaceSmartorFragment getFragment() {
        return fragment;
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    public CaptureRequest.Builder getPreviewRequestBuilder() {
        return previewRequest;
    }

    public void setFragment(FaceSmartorFragment fragment) {
        this.fragment = fragment;
    }

    public void setCameraDevice(CameraDevice camera) {
        this.cameraDevice = camera;
    }

    public void setCaptureSession(CameraCaptureSession session) {
        this.captureSession = session;
    }

    public void startPreview2(CameraDevice camera) throws CameraAccessException {
        LogUtil.debug(tag, "---------- startPreview(CameraDevice camera) is called!");

        this.cameraDevice = camera;

        SurfaceTexture texture = textureView.getSurfaceTexture();
        // The on-screen buffer is fixed at 480x320, while the ImageReader below uses previewSize,
        // so the displayed stream and the analysed frames can differ in size.
        texture.setDefaultBufferSize(480, 320);
        Surface surface = new Surface(texture);
        //创建捕获请求对象
        try {
            previewRequest = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            throw e;
        }

        // At most 5 images can be acquired at once. FaceFrameListener is built with this object
        // and receives each image on the background handler.
        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                ImageFormat.YUV_420_888, 5);

        //数据提供回调
        imageReader.setOnImageAvailableListener(new FaceFrameListener(this), backgroundHandler);
        //设置前台
        previewRequest.addTarget(surface);
        // Both surfaces are targets of one request, so each preview frame goes to the screen and
        // to the reader. The same two surfaces are listed as the session's outputs, which a
        // request's targets must belong to.
        previewRequest.addTarget(imageReader.getSurface());// 设置YUV帧
        //创建 CameraCaptureSession
        camera.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                new SessionStateCallback(this), backgroundHandler);
    }

    /**
     * TextureView 生命周期的回调
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.debug(tag, "------------ onSurfaceTextureAvailable(SurfaceTexture surface, int width,int height) is called!");
        //打开相机，此处设置相机的ID号(0为后置，1为前置)
        try {
            CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            // Characteristics are read for the same ID "1" that is opened below. The width and
            // height arguments are not used.
            CameraCharacteristics s = cameraManager.getCameraCharacteristics("1");

            StreamConfigurationMap
                    map = s.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The sizes supported for SurfaceTexture output feed chooseOptimalSize. The sensor
            // orientation is only logged, and the view's rotation is reset to 0.
            Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
            Log.e("TAG", "SENSOR_ORIENTATION:" + s.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue());

            textureView.setRotation(0);

            previewSize = chooseOptimalSize(sizes);

            // openCamera returns at once; the device arrives later through CameraStateCallback on
            // the background handler. A CameraAccessException is only printed, so no preview
            // starts in that case.
            cameraManager.openCamera("1", new CameraStateCallback(this), backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback before SurfaceTexture destroyed
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(tag, "----------- onSurfaceTextureDestroyed(SurfaceTexture surface) is called!");
        // Returning true tells TextureView that no more rendering will happen on this surface, and
        // the texture is released here as well.
        surface.release();
        return true;
    }

    /**
     * SurfaceTexture尺寸改变回调
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(tag, "---------- onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,int height) is called!");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.d(tag, "---------- onSurfaceTextureUpdated(SurfaceTexture surface) is called!");
    }
}
