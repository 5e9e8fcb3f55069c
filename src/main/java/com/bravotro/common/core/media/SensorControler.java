package com.bravotro.common.core.media;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IKeep;

/**
 * Watches the accelerometer while a focus listener is set and tells it to focus when the device
 * comes to rest after it was moved. A listener that is an activity is dropped once the activity
 * is destroyed, and the sensor is then let go.
 */
public class SensorControler implements SensorEventListener, IKeep {
    /**
     * Change of acceleration on any axis, in m/s², that counts as moving.
     */
    private static final float MOVE_THRESHOLD = 1.4f;
    /**
     * How long the device must stay still after moving before focus is asked for.
     */
    private static final long SETTLE_MS = 500;

    private static SensorControler instance;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private CameraFocusListener focusListener;
    private boolean registered;
    private boolean hasLast;
    private float lastX;
    private float lastY;
    private float lastZ;
    private boolean moving;
    private long lastMoveTime;

    private SensorControler(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static synchronized SensorControler getInstance() {
        if (instance == null) {
            instance = new SensorControler(RdsContext.getContext());
        }
        return instance;
    }

    /**
     * A listener starts the watching, null ends it.
     */
    public void setCameraFocusListener(CameraFocusListener listener) {
        focusListener = listener;
        if (listener != null && !registered && accelerometer != null) {
            hasLast = false;
            moving = false;
            registered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (listener == null && registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        CameraFocusListener listener = focusListener;
        if (listener instanceof Activity && ((Activity) listener).isDestroyed()) {
            setCameraFocusListener(null);
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = SystemClock.elapsedRealtime();
        if (hasLast) {
            float delta = Math.max(Math.abs(x - lastX), Math.max(Math.abs(y - lastY), Math.abs(z - lastZ)));
            if (delta > MOVE_THRESHOLD) {
                moving = true;
                lastMoveTime = now;
            } else if (moving && now - lastMoveTime > SETTLE_MS) {
                moving = false;
                if (listener != null) {
                    listener.onFocus();
                }
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface CameraFocusListener {
        void onFocus();
    }
}
