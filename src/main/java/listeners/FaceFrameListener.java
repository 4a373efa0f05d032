/*
 * Receives camera frames from an ImageReader and, while the fragment's preview has not timed out,
 * copies the first image plane into a byte array. In register mode it runs native face finding and
 * training right in the callback; in login mode it submits a FaceMatchTask to the fragment's
 * executor. Frames are dropped whenever the executor's active threads have reached its maximum
 * pool size. Training progress and the preview timeout go to the fragment's handler as messages,
 * and this listener sends the timeout message at most once.
 */
package listeners;

import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.FaceSmartorFragment;
import com.dorlara.jni.Face;
import com.dorlara.jni.FaceSmartor;

import app.handler.EventHandler;
import app.log.LogUtil;
import app.task.FaceMatchTask;
import app.ui.CameraPreview;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class FaceFrameListener implements ImageReader.OnImageAvailableListener {
    private static String TAG = "MyImageAvailableListener";
    private FaceSmartorFragment fragment;
    //人脸帧数据
    private byte[] frameData;
    private EventHandler handler;
    /**
     * Set from FaceSmartor.train() after each detected face; once it reaches trainTarget, no more
     * training or progress messages happen.
     */
    private int trainCount = 0;

    /**
     * Latches after the first timed-out frame so that the timeout message is sent only once.
     */
    private boolean previewTimedOut = false;
    private int trainTarget = 20;

    public FaceFrameListener(CameraPreview camera){
        this.fragment = camera.getFragment();
        this.handler = fragment.getFaceSmartorHandler();
    }

    /**
     * The executor must be a ThreadPoolExecutor, otherwise the cast throws ClassCastException.
     */
    public boolean isPoolAvailable(ExecutorService executorService) {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) executorService;
        int threadCount = executor.getActiveCount();
        int threadTotal = executor.getMaximumPoolSize();
        System.out.println("---------- threadCount ====" + threadCount + ",---- threadTotal === " + threadTotal);
        // True only while active threads are below the maximum; for example, with a maximum of 2
        // and 2 active, the frame is skipped.
        return !(threadCount >= threadTotal);
    }

    /**
     * Reads the frameData field, so it must run after onImageAvailable has stored the current
     * frame.
     */
    public void detectFace(int width, int height) {
        // 人脸检测
        if (fragment.ismShake()) {
            Log.d(TAG, "Please keep stable!!!");
        } else {
            long start_time = System.currentTimeMillis();
            Face face = FaceSmartor.findFace(frameData, width, height, fragment.getFlipFlag());
            if (face == null) {
                LogUtil.debug(TAG, "-------- face no found.");
            } else {
                LogUtil.debug(TAG, "-------- face java location x=" + face.getX() + ",y=" + face.getY() + ",width=" + face.getWidth() + ",heigth=" + face.getHeight());
                LogUtil.debug(TAG, "------------- trainNum = " + trainCount);
                if (trainCount < trainTarget) {
                    trainCount = FaceSmartor.train();
                    Message message = handler.obtainMessage();
                    message.what = R.id.register_progress_update;
                    Bundle bundle = new Bundle();
                    // Percentage of the target; for example, trainCount 7 of 20 gives 7*100/20 =
                    // 35. The float multiply keeps the fraction until the cast.
                    int rate = (int) (trainCount * 100f / trainTarget);
                    bundle.putInt("progressValue", rate);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                long end_time = System.currentTimeMillis();
                Log.d(TAG, "--------- findface java time =" + (end_time - start_time) + "ms");
            }
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Log.d(TAG, "----------- onImageAvailable(ImageReader reader) is called!");
        Log.d(TAG, "reader:" + reader.getWidth() + "*" + reader.getHeight());
        Image image = reader.acquireNextImage();
        Log.d(TAG, "reader.getMaxImages():" + reader.getMaxImages());
        Log.d(TAG, "image:" + image.getWidth() + "*" + image.getHeight());

        ByteBuffer bb = image.getPlanes()[0].getBuffer();

        // Every branch below closes the image exactly once, which frees the reader to deliver
        // further frames.
        if (!fragment.isPreviewTimeOut()) {
            ExecutorService executorService = fragment.getExecutorService();
            if (executorService != null && isPoolAvailable(executorService)) {
                // One byte per pixel of the reader size; for example, 640x480 gives 307200 bytes
                // copied from the first plane.
                byte[] frameData = new byte[reader.getWidth() * reader.getHeight()];
                bb.get(frameData);
                this.frameData = frameData;
                // The image is closed only after the bytes are copied, because the plane's buffer
                // belongs to the image.
                image.close();
                // Registration runs detection on this callback's thread, while login hands a frame
                // copy to the executor; the flag is set by the register click handler.
                if (fragment.getOperateFlag().equals("FS_REGISTER")) {
                    detectFace(reader.getWidth(), reader.getHeight());
                } else if (fragment.getOperateFlag().equals("FS_LOGIN")) {
                    FaceMatchTask faceMatchTask = new FaceMatchTask(fragment,frameData, reader.getWidth(), reader.getHeight());
                    if (!executorService.isShutdown()) {
                        executorService.submit(faceMatchTask);
                    }
                } else {
                    LogUtil.debug(TAG, "----------------- 操作标志有误！！！！ -----------------");
                }
            } else {
                LogUtil.debug(TAG, "---------- frame 数目过多 跳过该帧。");
                image.close();
            }
        } else {
            image.close();
            if (!previewTimedOut) {
                handler.sendEmptyMessage(R.id.preview_timeout);
            }
            previewTimedOut = true;

        }
    }
}
