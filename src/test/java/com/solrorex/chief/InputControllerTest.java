/*
 * Checks InputController's on-screen keys and tilt control through the engine calls logged by l.m
 * as "m x y keyCode type action". key() places a 100x100 KeyLayout at top 200 and the given left
 * margin and registers it with the controller. touch() builds a multi-pointer MotionEvent with
 * pointer ids counting up from 0, then drains the main looper so the posted input reaches l.m. Key
 * events log zero coordinates and type 1, with action 0 for a press and 1 for a release.
 */
package com.solrorex.chief;

import static com.solrorex.chief.GameActivityTest.calls;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputControllerTest
{
	private GameActivity activity;

	private InputController.KeyLayout key(int keyId, int left)
	{
		// KeyLayout is an inner class, so it is created through the current controller instance.
		InputController.KeyLayout key = GameActivity.inputController.new KeyLayout();
		key.keyId = keyId;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
		params.leftMargin = left;
		params.topMargin = 200;
		activity.root.addView(key, params);
		GameActivity.inputController.keyLayouts.add(key);
		return key;
	}

	private void touch(int action, float... xy)
	{
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// After the pointers come meta and button state 0, x and y precision 1, then device, edge
		// flags, source and flags 0.
		activity.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void onScreenKeysPressAndReleaseWithOneOrTwoFingers()
	{
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		InputController.KeyLayout first = key(10, 0);
		InputController.KeyLayout second = key(20, 200);
		GameActivity.inputController.touchEnabled = true;
		ShadowLooper.idleMainLooper();
		ShadowLog.clear();

		touch(MotionEvent.ACTION_DOWN, 250, 250);
		// A pressed key grows from 100 to 104 wide and shrinks back on release.
		assertEquals(104, second.getLayoutParams().width);
		assertEquals(List.of("m 0 0 20 1 0"), calls("l", "m "));
		touch(MotionEvent.ACTION_UP, 250, 250);
		assertEquals(100, second.getLayoutParams().width);
		assertEquals(100, first.getLayoutParams().width);
		assertEquals(List.of("m 0 0 20 1 0", "m 0 0 20 1 1"), calls("l", "m "));

		// On the edge: no key, so the touch goes to the gesture path as a plain press.
		touch(MotionEvent.ACTION_DOWN, 200, 250);
		// x 200 is exactly the left edge of the key at margin 200, yet it misses, so a hit needs x
		// past that edge.
		assertEquals(100, second.getLayoutParams().width);
		assertEquals("m 200 250 0 0 0", calls("l", "m ").get(2));
		ShadowLog.clear();

		touch(MotionEvent.ACTION_DOWN, 50, 250);
		// Pointer index 1, shifted by ACTION_POINTER_INDEX_SHIFT, marks the second finger at (250,
		// 250) as the one going down.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250, 250, 250);
		assertEquals(104, second.getLayoutParams().width);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250, 250, 250);
		assertEquals(100, second.getLayoutParams().width);
		// Lifting the second finger releases only its own key; the first key stays enlarged until
		// its finger lifts.
		assertEquals(104, first.getLayoutParams().width);
		touch(MotionEvent.ACTION_UP, 50, 250);
		assertEquals(List.of("m 0 0 10 1 0", "m 0 0 20 1 0", "m 0 0 20 1 1", "m 0 0 10 1 1"), calls("l", "m "));
	}

	private static void tilt(SensorManager sensors, Sensor accelerometer, float y)
	{
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, y, 0f}).build());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tiltBeyondBandPressesAndReleasesArrowKeysWhileResumed()
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
		GameActivity.inputController.sensorActive = true;
		ShadowLog.clear();

		// y 3.0 presses key 22, 3.2 adds nothing while it is held, 0 releases it and -3.0 presses
		// key 21, so each direction gives one press per entry into the band.
		for (float y : new float[] {3.0f, 3.2f, 0f, -3.0f})
			tilt(sensors, accelerometer, y);
		assertEquals(List.of("m 0 0 22 1 0", "m 0 0 22 1 1", "m 0 0 21 1 0"), calls("l", "m "));

		// The sensor is off while paused and on again after resume.
		controller.pause();
		tilt(sensors, accelerometer, 0f);
		// While paused, a tilt produces no key event because no listener is registered; after
		// resume, the reading of 0 releases key 21, which was still held from before the pause.
		assertEquals(3, calls("l", "m ").size());
		controller.resume();
		tilt(sensors, accelerometer, 0f);
		assertEquals("m 0 0 21 1 1", calls("l", "m ").get(3));
	}
}
