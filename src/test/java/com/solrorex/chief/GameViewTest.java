/*
 * Runs GameView.Renderer by hand against a GL10 proxy whose glGenTextures hands out names 7, 8 and
 * so on while counting calls. It then checks the l calls the renderer makes: texture set-up when
 * the surface is created, and drawing only after a frame has arrived.
 */
package com.solrorex.chief;

import static com.solrorex.chief.GameActivityTest.calls;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest
{
	@Test
	public void rendererHandsTextureOnceAndDrawsAfterFirstFrame()
	{
		GameActivityTest.start();
		// The surface texture is static and outlives renderers; clearing it makes the first
		// onSurfaceCreated create one.
		GameView.Renderer.surfaceTexture = null;
		int[] generated = new int[1];
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			if (method.getName().equals("glGenTextures"))
				((int[]) args[1])[0] = 7 + generated[0]++;
			return null;
		});
		GameView.Renderer renderer = new GameView.Renderer();
		ShadowLog.clear();

		renderer.onSurfaceCreated(gl, null);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("e null 7 " + GameView.Renderer.surfaceTexture), calls("l", "e "));
		assertEquals(1, calls("l", "w ").size());

		renderer.onDrawFrame(gl);
		assertEquals(0, calls("l", "p ").size());
		renderer.onFrameAvailable(GameView.Renderer.surfaceTexture);
		renderer.onDrawFrame(gl);
		assertEquals(1, calls("l", "n ").size());
		assertEquals(1, calls("l", "p ").size());

		// A second onSurfaceCreated keeps the texture: no new name is generated, and l.e gets
		// texture 0 with the same object.
		renderer.onSurfaceCreated(gl, null);
		assertEquals(1, generated[0]);
		assertEquals("e null 0 " + GameView.Renderer.surfaceTexture, calls("l", "e ").get(1));
	}
}
