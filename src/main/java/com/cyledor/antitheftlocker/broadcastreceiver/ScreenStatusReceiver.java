package com.cyledor.antitheftlocker.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyledor.antitheftlocker.AntiTheft;

public class ScreenStatusReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each screen event brings the main screen forward; a receiver context needs NEW_TASK.
		Intent start = new Intent(context, AntiTheft.class);
		start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Checks no stored state, so every event it receives starts the main screen.
		context.startActivity(start);
	}

}
