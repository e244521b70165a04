/*
 * Carries one touch or key event (position, key code, type, action). send posts it as message 2 at
 * the front of the handler's queue, ahead of pending ticks, and GameActivity.MessageHandler
 * unpacks it from msg.obj.
 */
package com.solrorex.chief;

import android.os.Handler;
import android.os.Message;

final class InputEvent
{
	public int type;
	// Touch type: 0 press, 1 release, 2 move
	// Key type: 0 press, 1 release
	public int action;
	
	public int x;
	public int y;
	public int keyCode;
	
	public InputEvent(int x, int y, int keyCode, int type, int action)
	{
		this.x = x;
		this.y = y;
		this.keyCode = keyCode;
		this.type = type;
		this.action = action;
	}
	
	public final void send(Handler handler)
	{
		Message msg = handler.obtainMessage(2, this);
		handler.sendMessageAtFrontOfQueue(msg);		
	}
}
