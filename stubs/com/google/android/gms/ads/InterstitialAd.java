/*
 * Stand-in for the ad SDK's full-screen ad. loadAd answers its listener on the main thread after
 * the call returns: a network error when the device has no active connection, else loaded. show()
 * only logs. Each call is logged under the tag "InterstitialAd".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd
{
	private static final String TAG = "InterstitialAd";

	private final Context context;
	private AdListener listener = new AdListener() {};

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		Log.i(TAG, "setAdUnitId " + adUnitId);
	}

	public void setAdListener(AdListener listener)
	{
		Log.i(TAG, "setAdListener");
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		Log.i(TAG, "loadAd");
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		final boolean online = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				if (online)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	public void show()
	{
		Log.i(TAG, "show: interstitial shown");
	}
}
