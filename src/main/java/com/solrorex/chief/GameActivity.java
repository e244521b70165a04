/*
 * Hosts the game and routes its input, ticks and ads. onCreate reads two settings through a_2.a,
 * hands the main-thread MessageHandler and this activity to l, registers the accelerometer and
 * starts loading an interstitial. setupViews then stacks a game view, an InputController and a
 * banner in one FrameLayout. Touches, gestures and tilt become InputEvents posted to
 * messageHandler as message 2. Message 1 is a tick that MessageHandler holds back while the
 * activity is paused and replays once on resume. The static fields are shared with GameView and
 * InputController.
 */
package com.solrorex.chief;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.a.a_2;
import com.unity3d.lib.l;

public class GameActivity extends Activity implements GestureDetector.OnGestureListener
{
	public static GameView gameView;
	public static GameSurfaceView surfaceView;
	/**
	 * Created in onCreate, so it is bound to the main Looper. It is also given to l and used by
	 * GameView.Renderer and InputController.
	 */
	public static MessageHandler messageHandler; // Main thread
	public static int sdkVersion;
	public static String filesDir;
	public static GameActivity instance;	
	public static InputController inputController = null;
	public static AdView bannerAd;
	
	private static int isAdBanner = 0;
	/**
	 * Percentage chance from 0 to 100. onCreate replaces it with the configured value, or with 100
	 * when none is set.
	 */
	private static int interProbability = 50;
	static InterstitialAd  interstitialAd;
	
	private GestureDetector gestureDetector;	
	private final int gravity = (Gravity.TOP | Gravity.LEFT);
	private boolean gestureEnabled = false;	
	public static Handler uiHandler = new Handler()  
	{
		@Override  
		public final void handleMessage(Message msg)  
		{
			// Codes 101 and 102 always request an interstitial, and codes 1 to 99 request one with
			// probability interProbability. Code 100 and all other codes do nothing.
			if(msg.what == 100)
				{}
		    else if(msg.what == 102)
		    	loadInterstitial();
		    else if(msg.what == 101)
		    	loadInterstitial();
		    else if(msg.what >0 && msg.what <100)
		    {
		    	// Show the interstitial with the configured probability
	    		if ((int) (Math.random() * 101) <= interProbability) 
	    		{	
	    			// (int)(Math.random()*101) yields 0 to 100, so with interProbability 30, 31 of
	    			// 101 outcomes pass, about 30.7%.
	    			loadInterstitial();
	    		}		
		    }  
		} 
	};
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private SensorEventListener sensorEventListener;

	public FrameLayout root = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		root = new FrameLayout(this);
        
        // A null or blank value falls back to "100". Values are trimmed before parsing, so " 40 "
        // becomes 40, and non-numeric text makes parseInt throw.
        String interP = a_2.a(this, "inter_probability");
        if (interP == null || interP.trim().length() <= 0) {
        	interP = "100";
        }
        interProbability = Integer.parseInt(interP.trim());
        
        String adBanner = a_2.a(this, "is_ad_banner");
        if (adBanner == null || adBanner.trim().length() <= 0) {
        	adBanner = "0";
        }
        isAdBanner = Integer.parseInt(adBanner.trim());
        
		a_2.c(this);
		
		instance = this;
		filesDir = getFilesDir().getAbsolutePath();
		sdkVersion = Build.VERSION.SDK_INT;

		gestureDetector = new GestureDetector(getBaseContext(), this);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		messageHandler = new MessageHandler();
		l.m = messageHandler;
		l.ca = this;

		l.i(getApplicationContext(), displayMetrics.widthPixels, displayMetrics.heightPixels, 1f, 1f, 1f);
	    
