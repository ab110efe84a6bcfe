/*
 * Shows the main screen. When no pattern is stored under "patternpassword" in the
 * "FirstTimeUserCreate" preferences, it opens the pattern screen in create mode, and
 * onActivityResult stores the returned digits as a string. The spinner keeps the chosen alarm
 * sound name under "Sound_Alarm". The two public view handlers each start one alarm service, plus
 * ScreenStatusService.
 */
package com.cyledor.antitheftlocker;

import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.appzyard.antitheft.lockpattern.LockPatternActivity;
import com.cyledor.antitheftlocker.serviceclass.PowerSensorService;
import com.cyledor.antitheftlocker.serviceclass.ScreenStatusService;
import com.cyledor.antitheftlocker.serviceclass.SensorService;

/**
 * Main screen: first-start pattern, alarm sound choice, and the motion and charger alarms.
 */
public class AntiTheft extends Activity {

	/**
	 * Request code used to recognise the create-pattern result in onActivityResult.
	 */
	private static final int REQ_CREATE_PATTERN = 1;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft);
		preferences = getSharedPreferences("FirstTimeUserCreate", MODE_PRIVATE);
		// A cancelled create leaves the key unset, so every later onCreate asks for a pattern
		// again.
		if(preferences.getString("patternpassword", null) == null){
			startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class), REQ_CREATE_PATTERN);
		}
		// indexOf returns -1 when the stored name is absent or not in the array; Math.max turns
		// that into position 0.
		Spinner sound = findViewById(R.id.sound);
		// Shows the stored choice, so that the first selection event keeps it.
		sound.setSelection(Math.max(0, Arrays.asList(getResources().getStringArray(R.array.alarm_sound)).indexOf(preferences.getString("Sound_Alarm", ""))));
		sound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// commit writes before returning; picking position 1 stores that entry's text,
				// such as "Car Alarm" in the test.
				preferences.edit().putString("Sound_Alarm", parent.getItemAtPosition(position).toString()).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and any non-OK result leave the preferences untouched. On RESULT_OK
		// the data intent must carry the char-array extra; LockPatternActivity always supplies it
		// in create mode.
		if(requestCode == REQ_CREATE_PATTERN && resultCode == RESULT_OK){
			preferences.edit().putString("patternpassword", new String(data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN))).commit();
		}
	}

	/**
	 * Motion alarm: accelerometer service plus the screen-status service, both started on the
	 * application context.
	 */
	public void armMotion(View view){
		startService(new Intent(getApplicationContext(), SensorService.class));
		startService(new Intent(getApplicationContext(), ScreenStatusService.class));
	}

	/**
	 * Charger alarm: same screen-status service, with the power service instead of the
	 * accelerometer one.
	 */
	public void armCharger(View view){
		startService(new Intent(getApplicationContext(), PowerSensorService.class));
		startService(new Intent(getApplicationContext(), ScreenStatusService.class));
	}
}
