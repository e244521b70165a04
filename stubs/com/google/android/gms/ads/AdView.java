/*
 * Stand-in for the ad SDK's banner: a plain placeholder that shows the word "Ad" on a solid
 * background. Each call is logged under the tag "AdView"; no ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

public final class AdView extends TextView
{
	private static final String TAG = "AdView";

	public AdView(Context context)
	{
		super(context);
		setText("Ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 90, 160));
	}

	public void setAdUnitId(String adUnitId)
	{
		Log.i(TAG, "setAdUnitId " + adUnitId);
	}

	public void setAdSize(AdSize adSize)
	{
		Log.i(TAG, "setAdSize " + adSize);
	}

	public void loadAd(AdRequest request)
	{
		Log.i(TAG, "loadAd");
	}

	public void pause()
	{
		Log.i(TAG, "pause");
	}

	public void resume()
	{
		Log.i(TAG, "resume");
	}

	public void destroy()
	{
		Log.i(TAG, "destroy");
	}
}
