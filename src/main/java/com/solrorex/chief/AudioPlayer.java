/*
 * Streams 8- or 16-bit PCM audio to an AudioTrack and keeps a worker thread with its own Looper
 * that runs PumpTask. open() releases any previous track and Looper, then builds and starts a new
 * track, and builds the worker thread without starting it. kick() starts that thread on its first
 * call and posts a PumpTask on later calls. write() feeds bytes to the track and posts another
 * PumpTask while unmuted. workerHandler is assigned only on the worker thread, so write needs kick
 * to have started it first.
 */
package com.solrorex.chief;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.lib.l;

public final class AudioPlayer
{
	private boolean muted = false;
	private AudioTrack track;
	private Thread  thread;
	private Handler workerHandler;
	
	private final class PumpTask implements Runnable
	{
		public final void run()
		{
			l.b();
		}
	}

	/**
	 * Returns 1 on success and 0 when bits is not 8 or 16, channels is not 1 or 2, or the new
	 * track is not in the stopped state.
	 */
	public final int open(int frequency, int channels, int bits, int bufSize)
	{
		// Release old session if any
		if(track != null)
		{
			track.stop();
			track.release();
		}
		if(workerHandler != null)
			workerHandler.getLooper().quit();
		
		// Create new session
		int format;
		
		if(bits == 8)
		{
		    format = AudioFormat.ENCODING_PCM_8BIT;
		}
		else if(bits == 16)
		{
		    format = AudioFormat.ENCODING_PCM_16BIT;
		}
		else
		{
		    return 0;
		}
		
		int channel;
		
		if(channels == 2)
		{
		    channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		else if(channels == 1)
		{
		    channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		else
		{
		    return 0;
		}
		
	    int minBufferSize = AudioTrack.getMinBufferSize(frequency, channel, format);
	    // Raises the buffer to the platform minimum: a request of 1024 bytes with a minimum of
	    // 4096 uses 4096.
	    if(bufSize < minBufferSize)
	    	bufSize = minBufferSize;
	
	    track = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channel, format, bufSize, AudioTrack.MODE_STREAM);
		
	    if(track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
	    {
		    track.release();
	        return 0;
	    }
	    
	    track.play();
	    
		// Create data pump thread
		thread = new Thread()
		{
			public final void run()
			{
				// Looper.prepare must run before new Handler(), because the Handler binds to the
				// calling thread's Looper.
				Looper.prepare();
				
				workerHandler = new Handler();
				
				l.b();
				
				Looper.loop();
			}
		};
		
	    return 1;
	}
	
	/**
	 * Returns the byte count from track.write, or 0 when muted or not playing.
	 */
	public final int write(int size, byte[] data)
	{
		int result = 0;
		
		if(!muted && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
		{
			result = track.write(data, 0, size);
		}
					
		if(!muted)
		{
			// Add data pump task
			workerHandler.post(new PumpTask());
		}
		
		return result;
	}
	
	public final void kick()
	{
		// A Thread can be started only once, so later kicks post to its running Looper instead.
		if(!thread.isAlive())
		{
			thread.start();
		}
		else
		{
			workerHandler.post(new PumpTask());
		}
	}
	
	public final void release()
	{
		if(track != null)
		{
			track.stop();
			track.release();
		}
		if(workerHandler != null)
			workerHandler.getLooper().quit();
		
		track = null;
	}
	
	public final void mute()
	{
		muted = true;
	}
	
	public final void unmute()
	{
		muted = false;
	}
}
