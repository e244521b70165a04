/*
 * Checks AudioPlayer by counting the audio pump calls that l.b logs under tag "l" with prefix "b
 * "; a pump shows up after a delay, so the count is polled.
 */
package com.solrorex.chief;

import static com.solrorex.chief.GameActivityTest.calls;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest
{
	private static void awaitPumps(int count) throws InterruptedException
	{
		// Waits at most 500 rounds of 10 ms, about five seconds, then asserts the exact count, so
		// an extra pump fails as well as a missing one.
		for (int i = 0; i < 500 && calls("l", "b ").size() < count; i++)
			Thread.sleep(10);
		assertEquals(count, calls("l", "b ").size());
	}

	@Test
	public void openRejectsOtherFormats()
	{
		AudioPlayer player = new AudioPlayer();
		assertEquals(0, player.open(22050, 1, 24, 0));
		assertEquals(0, player.open(22050, 3, 16, 0));
		assertEquals(1, player.open(22050, 1, 8, 0));
	}

	@Test
	public void kickedPumpPlaysWhileUnmuted() throws InterruptedException
	{
		AudioPlayer player = new AudioPlayer();
		assertEquals(1, player.open(44100, 2, 16, 0));
		player.kick();
		awaitPumps(1);

		assertEquals(4, player.write(4, new byte[4]));
		awaitPumps(2);

		player.mute();
		// While muted, write takes 0 bytes and no pump follows within 50 ms.
		assertEquals(0, player.write(4, new byte[4]));
		Thread.sleep(50);
		assertEquals(2, calls("l", "b ").size());

		player.unmute();
		player.kick();
		awaitPumps(3);
		player.release();
	}
}
