/*
 * Adds reading the trim start and stopping playback to a runnable task.
 */
package com.lorromex.capture.tasks;

public abstract interface PlaybackControl extends RunnableTask
{
	public abstract long getTrimStart();

	public abstract void stop();
}
