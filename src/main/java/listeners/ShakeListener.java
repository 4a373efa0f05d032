/*
 * Turns accelerometer readings into a shake flag on the face fragment. Readings are taken at most
 * once per 100 ms. Each sampled reading sums the absolute changes on x, y and z since the last
 * sample into delta, adds delta to a running shakeTotal, and marks the fragment shaking when delta
 * is above 1.
 */
package listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.dorlara.filemanager.fragment.FaceSmartorFragment;

//监听手机，x,y,z,轴的加速度
public class ShakeListener implements SensorEventListener {
    private static String TAG = "ShakeListener";
    private FaceSmartorFragment fragment;
    private long currentTime = 0;
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    private float delta = 0;
    private float shakeTotal = 0;
    private long lastEventTime = 0;

    public ShakeListener(FaceSmartorFragment fragment) {
        Log.i(TAG, "构造方法ShakeListener(FacePreview facePreview) 被调用");
        this.fragment = fragment;
    }

    public float getShakeTotal() {
        return shakeTotal;
    }

    public void setShakeTotal(float shakeTotal) {
        this.shakeTotal = shakeTotal;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];
            currentTime = System.currentTimeMillis();
            // Events within 100 ms of the last sampled one are dropped without updating the stored
            // axes.
            if ((currentTime - lastEventTime) > 100) {
                // With all stored axes at zero, as before the first sample, delta is not
                // recomputed and keeps its last value, which is 0 at start.
                if ((lastX == 0) && (lastY == 0) && (lastZ == 0)) {
                    onShakeTick(System.currentTimeMillis());
                } else {
                    // Example: moving from (0.2, 9.8, 0.1) to (0.9, 9.5, 0.3) gives 0.7 + 0.3 +
                    // 0.2 = 1.2, above 1, so the fragment is flagged as shaking.
                    delta = (Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ));
                }
                this.setShakeTotal(this.getShakeTotal() + delta);
                if (delta > 1) {
                    fragment.setmShake(true);
                } else {
                    fragment.setmShake(false);
                }

                lastX = x;
                lastY = y;
                lastZ = z;
                lastEventTime = currentTime;
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onShakeTick(long time) {

    }
}
