/*
 * Turns a PlaybackTask's player progress into callbacks. A frame notice goes out when the second
 * or the trim start changes, and a position goes out on every update.
 */
package com.lorromex.capture.tasks;

import com.lorromex.common.StatusListener;

class PlaybackProgressListener implements StatusListener
{
	final PlaybackTask task;
	int lastSecond;
	long lastPosition;

	PlaybackProgressListener(PlaybackTask task)
	{
		this.task = task;
		this.lastSecond = -1;
		this.lastPosition = -1L;
	}

	public void onProgress(long pos)
	{
		// With the trim unchanged, updates at 2500 and 2900 ms both map to second 2, so only the
		// first sends onFrame.
		int sec = (int)(pos / 1000L);
		long trim = this.task.recorder.getLeadingSkipMS();
		if ((this.lastSecond != sec) || (this.lastPosition != trim)) {
			this.task.callback.onFrame(sec, this.task.recorder.getDisplayState());
			this.lastSecond = sec;
			this.lastPosition = trim;
		}
		this.task.callback.onPosition(pos);
	}

	public void onDone(boolean passed)
	{
		if (!passed) this.task.callback.onError();
	}
}
