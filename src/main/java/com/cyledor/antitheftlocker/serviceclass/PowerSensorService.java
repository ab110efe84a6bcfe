/*
 * Keeps a PowerConnectionReceiver registered on the application context for charger-unplug
 * broadcasts while the service lives. START_STICKY asks the system to restart it if it is killed.
 * onDestroy unregisters the receiver when StopAlarmActivity stops this service after a correct
 * pattern.
 */
package com.cyledor.antitheftlocker.serviceclass;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cyledor.antitheftlocker.broadcastreceiver.PowerConnectionReceiver;

public class PowerSensorService extends Service{

	private PowerConnectionReceiver receiver;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// One receiver per service instance; onStartCommand registers that same object on each
		// start.
		receiver = new PowerConnectionReceiver();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
		getApplicationContext().registerReceiver(receiver, intentFilter);
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
