/*
 * Runs the full-screen alarm raised when a theft trigger fires. It cycles the background through
 * red, blue and yellow, blinks the camera torch from a background thread, and loops a siren at
 * full music-stream volume, with the siren picked from a stored preference. A touch opens
 * LockPatternActivity to compare against the stored pattern. A correct entry stops the trigger
 * services chosen by the "Type" extra, turns off and releases the camera, and returns to AntiTheft
 * in a fresh task. The volatile flashlight flag and the activity-instance lock are shared with the
 * blink thread.
 */
package com.cyledor.antitheftlocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.appzyard.antitheft.lockpattern.LockPatternActivity;
import com.cyledor.antitheftlocker.serviceclass.PowerSensorService;
import com.cyledor.antitheftlocker.serviceclass.ScreenStatusService;
import com.cyledor.antitheftlocker.serviceclass.SensorService;

public class StopAlarmActivity extends Activity {
	
	/**
	 * Stored pattern as characters, handed to LockPatternActivity as the pattern to compare
	 * against.
	 */
	public char[] pattern ;
	public String patternPassword = "";
	private SharedPreferences preferences;
	private MediaPlayer media ;
	private Camera camera=null;
	private Parameters parameter;
	/**
	 * Volatile because the UI thread clears it while the blink thread reads it as its loop
	 * condition.
	 */
	private volatile boolean flashlight = true;
	private boolean isFlashon = false;
	/**
	 * Cleared on the first launch of the pattern screen, so later touches do not stack another
	 * one.
	 */
	private boolean touchevent =true;
	private static final int REQ_ENTER_PATTERN = 2;
	private static boolean matched = false;
	private static final String[] alarm_sound = {"Police Siren", "Car Alarm", "Klaxon", "Alarm Air Rescue", "Fire Rescue Siren"};
	/**
	 * Static, so a name matching no entry keeps whatever sound an earlier instance chose, and
	 * starts as the police siren.
	 */
	private static int sound_setting = R.drawable.policesiren_3;
	public String AlarmMode;
	/**
	 * Parallel to alarm_sound: the name at index i selects the resource at index i.
	 */
	private int[] sound_alarm = {R.drawable.policesiren_3, R.drawable.caralarm, R.drawable.klaxon, 
								 R.drawable.alarmairrescue, R.drawable.firerescuesiren};
	private LinearLayout layout;
	private AnimationDrawable drawable = new AnimationDrawable();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopalarmactivity);
		// "Sensor" stops only the sensor and screen services; any other value, such as "Charging"
		// from PowerConnectionReceiver, also stops the power service.
		AlarmMode = getIntent().getExtras().getString("Type");
		layout = findViewById(R.id.mainlayout);
		// Needs layout found first, since it sets that view's background.
		blinkscreen();
		
		camera = Camera.open();
		// Parameters are cached once and reused by every torch toggle.
		parameter = camera.getParameters();
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
			blinkFlashLight();
		}
		preferences = getSharedPreferences("FirstTimeUserCreate", MODE_PRIVATE);
		String s = preferences.getString("Sound_Alarm", "").trim();
		
		// Example: a stored "Car Alarm" matches index 1, so sound_setting becomes the caralarm
		// resource.
		for(int i=0;i<alarm_sound.length;i++){
			matched = s.equals(alarm_sound[i].trim());
			if(matched){
				sound_setting = sound_alarm[i];
			}
		}
		
		// Must follow the preference lookup, because startSiren builds the player from
		// sound_setting.
		startSiren();
		
		patternPassword = preferences.getString("patternpassword", null);
		pattern = patternPassword.toCharArray();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same lock the blink thread holds while toggling, so it sees flashlight false and cannot
		// use the camera once it is released.
		synchronized(this){
			flashlight = false;
			camera.release();
		}
		media.release();
	}

	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        switch (requestCode) {
	            case REQ_ENTER_PATTERN: {
	                switch (resultCode) {
	                    case RESULT_OK:
	                       // Cleared before taking the lock, so the blink thread ends at its next
	                       // check instead of toggling again.
	                       flashlight = false;
	                        if(AlarmMode.equals("Sensor")){
	                        	stopService(new Intent(getApplicationContext(), SensorService.class));
	                        	stopService(new Intent(getApplicationContext(), ScreenStatusService.class));
	                		}else{
	                			stopService(new Intent(getApplicationContext(), PowerSensorService.class));
	                			stopService(new Intent(getApplicationContext(), ScreenStatusService.class));
	                			stopService(new Intent(getApplicationContext(), SensorService.class));
	                		}
	                        synchronized(this){
	                        	stopFlashLight();
	                        	camera.stopPreview();
	                        	camera.release();
	                        }
		       				Intent start = new Intent(getApplicationContext(), AntiTheft.class);
		        			// Clearing the task means the alarm screen is not left on the back
		        			// stack under AntiTheft.
		        			start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        			startActivity(start);
	                        finish();
	                        media.stop();
	                    break;
	                    // Cancel and failure both reopen the pattern screen at once while the
	                    // siren keeps playing.
	                    case RESULT_CANCELED:
	                    	startPatternLock();
	                    break;
	                    case LockPatternActivity.RESULT_FAILED:
	                    	startPatternLock();
	                    break;
	                }
	            }
	        }
	    }
	 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(touchevent){
			startPatternLock();
		}
		// Reports every touch as consumed, whether or not it opened the pattern screen.
		return true;
	}
	
	/**
	 * Empty on purpose: not calling super keeps Back from closing the alarm.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	public void startPatternLock(){
		touchevent = false;
		// Halts the colour cycle while the pattern screen is in front; nothing in this class
		// restarts it.
		drawable.stop();
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
        intent.putExtra(LockPatternActivity.EXTRA_PATTERN,pattern);
        startActivityForResult(intent, REQ_ENTER_PATTERN);
	}
    
	public void startSiren(){
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Flag 0 raises the music stream to its maximum without showing volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		media = MediaPlayer.create(getApplicationContext(), sound_setting );
		media.setVolume(100.0f, 100.0f);
		// Loops until a correct pattern or onDestroy ends it.
		media.setLooping(true);
		media.start();
	}
	
	public void blinkFlashLight(){
		// toggles the torch every 500 ms until the alarm is stopped
		Thread t = new Thread(){
			public void run(){
				try{
					do{
						// Under release's lock, so a released camera is not used.
						synchronized(StopAlarmActivity.this){
							if(!flashlight){
								break;
							}else if(isFlashon){
								stopFlashLight();
							}else{
								startFlashLight();
							}
						}
						
						// Sleeps outside the lock so the UI thread can take it between toggles.
						sleep(500);
					}while(flashlight);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	public void startFlashLight(){
		parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameter);
		// Both torch methods reapply the cached parameters and restart the preview; isFlashon
		// records which state the blink thread flips to next.
		camera.startPreview();
		isFlashon = true;
	}
	
	public void stopFlashLight(){
		parameter.setFlashMode(Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameter);
		camera.startPreview();
		isFlashon = false;
	}
	
	public void blinkscreen(){
		Handler handler = new Handler();
		// Three 400 ms frames give a 1200 ms cycle, repeated because one-shot is off.
		drawable.addFrame(new ColorDrawable(Color.RED), 400);
		drawable.addFrame(new ColorDrawable(Color.BLUE), 400);
		drawable.addFrame(new ColorDrawable(Color.YELLOW), 400);
		drawable.setOneShot(false);
		layout.setBackgroundDrawable(drawable);
		
		// Starts the animation 100 ms later through a Handler on the UI thread rather than
		// directly in onCreate.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				drawable.start();
			}
		}, 100);
		
	}
}
