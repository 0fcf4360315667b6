/*
 * Detects shakes from accelerometer samples. start registers this listener with a main-thread
 * handler. onSensorChanged turns the change between throttled samples into a speed and fires the
 * callback when it passes the threshold. stop unregisters. The last readings and timestamps are
 * kept between samples.
 */
package com.veldetor.yyl.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * 摇一摇：监听加速度传感器，摇动时在主线程回调 OnShakeListener.onShake()
 */
public class ShakeListener implements SensorEventListener {

	// 两次检测的最小间隔（毫秒）
	private static final int UPTATE_INTERVAL_TIME = 70;
	// 速度阈值，超过即为摇动
	private static final int SPEED_SHRESHOLD = 3000;
	// 两次回调的最小间隔（毫秒）
	private static final int SHAKE_INTERVAL_TIME = 1000;

	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean started;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;
	private long lastShakeTime;

	public ShakeListener(Context c) {
		mContext = c;
	}

	/**
	 * 开始监听（已在监听时不重复注册）
	 */
	public void start() {
		if (started) {
			return;
		}
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			// started follows the registration result, so a failed registration can be retried by
			// calling start again. Resetting lastUpdateTime makes the next sample a baseline.
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, handler);
			lastUpdateTime = 0;
		}
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		started = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPTATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The first sample after start has no previous reading, so it only records the baseline.
		boolean first = lastUpdateTime == 0;
		float dx = x - lastX;
		float dy = y - lastY;
		float dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		lastUpdateTime = now;
		if (first) {
			return;
		}
		// Change magnitude per millisecond, scaled by 10000. A change of (20, 10, 0) over 70 ms
		// gives about 22.4 / 70 * 10000 = 3194, which is above 3000.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		// The second test enforces at least 1 s between callbacks.
		if (speed >= SPEED_SHRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL_TIME) {
			lastShakeTime = now;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇动回调
	 */
	public interface OnShakeListener {
		public void onShake();
	}
}
