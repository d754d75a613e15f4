/*
 * Wraps the platform orientation sensor. start looks up the sensor and registers this object for
 * UI-rate updates, onSensorChanged passes the heading to the listener, and stop unregisters it.
 * The listener may be set before or after start; with none set, readings are still tracked but go
 * nowhere.
 */
package net.galtenex.ecx;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device heading (0-360 degrees, from the orientation sensor) to an
 * OnOrientationListener between start and stop. Changes under one degree are not reported.
 */
public class MyOrientationListener implements SensorEventListener {
	private Context mContext;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float lastX;
	private OnOrientationListener mOnOrientationListener;

	public MyOrientationListener(Context context) {
		this.mContext = context;
	}

	// 开始监听方向传感器
	public void start() {
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		// A device without the sensor reports nothing.
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	// 停止监听
	public void stop() {
		// Calling stop before start does nothing, since the manager is still null.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float x = event.values[SensorManager.DATA_X];
			// Each reading is compared with the previous reading, not with the last one reported.
			// For example, readings 10.0, 10.8 and 11.6 each differ by 0.8 from the one before. So
			// only 10.0 is reported, though the heading moved 1.6.
			if (Math.abs(x - lastX) > 1.0) {
				if (mOnOrientationListener != null) {
					mOnOrientationListener.onOrientationChanged(x);
				}
			}
			lastX = x;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.mOnOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
