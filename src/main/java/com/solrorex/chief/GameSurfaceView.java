package com.solrorex.chief;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The plain surface that setupViews(0) puts on screen. The engine reaches it through the static
 * GameActivity.surfaceView.
 */
public class GameSurfaceView extends SurfaceView
{
	public GameSurfaceView(Context context)
	{
		super(context);
	}
}
