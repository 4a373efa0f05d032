/*
 * Keeps a 4x4 head rotation matrix updated from the rotation vector sensor. startTracking
 * registers for events at game rate and stopTracking unregisters; onSensorChanged writes the
 * matrix and getLastHeadView copies it, both under the same lock.
 */
package sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 * 头部姿态跟踪：由旋转矢量传感器得到 4x4 头部旋转矩阵；没有传感器或尚无数据时为单位矩阵
 */
public class HeadTracker implements SensorEventListener {
    private final SensorManager sensorManager;
    private final float[] headView = new float[16];

    private HeadTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Matrix.setIdentityM(headView, 0);
    }

    public static HeadTracker createFromContext(Context context) {
        return new HeadTracker(context);
    }

    public void startTracking() {
        // A missing sensor service or a missing sensor makes this a no-op.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopTracking() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * matrix must have room for 16 floats starting at offset; the copy is taken under the lock, so
     * it never mixes two sensor updates.
     */
    public void getLastHeadView(float[] matrix, int offset) {
        synchronized (headView) {
            System.arraycopy(headView, 0, matrix, offset, 16);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (headView) {
            // With a 16-element array this fills a full 4x4 matrix rather than a 3x3 one.
            SensorManager.getRotationMatrixFromVector(headView, event.values);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
