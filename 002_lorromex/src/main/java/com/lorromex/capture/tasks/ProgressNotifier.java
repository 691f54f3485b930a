/*
 * Sends the first frame notice, second 0 with the player's display state, to the playback
 * callback.
 */
package com.lorromex.capture.tasks;

class ProgressNotifier implements Runnable
{
	final PlaybackTask task;

	ProgressNotifier(PlaybackTask task)
	{
		this.task = task;
	}

	public void run()
	{
		this.task.callback.onFrame(0, this.task.recorder.getDisplayState());
	}
}
