/*
 * Stand-in for the native game engine's Java bridge. The real engine is not rebuilt: each call is
 * only logged under the tag "l", except i(), which starts the screen and the tick loop as the
 * engine does at start. No game, no audio.
 */
package com.unity3d.lib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.solrorex.chief.GameActivity;

public final class l
{
	private static final String TAG = "l";

	public static GameActivity.MessageHandler m;
	public static GameActivity ca;

	/** Engine start: asks the activity for the GL view and starts the tick loop. */
	public static void i(Context context, int width, int height, float a, float b, float c)
	{
		Log.i(TAG, "i " + width + "x" + height + " " + a + " " + b + " " + c + ": setupViews(1), schedule(0)");
		ca.setupViews(1);
		m.schedule(0);
	}

	public static void a()
	{
		Log.i(TAG, "a tick");
	}

	public static void b()
	{
		Log.i(TAG, "b audio pump");
	}

	public static void e(Object unused, int texture, SurfaceTexture surfaceTexture)
	{
		Log.i(TAG, "e " + unused + " " + texture + " " + surfaceTexture);
	}

	public static void h()
	{
		Log.i(TAG, "h pause");
	}

	public static void j()
	{
		Log.i(TAG, "j resume");
	}

	public static void m(int x, int y, int keyCode, int type, int action)
	{
		Log.i(TAG, "m " + x + " " + y + " " + keyCode + " " + type + " " + action);
	}

	public static void n()
	{
		Log.i(TAG, "n frame available");
	}

	public static void o()
	{
		Log.i(TAG, "o exit");
	}

	public static void p()
	{
		Log.i(TAG, "p draw");
	}

	public static void w()
	{
		Log.i(TAG, "w surface ready");
	}
}
