/*
 * Turns accelerometer tilt and on-screen button touches into InputEvents on the activity's
 * MessageHandler. handleSensor keeps a three-state tilt from the Y axis, sending a press for key
 * 22 or 21 on entering right or left, and a release on returning to neutral. handleTouch hit-tests
 * keyLayouts on a press, records the pointer index, and later matches that index on release.
 * KeyLayout.toggleSize resizes a button and emits its key event. The static mode flags and keyCode
 * are read by GameActivity when it builds touch events.
 */
package com.solrorex.chief;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.SensorEvent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class InputController
{
	/**
	 * Static, so every instance and GameActivity's gesture handlers see one shared value.
	 */
	public static boolean holdMode = false;
	public static boolean repeatMode = false;
	public static int keyCode = 0;
	
	// Sensor
	private float tiltX = 0.0f;
	private float tiltY = 0.0f;
	private float tiltZ = 0.0f;
	/**
	 * Compared with the accelerometer's Y reading in m/s²: 3.0 selects right, while -2.5 stays
	 * neutral, since the comparisons are strict.
	 */
	private final float tiltThreshold = 2.5f;
	public boolean sensorActive = false;
	private int tiltState = 0;//0 null 1 right 2 left
	
	// Touch
	public boolean touchEnabled = false;

	private GameActivity.MessageHandler handler;
	private FrameLayout container;
	private int screenWidth;
	public List<KeyLayout> keyLayouts = new ArrayList<KeyLayout>();
	
	public InputController(Context context, FrameLayout container, GameActivity.MessageHandler handler)
	{
		this.container = container;
		screenWidth  = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		this.handler = handler;
	}
	
	/**
	 * Readings are ignored, and tiltState is left unchanged, while sensorActive is false.
	 */
	public final void handleSensor(SensorEvent event)
	{
		if(sensorActive)
		{
	        tiltX = event.values[0];
	        tiltY = event.values[1];
	        tiltZ = event.values[2];
	        
	        // The state check sends the press only on entry, so repeated readings above the
	        // threshold send nothing more.
	        if(tiltY > tiltThreshold)
	        {
	        	// RIGHT
	        	if(tiltState != 1)
	        	{
	        		tiltState = 1;
	        		
	        		new InputEvent(0, 0, 22, 1, 0).send(handler);
	        		Log.v("", "=========================SENSOR RIGHT");
	        	}
	        }
	        else if(tiltY < -tiltThreshold)
	        {
	        	// LEFT
	        	if(tiltState != 2)
	        	{
	        		tiltState = 2;
	        		
	        		new InputEvent(0, 0, 21, 1, 0).send(handler);
	        		Log.v("", "=========================SENSOR LEFT");
	        	}
	        }
	        else if(tiltY >= -tiltThreshold && tiltY <= tiltThreshold)
	        {
	        	// back to UNKNOWN
	        	if(tiltState != 0)
	        	{
	        		// Releases the key of the state being left, so each press from a tilt is
	        		// paired with a release when the device levels out.
	        		if(tiltState == 2)
	        		{
	        			new InputEvent(0, 0, 21, 1, 1).send(handler);
	        		}
	        		else if(tiltState == 1)
	        		{
	        			new InputEvent(0, 0, 22, 1, 1).send(handler);
	        		}
	        		
	        		tiltState = 0;
	        		
	        		Log.v("", "=========================SENSOR NULL");
	        	}
	        }
		}
	}
	
	@SuppressLint("NewApi")
	public final boolean handleTouch(MotionEvent event)
	{
		boolean handled = false;
		
		// The pointer index sits in the action's upper bits, and plain ACTION_DOWN and ACTION_UP
		// give 0.
		int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		if(pointerIndex < event.getPointerCount())
		{
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					int x = (int) event.getX(pointerIndex);
					int y = (int) event.getY(pointerIndex);
					
					// Find the pressed button
					for(int i=0;i<keyLayouts.size();i++)
					{
						KeyLayout keyLayout = keyLayouts.get(i);
						// Bounds are strict, so edge pixels miss, and the first layout in list
						// order wins.
						if(x > keyLayout.getLeft() && x < keyLayout.getRight() && y > keyLayout.getTop() && y < keyLayout.getBottom()) 
						{
							keyLayout.setClick(true);
							
							keyLayout.downX = x;
							keyLayout.downY = y;
							// Stores the pointer index, not its id, and ACTION_POINTER_UP matches
							// on the same index.
							keyLayout.pointerId = pointerIndex;
							
							// clicked is true here, so toggleSize grows the button and sends its
							// press.
							keyLayout.toggleSize();
							
							handled = true;
							break;
						}
					}
					break;
					
				case MotionEvent.ACTION_UP:
					// Release the first pressed key
					for(int i=0;i<keyLayouts.size();i++)
					{
						KeyLayout keyLayout = keyLayouts.get(i);
						// The last finger up releases the first held layout in list order,
						// whichever pointer pressed it.
						if(keyLayout.pointerId != -1)
						{
							keyLayout.setClick(false);
							
							keyLayout.toggleSize();
							
							// Release key
							keyLayout.pointerId = -1;
							handled = true;
							break;	
						}
					}
					break;
				
				case MotionEvent.ACTION_POINTER_UP:
					for(int i=0;i<keyLayouts.size();i++)
					{
						KeyLayout keyLayout = keyLayouts.get(i);
						if(keyLayout.pointerId == pointerIndex)
						{
							keyLayout.setClick(false);
							keyLayout.toggleSize();
							keyLayout.pointerId = -1;
							handled = true;
							
							break;
						}
					}
					break;
			}
		}
		
		return handled;
	}
	
	
	public class KeyLayout extends FrameLayout
	{
		InputController owner;
		
		public int keyId;
		
		private boolean clicked;
		/**
		 * A value of -1 means no pointer holds this key.
		 */
		public int pointerId = -1;
		
		public float downX;
		public float downY;

		public void setClick(boolean value)
		{
			clicked = value;
		}

		/**
		 * Callers set clicked to choose the direction. true grows the width and height by 4 and
		 * sends a press (type 1, action 0); false shrinks them by 4 and sends a release. Each
		 * branch then inverts clicked, so a 100x100 button becomes 104x104 on press and 100x100 on
		 * release.
		 */
		public final void toggleSize()
		{
			if(clicked)
			{
				LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

				layoutParams.width  += 4;
				layoutParams.height += 4;
				setLayoutParams(layoutParams);
			    
				new InputEvent(0, 0, keyId, 1, 0).send(owner.handler);
				
				clicked = false;
			}
			else
			{
				LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

				layoutParams.width  -= 4;
				layoutParams.height -= 4;			
				setLayoutParams(layoutParams);
			    
				new InputEvent(0, 0, keyId, 1, 1).send(owner.handler);
				
				clicked = true;
			}
		}

		/**
		 * An inner class, so it needs an InputController and takes the context of its container.
		 */
		protected KeyLayout()
		{
			super(InputController.this.container.getContext());
			owner = InputController.this;
		}
	}
}
