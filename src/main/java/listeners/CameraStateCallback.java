/*
 * Receives open, disconnect and error events for the camera that CameraPreview opens. When the
 * device opens, it is handed to CameraPreview and the preview is started at once. On disconnect or
 * error, the device is closed and the event is logged.
 */
package listeners;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.util.Log;

import app.ui.CameraPreview;

public class CameraStateCallback extends CameraDevice.StateCallback {
    private static String TAG = "CameraStateCallback";
    private CameraPreview camera;

    public CameraStateCallback(CameraPreview camera) {
        this.camera = camera;
    }

    @Override
    public void onOpened(CameraDevice cameraDevice) {
        Log.d(TAG, "--------- onOpened(CameraDevice cameraDevice) is called!");
        // The device is stored first, so destroy2 can close it even if the preview fails to start.
        camera.setCameraDevice(cameraDevice);
        try {
            camera.startPreview2(cameraDevice);
        } catch (CameraAccessException e) {
            // A failed preview start is only printed; the device stays stored in CameraPreview.
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        Log.d(TAG, "--------- onDisconnected(CameraDevice cameraDevice) is called!");
        // Only the device is closed; CameraPreview is not told, so it keeps its stored reference.
        cameraDevice.close();
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        Log.d(TAG, "--------- onError(CameraDevice cameraDevice, int error) is called! error=" + error);
        // The error code goes to the log before the device is closed.
        cameraDevice.close();
    }
}
