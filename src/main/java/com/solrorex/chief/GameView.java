/*
 * Builds an OpenGL ES 2.0 GLSurfaceView with an RGB565 config that redraws only on request. On
 * surface creation the Renderer creates one static SurfaceTexture backed by a generated texture,
 * passes it to l.e, and sends message 3 to GameActivity.messageHandler. Frame-available callbacks
 * call l.n, and once the first frame has arrived, every draw calls l.p.
 */
package com.solrorex.chief;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.unity3d.lib.l;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class GameView extends GLSurfaceView
{
	private static String logTag = "2400";

	/**
	 * eglGetError returns and clears one pending error per call, so each loop drains and logs all
	 * errors until EGL_SUCCESS.
	 */
	private static final class ContextFactory implements EGLContextFactory
	{
		public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			Log.w(logTag, "creating OpenGL ES 2.0 context");

			while(true) 
			{
	            int error = egl.eglGetError();
	            if (error == EGL10.EGL_SUCCESS) 
	            	break;

	            Log.e(logTag, String.format("%s: EGL error: 0x%x", "Before eglCreateContext", error));
	        }

			EGLContext context;
			// Requests client version 2, and EGL_NONE terminates the attribute list.
			int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);	

	        while(true) 
	        {
	            int error = egl.eglGetError();
	            if (error == EGL10.EGL_SUCCESS) 
	            	break;

	            Log.e(logTag, String.format("%s: EGL error: 0x%x", "After eglCreateContext", error));
	        }
	        
			return context;
		}

		public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			egl.eglDestroyContext(display, context);
		}
	}
	
	public static final class Renderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
	{
		private boolean frameReady = false;
		/**
		 * Static, so it survives a new GL context: onSurfaceCreated builds it only while it is
		 * null.
		 */
		public static SurfaceTexture surfaceTexture = null;
		
		/**
		 * Detaches the listener and clears the field, so the next surface creation builds a fresh
		 * texture. Requires a non-null surfaceTexture.
		 */
		public static void releaseSurfaceTexture()
		{
			surfaceTexture.setOnFrameAvailableListener(null);
			surfaceTexture = null;
		}
		
		public final void onDrawFrame(GL10 gl)
		{
			// frameReady latches true on the first onFrameAvailable, and draws before then do
			// nothing.
			if(frameReady)
				l.p();
		}

		public final void onSurfaceChanged(GL10 gl, int width, int height)
		{
		}

		public final void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			int[] videoTextures = new int[1];

			if(surfaceTexture == null)
			{
				gl.glGenTextures(1, videoTextures,  0);

				surfaceTexture = new SurfaceTexture(videoTextures[0]);
				surfaceTexture.setOnFrameAvailableListener(this);
			}
			
			l.e(null, videoTextures[0], surfaceTexture);
			
			GameActivity.messageHandler.sendEmptyMessage(3);
		}
		
		public final void onFrameAvailable(SurfaceTexture st)
		{
			if(!frameReady)
			{
				frameReady = true;
			}
			l.n();
		}
	}
	
	public GameView(Context context)
	{
		super(context);

		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser(new ConfigChooser());		
		setRenderer(new Renderer());
		// onDrawFrame then runs only after requestRender or a surface change, not continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	// RGB565
	private static final class ConfigChooser implements EGLConfigChooser
	{
		/**
		 * Exact target sizes for RGB565 with no alpha. Depth and stencil only need to be at least
		 * 0, so any value passes.
		 */
		protected int redSize = 5;
		protected int greenSize = 6;
		protected int blueSize = 5;
		protected int alphaSize = 0;
		protected int depthSize = 0;
		protected int stencilSize = 0;

		/**
		 * Matches configs with at least 4 bits per color that can render ES2.
		 */
		private static int[] configSpec = {
			EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE };

		public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			int[] num_config = new int[1];
			// This first call passes no array and only counts the matches.
			egl.eglChooseConfig(display, configSpec, null, 0, num_config);

			int numConfigs = num_config[0];

			if (numConfigs <= 0)
			{
				throw new IllegalArgumentException("No configs match configSpec");
			}

			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
			return selectConfig(egl, display, configs);
		}

		private EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
		{
			for (EGLConfig config : configs)
			{
				int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
				int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);

				// The first config in EGL's order that meets these checks wins.
				if ((d >= depthSize) && (s >= stencilSize))
				{
					int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
					int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
					int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
					int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);

					if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize))
					{
						return config;
					}
				}
			}

			// Returned when no match has exactly 5/6/5/0 bits.
			return null;
		}

		/**
		 * Returns 0 when the query fails. All calls share the one-element tmpValue buffer.
		 */
		private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
		{
			if (egl.eglGetConfigAttrib(display, config, attribute, tmpValue))
			{
				return tmpValue[0];
			}
			return 0;
		}

		private int[] tmpValue = new int[1];
	}
}
