/*
 * When the charger is unplugged, stops the screen-status service and opens StopAlarmActivity in a
 * new, cleared task with Type "Charging". With that Type, a correct pattern later stops the power,
 * screen and sensor services.
 */
package com.cyledor.antitheftlocker.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyledor.antitheftlocker.serviceclass.ScreenStatusService;

public class PowerConnectionReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(action.equals(Intent.ACTION_POWER_DISCONNECTED)){
			context.stopService(new Intent(context, ScreenStatusService.class));
			Intent start = new Intent();
			start.setClassName("com.cyledor.antitheftlocker", "com.cyledor.antitheftlocker.StopAlarmActivity");
			start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			start.putExtra("Type", "Charging");
			context.startActivity(start);
		}
	}

}
