/*
 * Drives GameActivity through Robolectric's lifecycle and judges it only by logged messages: l
 * under "l", a_2 under "a_2", and the ad classes under "AdView" and "InterstitialAd". start() runs
 * create, start and resume and then drains the main looper, so the engine start's setupViews(1)
 * and first tick have happened before any assertion. setting() must run before create, because
 * create reads those preferences through a_2.a.
 */
package com.solrorex.chief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	/** The messages that reached the stand-in logging under tag, optionally only those starting with prefix. */
	static List<String> calls(String tag, String prefix)
	{
		List<String> found = new ArrayList<String>();
		// Robolectric empties the log between tests, so a count covers the current test since its
		// last ShadowLog.clear().
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.startsWith(prefix))
				found.add(item.msg);
		return found;
	}

	static ActivityController<GameActivity> start()
	{
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
		// Runs only messages already due; delayed ones need idleMainLooper with a duration.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	static void setting(String key, String value)
	{
		// commit() writes at once, so the value is in place when create reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("online_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	@Test
	public void launcherStartsEngineWithDisplaySizeAndShowsInterstitial()
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());

		GameActivity activity = start().get();

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The engine is started with the full display size, which l.i logs.
		assertEquals(1, calls("l", "i " + metrics.widthPixels + "x" + metrics.heightPixels + " ").size());
		assertEquals(1, calls("a_2", "a is_ad_banner").size());
		assertEquals(1, calls("l", "a tick").size());
		assertEquals(1, calls("InterstitialAd", "show").size());
	}

	@Test(expected = NumberFormatException.class)
	public void nonNumericProbabilityAbortsCreate()
	{
		// Spaces around a number are accepted (see " -1 " below), but a word makes create throw
		// NumberFormatException rather than fall back to a default.
		setting("inter_probability", "often");
		Robolectric.buildActivity(GameActivity.class).create();
	}

	@Test
	public void setupViewsPutsChosenViewUnderTheBanner()
	{
		GameActivity activity = start().get();
		FrameLayout root = activity.root;
		// The engine's start asked for the GL view.
		assertSame(GameActivity.gameView, root.getChildAt(0));
		assertSame(GameActivity.bannerAd, root.getChildAt(1));
		InputController first = GameActivity.inputController;

		// setupViews(0) appends rather than clears: the GL view stays at 0, the surface lands at 2
		// and the banner at 3, so the banner ends on top again, and a new input controller
		// replaces the old one.
		activity.setupViews(0);

		assertSame(GameActivity.surfaceView, root.getChildAt(2));
		AdView banner = GameActivity.bannerAd;
		assertSame(banner, root.getChildAt(3));
		// The banner sits top-left at 80% opacity.
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(0.8f, banner.getAlpha(), 0.001f);
		assertTrue(GameActivity.inputController != null && GameActivity.inputController != first);
	}

	@Test
	public void ticksCoalesceDelayCancelAndWaitForResume()
	{
		ActivityController<GameActivity> controller = start();
		GameActivity.MessageHandler handler = GameActivity.messageHandler;
		ShadowLog.clear();

		// Two schedule(0) calls made before the looper runs merge into one tick.
		handler.schedule(0);
		handler.schedule(0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls("l", "a tick").size());

		// Delayed requests do not merge: two schedule(100) calls give no tick at 99 ms and two at
		// 100 ms, taking the count from 1 to 3.
		handler.schedule(100);
		handler.schedule(100);
		ShadowLooper.idleMainLooper(99, MILLISECONDS);
		assertEquals(1, calls("l", "a tick").size());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		assertEquals(3, calls("l", "a tick").size());

		handler.schedule(0);
		handler.schedule(50);
		// cancel drops both the due and the delayed request, so a second of idling on the
		// handler's looper runs nothing.
		handler.cancel();
		shadowOf(handler.getLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, calls("l", "a tick").size());

		controller.pause();
		// While paused, schedule(0) runs no tick; one tick follows resume, making 4.
		handler.schedule(0);
		ShadowLooper.idleMainLooper();
		assertEquals(3, calls("l", "a tick").size());
		controller.resume();
		ShadowLooper.idleMainLooper();
		assertEquals(4, calls("l", "a tick").size());
	}

	@Test
	public void touchReachesEngineAndNewestInputWins()
	{
		GameActivity activity = start().get();
		long now = SystemClock.uptimeMillis();

		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		ShadowLooper.idleMainLooper();
		activity.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
		ShadowLooper.idleMainLooper();
		// holdMode and keyCode are static, so the finally block resets them for later tests.
		InputController.holdMode = true;
		InputController.keyCode = 7;
		try
		{
			activity.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 200, 300, 0));
		}
		finally
		{
			InputController.holdMode = false;
			InputController.keyCode = 0;
		}
		ShadowLooper.idleMainLooper();
		// Down and move send actions 0 and 2 with no key; with holdMode set, the up carries
		// keyCode 7 and type 2.
		assertEquals(List.of("m 10 20 0 0 0", "m 200 300 0 0 2", "m 200 300 7 2 1"), calls("l", "m "));

		// Both events are queued before the looper runs, yet only the later one reaches l.m: a
		// newer input replaces one not yet delivered.
		new InputEvent(1, 1, 0, 0, 0).send(GameActivity.messageHandler);
		new InputEvent(2, 2, 0, 0, 1).send(GameActivity.messageHandler);
		ShadowLooper.idleMainLooper();
		assertEquals("m 2 2 0 0 1", calls("l", "m ").get(3));
		assertEquals(4, calls("l", "m ").size());
	}

	@Test
	public void backRequestsInterstitialFinishesAndExitsOnce()
	{
		GameActivity activity = start().get();
		int loads = calls("InterstitialAd", "loadAd").size();

		// Across both back presses, each of which is consumed, the activity finishes, requests one
		// more interstitial load and calls l.o once; KEYCODE_A returns false.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		assertTrue(activity.isFinishing());
		assertEquals(1, calls("l", "o exit").size());
		assertEquals(loads + 1, calls("InterstitialAd", "loadAd").size());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void lifecycleReachesEngineAnalyticsAndBanner()
	{
		ActivityController<GameActivity> controller = start();

		controller.pause();
		// Pause reaches the engine, analytics and banner once each; after resume the counts are 2
		// because start() already resumed once.
		assertEquals(1, calls("l", "h pause").size());
		assertEquals(1, calls("a_2", "a pause").size());
		assertEquals(1, calls("AdView", "pause").size());

		controller.resume();
		assertEquals(2, calls("l", "j resume").size());
		assertEquals(2, calls("a_2", "b resume").size());
		assertEquals(2, calls("AdView", "resume").size());

		controller.pause().stop().destroy();
		assertEquals(1, calls("AdView", "destroy").size());
	}

	@Test
	public void engineAdRequestsFollowTheirCodes()
	{
		start();
		int loads = calls("InterstitialAd", "loadAd").size();

		// Codes 100, 0 and 103 start no interstitial load.
		for (int code : new int[] {100, 0, 103})
			GameActivity.uiHandler.sendEmptyMessage(code);
		ShadowLooper.idleMainLooper();
		assertEquals(loads, calls("InterstitialAd", "loadAd").size());

		// A blank inter_probability is 100, so codes 1 to 99 always load.
		for (int code : new int[] {101, 102, 1, 99})
			GameActivity.uiHandler.sendEmptyMessage(code);
		ShadowLooper.idleMainLooper();
		// Each of 101, 102, 1 and 99 starts one load.
		assertEquals(loads + 4, calls("InterstitialAd", "loadAd").size());
	}

	@Test
	public void probabilityBelowZeroNeverLoadsAndOfflineLoadLogsNetworkError()
	{
		// With a probability below zero, a code such as 50 starts no load.
		setting("inter_probability", " -1 ");
		GameActivity activity = start().get();
		int loads = calls("InterstitialAd", "loadAd").size();

		GameActivity.uiHandler.sendEmptyMessage(50);
		ShadowLooper.idleMainLooper();
		assertEquals(loads, calls("InterstitialAd", "loadAd").size());

		// With no active network, code 101 still loads; the ad answers with a network error on the
		// main looper, and the activity logs it under "onAdFailedToLoad".
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GameActivity.uiHandler.sendEmptyMessage(101);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("onAdFailedToLoad (Network Error)"), calls("onAdFailedToLoad", ""));
	}
}
