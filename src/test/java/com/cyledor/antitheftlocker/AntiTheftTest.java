/*
 * Runs Robolectric tests of the pattern screen, the main screen, the alarm screen and the three
 * services. The pattern screen is driven by clicking its views by position. Services are checked
 * through the shadow queues of started and stopped service intents, which the services helper
 * drains into a string of simple class names. The checks therefore cover both order and count. All
 * tests use the same "FirstTimeUserCreate" preferences as the app.
 */
package com.cyledor.antitheftlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.appzyard.antitheft.lockpattern.LockPatternActivity.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import com.appzyard.antitheft.lockpattern.LockPatternActivity;
import com.cyledor.antitheftlocker.broadcastreceiver.PowerConnectionReceiver;
import com.cyledor.antitheftlocker.serviceclass.*;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = app.getSharedPreferences("FirstTimeUserCreate", 0);

	/**
	 * Each call empties the chosen queue, so a later call sees only services queued since then;
	 * arming motion yields "SensorService ScreenStatusService ".
	 */
	private static String services(ShadowContextWrapper context, boolean stopped){
		String names = "";
		for(Intent i; (i = stopped ? context.getNextStoppedService() : context.getNextStartedService()) != null; ){
			// The greedy pattern removes everything up to the last dot, leaving the simple class
			// name.
			names += i.getComponent().getClassName().replaceAll(".*\\.", "") + " ";
		}
		return names;
	}

	/**
	 * Passes the stored pattern as a char array. It relies on the layout order set in code: root
	 * child 0 is the grid, child 1 is the confirm button. Digit c clicks grid child c-'1'.
	 */
	private static Activity pattern(String action, String stored, String touched){
		Intent intent = new Intent(action).putExtra(EXTRA_PATTERN, stored.toCharArray());
		Activity activity = Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for(char c : touched.toCharArray()){
			((ViewGroup) root.getChildAt(0)).getChildAt(c - '1').performClick();
		}
		root.getChildAt(1).performClick();
		return activity;
	}

	@Test
	public void patternScreenCreatesAndCompares(){
		// Four cells meet the minimum, so the digits come back unchanged with RESULT_OK.
		Activity created = pattern(ACTION_CREATE_PATTERN, "", "7415");
		assertArrayEquals("7415".toCharArray(), shadowOf(created).getResultIntent().getCharArrayExtra(EXTRA_PATTERN));
		assertEquals(RESULT_OK, shadowOf(created).getResultCode());
		// Three cells are below the minimum, so the screen stays open and shows a toast.
		assertFalse(pattern(ACTION_CREATE_PATTERN, "", "123").isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(RESULT_OK, shadowOf(pattern(ACTION_COMPARE_PATTERN, "7415", "7415")).getResultCode());
		// The same digits in another order must fail.
		assertEquals(RESULT_FAILED, shadowOf(pattern(ACTION_COMPARE_PATTERN, "7415", "7145")).getResultCode());
	}

	@Test
	public void mainScreenStoresPatternAndSoundAndArms(){
		AntiTheft cancelled = Robolectric.setupActivity(AntiTheft.class);
		// Cancelling the create request must leave no pattern stored.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
		assertNull(preferences.getString("patternpassword", null));
		// A second start finds the key still null and asks for a pattern again.
		AntiTheft activity = Robolectric.setupActivity(AntiTheft.class);
		IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ACTION_CREATE_PATTERN, create.intent.getAction());
		shadowOf(activity).receiveResult(create.intent, RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, "1598".toCharArray()));
		assertEquals("1598", preferences.getString("patternpassword", null));
		((Spinner) activity.findViewById(R.id.sound)).setSelection(1);
		// Runs the queued spinner selection callback so that the preference is written.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Car Alarm", preferences.getString("Sound_Alarm", null));
		activity.findViewById(R.id.arm_motion).performClick();
		assertEquals("SensorService ScreenStatusService ", services(shadowOf(activity), false));
		activity.findViewById(R.id.arm_charger).performClick();
		assertEquals("PowerSensorService ScreenStatusService ", services(shadowOf(activity), false));
	}

	/**
	 * Stores pattern "1235" and sound "Klaxon", reports a flash-capable camera, and gives the
	 * media player a 1000 ms track so it can prepare. The callers then expect a compare request to
	 * have been started.
	 */
	private StopAlarmActivity alarm(String type){
		preferences.edit().putString("patternpassword", "1235").putString("Sound_Alarm", "Klaxon").commit();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		StopAlarmActivity activity = Robolectric.buildActivity(StopAlarmActivity.class, new Intent().putExtra("Type", type)).setup().get();
		// Below the action bar, which takes its own touches.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		return activity;
	}

	@Test
	public void alarmScreenSoundsUntilPatternMatches() throws Exception{
		StopAlarmActivity activity = alarm("Charging");
		// Reads private fields by name, so renaming "media" or "parameter" in StopAlarmActivity
		// breaks these tests.
		MediaPlayer media = ReflectionHelpers.getField(activity, "media");
		assertEquals(R.drawable.klaxon, shadowOf(media).getSourceResId());
		assertTrue(media.isPlaying() && media.isLooping());
		Camera.Parameters parameter = ReflectionHelpers.getField(activity, "parameter");
		// Polls every 10 ms for torch mode and fails once 2000 ms of uptime pass without it.
		for(long end = SystemClock.uptimeMillis() + 2000; !Camera.Parameters.FLASH_MODE_TORCH.equals(parameter.getFlashMode()); Thread.sleep(10)){
			assertTrue(SystemClock.uptimeMillis() < end);
		}
		IntentForResult compare = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ACTION_COMPARE_PATTERN, compare.intent.getAction());
		assertArrayEquals("1235".toCharArray(), compare.intent.getCharArrayExtra(EXTRA_PATTERN));
		// A failed comparison must open the pattern check again.
		shadowOf(activity).receiveResult(compare.intent, RESULT_FAILED, null);
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
		shadowOf(activity).receiveResult(compare.intent, RESULT_OK, null);
		// A charging alarm stops all three services, in this order.
		assertEquals("PowerSensorService ScreenStatusService SensorService ", services(shadowOf(activity), true));
		assertFalse(media.isPlaying());
		assertEquals(AntiTheft.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sensorAlarmStopsOnlyMotionServices(){
		StopAlarmActivity activity = alarm("Sensor");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, RESULT_OK, null);
		// A sensor alarm stops only the motion pair and leaves PowerSensorService alone.
		assertEquals("SensorService ScreenStatusService ", services(shadowOf(activity), true));
	}

	@Test
	public void rotatedAlarmScreenReleasesCameraAndSiren(){
		StopAlarmActivity activity = alarm("Sensor");
		MediaPlayer media = ReflectionHelpers.getField(activity, "media");
		// Recreating the screen, as on rotation, must end the player and release the camera.
		activity.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(activity, "camera")).isReleased());
	}

	/**
	 * Expects exactly one stopped service, ScreenStatusService, then an alarm screen carrying the
	 * given Type.
	 */
	private void assertAlarmOpened(String type){
		assertEquals("ScreenStatusService ", services(shadowOf(app), true));
		Intent alarm = shadowOf(app).getNextStartedActivity();
		assertEquals(StopAlarmActivity.class.getName(), alarm.getComponent().getClassName());
		assertEquals(type, alarm.getStringExtra("Type"));
	}

	/**
	 * Idling the main looper lets the registered receivers handle the broadcast before the
	 * assertions.
	 */
	private void broadcast(String action){
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpluggingOpensChargingAlarm(){
		Robolectric.buildService(PowerSensorService.class).create().startCommand(0, 1);
		broadcast(Intent.ACTION_POWER_DISCONNECTED);
		assertAlarmOpened("Charging");
		// Reconnecting power must neither start an activity nor stop a service.
		new PowerConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void movingOpensSensorAlarmOnce(){
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		Robolectric.buildService(SensorService.class).create().startCommand(0, 1);
		// The first reading is the baseline and the second stays within 3 on every axis. The third
		// moves x by 5 and fires. The fourth would also exceed the threshold, but the listener is
		// already gone.
		float[][] readings = {{0, 0, 9.8f}, {0.5f, 0, 9.3f}, {5, 0, 9.8f}, {-5, 4, 2}};
		for(int i=0;i<readings.length;i++){
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, readings[i]).build());
			if(i == 1){
				assertNull(shadowOf(app).getNextStartedActivity());
			}
		}
		assertAlarmOpened("Sensor");
		// Only one alarm screen may have been queued.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void screenEventsBringMainScreenWhileArmed(){
		ServiceController<ScreenStatusService> service = Robolectric.buildService(ScreenStatusService.class).create().startCommand(0, 1);
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(AntiTheft.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Once the service is destroyed, a screen-off broadcast must not start anything.
		service.destroy();
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
