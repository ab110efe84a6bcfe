/*
 * Watches the accelerometer from each start command. The first reading becomes a baseline. Any
 * later reading that moves one axis more than THRESHOLD from it raises the alarm: the listener is
 * removed, ScreenStatusService is stopped, and StopAlarmActivity opens with Type "Sensor" in a
 * new, cleared task.
 */
package com.cyledor.antitheftlocker.serviceclass;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.cyledor.antitheftlocker.StopAlarmActivity;

/**
 * Opens the "Sensor" alarm when an accelerometer axis moves over THRESHOLD (m/s^2) from the first
 * reading.
 */
public class SensorService extends Service implements SensorEventListener{

	private static final float THRESHOLD = 3.0f;
	private SensorManager manager;
	/**
	 * Null until the first event; it is set once and never replaced for the life of this instance.
	 */
	private float[] rest;
	
	@Override
	public void onCreate() {
		super.onCreate();
		manager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// START_STICKY lets the system restart the service after it is killed; the intent is not
		// read here.
		return START_STICKY;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(rest == null){
			// Copied so that the baseline keeps the first values, whatever later events do to
			// their own arrays.
			rest = event.values.clone();
			return;
		}
		for(int i=0;i<3;i++){
			// Example: with baseline (0, 0, 9.8), reading (0.5, 0, 9.3) differs by 0.5 per axis
			// and passes, while (5, 0, 9.8) differs by 5 on x and fires.
			if(Math.abs(event.values[i] - rest[i]) > THRESHOLD){
				// Stops listening so further movement does not open the alarm again.
				manager.unregisterListener(this);
				stopService(new Intent(this, ScreenStatusService.class));
				Intent start = new Intent(this, StopAlarmActivity.class);
				// A service context needs NEW_TASK to start an activity; CLEAR_TASK with it drops
				// activities already in that task.
				start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				start.putExtra("Type", "Sensor");
				startActivity(start);
				return;
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onDestroy() {
		manager.unregisterListener(this);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
