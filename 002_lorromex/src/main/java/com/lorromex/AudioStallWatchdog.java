package com.lorromex;

import com.lorromex.common.Logger;

import java.util.TimerTask;

/**
 * On each timer run, a byte count that has not changed since the previous run marks the capture
 * hung and stops its line. The first run never matches, because lastBytes starts at -1.
 */
class AudioStallWatchdog extends TimerTask
{
	long lastBytes = -1;
	final AudioWriteThread thread;

	AudioStallWatchdog(AudioWriteThread writeThread)
	{
		thread = writeThread;
	}

	@Override
	public void run()
	{
		if (lastBytes == thread.capture.bytesCaptured)
		{
			Logger.info("Audio time hasn't progressed so we think something is wrong and will try to kill it.");
		    	thread.capture.hung = true;
		    	thread.capture.line.stop();
		}
		lastBytes = thread.capture.bytesCaptured;
	}
}
