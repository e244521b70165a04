/*
 * Stand-in for the analytics SDK with online settings. The settings are read from the locally
 * kept copy, the app's SharedPreferences file "online_config"; there is no server to refresh them
 * from. Each call is logged under the tag "a_2".
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public final class a_2
{
	private static final String TAG = "a_2";

	/** Returns the online setting kept under key, or null when there is none. */
	public static String a(Context context, String key)
	{
		String value = context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(key, null);
		Log.i(TAG, "a " + key + " = " + value);
		return value;
	}

	public static void c(Context context)
	{
		Log.i(TAG, "c refresh online settings: no server");
	}

	public static void a(Context context)
	{
		Log.i(TAG, "a pause session");
	}

	public static void b(Context context)
	{
		Log.i(TAG, "b resume session");
	}
}
