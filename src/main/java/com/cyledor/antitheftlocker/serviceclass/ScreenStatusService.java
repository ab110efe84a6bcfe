/*
 * Keeps a ScreenStatusReceiver registered on the application context for screen-off, screen-on and
 * user-present broadcasts while running. START_STICKY asks the system to recreate the service if
 * it is killed. onDestroy unregisters the receiver.
 */
package com.cyledor.antitheftlocker.serviceclass;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cyledor.antitheftlocker.broadcastreceiver.ScreenStatusReceiver;

public class ScreenStatusService extends Service{
	
	private ScreenStatusReceiver status;
	
	@Override
	public void onCreate() {
		super.onCreate();
		status = new ScreenStatusReceiver();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Screen on and off broadcasts reach only receivers registered at runtime, which is why a
		// running service holds this registration.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		getApplicationContext().registerReceiver(status, filter);
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		getApplicationContext().unregisterReceiver(status);
		super.onDestroy();
	}

}
