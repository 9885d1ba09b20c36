/*
 * Turns accelerometer readings into an integer strength and reports it to a listener: onTick for
 * any positive strength, onShake for 2 and above. The class never registers itself with
 * SensorManager, and its constructor ignores the context it is given.
 */
package org.welrario.drgd.sixl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private static final int SHAKE_STRENGTH = 2;

    public interface Listener {
        void onShake(int strength);

        void onTick(int strength);
    }

    private Listener listener;

    public ShakeDetector(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // acceleration beyond gravity, in m/s2
        int strength = (int) (Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        // For a reading of length 12.3, 12.3 minus 9.81 gives 2.49, which truncates to 2 and fires
        // both callbacks; a reading at or below about 10.8 gives 0 or less and fires neither.
        if (strength > 0) {
            listener.onTick(strength);
        }
        if (strength >= SHAKE_STRENGTH) {
            listener.onShake(strength);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
