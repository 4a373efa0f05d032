/*
 * Starts the camera preview once the capture session is configured, by storing the session on the
 * CameraPreview and issuing a repeating request built from its preview builder.
 */
package listeners;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

import app.ui.CameraPreview;

public class SessionStateCallback extends CameraCaptureSession.StateCallback {
    private static String TAG = "MySessionStateCallback";
    private CameraPreview camera;

    public SessionStateCallback(CameraPreview camera) {
        this.camera = camera;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        // A failed configuration is only logged, so no preview starts and no session is stored.
        Log.d(TAG, "---------  onConfigureFailed(CameraCaptureSession session) is called!");

    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        Log.d(TAG, "--------- onConfigured(CameraCaptureSession session) is called!");
        // The session is stored before the request so that the camera holds it even if the request
        // throws.
        camera.setCaptureSession(session);
        try {
            // The capture callback is null, so per-frame results are not observed; any callbacks
            // run on the camera's background handler.
            session.setRepeatingRequest(
                    camera.getPreviewRequestBuilder().build(),
                    null,
                    camera.getBackgroundHandler());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }
}
