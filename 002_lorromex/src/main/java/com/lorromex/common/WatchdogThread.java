package com.lorromex.common;

/**
 * Runs the task only when interrupted and the runner has not been stopped.
 */
class WatchdogThread implements Runnable
{
	final Runnable task;
	final InterruptibleRunner state;

	WatchdogThread(InterruptibleRunner state, Runnable task)
	{
		this.state = state;
		this.task = task;
	}

	public void run()
	{
		try
		{
			// sleeps for 356 days; the task only runs when this thread is interrupted
			Thread.sleep(30758400000L);
		}
		catch (InterruptedException e)
		{
			Logger.log("Watch thread is interrupted and ignore is: " + state.stopped);
			if (!state.stopped)
				task.run();
		}
	}
	
}