		// Add for accelerometer
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Forwards every accelerometer reading to inputController.handleSensor.
		sensorEventListener = new SensorEventListener()
		        {
		            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		
		            public void onSensorChanged(SensorEvent event)
		            {
		                inputController.handleSensor(event);
		            }
		        };
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Registered here and in onResume, and unregistered in onPause.
		sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);

		try{
			getPackageManager().getApplicationInfo(getPackageName(),
			        	PackageManager.GET_META_DATA);
			}catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
			} 	
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// onAdLoaded shows the ad at once, so each loadInterstitial call ends in a display when
		// loading succeeds. Failures are only logged, and unlisted error codes log an empty
		// message.
		interstitialAd.setAdListener(new AdListener() {    
		    @Override  
		    public void onAdLoaded() {  
		    	Log.d("onAdLoaded", "onAdLoaded");  
		    	interstitialAd.show();
		    }  
		   @Override  
		   public void onAdFailedToLoad(int errorCode) {  
		        String message = "";  
		        switch (errorCode) {  
		            case AdRequest.ERROR_CODE_INTERNAL_ERROR:  
		                message = "Internal error";  
		                break;  
		            case AdRequest.ERROR_CODE_INVALID_REQUEST:  
		                message = "Invalid request";  
		                break;  
		            case AdRequest.ERROR_CODE_NETWORK_ERROR:  
		                message = "Network Error";  
		                break;  
		            case AdRequest.ERROR_CODE_NO_FILL:  
		                message = "No fill";  
		                break;  
		        }  
		        Log.d("onAdFailedToLoad", String.format("onAdFailedToLoad (%s)", message)); 
		        
		    }  
		});  
		loadInterstitial();    
	}
	
	/**
	 * Uses the static interstitialAd created in onCreate, so it must not run before onCreate.
	 */
	public static void loadInterstitial() {  
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitialAd.loadAd(adRequest);    
	} 
	
	/**
	 * A baseGLES of 0 selects GameSurfaceView and any other value selects GameView. The banner is
	 * added last, so it draws above the game at the top-left corner.
	 */
	public final void setupViews(int baseGLES)
	{
		if(baseGLES==0)
		{
			surfaceView = new GameSurfaceView(this);
			root.addView(surfaceView);
		}else
		{
			gameView = new GameView(this);
			root.addView(gameView);			
		}

		setContentView(root);
		
		inputController = new InputController(this, root, messageHandler);
		bannerAd=new AdView(this);
		bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		bannerAd.setAdSize(AdSize.BANNER);
        AdRequest request =new AdRequest.Builder().build();
        bannerAd.loadAd(request);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = gravity;
        // setAlpha exists only from API 11, so older devices show the banner fully opaque.
        if (Build.VERSION.SDK_INT >= 11)
        	bannerAd.setAlpha(0.8f);
        	
        root.addView(bannerAd, param);

	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// While paused is set, tick messages are recorded as deferred instead of run.
		messageHandler.paused = true;
		sensorManager.unregisterListener(sensorEventListener);
		l.h();
		
		a_2.a(this);
		
		if(bannerAd!=null)bannerAd.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		messageHandler.paused = false;
		// Replays at most one held-back tick, however many arrived during the pause.
		if (messageHandler.deferred)
		{
			messageHandler.deferred = false;
			messageHandler.sendEmptyMessage(1);
		}
		sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);

		l.j();
        
		a_2.b(this);
		
		if(bannerAd!=null)bannerAd.resume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(bannerAd!=null)bannerAd.destroy();
	}

	private boolean exiting = false;
	
	/**
	 * The first back press requests an interstitial, finishes the activity and calls l.o. Later
	 * back presses are consumed without action, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			if(exiting==false)
			{
				exiting = true;

				loadInterstitial();
			
				finish();
			
				l.o();
			}
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	/**
	 * A touch claimed by InputController (a button hit) returns the superclass result. Otherwise
	 * ACTION_UP sends a release directly, and all other actions go to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean handled;
		
		// Pass event to InputController
		if (inputController != null && inputController.touchEnabled && inputController.handleTouch(event))
		{
			handled = super.onTouchEvent(event);
		}
		else
		{    		   		
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
	    		InputEvent ev;
		    	// Type 2 in hold mode and 0 otherwise. An action value of 1 marks a release.
		    	if(inputController.holdMode)
		    		ev = new InputEvent((int) event.getX(), (int) event.getY(), inputController.keyCode, 2, 1);
		    	else
		    		ev = new InputEvent((int) event.getX(), (int) event.getY(), inputController.keyCode, 0, 1);
		    	ev.send(messageHandler);	
				handled = true;
			}else
		{
			handled = gestureDetector.onTouchEvent(event);
		}}
		
		return handled;
	}	
		
	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	/**
	 * Sends a move (action 2) at the current position of e2, with key code 0.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// An action value of 2 marks a move.
		InputEvent ev = new InputEvent((int) e2.getX(), (int) e2.getY(), 0, 0, 2);
		ev.send(messageHandler);		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		InputEvent ev = new InputEvent((int) e.getX(), (int) e.getY(), 0, 0, 1);
		ev.send(messageHandler);
		
		return false;
	}

	/**
	 * Sends a press (action 0) with the shared keyCode, using type 2 in hold or repeat mode and 0
	 * otherwise.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		InputEvent ev;
    	if(inputController.holdMode)
    		ev = new InputEvent((int) e.getX(), (int) e.getY(), inputController.keyCode, 2, 0);
    	else if(inputController.repeatMode)
    		ev = new InputEvent((int) e.getX(), (int) e.getY(), inputController.keyCode, 2, 0);
    	else
    		ev = new InputEvent((int) e.getX(), (int) e.getY(), inputController.keyCode, 0, 0);
    	
    	ev.send(messageHandler);
		return false;
	}

	/**
	 * Sends a release at the fling's end point, using type 2 in hold mode.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		InputEvent ev;
    	if(inputController.holdMode)
    		ev = new InputEvent((int) e2.getX(), (int) e2.getY(), inputController.keyCode, 2, 1);
    	else
    		ev = new InputEvent((int) e2.getX(), (int) e2.getY(), inputController.keyCode, 0, 1);
    	
    	ev.send(messageHandler);	
		return false;
	}
	

	// Main thread message handler
	public final class MessageHandler extends Handler
	{	
		/**
		 * Only limits ticks scheduled with no delay: at most one such tick is pending at a time.
		 */
		private boolean scheduled = false;	
		private boolean paused;
		private boolean deferred;

		/**
		 * Calling schedule(0) twice queues one tick, while schedule(16) twice queues two, since
		 * positive delays skip the flag.
		 */
		public final void schedule(long delay)
		{
			if(delay <= 0) 
			{
				if(!scheduled)
				{
					scheduled = true;

					sendMessageDelayed(obtainMessage(1) , delay);		
				}
			}
			else
			{
				sendMessageDelayed(obtainMessage(1) , delay);
			}
		}

		/**
		 * Drops all pending ticks and clears both flags, so the next schedule(0) posts again.
		 */
		public final void cancel()
		{
			removeMessages(1);
			scheduled = false;
			deferred = false;
		}

		@Override
		public final void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
					// While paused, the tick is only recorded in deferred, and onResume runs it once.
					// scheduled stays true, so immediate schedule calls are dropped until it runs.
					if (paused)
					{
						deferred = true;
					}
					else
					{
						scheduled = false;
						l.a();
					}
					break;

				case 2:
					InputEvent ev = (InputEvent) msg.obj;
					l.m(ev.x, ev.y, ev.keyCode, ev.type, ev.action);
					// Removes every other input message still queued, so only this event reaches
					// l.m from the current backlog.
					this.removeMessages(2);
					break;
				// Sent by GameView.Renderer once its surface is created.
				case 3:
				    l.w();
				    break;

			}	
		}
	}
}
