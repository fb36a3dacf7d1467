/*
 * Reports the device's orientation angle to a listener and filters out small jitter. start looks
 * up and registers the orientation sensor, and stop unregisters it. Each event is compared with
 * the previous reading, and only changes larger than one unit reach the listener set by
 * setListener.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationWatcher implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Starts at 0, so the first reading whose magnitude is above 1 is reported.
     */
    private float lastValue;
    private OnValueChangedListener listener;

    public OrientationWatcher(Context context) {
        this.context = context;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Depends on start having assigned sensorManager.
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float current = event.values[0];
            // lastValue 10.0 and current 11.5 gives a difference of 1.5, which is reported. A
            // current of 10.8 is not reported, yet lastValue still moves to 10.8, so slow drift
            // below one unit per event is never reported.
            if (Math.abs(current - lastValue) > 1) {
                if (listener != null) {
                    listener.onValueChanged(current);
                }
            }
            lastValue = current;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }
}
