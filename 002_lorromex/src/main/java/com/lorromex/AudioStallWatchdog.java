package com.lorromex;

import com.lorromex.common.Logger;

import java.util.TimerTask;

/**
 * On each timer run, a captured position that has not moved since the previous run marks the capture
 * hung and stops its line. The first run never matches, because lastCapturedMs starts at -1.
 */
class AudioStallWatchdog extends TimerTask
{
	long lastCapturedMs = -1;
	final AudioWriteThread thread;

	AudioStallWatchdog(AudioWriteThread writeThread)
	{
		thread = writeThread;
	}

	@Override
	public void run()
	{
		if (lastCapturedMs == thread.capture.capturedMs)
		{
			Logger.info("Audio time hasn't progressed so we think something is wrong and will try to kill it.");
		    	thread.capture.hung = true;
		    	thread.capture.line.stop();
		}
		lastCapturedMs = thread.capture.capturedMs;
	}
}
