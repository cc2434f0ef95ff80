/*
 * Detects shakes from the accelerometer, notifies registered ShakeListeners and also offers
 * vibration helpers. The first addListener registers this object as the sensor listener at game
 * rate, and removing the last listener unregisters it. onSensorChanged samples at most every 70 ms
 * and turns the change between readings into a speed. At 3000 or above it vibrates a short pattern
 * and calls every listener. cancelVibrator fetches the Vibrator lazily, and every vibrating method
 * calls it first so a new vibration replaces any running one.
 */
package com.evdavex.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;

import com.evdavex.common.system.DeviceServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇晃监听
 *
 */
public class ShakeDetector implements SensorEventListener {
    private static ShakeDetector instance;

    private List<ShakeListener> listeners;
    private Context context;
    private boolean active;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * These start at 0, so the first sample has an interval of about the current epoch time and a
     * speed near zero; it mainly seeds the last values.
     */
    private long lastTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    private ShakeDetector(Context context) {
        listeners = new ArrayList<ShakeListener>();
        this.context = context.getApplicationContext();
    }

    /**
     * Unsynchronized lazy singleton; only the first caller's context is kept, as its application
     * context.
     */
    public static final ShakeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeDetector(context);
        }

        return instance;
    }

    public boolean isActive() {
        return active;
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    public final void addListener(ShakeListener l) {
        if (l == null) {
            return;
        }

        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }

            if (!isActive()) {
                start();
            }
        }
    }

    public final void removeListener(ShakeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
            if (listeners.isEmpty()) {
                stop();
            }
        }
    }

    private void start() {
        if (sensorManager == null) {
            try {
                sensorManager = DeviceServices.getSensorManager(context);
            } catch (Exception e) {
            }
        }

        Sensor s = null;
        if (sensorManager != null) {
            s = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        if (s != null) {
            sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
        }

        // active is set even when no SensorManager or accelerometer was found, so addListener will
        // not call start again until the list empties.
        setActive(true);
    }

    private void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        setActive(false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long nowTime = System.currentTimeMillis();
        long timeInterval = nowTime - lastTime;
        // Readings within 70 ms of the last accepted one are dropped without updating lastTime or
        // the axis values.
        if (timeInterval < 70) {
            return;
        }
        lastTime = nowTime;

        float currentX = event.values[0];
        float currentY = event.values[1];
        float currentZ = event.values[2];

        float shakeMaxSpeed = 3000;

        float x = currentX - lastX;
        float y = currentY - lastY;
        float z = currentZ - lastZ;
        lastX = currentX;
        lastY = currentY;
        lastZ = currentZ;

        // Change magnitude per millisecond, scaled by 10000; e.g. axis deltas 18, 24, 0 over 100
        // ms give 30 / 100 × 10000 = 3000, just enough to count as a shake.
        double shakeSpeed = Math.sqrt(x * x + y * y + z * z) / timeInterval * 10000;

        if (shakeSpeed >= shakeMaxSpeed) {
            dispatchShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void dispatchShake() {
        if (listeners.isEmpty()) {
            return;
        }

        cancelVibrator();
        if (vibrator != null) {
            // The pattern alternates off and on times in ms: 100 off, 300 on, 100 off, 300 on; -1
            // plays it once without repeating.
            long[] pattern = new long[]{100, 300, 100, 300};
            vibrator.vibrate(pattern, -1);
        }

        synchronized (listeners) {
            for (ShakeListener l : listeners) {
                l.onShake();
            }
        }
    }

    public void vibrateDefault() {
        vibrateFor(400, -1);
    }

    public void vibratePulse(int amplitude) {
        vibrateFor(15, amplitude);
    }

    public void vibrateByLevel(String level) {
        vibratePulse(levelToAmplitude(level));
    }

    public void vibrateFor(long millis, int strength) {
        if (millis <= 0) {
            return;
        }

        cancelVibrator();
        if (vibrator != null) {
            // Strength is only used from Android 8.0 and only when positive; otherwise the plain
            // timed vibrate runs and the strength is ignored.
            if (strength > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibratorCompat.vibrate(vibrator, millis, strength);
                return;
            }
            vibrator.vibrate(millis);
        }
    }

    private void cancelVibrator() {
        if (vibrator == null) {
            try {
                vibrator = DeviceServices.getVibrator(context);
                if (!vibrator.hasVibrator()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            vibrator.cancel();
        } catch (Exception e) {}
    }

    /**
     * Maps light, medium and heavy to 75, 155 and 200. Null or any other string gives -1, which
     * vibratePulse then plays as a plain 15 ms vibration.
     */
    private int levelToAmplitude(String level) {
        if (level == null) {
            return -1;
        }

        switch (level) {
            case "light": {
                return 75;
            }
            case "medium": {
                return 155;
            }
            case "heavy": {
                return 200;
            }
            default :
                return -1;
        }
    }

}
