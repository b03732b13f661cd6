/*
 * Turns orientation-sensor events into heading callbacks: start registers this object for the
 * default orientation sensor at UI rate, each event's first value is compared with the last one
 * seen, and stop unregisters it, so no events arrive after it.
 */
package com.sl.fdq.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass heading (degrees clockwise from north, 0-360) from the orientation sensor, reported
 * while started and only when it moved by more than one degree.
 */
public class MyOrientationListener implements SensorEventListener {

	private SensorManager sensorManager;
	private float lastX;
	private OnOrientationListener onOrientationListener;

	public MyOrientationListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[SensorManager.DATA_X];
		// lastX starts at 0, so the first reading is reported unless it lies within a degree of
		// north; the difference is not wrapped, so moving from 359.5 to 0.5 reads as 359 degrees
		// and is reported.
		if (Math.abs(x - lastX) > 1.0 && onOrientationListener != null) {
			onOrientationListener.onOrientationChanged(x);
		}
		// lastX follows every reading, reported or not, so a heading that drifts by half a degree
		// per event is never reported.
		lastX = x;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.onOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
